/*
 * Holds the fixed outcome of one deployment command as a JSR-88 status. The state, command and
 * message are set once in the constructor and read back unchanged. The three is* checks derive
 * their answers from the state alone.
 */
package oracle.oc4j.admin.deploy.spi;

import javax.enterprise.deploy.shared.ActionType;
import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.status.DeploymentStatus;

/**
 * JSR-88 status of a deployment command.
 */
public class DeploymentStatusImpl implements DeploymentStatus {

    /**
     * The state given at construction; with a null state, isCompleted, isFailed and isRunning all
     * return false.
     */
    private StateType state_;
    private CommandType command_;
    private String message_;

    public DeploymentStatusImpl(StateType state, CommandType command, String message) {
        state_ = state;
        command_ = command;
        message_ = message;
    }

    public StateType getState() {
        return state_;
    }

    public CommandType getCommand() {
        return command_;
    }

    public ActionType getAction() {
        return ActionType.EXECUTE;
    }

    public String getMessage() {
        return message_;
    }

    public boolean isCompleted() {
        return state_ == StateType.COMPLETED;
    }

    public boolean isFailed() {
        return state_ == StateType.FAILED;
    }

    public boolean isRunning() {
        return state_ == StateType.RUNNING;
    }
}
