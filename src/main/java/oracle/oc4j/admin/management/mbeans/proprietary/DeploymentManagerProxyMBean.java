package oracle.oc4j.admin.management.mbeans.proprietary;

/**
 * Management interface of the deployment manager proxy. No member is called, so none is declared.
 */
public interface DeploymentManagerProxyMBean {
}
