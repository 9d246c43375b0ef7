/*
 * Undeploys an application from every target server by repeating the undeploy on each OPMN
 * configuration set that the server owns. Each target gets its own listener, which sends
 * undeploy.<name> notifications through the deployer MBean and judges completion across that
 * target's sets. The listener receives no data sink because undeploy has no archive. Unlike the
 * deploy runnable, failures are never thrown to the caller and are only printed or notified.
 */
package oracle.oc4j.admin.ias.jmx.server.mbeans.deploy;

import java.util.Iterator;
import java.util.Set;

import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.j2ee.Management;

import oracle.oc4j.admin.deploy.spi.InternalDeployer;
import oracle.oc4j.admin.deploy.spi.TargetImpl;
import oracle.oc4j.admin.ias.util.Delegate;
import oracle.oc4j.admin.jmx.server.mbeans.deploy.DeployerMBeanImplBase;
import oracle.oc4j.admin.jmx.server.mbeans.deploy.UnDeployerRunnable;
import oracle.oc4j.admin.jmx.shared.deploy.Constants;
import oracle.oc4j.admin.jmx.shared.deploy.NotificationUserData;
import oracle.oc4j.admin.jmx.shared.util.ObjectNameFactory;
import oracle.oc4j.admin.management.shared.SharedModuleType;

public class IASUnDeployerRunnable extends UnDeployerRunnable
{
    public IASUnDeployerRunnable(DeployerMBeanImplBase p_deployerMBean,
                                 String                p_deployName,
                                 boolean               p_isRar,
                                 ObjectName[]          p_targets) 
    {
        super(p_deployerMBean,
              p_deployName,
              p_isRar,
              p_targets);
    }

    protected void doRun() {
      try {
      // For example, "myapp" gives "undeploy.myapp". The outer failure notification below uses the
      // same type.
      String type = "undeploy." + this._deployName;
      for (int i = 0; i < this._targets.length; i ++ ) {
        Set j2eeConfigSets = Delegate.getJ2EEConfigSetFromJ2EEServer(this._targets[i]);
        ObjectName appObjName = 
             ObjectNameFactory.createJ2EEApplicationObjectName(this._targets[i].getDomain(),
                                                               this._deployName,
                                                               this._targets[i].getKeyProperty("name"));
        // The total is the target's set count, so the final state appears on the notification for
        // the last set that finishes.
        IASDeployerProgressListener ipl = 
          new IASDeployerProgressListener(this._deployerMBean,
                                          appObjName,
                                          type,
                                          j2eeConfigSets.size(),
                                          null);
        for (Iterator iter = j2eeConfigSets.iterator(); iter.hasNext(); ) {
          ObjectName targetName = (ObjectName) iter.next();
          Management mejb = Delegate.getOneMEJBForJ2EEConfigSet(targetName, true);
          TargetImpl[] impls = new TargetImpl[1];
          impls[0] = new TargetImpl(mejb, targetName);
          // Any deployment that is not marked as RAR is undeployed with type EAR.
          SharedModuleType moduleType;
          if (this._isRar) {
            moduleType = SharedModuleType.RAR;
          } else {
            moduleType = SharedModuleType.EAR;
          }
          // A per-set failure is printed and the loop continues. An outer failure ends the run and
          // is sent as an undeploy.<name> notification of the deployer that carries it.
          try {
            InternalDeployer.undeploy(mejb,
                                      this._deployName,
                                      impls, 
                                      ipl, 
                                      moduleType);
         } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
      } catch (Exception ex) {
        ex.printStackTrace();
        // Its source is the fixed deployer object name, not the application's name.
        Notification notification = new Notification("undeploy." + this._deployName,
          Constants.IAS_DEPLOYER_OBJECT_NAME, 0L, ex.getMessage());
        // Unlike the listener's notifications, the user data holds the exception instead of a
        // numeric state.
        notification.setUserData(new NotificationUserData(Constants.IAS_DEPLOYER_OBJECT_NAME, ex));
        this._deployerMBean.sendNotification(notification);
      }
    }
}
