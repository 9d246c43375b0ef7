package oracle.oc4j.admin.jmx.client;

/**
 * JMX connector of a topology reference. No member is called, so none is declared.
 */
public interface Connector {
}
