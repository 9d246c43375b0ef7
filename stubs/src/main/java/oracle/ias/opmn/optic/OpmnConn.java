// Stand-in of the process manager's client library, written for this project.
package oracle.ias.opmn.optic;

/** A port a process listens on. */
public class OpmnConn {

    private final String type_;
    private final String host_;
    private final String port_;

    OpmnConn(String type, String host, String port) {
        type_ = type;
        host_ = host;
        port_ = port;
    }

    /** Returns the port type, e.g. rmi. */
    public String getType() {
        return type_;
    }

    /** Returns the host name. */
    public String getHost() {
        return host_;
    }

    /** Returns the port number. */
    public String getPort() {
        return port_;
    }
}
