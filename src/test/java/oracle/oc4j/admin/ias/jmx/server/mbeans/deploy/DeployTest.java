/*
 * Drives deployment end to end through the platform MBean server. A test archive is zipped in
 * memory and uploaded, then the deployer's deploy and undeploy operations are invoked against the
 * home J2EE server; each run waits for the deployer's notifications before the final state and the
 * server's deployedObjects and resources attributes are checked. Setup starts the administration
 * layer once and waits for the topology, so every test shares one server. The uploads helper
 * counts upload files left in the temp directory to show when an uploaded archive is removed.
 */
package oracle.oc4j.admin.ias.jmx.server.mbeans.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;

import oracle.oc4j.admin.ias.runtime.Host;
import oracle.oc4j.admin.jmx.shared.deploy.Constants;
import oracle.oc4j.admin.jmx.shared.deploy.NotificationUserData;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Deployment of uploaded archives to every configuration set of the sample farm's J2EE server.
 */
public class DeployTest {

    /**
     * Deploy takes the upload's path, the application name, a Map (null here), a boolean and the
     * target ObjectName array, which run reads as the last parameter.
     */
    static final String[] DEPLOY = {"java.lang.String", "java.lang.String", "java.util.Map",
                                    "boolean", "[Ljavax.management.ObjectName;"};
    /**
     * Undeploy takes the application name, a boolean and the targets.
     */
    static final String[] UNDEPLOY = {"java.lang.String", "boolean",
                                      "[Ljavax.management.ObjectName;"};

    static MBeanServer server;
    /**
     * A one-element target array naming the home J2EE server; run's expected notification count
     * scales with its length.
     */
    static ObjectName[] home;

    @BeforeClass
    public static void start() throws Exception {
        server = Host.start(Host.SAMPLE_HOME, true);
        home = new ObjectName[] {Host.name("ias:j2eeType=J2EEServer,name=home,topology=true")};
    }

    /**
     * Builds a zip with one empty entry per name, uploads its bytes under archiveName and returns
     * the uploader's string, which the tests pass to deploy as the archive's location.
     */
    static String upload(String archiveName, String[] entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < entries.length; i++) {
            zip.putNextEntry(new ZipEntry(entries[i]));
            zip.closeEntry();
        }
        // close writes the zip's central directory; only after it are the bytes a valid archive.
        zip.close();
        return (String) server.invoke(Constants.IAS_UPLOADER_OBJECT_NAME, "upload",
            new Object[] {archiveName, bytes.toByteArray()}, new String[] {"java.lang.String", "[B"});
    }

    /**
     * Runs the operation and returns the state its last notification carries; one RUNNING and
     * one final event come from each of the two configuration sets of each target.
     */
    static int run(String operation, Object[] params, String[] signature) throws Exception {
        // With home (one target) the count is 4; with the twice array (two targets) it is 8.
        int count = 4 * ((ObjectName[]) params[params.length - 1]).length;
        Host listener = new Host();
        // The listener is added before invoke so no early notification is missed, and removed
        // afterwards so each run starts with a fresh one.
        server.addNotificationListener(Constants.IAS_DEPLOYER_OBJECT_NAME, listener, null, null);
        server.invoke(Constants.IAS_DEPLOYER_OBJECT_NAME, operation, params, signature);
        // await gives up after 20 s, so a short list fails the size check below instead of hanging
        // the test.
        List events = listener.await(count);
        server.removeNotificationListener(Constants.IAS_DEPLOYER_OBJECT_NAME, listener);
        assertEquals(count, events.size());
        Notification last = (Notification) events.get(count - 1);
        // The type is the operation plus the application name, at index 1 for deploy and index 0
        // for undeploy, e.g. deploy.shop.
        assertEquals(operation + "." + params["deploy".equals(operation) ? 1 : 0], last.getType());
        return ((NotificationUserData) last.getUserData()).getState();
    }

    /**
     * Counts temp directory files named upload…suffix, so a test can see an uploaded archive
     * appear and later vanish.
     */
    static int uploads(final String suffix) {
        return new File(System.getProperty("java.io.tmpdir")).list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith("upload") && name.endsWith(suffix);
            }
        }).length;
    }

    static List deployedObjects() throws Exception {
        return Host.names(server.getAttribute(home[0], "deployedObjects"));
    }

    static List resources() throws Exception {
        return Host.names(server.getAttribute(home[0], "resources"));
    }

    @Test
    public void deploysToEverySetAndUndeploys() throws Exception {
        // The archive holds a web module, an EJB module and a descriptor entry, all empty.
        String sink = upload("shop.ear", new String[] {"web.war", "ejb.jar", "META-INF/application.xml"});
        assertEquals(1, uploads("-shop.ear"));
        // 100 is the outcome of a run in which every set completes.
        assertEquals(100, run("deploy", new Object[] {sink, "shop", null, Boolean.FALSE, home}, DEPLOY));
        // After a complete deploy the uploaded file is gone.
        assertEquals(0, uploads("-shop.ear"));
        ObjectName shop = Host.name("ias:j2eeType=J2EEApplication,name=shop,J2EEServer=home");
        // j2eeApplications returns ObjectNames, while deployedObjects returns strings that
        // Host.names converts; each module takes its entry name without the extension, web.war
        // becoming WebModule web and ejb.jar EJBModule ejb.
        assertTrue(java.util.Arrays.asList((ObjectName[]) server.getAttribute(home[0], "j2eeApplications"))
                   .contains(shop));
        assertTrue(deployedObjects().contains(Host.name(
            "ias:j2eeType=WebModule,name=web,J2EEApplication=shop,J2EEServer=home")));
        assertTrue(deployedObjects().contains(Host.name(
            "ias:j2eeType=EJBModule,name=ejb,J2EEApplication=shop,J2EEServer=home")));

        sink = upload("shop.ear", new String[] {"web.war"});
        // Deploying an existing name again with the boolean FALSE ends in state 1, the failure
        // outcome.
        assertEquals(1, run("deploy", new Object[] {sink, "shop", null, Boolean.FALSE, home}, DEPLOY));
        sink = upload("shop.ear", new String[] {"other.war"});
        // With TRUE the application is replaced: the new archive's other.war shows up and the
        // earlier module ejb is gone.
        assertEquals(100, run("deploy", new Object[] {sink, "shop", null, Boolean.TRUE, home}, DEPLOY));
        assertTrue(deployedObjects().contains(Host.name(
            "ias:j2eeType=WebModule,name=other,J2EEApplication=shop,J2EEServer=home")));
        assertFalse(deployedObjects().contains(Host.name(
            "ias:j2eeType=EJBModule,name=ejb,J2EEApplication=shop,J2EEServer=home")));

        assertEquals(100, run("undeploy", new Object[] {"shop", Boolean.FALSE, home}, UNDEPLOY));
        // deployedObjects also lists the application itself, so its absence shows the undeploy
        // took effect.
        assertFalse(deployedObjects().contains(shop));
        // Undeploying a name that is no longer deployed ends in 1.
        assertEquals(1, run("undeploy", new Object[] {"shop", Boolean.FALSE, home}, UNDEPLOY));
    }

    @Test
    public void keepsTheArchiveUntilTheLastTargetHasIt() throws Exception {
        String sink = upload("pair.ear", new String[] {"web.war"});
        // The same server twice makes run wait for 8 events, and only after all of them is the
        // upload gone.
        ObjectName[] twice = {home[0], home[0]};
        assertEquals(100, run("deploy", new Object[] {sink, "pair", null, Boolean.TRUE, twice}, DEPLOY));
        assertEquals(0, uploads("-pair.ear"));
        // Removes pair again from the shared server.
        assertEquals(100, run("undeploy", new Object[] {"pair", Boolean.FALSE, home}, UNDEPLOY));
    }

    @Test
    public void deploysARarAsAResourceAdapter() throws Exception {
        // A RAR deploys as a standalone ResourceAdapterModule under the server, with no
        // J2EEApplication key.
        ObjectName adapter = Host.name("ias:j2eeType=ResourceAdapterModule,name=conn,J2EEServer=home");
        String sink = upload("conn.rar", new String[] {"conn.jar"});
        assertEquals(100, run("deploy", new Object[] {sink, "conn", null, Boolean.FALSE, home}, DEPLOY));
        assertTrue(deployedObjects().contains(adapter));
        ObjectName jta = Host.name("ias:j2eeType=JTAResource,name=jta,J2EEServer=home");
        // compared as a set: Delegate.toiasArray returns its names in a HashSet's order
        assertEquals(new java.util.HashSet(java.util.Arrays.asList(new ObjectName[] {jta, Host.name(
            "ias:j2eeType=JCAResource,name=conn,J2EEServer=home")})), new java.util.HashSet(resources()));
        // Undeploying with TRUE removes the adapter module and its JCAResource conn, leaving only
        // the jta resource.
        assertEquals(100, run("undeploy", new Object[] {"conn", Boolean.TRUE, home}, UNDEPLOY));
        assertFalse(deployedObjects().contains(adapter));
        // A single name remains, so a list comparison does not depend on order.
        assertEquals(java.util.Collections.singletonList(jta), resources());
    }
}
