package oracle.oc4j.admin.jmx.server;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

import oracle.oc4j.admin.ias.util.MBeanServerDelegate;

/**
 * The MBean servers of the administration layer.
 */
public final class IasMBeanServerFactory {

    private IasMBeanServerFactory() {
    }

    /**
     * @return the local MBean server: the platform one, which the JDK's JMX agent serves.
     */
    public static MBeanServer getLocalMBeanServer() {
        return ManagementFactory.getPlatformMBeanServer();
    }

    /**
     * @return the view over the local server that routes names of remote J2EE servers' MBeans to
     * those servers.
     */
    public static MBeanServer getMBeanServer() {
        // Queries go through this view rather than the plain local server, so names of remote
        // servers' MBeans reach those servers.
        return MBeanServerDelegate.createIASDelegate(getLocalMBeanServer());
    }
}
