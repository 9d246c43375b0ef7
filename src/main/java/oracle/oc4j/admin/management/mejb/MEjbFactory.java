package oracle.oc4j.admin.management.mejb;

import javax.management.j2ee.Management;
import javax.management.j2ee.ManagementHome;
import javax.naming.InitialContext;

import oracle.oc4j.admin.jmx.shared.Domain;
import oracle.oc4j.admin.jmx.shared.exceptions.JMXRuntimeException;

/**
 * Reaches the JSR-77 management EJB of a server.
 */
public final class MEjbFactory {

    /** JNDI name of the management EJB's home. */
    public static final String MEJB_JNDI_NAME = "ejb/mgmt/MEJB";

    /**
     * There are no instances; only the static method is used.
     */
    private MEjbFactory() {
    }

    /**
     * Looks the management EJB's home up in the server's naming service, with the provider URL
     * and credentials of the domain, and creates the EJB.
     * @throws JMXRuntimeException when the server cannot be reached.
     */
    public static Management getManagement(Domain domain) {
        try {
            InitialContext context = new InitialContext(domain.getEnvironment());
            try {
                ManagementHome home = (ManagementHome) context.lookup(MEJB_JNDI_NAME);
                return home.create();
            } finally {
                // The context is closed once create returns, and also when lookup or create
                // throws, before the wrapping below.
                context.close();
            }
        } catch (Exception e) {
            // Any failure of naming or creation, checked or unchecked, leaves as a
            // JMXRuntimeException.
            throw new JMXRuntimeException(e);
        }
    }
}
