package oracle.oc4j.admin.jmx.shared;

import java.util.Hashtable;

import javax.naming.Context;

/**
 * A J2EE server reached by host, RMI port and credentials.
 */
public class Oc4jDomain extends Domain {

    private String host_;
    private int port_;
    private String user_;
    private String password_;

    public Oc4jDomain(String host, int port, String user, String password) {
        host_ = host;
        port_ = port;
        user_ = user;
        password_ = password;
    }

    /**
     * The provider URL is rmi://host:port; the user and password are the security principal and
     * credentials.
     */
    public Hashtable getEnvironment() {
        Hashtable env = new Hashtable();
        env.put(Context.PROVIDER_URL, "rmi://" + host_ + ":" + port_);
        env.put(Context.SECURITY_PRINCIPAL, user_);
        env.put(Context.SECURITY_CREDENTIALS, password_);
        return env;
    }

    /**
     * The password is left out of the printed form.
     */
    public String toString() {
        return user_ + "@" + host_ + ":" + port_;
    }
}
