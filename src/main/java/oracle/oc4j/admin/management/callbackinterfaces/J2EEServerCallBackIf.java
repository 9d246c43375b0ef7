package oracle.oc4j.admin.management.callbackinterfaces;

/**
 * Call-back interface a J2EE server MBean hands to its base. No member is called, so none is
 * declared.
 */
public interface J2EEServerCallBackIf {
}
