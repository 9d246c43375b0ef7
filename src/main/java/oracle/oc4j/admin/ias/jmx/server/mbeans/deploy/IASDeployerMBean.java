/*
 * Management interface of this deployer, adding nothing to the base interface.
 */
package oracle.oc4j.admin.ias.jmx.server.mbeans.deploy;

import oracle.oc4j.admin.jmx.server.mbeans.deploy.DeployerMBeanBase;

public interface IASDeployerMBean extends DeployerMBeanBase
{ 
}
