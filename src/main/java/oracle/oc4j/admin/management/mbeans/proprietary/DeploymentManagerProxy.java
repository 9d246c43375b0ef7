package oracle.oc4j.admin.management.mbeans.proprietary;

import javax.management.MBeanServer;

/**
 * Proxy of the deployment manager over an MBean server.
 */
public class DeploymentManagerProxy implements DeploymentManagerProxyMBean {

    private MBeanServer mbeanServer_ = null;

    /**
     * The server is stored as given; null is accepted.
     */
    public DeploymentManagerProxy(MBeanServer mbeanServer) {
        mbeanServer_ = mbeanServer;
    }
}
