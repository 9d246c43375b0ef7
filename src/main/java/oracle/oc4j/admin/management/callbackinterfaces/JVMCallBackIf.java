package oracle.oc4j.admin.management.callbackinterfaces;

/**
 * Call-back interface a JVM MBean hands to its base. No member is called, so none is declared.
 */
public interface JVMCallBackIf {
}
