/*
 * Supplies the base deployer MBean with the runnables that carry out deploy and undeploy requests
 * on OPMN-managed servers. Each factory method passes this MBean to the runnable as its deployer.
 * The progress listeners that the runnables create therefore send their notifications through this
 * MBean.
 */
package oracle.oc4j.admin.ias.jmx.server.mbeans.deploy;

import com.evermind.server.ApplicationServer;

import java.util.Map;

import javax.management.ObjectName;

import oracle.oc4j.admin.jmx.server.mbeans.deploy.DeployerMBeanImplBase;
import oracle.oc4j.admin.jmx.server.mbeans.deploy.DeployerRunnable;
import oracle.oc4j.admin.jmx.server.mbeans.deploy.UnDeployerRunnable;
import oracle.oc4j.admin.jmx.shared.util.DataSink;
import oracle.oc4j.admin.management.shared.SharedModuleType;

/**
 * Adds nothing beyond the constructor and the two runnable factories, so all other deployer
 * behaviour comes from the base class.
 */
public class IASDeployer extends DeployerMBeanImplBase
    implements IASDeployerMBean
{
    public IASDeployer(ApplicationServer p_oc4j)
    {
        super(p_oc4j);
    }

    /**
     * Passes this MBean to the runnable, which broadcasts progress notifications from it.
     */
    protected DeployerRunnable getDeployerRunnable(DataSink         p_sink,
                                                   String           p_deployName,
                                                   Map              p_extraParams,
                                                   SharedModuleType p_type,
                                                   boolean          p_isRedeploy,
                                                   ObjectName[]     p_targets)
    {
        // All arguments are forwarded unchanged. The runnable reads the archive path from the sink
        // and cleans the sink once every target has been handled.
        return new IASDeployerRunnable(this,
                                       p_sink,
                                       p_deployName,
                                       p_extraParams,
                                       p_type,
                                       p_isRedeploy,
                                       p_targets);
    }

    /**
     * Only the RAR flag reaches the undeploy runnable as module information. It undeploys with
     * type RAR when the flag is set and EAR otherwise.
     */
    protected UnDeployerRunnable getUnDeployerRunnable(String       p_deployName,
                                                       boolean      p_isRar,
                                                       ObjectName[] p_targets)
    {
        return new IASUnDeployerRunnable(this,
                                         p_deployName,
                                         p_isRar,
                                         p_targets);
    }
}
