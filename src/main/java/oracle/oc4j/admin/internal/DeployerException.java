package oracle.oc4j.admin.internal;

/**
 * Failure of a deployment or undeployment run.
 */
public class DeployerException extends Exception {

    /**
     * This message becomes the text of the failure notification DeployerRunnable sends.
     */
    public DeployerException(String message) {
        super(message);
    }
}
