package oracle.oc4j.admin.jmx.shared.exceptions;

/**
 * Unchecked failure of a JMX administration call, for callers that cannot declare a checked one.
 */
public class JMXRuntimeException extends RuntimeException {

    public JMXRuntimeException(Throwable cause) {
        super(cause);
    }

    /**
     * For failures that have no underlying exception.
     */
    public JMXRuntimeException(String message) {
        super(message);
    }
}
