package oracle.oc4j.admin.jmx.shared.deploy;

import java.io.Serializable;

import javax.management.ObjectName;

/**
 * Outcome carried by a state or deployment notification: the object it is about, a state (100 for
 * success, 1 for failure) and, on failure, the cause.
 */
public class NotificationUserData implements Serializable {

    private ObjectName objectName_;
    private int state_;
    private Throwable throwable_;

    public NotificationUserData(ObjectName objectName, int state) {
        objectName_ = objectName;
        state_ = state;
    }

    /**
     * A failure: the state is 1.
     */
    public NotificationUserData(ObjectName objectName, Throwable throwable) {
        // A failure always has state 1, whatever the throwable.
        this(objectName, 1);
        throwable_ = throwable;
    }

    public ObjectName getObjectName() {
        return objectName_;
    }

    public int getState() {
        return state_;
    }

    /**
     * @return the cause of a failure, or null.
     */
    public Throwable getThrowable() {
        return throwable_;
    }

    public String toString() {
        // The cause is appended only on failure; a success prints as name state=100.
        return objectName_ + " state=" + state_ + (throwable_ == null ? "" : " " + throwable_);
    }
}
