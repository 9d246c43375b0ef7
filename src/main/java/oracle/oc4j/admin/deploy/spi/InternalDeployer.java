/*
 * Deploys and undeploys on one server by invoking an operation of that server's deployer MBean
 * through the management EJB, reporting progress to a JSR-88 listener. deploy and undeploy only
 * build the parameter and signature arrays. run sends RUNNING, fills in the archive bytes when
 * there is an archive, invokes, then sends one FAILED or COMPLETED event, each wrapping a new
 * DeploymentStatusImpl.
 */
package oracle.oc4j.admin.deploy.spi;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.status.ProgressEvent;
import javax.enterprise.deploy.spi.status.ProgressListener;
import javax.management.j2ee.Management;

import oracle.oc4j.admin.jmx.shared.deploy.Constants;
import oracle.oc4j.admin.management.shared.SharedModuleType;

/**
 * Deploys to and undeploys from one server through its management EJB, calling the server's
 * deployer. Each call gives the listener one RUNNING event, then one COMPLETED or FAILED event.
 */
public final class InternalDeployer {

    private InternalDeployer() {
    }

    /**
     * Sends the archive's bytes to the server's deployer.
     */
    public static void deploy(Management mejb, String deployName, Map extraParams,
                              TargetImpl[] targets, File archive, ProgressListener listener,
                              SharedModuleType type, boolean isRedeploy) {
        // A redeploy is reported as REDEPLOY and a first deployment as DISTRIBUTE; the same flag
        // also goes to the server as the last parameter.
        CommandType command = isRedeploy ? CommandType.REDEPLOY : CommandType.DISTRIBUTE;
        // The null second slot matches the [B entry of the signature and is filled with the
        // archive bytes by run; the boolean after the map is true only for a resource adapter.
        run(mejb, "deploy", new Object[] {deployName, null, extraParams,
                                          Boolean.valueOf(type == SharedModuleType.RAR),
                                          Boolean.valueOf(isRedeploy)},
            new String[] {"java.lang.String", "[B", "java.util.Map", "boolean", "boolean"},
            archive, targets, listener, command);
    }

    /**
     * Asks the server's deployer to remove the application.
     */
    public static void undeploy(Management mejb, String deployName, TargetImpl[] targets,
                                ProgressListener listener, SharedModuleType type) {
        run(mejb, "undeploy",
            new Object[] {deployName, Boolean.valueOf(type == SharedModuleType.RAR)},
            new String[] {"java.lang.String", "boolean"}, null, targets, listener,
            CommandType.UNDEPLOY);
    }

    /**
     * Invokes the deployer's operation; an archive, when given, is read as the second parameter.
     */
    private static void run(Management mejb, String operation, Object[] params,
                            String[] signature, File archive, TargetImpl[] targets,
                            ProgressListener listener, CommandType command) {
        // Only the first target names the message, e.g. "deploy app1 on s1", so the targets array
        // must not be empty, and params[0] is the application name in both operations.
        String what = operation + " " + params[0] + " on " + targets[0].getDescription();
        listener.handleProgressEvent(event(StateType.RUNNING, command, what));
        try {
            if (archive != null) {
                params[1] = Files.readAllBytes(archive.toPath());
            }
            mejb.invoke(Constants.OC4J_DEPLOYER_OBJECT_NAME, operation, params, signature);
        } catch (Exception e) {
            // The wrapped cause, when present, is reported instead of its wrapper; a failure
            // reading the archive lands here too, so no invoke happens.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            listener.handleProgressEvent(event(StateType.FAILED, command, what + " failed: " + cause));
            // Returning here keeps the COMPLETED event from following the FAILED one.
            return;
        }
        listener.handleProgressEvent(event(StateType.COMPLETED, command, what + " completed"));
    }

    private static ProgressEvent event(StateType state, CommandType command, String message) {
        return new ProgressEvent(InternalDeployer.class, null,
                                 new DeploymentStatusImpl(state, command, message));
    }
}
