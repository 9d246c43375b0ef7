/*
 * Exercises the topology MBeans built from the sample farm through the platform MBean server, with
 * attribute reads, setAttribute and invoke by name and signature. Setup starts the layer once,
 * waiting for the first topology pass, and builds the names of the domain, the home J2EE server,
 * the first configuration set, the two JVMs and the second instance's HTTP server. All tests share
 * that server and several stop processes, so each test brings what it stopped back to running
 * before it ends. TopologyMonitor.forceUpdate triggers a rebuild where a test needs it at once.
 */
package oracle.oc4j.admin.ias.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import oracle.ias.opmn.optic.OpmnEntity;
import oracle.ias.opmn.optic.OpmnHostPort;
import oracle.ias.opmn.optic.OpmnQuery;
import oracle.oc4j.admin.ias.management.mbeans.Constant;
import oracle.oc4j.admin.jmx.shared.Oc4jDomain;
import oracle.oc4j.admin.jmx.shared.deploy.NotificationUserData;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The topology MBeans of the sample farm, used through the local MBean server as a JMX client
 * uses them.
 */
public class TopologyTest {

    /**
     * One MBean server shared by every test in the class.
     */
    static MBeanServer server;
    /**
     * Names built once in setup; topology=true marks the MBeans registered from the farm, which
     * the first test counts.
     */
    static ObjectName domain, j2eeServer, configSet1, jvm1, jvm2, ohs2;

    @BeforeClass
    public static void start() throws Exception {
        // true waits for the monitor's first pass, so the names below are registered before any
        // test runs.
        server = Host.start(Host.SAMPLE_HOME, true);
        domain = Host.name("ias:j2eeType=J2EEDomain,name=ias");
        j2eeServer = Host.name("ias:j2eeType=J2EEServer,name=home,topology=true");
        // The set is named after its instance, inst1.host1.example.com.
        configSet1 = Host.name("ias:j2eeType=J2EEConfigSet,name=inst1.host1.example.com,"
                               + "J2EEServer=home,topology=true");
        jvm1 = Host.name("ias:j2eeType=JVM,name=home_inst1,J2EEServer=home,"
                         + "J2EEConfigSet=inst1.host1.example.com,topology=true");
        jvm2 = Host.name("ias:j2eeType=JVM,name=home_inst2,J2EEServer=home,"
                         + "J2EEConfigSet=inst2.host2.example.com,topology=true");
        // The HTTP server entry is named after its instance and has no J2EEServer key.
        ohs2 = Host.name("ias:j2eeType=OHS,name=inst2.host2.example.com,topology=true");
    }

    @Test
    public void startRegistersTheFarmsTopologyAndTheSystemMBeans() throws Exception {
        // The pattern matches any MBean with topology=true whatever its other keys; the 7 are the
        // server, two sets, two JVMs and two HTTP servers.
        Set topology = server.queryNames(Host.name("ias:topology=true,*"), null);
        assertEquals(7, topology.size());
        assertTrue(topology.containsAll(Arrays.asList(new ObjectName[] {
            j2eeServer, configSet1, jvm1, jvm2, ohs2})));
        // The domain, uploader and deployer carry no topology=true, so they are not among the 7.
        assertTrue(server.isRegistered(domain));
        assertTrue(server.isRegistered(Host.name("ias:j2eeType=Uploader,name=uploader")));
        assertTrue(server.isRegistered(Host.name("ias:j2eeType=Deployer,name=deployer")));
    }

    @Test
    public void rebuildFollowsTheFarm() throws Exception {
        OpmnEntity farm = new OpmnQuery(null, 0, OpmnHostPort.LOCAL, Host.SAMPLE_HOME).getIasFarm();
        OpmnEntity instance2 = (OpmnEntity) farm.getChildren().get(1);
        // Stopping the whole second instance and forcing a pass unregisters its JVM, while its
        // HTTP server stays registered in state 3 (stopped).
        instance2.stop("");
        TopologyMonitor.forceUpdate();
        assertFalse(server.isRegistered(jvm2));
        assertEquals(new Integer(3), server.getAttribute(ohs2, "state"));
        // Restarting and forcing another pass registers jvm2 again and brings ohs2 back to 1
        // (running).
        instance2.start("");
        TopologyMonitor.forceUpdate();
        assertTrue(server.isRegistered(jvm2));
        assertEquals(new Integer(1), server.getAttribute(ohs2, "state"));
    }

    @Test
    public void domainAnswersFromTheFarmAndSharesItsSettings() throws Exception {
        // The domain's topology attribute lists the same 7 names.
        assertEquals(7, ((ObjectName[]) server.getAttribute(domain, "topology")).length);
        // nodes holds short host names such as host1.
        List nodes = Arrays.asList((String[]) server.getAttribute(domain, "nodes"));
        assertTrue(nodes.containsAll(Arrays.asList(new String[] {"host1", "host2"})));
        // gettopology takes a host name and returns only that host's entries: two of the 7 for
        // host1.example.com.
        ObjectName[] host1 = (ObjectName[]) server.invoke(domain, "gettopology",
            new Object[] {"host1.example.com"}, new String[] {"java.lang.String"});
        // the set's node is host1, the HTTP server's host1.example.com
        assertEquals(new HashSet(Arrays.asList(new ObjectName[] {configSet1, Host.name(
                         "ias:j2eeType=OHS,name=inst1.host1.example.com,topology=true")})),
                     new HashSet(Arrays.asList(host1)));

        // setAttribute on the domain writes through to the static Constant.opmn_timeout, checked
        // both directly and through getAttribute.
        server.setAttribute(domain, new javax.management.Attribute("OpmnTimeoutForStartStop",
                                                                   new Integer(30)));
        assertEquals(30, Constant.opmn_timeout);
        assertEquals(new Integer(30), server.getAttribute(domain, "OpmnTimeoutForStartStop"));
        // A value next to the one start set, so the monitor's interval stays that large for later
        // tests while the write is checked through TopologyMonitor.getInterval.
        server.setAttribute(domain, new javax.management.Attribute("TopologyPoolingFrequency",
                                                                   new Integer(Integer.MAX_VALUE - 1)));
        assertEquals(Integer.MAX_VALUE - 1, TopologyMonitor.getInterval());
        assertEquals("J2EE domain", server.getMBeanInfo(domain).getDescription());
    }

    @Test
    public void configSetStopsAndStartsItsProcessesWithNotifications() throws Exception {
        // node is host1, the second label of the set's name; the set has one island and one
        // process, jvm1.
        assertEquals("host1", server.getAttribute(configSet1, "node"));
        assertEquals(Arrays.asList(new String[] {"default_island"}),
                     Arrays.asList((String[]) server.getAttribute(configSet1, "islands")));
        assertEquals(Arrays.asList(new ObjectName[] {jvm1}),
                     Arrays.asList((ObjectName[]) server.getAttribute(configSet1, "OC4JProcs")));
        Host listener = new Host();
        // Added before stop so the stopped notification reaches it.
        server.addNotificationListener(configSet1, listener, null, null);
        // Stopping the set stops its process: state 3 and jvm1 unregistered at once, without a
        // forced pass.
        server.invoke(configSet1, "stop", new Object[0], new String[0]);
        assertEquals(new Integer(3), server.getAttribute(configSet1, "state"));
        assertFalse(server.isRegistered(jvm1));

        server.addNotificationListener(configSet1, listener, null, null);
        server.invoke(configSet1, "start", new Object[0], new String[0]);
        assertEquals(new Integer(1), server.getAttribute(configSet1, "state"));
        assertTrue(server.isRegistered(jvm1));

        // Waits for two notifications: j2ee.state.stopped first, then j2ee.state.running, whose
        // user data carries state 100 and the set's name.
        List events = listener.await(2);
        assertEquals("j2ee.state.stopped", ((Notification) events.get(0)).getType());
        assertEquals("j2ee.state.running", ((Notification) events.get(1)).getType());
        NotificationUserData data = (NotificationUserData) ((Notification) events.get(1)).getUserData();
        assertEquals(100, data.getState());
        assertEquals(configSet1, data.getObjectName());
    }

    @Test
    public void j2eeServerAnswersFromItsRemoteServersAndDrivesItsSets() throws Exception {
        // j2eeApplications returns ObjectNames, while deployedObjects, j2eeWebSites, resources and
        // javaVMs return strings, converted with Host.names where compared.
        String app = "ias:j2eeType=J2EEApplication,name=default,J2EEServer=home";
        assertEquals(Host.name(app), server.getAttribute(j2eeServer, "defaultApplication"));
        assertEquals(Arrays.asList(new ObjectName[] {Host.name(app)}),
                     Arrays.asList((ObjectName[]) server.getAttribute(j2eeServer, "j2eeApplications")));
        assertTrue(Host.names(server.getAttribute(j2eeServer, "deployedObjects"))
                   .contains(Host.name(app)));
        assertEquals(Arrays.asList(new ObjectName[] {
                         Host.name("ias:j2eeType=J2EEWebSite,name=default-web-site,J2EEServer=home")}),
                     Host.names(server.getAttribute(j2eeServer, "j2eeWebSites")));
        assertEquals(1, ((String[]) server.getAttribute(j2eeServer, "resources")).length);
        // Two JVMs, one per configuration set.
        assertEquals(2, ((String[]) server.getAttribute(j2eeServer, "javaVMs")).length);

        // Stopping the server stops all its sets: state 3 and no JVM MBean left under any name;
        // start brings both back.
        server.invoke(j2eeServer, "stop", new Object[0], new String[0]);
        assertEquals(new Integer(3), server.getAttribute(j2eeServer, "state"));
        assertTrue(server.queryNames(Host.name("ias:j2eeType=JVM,*"), null).isEmpty());
        server.invoke(j2eeServer, "start", new Object[0], new String[0]);
        assertEquals(new Integer(1), server.getAttribute(j2eeServer, "state"));
        assertEquals(2, server.queryNames(Host.name("ias:j2eeType=JVM,*"), null).size());
    }

    @Test
    public void jvmAnswersFromItsRemoteServer() throws Exception {
        // javaVersion equals this test JVM's java.version property.
        assertEquals(System.getProperty("java.version"), server.getAttribute(jvm1, "javaVersion"));
        assertEquals(new Integer(12401), server.getAttribute(jvm1, "RMIPort"));
        // AccessDomain prints as user@host:port, with the same port as RMIPort.
        assertEquals("admin@localhost:12401",
                     ((Oc4jDomain) server.getAttribute(jvm1, "AccessDomain")).toString());
        assertTrue(((Set) server.getAttribute(jvm1, "ConnectedUsers")).contains("admin"));
        assertTrue(((Map) server.getAttribute(jvm1, "ApplicationsInUse")).containsKey("default"));
        // stats holds at least HeapSize, FreeHeap and UpTime, in whatever order.
        Stats stats = (Stats) server.getAttribute(jvm1, "stats");
        assertTrue(Arrays.asList(stats.getStatisticNames()).containsAll(
            Arrays.asList(new String[] {"HeapSize", "FreeHeap", "UpTime"})));

        String[] pair = {"java.lang.String", "java.lang.String"};
        // setproperty sets the key on the JVM's server: getproperty returns set, while the test
        // JVM's own system property stays null.
        server.invoke(jvm1, "setproperty", new Object[] {"test.key", "set"}, pair);
        assertEquals("set", server.invoke(jvm1, "getproperty", new Object[] {"test.key"},
                                          new String[] {"java.lang.String"}));
        assertEquals(null, System.getProperty("test.key"));
        try {
            // Loading a file that is no native library must fail; the MBean server can wrap the
            // UnsatisfiedLinkError in several layers, so the loop walks the cause chain until it
            // finds one or the chain ends.
            server.invoke(jvm1, "load", new Object[] {"README.md"}, new String[] {"java.lang.String"});
            fail("README.md is no library");
        } catch (Exception e) {
            Throwable cause = e;
            while (cause.getCause() != null && !(cause instanceof UnsatisfiedLinkError)) {
                cause = cause.getCause();
            }
            // On failure the message shows the deepest cause reached.
            assertTrue(cause.toString(), cause instanceof UnsatisfiedLinkError);
        }
    }

    @Test
    public void jvmAndHttpServerStopTheirProcesses() throws Exception {
        // The HTTP server's node is the full host name host2.example.com, while the domain's nodes
        // hold host2.
        assertEquals("host2.example.com", server.getAttribute(ohs2, "node"));
        String pid = (String) server.getAttribute(ohs2, "pid");
        server.invoke(ohs2, "stop", new Object[0], new String[0]);
        assertEquals(new Integer(3), server.getAttribute(ohs2, "state"));
        server.invoke(ohs2, "start", new Object[0], new String[0]);
        assertEquals(new Integer(1), server.getAttribute(ohs2, "state"));
        // A new pid after the restart shows a new process was started.
        assertFalse(pid.equals(server.getAttribute(ohs2, "pid")));

        // Stopping one JVM unregisters it and leaves its set in state 3; starting the set
        // registers the JVM again.
        server.invoke(jvm2, "stop", new Object[0], new String[0]);
        assertFalse(server.isRegistered(jvm2));
        ObjectName configSet2 = Host.name("ias:j2eeType=J2EEConfigSet,name=inst2.host2.example.com,"
                                          + "J2EEServer=home,topology=true");
        assertEquals(new Integer(3), server.getAttribute(configSet2, "state"));
        server.invoke(configSet2, "start", new Object[0], new String[0]);
        assertTrue(server.isRegistered(jvm2));
    }
}
