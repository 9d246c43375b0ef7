package oracle.oc4j.admin.jmx.shared.exceptions;

/**
 * Checked failure of a JMX administration call, wrapping its cause.
 */
public class JMXException extends Exception {

    public JMXException(Throwable cause) {
        // The message is the cause's toString, or null for a null cause.
        super(cause);
    }
}
