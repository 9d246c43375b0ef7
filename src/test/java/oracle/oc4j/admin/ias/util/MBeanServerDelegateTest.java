/*
 * Checks the MBeanServer returned by IasMBeanServerFactory.getMBeanServer() against a host started
 * once for the whole class. ias names that have a J2EEServer key are expected to be answered by
 * that server's remote servers, and other names by the local server. The tests cover attribute
 * reads and writes, operations, queries, counts and domains, listener registration on the remote
 * servers, a call made while the server is stopped, and names the view must not route. All tests
 * share the static local and view servers and the application name. One test stops the home
 * J2EEServer and starts it again on that shared state.
 */
package oracle.oc4j.admin.ias.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipOutputStream;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.j2ee.Management;

import oracle.oc4j.admin.ias.runtime.Host;
import oracle.oc4j.admin.jmx.server.IasMBeanServerFactory;
import oracle.oc4j.admin.jmx.shared.Oc4jDomain;
import oracle.oc4j.admin.jmx.shared.deploy.Constants;
import oracle.oc4j.admin.management.mejb.MEjbFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The view of IasMBeanServerFactory.getMBeanServer(): local names stay local, names with a
 * J2EEServer key go to that server's remote servers.
 */
public class MBeanServerDelegateTest {

    /**
     * local is the host's own MBean server and view is the routing one; both are set once in
     * start().
     */
    static MBeanServer local, view;
    /**
     * The default application of the J2EEServer home, in the ias domain.
     */
    static ObjectName application;

    @BeforeClass
    public static void start() throws Exception {
        // The host is started before the factory is asked for its view.
        local = Host.start(Host.SAMPLE_HOME, true);
        view = IasMBeanServerFactory.getMBeanServer();
        application = Host.name("ias:j2eeType=J2EEApplication,name=default,J2EEServer=home");
    }

    @Test
    public void routesCallsForAJ2EEServersMBeansToItsRemoteServers() throws Exception {
        // The value is the remote object's own name, with the oc4j domain and
        // J2EEServer=standalone. This shows the read reached the remote object and not an ias
        // MBean.
        String remoteName = "oc4j:j2eeType=J2EEApplication,name=default,J2EEServer=standalone";
        assertEquals(remoteName, view.getAttribute(application, "objectName"));
        assertEquals(remoteName, ((Attribute) view.getAttributes(
            application, new String[] {"objectName"}).get(0)).getValue());
        // The remote ManagedObject rejects every write. The test expects its
        // AttributeNotFoundException and message to come back through the view unwrapped.
        try {
            view.setAttribute(application, new Attribute("objectName", "x"));
            fail("the remote attribute is read-only");
        } catch (AttributeNotFoundException e) {
            assertEquals("objectName is read-only", e.getMessage());
        }
        // An operation on a JVM MBean returns an Object array with one result per remote server
        // that ran it.
        Object[] each = (Object[]) view.invoke(Host.name("ias:j2eeType=JVM,name=single,J2EEServer=home"),
            "mapLibraryName", new Object[] {"x"}, new String[] {"java.lang.String"});
        // Two entries are expected, each equal to System.mapLibraryName("x").
        assertEquals(Arrays.asList(new Object[] {System.mapLibraryName("x"), System.mapLibraryName("x")}),
                     Arrays.asList(each));
        // The MBeanInfo is the remote ManagedObject's, not a local proxy's.
        assertEquals("com.evermind.server.rmi.ManagedObject", view.getMBeanInfo(application).getClassName());
        assertTrue(view.isRegistered(application));
        // An unknown routed name gives false rather than an exception.
        assertFalse(view.isRegistered(Host.name("ias:j2eeType=J2EEApplication,name=none,J2EEServer=home")));
        assertTrue(view.isInstanceOf(application, "com.evermind.server.rmi.ManagedObject"));
        assertEquals(application, view.getObjectInstance(application).getObjectName());

        // Pattern queries are routed too, and their results are mapped back to ias names on
        // J2EEServer home.
        ObjectName pattern = Host.name("ias:j2eeType=J2EEApplication,J2EEServer=home,*");
        assertEquals(1, view.queryNames(pattern, null).size());
        assertTrue(view.queryNames(pattern, null).contains(application));
        assertEquals(application, ((ObjectInstance) view.queryMBeans(pattern, null).iterator().next())
                     .getObjectName());
        // The view counts the remote MBeans on top of the local ones, and its count must match an
        // unfiltered queryNames.
        assertTrue(view.getMBeanCount().intValue() > local.getMBeanCount().intValue());
        assertEquals(view.getMBeanCount().intValue(), view.queryNames(null, null).size());
        // Remote names show up only in the ias domain; oc4j never appears as a domain of the view.
        List domains = Arrays.asList(view.getDomains());
        assertTrue(domains.contains("ias"));
        assertFalse(domains.contains("oc4j"));
    }

    @Test
    public void addsAndRemovesListenersOnEveryRemoteServer() throws Exception {
        // Bytes of a zip archive with no entries, deployed below as the application "tmp".
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        new ZipOutputStream(zip).close();
        // Connections to the servers on ports 12401 and 12402, with the same credentials.
        Management[] servers = {
            MEjbFactory.getManagement(new Oc4jDomain("localhost", 12401, "admin", "welcome")),
            MEjbFactory.getManagement(new Oc4jDomain("localhost", 12402, "admin", "welcome"))};
        // The arguments match the signature entry by entry: name, archive bytes, a null Map and
        // two false flags.
        Object[] params = {"tmp", zip.toByteArray(), null, Boolean.FALSE, Boolean.FALSE};
        String[] signature = {"java.lang.String", "[B", "java.util.Map", "boolean", "boolean"};
        // Deploys tmp to both servers, so each has an MBean the one listener can be attached to.
        for (int i = 0; i < servers.length; i++) {
            servers[i].invoke(Constants.OC4J_DEPLOYER_OBJECT_NAME, "deploy", params, signature);
        }
        ObjectName tmp = Host.name("ias:j2eeType=J2EEApplication,name=tmp,J2EEServer=home");
        Host listener = new Host();
        view.addNotificationListener(tmp, listener, null, null);
        // Undeploying on the first server unregisters its ManagedObject, which sends
        // j2ee.object.deleted.
        servers[0].invoke(Constants.OC4J_DEPLOYER_OBJECT_NAME, "undeploy",
                          new Object[] {"tmp", Boolean.FALSE}, new String[] {"java.lang.String", "boolean"});
        assertEquals("j2ee.object.deleted", ((Notification) listener.await(1).get(0)).getType());
        // Removing through the view is expected to detach the listener from the second server as
        // well.
        view.removeNotificationListener(tmp, listener);
        servers[1].invoke(Constants.OC4J_DEPLOYER_OBJECT_NAME, "undeploy",
                          new Object[] {"tmp", Boolean.FALSE}, new String[] {"java.lang.String", "boolean"});
        // The second undeploy adds no notification, so the count stays at one.
        assertEquals(1, listener.notifications.size());
    }

    /**
     * The timeout turns a call that never returns into a failure instead of a hang.
     */
    @Test(timeout = 30000)
    public void aCallWaitingForAStoppedServersJvmsLetsTheServerStart() throws Exception {
        ObjectName j2eeServer = Host.name("ias:j2eeType=J2EEServer,name=home,topology=true");
        // Stops the home J2EEServer through its topology MBean on the local server.
        local.invoke(j2eeServer, "stop", new Object[0], new String[0]);
        // The registration runs on its own thread because it is expected to wait while the server
        // is stopped.
        Thread adding = new Thread() {
            public void run() {
                try {
                    view.addNotificationListener(application, new Host(), null, null);
                } catch (Exception e) {
                    // An exception here ends only this thread; JUnit does not report it. Only the
                    // state check after join can catch the outcome.
                    throw new RuntimeException(e);
                }
            }
        };
        adding.start();
        // Polls until the thread is in a timed wait, so that start is called only while the
        // registration is waiting. If the thread ended without waiting, the loop runs until the
        // timeout.
        while (adding.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(10);
        }
        // Starting the server is what lets the waiting registration finish, so join returns.
        local.invoke(j2eeServer, "start", new Object[0], new String[0]);
        adding.join();
        // In JSR-77, state 1 is RUNNING.
        assertEquals(new Integer(1), local.getAttribute(j2eeServer, "state"));
    }

    @Test
    public void answersLocalNamesLocallyAndKeepsNamesWithoutAServerLocal() throws Exception {
        // A J2EEDomain name has no J2EEServer key, so the view answers it from the local server
        // with the same value.
        ObjectName domain = Host.name("ias:j2eeType=J2EEDomain,name=ias");
        assertEquals(local.getAttribute(domain, "OpmnTimeoutForStartStop"),
                     view.getAttribute(domain, "OpmnTimeoutForStartStop"));
        // This name has no J2EEServer key, so it is not routed, and the local server does not have
        // it.
        ObjectName unscoped = Host.name("ias:j2eeType=J2EEApplication,name=default");
        assertFalse(view.isRegistered(unscoped));
        try {
            view.getAttribute(unscoped, "objectName");
            fail("a name without a J2EEServer key is not routed");
        } catch (InstanceNotFoundException e) {
            // The exception message is the name's string form.
            assertEquals(unscoped.toString(), e.getMessage());
        }
    }
}
