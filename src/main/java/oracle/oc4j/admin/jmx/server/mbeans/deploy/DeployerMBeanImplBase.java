package oracle.oc4j.admin.jmx.server.mbeans.deploy;

import com.evermind.server.ApplicationServer;

import java.util.Map;

import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import oracle.oc4j.admin.jmx.shared.util.DataSink;
import oracle.oc4j.admin.management.shared.SharedModuleType;

/**
 * Deployer that hands each deployment and undeployment, as a runnable its subclass makes, to the
 * host's thread pool.
 */
public abstract class DeployerMBeanImplBase extends NotificationBroadcasterSupport {

    /**
     * @param p_oc4j the host server, or null: the runnables go to its static thread pool.
     */
    public DeployerMBeanImplBase(ApplicationServer p_oc4j) {
    }

    /**
     * Makes the runnable for one deployment; deploy supplies the taken sink, the archive type and
     * the targets.
     */
    protected abstract DeployerRunnable getDeployerRunnable(DataSink         p_sink,
                                                            String           p_deployName,
                                                            Map              p_extraParams,
                                                            SharedModuleType p_type,
                                                            boolean          p_isRedeploy,
                                                            ObjectName[]     p_targets);

    protected abstract UnDeployerRunnable getUnDeployerRunnable(String       p_deployName,
                                                                boolean      p_isRar,
                                                                ObjectName[] p_targets);

    /**
     * Deploys the uploaded archive: a .rar archive as a resource adapter, any other as an
     * enterprise application.
     */
    public void deploy(String p_sinkId, String p_deployName, Map p_extraParams,
                       boolean p_redeploy, ObjectName[] p_targets) {
        // The uploader gives up the sink here, so one upload id serves one deploy only.
        DataSink sink = Uploader.takeDataSink(p_sinkId);
        // The temporary file ends with the uploaded name, so upload123-app.rar gives RAR and
        // upload123-app.ear gives EAR.
        SharedModuleType type = sink.getFilePath().endsWith(".rar")
            ? SharedModuleType.RAR : SharedModuleType.EAR;
        // Returns at once. Success or failure reaches the caller later, as notifications, not as a
        // return value or exception.
        ApplicationServer.addRunnableToThreadPool(
            getDeployerRunnable(sink, p_deployName, p_extraParams, type, p_redeploy, p_targets));
    }

    /**
     * Unlike deploy, the RAR flag comes from the caller and is not read from a file.
     */
    public void undeploy(String p_deployName, boolean p_isRar, ObjectName[] p_targets) {
        ApplicationServer.addRunnableToThreadPool(
            getUnDeployerRunnable(p_deployName, p_isRar, p_targets));
    }
}
