package oracle.oc4j.admin.ias.runtime;

import com.evermind.security.User;
import com.evermind.server.ThreadState;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import oracle.oc4j.admin.jmx.distributed.Bootstrap;

/**
 * Starts the administration layer as the host stand-in does, once per test JVM, and collects
 * notifications.
 */
public final class Host implements NotificationListener {

    public static final String SAMPLE_HOME = "stubs/home";

    public final List notifications = new ArrayList();

    /**
     * Starts the layer on the home and returns the platform MBean server, when asked once the
     * monitor's first pass has built the topology. The monitor then waits for good.
     */
    public static MBeanServer start(String home, boolean waitForTopology) throws Exception {
        // MAX_VALUE keeps the regular interval from starting another pass during a test run.
        TopologyMonitor.setInterval(Integer.MAX_VALUE);
        // The current thread's state carries the admin user while the layer starts.
        ThreadState.setCurrentState(new ThreadState(new User("admin", "welcome")));
        // The lock is taken before the monitor starts, so its signal on the point cannot come
        // before wait is entered.
        synchronized (TopologyMonitor.TopologyReadySynchronizationPoint) {
            TopologyMonitor.start(home);
            if (waitForTopology) {
                TopologyMonitor.TopologyReadySynchronizationPoint.wait();
            }
        }
        Bootstrap.start();
        return ManagementFactory.getPlatformMBeanServer();
    }

    public static ObjectName name(String name) throws Exception {
        return new ObjectName(name);
    }

    /**
     * @return the names of an attribute that lists them as strings.
     */
    public static List names(Object strings) throws Exception {
        List names = new ArrayList();
        // Throws ClassCastException unless given a String[]. Each entry must parse as an
        // ObjectName.
        for (int i = 0; i < ((String[]) strings).length; i++) {
            names.add(name(((String[]) strings)[i]));
        }
        return names;
    }

    /**
     * Synchronized with await. notifyAll wakes a waiting await at once instead of at its next 200
     * ms check.
     */
    public synchronized void handleNotification(Notification notification, Object handback) {
        notifications.add(notification);
        notifyAll();
    }

    /**
     * Waits up to 20 s for the count of notifications.
     */
    public synchronized List await(int count) throws InterruptedException {
        // On timeout it returns what has arrived, possibly fewer than count; callers check the
        // size.
        long end = System.currentTimeMillis() + 20000;
        while (notifications.size() < count && System.currentTimeMillis() < end) {
            wait(200);
        }
        // Returns a copy, so later notifications do not change the caller's list.
        return new ArrayList(notifications);
    }
}
