/*
 * Carries one undeployment request to a thread-pool thread: the constructor stores the name, RAR
 * flag and targets, and run only calls the subclass's doRun.
 */
package oracle.oc4j.admin.jmx.server.mbeans.deploy;

import javax.management.ObjectName;

/**
 * One undeployment, run on the host's thread pool.
 */
public abstract class UnDeployerRunnable implements Runnable {

    protected DeployerMBeanImplBase _deployerMBean;
    protected String _deployName;
    protected boolean _isRar;
    protected ObjectName[] _targets;

    public UnDeployerRunnable(DeployerMBeanImplBase p_deployerMBean,
                              String                p_deployName,
                              boolean               p_isRar,
                              ObjectName[]          p_targets) {
        _deployerMBean = p_deployerMBean;
        _deployName = p_deployName;
        _isRar = p_isRar;
        _targets = p_targets;
    }

    protected abstract void doRun();

    /**
     * Nothing is caught or turned into a notification here, so whatever doRun throws leaves run.
     */
    public void run() {
        doRun();
    }
}
