// Stand-in of the process manager's client library, written for this project.
package oracle.ias.opmn.optic;

/** Thrown when the process manager cannot be queried. */
public class OpticException extends Exception {

    /** Creates an exception with a message. */
    public OpticException(String message) {
        super(message);
    }

    /** Creates an exception with a message and a cause. */
    public OpticException(String message, Throwable cause) {
        super(message, cause);
    }
}
