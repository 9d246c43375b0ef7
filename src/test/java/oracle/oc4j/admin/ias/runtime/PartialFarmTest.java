/*
 * Checks rules of the topology code on a farm built for them under src/test/resources/partial,
 * read through the process manager's query classes: how a JVM's state tracks its process's status,
 * how a configuration set derives its node from the instance name, and that the monitor re-reads
 * the farm while a process is incomplete. processType walks farm, instance, first component and
 * its first child by position, so the tests rely on child order in that farm.
 */
package oracle.oc4j.admin.ias.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evermind.security.User;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.management.MBeanServer;

import oracle.ias.opmn.optic.OpmnEntity;
import oracle.ias.opmn.optic.OpmnHostPort;
import oracle.ias.opmn.optic.OpmnQuery;
import oracle.oc4j.admin.ias.management.mbeans.J2EEConfigSet;
import oracle.oc4j.admin.ias.management.mbeans.JVMAgr;

import org.junit.Test;

/**
 * Rules the monitor and the topology MBeans rest on, on a farm made for them.
 */
public class PartialFarmTest {

    static final String HOME = "src/test/resources/partial";

    /** Returns the process-type under the instance's OC4J component. */
    static OpmnEntity processType(int instance) throws Exception {
        OpmnEntity farm = new OpmnQuery(null, 0, OpmnHostPort.LOCAL, HOME).getIasFarm();
        OpmnEntity component = (OpmnEntity) ((OpmnEntity) farm.getChildren().get(instance)).getChildren().get(0);
        return (OpmnEntity) component.getChildren().get(0);
    }

    @Test
    public void jvmStateFollowsTheProcessStatus() throws Exception {
        List processes = ((OpmnEntity) processType(0).getChildren().get(0)).getChildren();
        // Expected states by StateManageable's codes: running, starting three times, stopping,
        // running.
        int[] states = {1, 0, 0, 0, 2, 1};
        User user = new User("admin", "welcome");
        for (int i = 0; i < states.length; i++) {
            JVMAgr jvm = new JVMAgr((OpmnEntity) processes.get(i), user);
            // The pid labels a failing assertion.
            assertEquals(jvm.getpid(), states[i], jvm.getstate());
        }
        OpmnEntity process = (OpmnEntity) processes.get(0);
        JVMAgr jvm = new JVMAgr(process, user);
        // Stopping the process shows at once in the JVM built before it: state 3 (stopped) and
        // start time 0; starting it again gives 1 (running).
        process.stop("");
        assertEquals(3, jvm.getstate());
        assertEquals(0, jvm.getstartTime());
        process.start("");
        assertEquals(1, jvm.getstate());
    }

    @Test
    public void configSetNodeIsTheInstanceNamesSecondLabel() throws Exception {
        // The node is the instance name's second label; processType(1) gives abc.
        assertEquals("host9", new J2EEConfigSet(processType(0)).getnode());
        assertEquals("abc", new J2EEConfigSet(processType(1)).getnode());
        assertEquals("host8", new J2EEConfigSet(processType(2)).getnode());
    }

    @Test
    public void monitorRetriesWhileAProcessHasFewerThanThreeConnections() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Everything printed during startup is captured; System.out is restored in finally even if
        // start fails.
        System.setOut(new PrintStream(printed, true));
        MBeanServer server;
        try {
            // false makes start return without waiting for the topology; the sleep gives the
            // monitor time for several passes.
            server = Host.start(HOME, false);
            Thread.sleep(1800);
        } finally {
            System.setOut(out);
        }
        String[] lines = printed.toString().split("\n");
        int reads = 0;
        for (int i = 0; i < lines.length; i++) {
            // Each line starting with "Farm: " counts as one read of the farm.
            reads += lines[i].startsWith("Farm: ") ? 1 : 0;
        }
        // start sets the interval to Integer.MAX_VALUE, so three or more reads within 1.8 s can
        // only come from retries.
        assertTrue("farm read " + reads + " times", reads >= 3);
        // The server short is registered, but its JVM p_short, whose process has fewer than three
        // connections, is not.
        assertTrue(server.isRegistered(Host.name("ias:j2eeType=J2EEServer,name=short,topology=true")));
        assertFalse(server.isRegistered(Host.name(
            "ias:j2eeType=JVM,name=p_short,J2EEServer=short,J2EEConfigSet=abc,topology=true")));
    }
}
