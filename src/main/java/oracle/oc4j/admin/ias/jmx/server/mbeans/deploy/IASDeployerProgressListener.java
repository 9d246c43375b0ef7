/*
 * Turns deployment progress events for one target server into JMX notifications and counts how
 * many configuration sets have finished. Each event becomes a notification of the given type and
 * source, carrying the status message. When the number of COMPLETED or FAILED events reaches the
 * expected total, that notification also carries a final state, and the data sink, if one was
 * given, is cleaned.
 */
package oracle.oc4j.admin.ias.jmx.server.mbeans.deploy;

import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.status.DeploymentStatus;
import javax.enterprise.deploy.spi.status.ProgressEvent;
import javax.enterprise.deploy.spi.status.ProgressListener;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import oracle.oc4j.admin.jmx.shared.deploy.NotificationUserData;
import oracle.oc4j.admin.jmx.shared.util.DataSink;

public class IASDeployerProgressListener implements ProgressListener {

  private NotificationBroadcasterSupport _broadcaster; 

  private ObjectName _source;

  private String _type;

  /**
   * Number of configuration sets that must report a final state. The runnables pass the size of
   * the target's set collection.
   */
  private int _totalCount;

  private int _currentCount;

  /**
   * Sticky: once any set fails, the final state reports failure even if later sets complete.
   */
  private boolean _hasFailed;

  /**
   * Null for every undeploy listener and for every deploy listener except the one for the last
   * target.
   */
  private DataSink _sink; 

  public IASDeployerProgressListener(NotificationBroadcasterSupport broadcaster,
                                   ObjectName source,
                                   String type,
                                   int totalCount,
                                   DataSink sink) {
    this._broadcaster = broadcaster;
    this._source = source;
    this._type = type;
    this._totalCount = totalCount;
    this._sink = sink;
    this._currentCount = 0;
    this._hasFailed = false;
  }

  public void handleProgressEvent(ProgressEvent pe) {
    DeploymentStatus ds = pe.getDeploymentStatus();
    String msg = ds.getMessage();
    Notification notification = new Notification(this._type,
                                                 this._source,
                                                 0L,
                                                 msg);
    if (ds.getState() == StateType.COMPLETED) {
      this._currentCount = this._currentCount + 1;
    } else if (ds.getState() == StateType.FAILED) {
      this._currentCount = this._currentCount + 1;
      this._hasFailed = true;
    }
    // Example with 2 sets: COMPLETED then FAILED gives counts 1 and 2, and the second notification
    // carries state 1. Other states such as RUNNING leave the count unchanged and produce plain
    // message notifications.
    if (this._currentCount == this._totalCount) {
      int state;
      if (this._hasFailed) {
		    state = 1;
      } else {
        state = 100;
      }
      NotificationUserData userData = new NotificationUserData(this._source, state);
      notification.setUserData(userData); 
      if (this._sink != null) {
        this._sink.clean();
      }
    }
    this._broadcaster.sendNotification(notification);
  }
}
