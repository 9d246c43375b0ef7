package oracle.oc4j.admin.jmx.shared;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * What is needed to reach the management EJB of one server: the JNDI environment of its
 * naming service.
 */
public abstract class Domain implements Serializable {

    /**
     * Returns the JNDI environment (provider URL and credentials) of the server.
     * @return a new table, which the caller may change.
     */
    public abstract Hashtable getEnvironment();
}
