/*
 * Carries one deployment request from the deployer MBean to a thread-pool thread. The constructor
 * stores the uploaded sink, name, parameters, module type, redeploy flag and targets for the
 * subclass's doRun. run turns a DeployerException into a notification sent through the owning
 * deployer MBean, so a background failure still reaches that MBean's listeners.
 */
package oracle.oc4j.admin.jmx.server.mbeans.deploy;

import java.util.Map;

import javax.management.Notification;
import javax.management.ObjectName;

import oracle.oc4j.admin.internal.DeployerException;
import oracle.oc4j.admin.jmx.shared.deploy.Constants;
import oracle.oc4j.admin.jmx.shared.deploy.NotificationUserData;
import oracle.oc4j.admin.jmx.shared.util.DataSink;
import oracle.oc4j.admin.management.shared.SharedModuleType;

/**
 * One deployment of an uploaded archive, run on the host's thread pool.
 */
public abstract class DeployerRunnable implements Runnable {

    protected DeployerMBeanImplBase _deployerMBean;
    protected DataSink _sink;
    protected String _deployName;
    protected Map _extraParams;
    protected SharedModuleType _moduleType;
    protected boolean _isRedeploy;
    protected ObjectName[] _targets;

    public DeployerRunnable(DeployerMBeanImplBase p_deployerMBean,
                            DataSink              p_sink,
                            String                p_deployName,
                            Map                   p_extraParams,
                            SharedModuleType      p_moduleType,
                            boolean               p_isRedeploy,
                            ObjectName[]          p_targets) {
        _deployerMBean = p_deployerMBean;
        _sink = p_sink;
        _deployName = p_deployName;
        _extraParams = p_extraParams;
        _moduleType = p_moduleType;
        _isRedeploy = p_isRedeploy;
        _targets = p_targets;
    }

    /**
     * Performs the deployment; run catches only DeployerException, so any other exception escapes
     * run.
     */
    protected abstract void doRun() throws DeployerException;

    /**
     * Runs the deployment; a failure is sent as a deploy.&lt;name&gt; notification of the
     * deployer that carries it.
     */
    public void run() {
        try {
            doRun();
        } catch (DeployerException e) {
            // The type deploy.<name>, e.g. deploy.app1 for application app1, lets listeners pick
            // one application's outcome; the sequence number is always 0 and the message is the
            // exception's.
            Notification notification = new Notification(
                "deploy." + _deployName, Constants.IAS_DEPLOYER_OBJECT_NAME, 0L, e.getMessage());
            notification.setUserData(
                new NotificationUserData(Constants.IAS_DEPLOYER_OBJECT_NAME, e));
            _deployerMBean.sendNotification(notification);
        }
    }
}
