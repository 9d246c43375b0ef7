/*
 * Deploys one uploaded archive to every target server, one OPMN configuration set at a time. For
 * each target, it looks up that server's configuration sets and builds the application's object
 * name from the target's domain and "name" key. It then deploys the archive to each set through a
 * management EJB obtained for that set. Progress from all sets of one target flows into one shared
 * listener, which notifies through the deployer MBean.
 */
package oracle.oc4j.admin.ias.jmx.server.mbeans.deploy;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;
import javax.management.j2ee.Management;

import oracle.oc4j.admin.deploy.spi.InternalDeployer;
import oracle.oc4j.admin.deploy.spi.TargetImpl;
import oracle.oc4j.admin.ias.util.Delegate;
import oracle.oc4j.admin.internal.DeployerException;
import oracle.oc4j.admin.jmx.server.mbeans.deploy.DeployerMBeanImplBase;
import oracle.oc4j.admin.jmx.server.mbeans.deploy.DeployerRunnable;
import oracle.oc4j.admin.jmx.shared.util.DataSink;
import oracle.oc4j.admin.jmx.shared.util.ObjectNameFactory;
import oracle.oc4j.admin.management.shared.SharedModuleType;

public class IASDeployerRunnable extends DeployerRunnable
{
    public IASDeployerRunnable(DeployerMBeanImplBase p_deployerMBean,
                               DataSink              p_sink,
                               String                p_deployName,
                               Map                   p_extraParams,
                               SharedModuleType      p_moduleType,
                               boolean               p_isRedeploy,
                               ObjectName[]          p_targets) 
    {
      super(p_deployerMBean,
            p_sink,
            p_deployName,
          p_extraParams,
          p_moduleType,
            p_isRedeploy,
            p_targets);
    }

    protected void doRun() throws DeployerException {
      try {
      // The same file is passed to every deploy call, so the sink must stay uncleaned until the
      // last target has run.
      File archive = new File(this._sink.getFilePath());
      // For example, a deploy name of "myapp" gives the notification type "deploy.myapp" for every
      // target.
      String type = "deploy." + this._deployName;
      // Each target gets its own listener, sized to that target's configuration-set count, so
      // completion is judged per target server. Only the last target's listener releases the
      // sink, since the targets deploy one after the other from the same archive.
      for (int i = 0; i < this._targets.length; i ++) {
        Set j2eeConfigSets = Delegate.getJ2EEConfigSetFromJ2EEServer(this._targets[i]);
        ObjectName appObjName = 
          ObjectNameFactory.createJ2EEApplicationObjectName(this._targets[i].getDomain(),
                                                            this._deployName,
                                                            this._targets[i].getKeyProperty("name"));
        IASDeployerProgressListener ipl = 
          new IASDeployerProgressListener(this._deployerMBean,
                                          appObjName,
                                          type,
                                          j2eeConfigSets.size(),
                                          i == this._targets.length - 1 ? this._sink : null);
        for (Iterator iter = j2eeConfigSets.iterator(); iter.hasNext(); ) {
          ObjectName targetName = (ObjectName) iter.next();
          // Each configuration set is deployed through its own management EJB, which is also the
          // one wrapped in the target below.
          Management mejb = Delegate.getOneMEJBForJ2EEConfigSet(targetName, true);
          // A one-element target array restricts each deploy call to the current configuration
          // set.
          TargetImpl[] impls = new TargetImpl[1];
          impls[0] = new TargetImpl(mejb, targetName);
          // A failing set is only printed, so the remaining sets and targets are still attempted.
          try {
            InternalDeployer.deploy(mejb,
                                    this._deployName,
                                    this._extraParams,
                                    impls, 
                                    archive,
                                    ipl, 
                                    this._moduleType,
                                    this._isRedeploy);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
      } catch (Exception ex) {
        // Failures outside the per-set deploy, such as the set or EJB lookup, stop all remaining
        // targets. They are rethrown carrying only the original message.
        throw new DeployerException("IASDeployerRunnable.doRun() failed: " + ex.getMessage());
      } finally {
        // Also released when the last target has no configuration set, or a lookup failed.
        this._sink.clean();
      }
    }

    /**
     * Cancelling a running deployment always throws.
     */
    public void cancel() throws DeployerException {
      throw new DeployerException("IASDeployerRunnable.cancel() is not supported now!");
    }
}
