/*
 * Feeds a sequence of per-set deployment states straight into an IASDeployerProgressListener and
 * records what it broadcasts. The listener is built for two sets, with a DataSink whose clean
 * calls are counted. The tests check that four events give four notifications, that only the one
 * closing the last set carries user data with the outcome, and when the sink is cleaned.
 */
package oracle.oc4j.admin.ias.jmx.server.mbeans.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.status.ProgressEvent;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import oracle.oc4j.admin.deploy.spi.DeploymentStatusImpl;
import oracle.oc4j.admin.ias.runtime.Host;
import oracle.oc4j.admin.jmx.shared.deploy.NotificationUserData;
import oracle.oc4j.admin.jmx.shared.util.DataSink;

import org.junit.Test;

/**
 * How the per-set progress of a deployment becomes the deployer's notifications.
 */
public class IASDeployerProgressListenerTest {

    /**
     * Counts clean calls; JUnit makes a new instance per test, so it starts at 0 each time.
     */
    int cleaned = 0;
    DataSink sink;

    List run(StateType[] states) throws Exception {
        NotificationBroadcasterSupport broadcaster = new NotificationBroadcasterSupport();
        Host received = new Host();
        broadcaster.addNotificationListener(received, null, null);
        // The anonymous subclass counts clean and still calls the real one, so the file is removed
        // as usual.
        sink = new DataSink("a.ear", new byte[0]) {
            public void clean() {
                cleaned++;
                super.clean();
            }
        };
        IASDeployerProgressListener listener = new IASDeployerProgressListener(
            broadcaster, new ObjectName("ias:j2eeType=J2EEApplication,name=a,J2EEServer=s"),
            "deploy.a", 2, sink);
        for (int i = 0; i < states.length; i++) {
            // Each event carries a DISTRIBUTE status with its own message, m0, m1 and so on.
            listener.handleProgressEvent(new ProgressEvent(this, null,
                new DeploymentStatusImpl(states[i], CommandType.DISTRIBUTE, "m" + i)));
        }
        // NotificationBroadcasterSupport calls listeners in the sending thread by default, so the
        // list is complete here with no wait.
        return received.notifications;
    }

    static int state(Object notification) {
        return ((NotificationUserData) ((Notification) notification).getUserData()).getState();
    }

    @Test
    public void onlyTheLastTerminalEventCarriesTheOutcome() throws Exception {
        List sent = run(new StateType[] {StateType.RUNNING, StateType.COMPLETED,
                                         StateType.RUNNING, StateType.COMPLETED});
        assertEquals(4, sent.size());
        for (int i = 0; i < 3; i++) {
            assertNull(((Notification) sent.get(i)).getUserData());
        }
        assertEquals("deploy.a", ((Notification) sent.get(3)).getType());
        // Every set completed, so the state is 100.
        assertEquals(100, state(sent.get(3)));
        assertEquals(1, cleaned);
    }

    @Test
    public void oneFailureMakesTheOutcomeAFailure() throws Exception {
        // A FAILED set still counts as terminal: the second terminal event, at index 2, brings
        // state 1 although that set completed.
        List sent = run(new StateType[] {StateType.FAILED, StateType.RUNNING, StateType.COMPLETED});
        assertNull(((Notification) sent.get(0)).getUserData());
        assertEquals(1, state(sent.get(2)));
        assertEquals(1, cleaned);
    }

    @Test
    public void aRunningSetLeavesTheSinkInPlace() throws Exception {
        // Only one set reached a terminal state, so clean is never called.
        run(new StateType[] {StateType.COMPLETED, StateType.RUNNING, StateType.RUNNING});
        assertEquals(0, cleaned);
        // The sink's file still exists; deleting it shows that and removes it from disk.
        assertTrue(new File(sink.getFilePath()).delete());
    }
}
