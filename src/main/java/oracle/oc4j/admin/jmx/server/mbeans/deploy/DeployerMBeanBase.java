package oracle.oc4j.admin.jmx.server.mbeans.deploy;

import java.util.Map;

import javax.management.ObjectName;

/**
 * Deploys uploaded archives to target servers and undeploys them. Both run in the background
 * and report their progress as notifications of the deployer.
 */
public interface DeployerMBeanBase {

    /**
     * @param sinkId the id the uploader gave the archive.
     * @param deployName the application's name.
     * @param extraParams deployment parameters, or null.
     * @param redeploy true to replace an application of the same name.
     * @param targets the target servers.
     */
    public void deploy(String sinkId, String deployName, Map extraParams, boolean redeploy,
                       ObjectName[] targets);

    /**
     * @param deployName the application's name.
     * @param isRar true for a resource adapter.
     * @param targets the target servers.
     */
    public void undeploy(String deployName, boolean isRar, ObjectName[] targets);
}
