/*
 * Checks four things. RemoteObjectName joins a local name with a topology scope and splits a
 * scoped name back into both parts. DelegateUtil.getOneRandomly picks from an array. The bare
 * server from MBeanServerDelegate.createMBeanServer answers little beyond its default domain.
 * Constant holds process-wide topology settings. The last test changes those static settings and
 * does not restore them, so later code in the same JVM sees 20 and 0.
 */
package oracle.oc4j.admin.jmx.distributed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.util.Arrays;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.oc4j.admin.topology.Constant;

import org.junit.Test;

/**
 * Names across the topology, the random pick, the bare MBean server view and the shared
 * settings.
 */
public class DistributedTest {

    /**
     * Wraps the ObjectName constructor so the expected names stay short.
     */
    static ObjectName name(String name) throws Exception {
        return new ObjectName(name);
    }

    @Test
    public void remoteNameJoinsALocalNameAndItsScope() throws Exception {
        ObjectName local = name("oc4j:j2eeType=J2EEApplication,name=a,J2EEServer=standalone");
        // The scope's J2EEServer and JVM keys replace J2EEServer=standalone, and the local oc4j
        // domain is kept.
        RemoteObjectName remote = RemoteObjectName.getRemoteInstance(local, name("ias:J2EEServer=s,JVM=j1"));
        assertEquals(name("oc4j:j2eeType=J2EEApplication,name=a,J2EEServer=s,JVM=j1"), remote);
        // The remote name keeps the very ObjectName it was built from.
        assertSame(local, remote.getLocalName());
        // From a non-oc4j domain the result is in ias. A scope without server keys turns
        // J2EEServer=standalone into J2EEServer=cluster.
        assertEquals(name("ias:j2eeType=WebModule,J2EEServer=cluster"),
                     RemoteObjectName.getRemoteInstance(name("other:j2eeType=WebModule,J2EEServer=standalone"),
                                                        name("ias:type=scope")));
        // A pattern keeps its wildcard and gains the scope's J2EEServerPool key.
        assertEquals(name("oc4j:j2eeType=WebModule,J2EEServerPool=p,*"),
                     RemoteObjectName.getRemoteInstance(name("oc4j:j2eeType=WebModule,*"),
                                                        name("ias:J2EEServerPool=p")));
        // A bare oc4j:* with a scope that has no server keys is unchanged.
        assertEquals(name("oc4j:*"),
                     RemoteObjectName.getRemoteInstance(name("oc4j:*"), name("ias:type=scope")));
    }

    @Test
    public void remoteNameSplitsIntoLocalNameAndScope() throws Exception {
        // Parsing a scoped ias name gives two results. The local name is in the oc4j domain
        // without the J2EEServer and JVM keys. The scope is the JVM MBean on that server.
        RemoteObjectName jvm = RemoteObjectName.getRemoteInstance(
            "ias:j2eeType=J2EEApplication,name=a,J2EEServer=s,JVM=j1");
        assertEquals(name("oc4j:j2eeType=J2EEApplication,name=a"), jvm.getLocalName());
        assertEquals(name("ias:j2eeType=JVM,name=j1,J2EEServer=s"), jvm.getTopologyScope());
        // A J2EEServerPool key gives the pool's MBean as the scope.
        RemoteObjectName pool = RemoteObjectName.getRemoteInstance("oc4j:type=t,J2EEServerPool=p");
        assertEquals(name("ias:j2eeType=J2EEServerPool,name=p"), pool.getTopologyScope());
        // J2EEServer=cluster in a pattern maps back to standalone in the local name, and the
        // wildcard stays.
        RemoteObjectName cluster = RemoteObjectName.getRemoteInstance("oc4j:type=t,J2EEServer=cluster,*");
        assertEquals(name("oc4j:type=t,J2EEServer=standalone,*"), cluster.getLocalName());
        // A name that holds only a server key and the wildcard leaves oc4j:* as its local name.
        assertEquals(name("oc4j:*"), RemoteObjectName.getRemoteInstance("ias:J2EEServer=s,*").getLocalName());
    }

    @Test
    public void oneRandomlyPicksFromTheNames() throws Exception {
        // Null and empty input both give null rather than an exception.
        assertNull(DelegateUtil.getOneRandomly(null));
        assertNull(DelegateUtil.getOneRandomly(new ObjectName[0]));
        ObjectName[] names = {name("d:n=1"), name("d:n=2")};
        // With one name, that same object is returned.
        assertSame(names[0], DelegateUtil.getOneRandomly(new ObjectName[] {names[0]}));
        // With two, only membership is checked, since the pick is random.
        assertTrue(Arrays.asList(names).contains(DelegateUtil.getOneRandomly(names)));
    }

    @Test
    public void bareViewOnlyAnswersTheDefaultDomain() throws Exception {
        MBeanServer view = MBeanServerDelegate.createMBeanServer();
        MBeanServer platform = ManagementFactory.getPlatformMBeanServer();
        // The view takes its default domain from the platform MBean server.
        assertEquals(platform.getDefaultDomain(), view.getDefaultDomain());
        ObjectName runtime = name("java.lang:type=Runtime");
        // The platform server has this MBean, yet the view reports it as absent and returns null
        // for its attribute instead of throwing.
        assertFalse(view.isRegistered(runtime));
        assertNull(view.getAttribute(runtime, "Uptime"));
        // registerMBean returns null, and the name does not reach the platform server.
        assertNull(view.registerMBean(new Object(), name("d:n=1")));
        assertFalse(platform.isRegistered(name("d:n=1")));
        try {
            // The empty catch below is the passing path.
            view.instantiate("java.lang.Object");
            fail("instantiation is not supported");
        } catch (UnsupportedOperationException e) {
        }
    }

    @Test
    public void topologySettingsAreSharedByTheProcess() {
        // The expected defaults are 600 and 5000; their units are not shown here.
        assertEquals(600, Constant.getOPMNTimeout());
        assertEquals(5000, Constant.getTopologyPoolingInterval());
        // The setters accept 20 and 0, and the values stay for the rest of the process.
        Constant.setOPMNTimeout(20);
        Constant.setTopologyPoolingInterval(0);
        assertEquals(20, Constant.getOPMNTimeout());
        assertEquals(0, Constant.getTopologyPoolingInterval());
    }
}
