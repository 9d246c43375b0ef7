// Stand-in of the process manager's client library, written for this project.
package oracle.ias.opmn.optic;

/** Address of a process manager; only the local one is supported. */
public class OpmnHostPort {

    /** The local process manager. */
    public static final OpmnHostPort LOCAL = new OpmnHostPort();

    private OpmnHostPort() {
    }
}
