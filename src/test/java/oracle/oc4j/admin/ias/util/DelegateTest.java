/*
 * Checks how Delegate maps MBean names between a remote server's oc4j domain and the ias domain.
 * toias is expected to move a name into the ias domain and scope it to the given J2EEServer, and,
 * when one is given, to a JVM. tooc4j is expected to give back the name the remote server itself
 * uses. The array and set forms are also expected to drop some names and, for tooc4j, to keep or
 * merge duplicates.
 */
package oracle.oc4j.admin.ias.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.management.ObjectName;

import org.junit.Test;

/**
 * How Delegate maps names between a remote server's oc4j domain and the ias domain.
 */
public class DelegateTest {

    /**
     * Wraps the ObjectName constructor so the expected names stay short; a malformed string fails
     * the test with MalformedObjectNameException.
     */
    static ObjectName name(String name) throws Exception {
        return new ObjectName(name);
    }

    @Test
    public void toiasScopesNamesByServerAndJvm() throws Exception {
        // The oc4j domain becomes ias, and J2EEServer=standalone is replaced by the server
        // argument "home".
        assertEquals(name("ias:j2eeType=J2EEApplication,name=a,J2EEServer=home"),
                     Delegate.toias(name("oc4j:j2eeType=J2EEApplication,name=a,J2EEServer=standalone"), "home"));
        // With the third argument, a JVM=j1 key is added as well.
        assertEquals(name("ias:j2eeType=WebModule,name=w,J2EEServer=home,JVM=j1"),
                     Delegate.toias(name("oc4j:j2eeType=WebModule,name=w"), "home", "j1"));
        // A J2EEServer MBean is renamed after the target server and marked topology=true, and it
        // gets no JVM key even though "j1" is passed.
        assertEquals(name("ias:j2eeType=J2EEServer,name=home,topology=true"),
                     Delegate.toias(name("oc4j:j2eeType=J2EEServer,name=standalone"), "home", "j1"));
        // A JVM MBean keeps its own name "single" and gains J2EEServer=home and topology=true.
        assertEquals(name("ias:j2eeType=JVM,name=single,J2EEServer=home,topology=true"),
                     Delegate.toias(name("oc4j:j2eeType=JVM,name=single,J2EEServer=standalone"), "home"));
        // A domain other than oc4j is kept; only the J2EEServer key is added.
        assertEquals(name("other:type=t,J2EEServer=home"), Delegate.toias(name("other:type=t"), "home"));
    }

    @Test
    public void tooc4jNamesTheRemoteServersOwnObjects() throws Exception {
        // J2EEServer goes back to standalone, and JVM=j1 becomes JVM=single whatever the ias JVM
        // was.
        assertEquals(name("oc4j:j2eeType=J2EEApplication,name=a,J2EEServer=standalone,JVM=single"),
                     Delegate.tooc4j(name("ias:j2eeType=J2EEApplication,name=a,J2EEServer=home,JVM=j1")));
        // Outside the ias domain the domain is kept, the J2EEServer key is removed and JVM is
        // again set to single.
        assertEquals(name("other:type=t,JVM=single"),
                     Delegate.tooc4j(name("other:type=t,J2EEServer=home,JVM=j1")));
        // Removing J2EEServer would leave no keys, and an ObjectName needs at least one, so the
        // result is the pattern other:*.
        assertEquals(name("other:*"), Delegate.tooc4j(name("other:J2EEServer=home")));
        // A pattern keeps its wildcard and gets no JVM key.
        assertEquals(name("oc4j:j2eeType=WebModule,J2EEServer=standalone,*"),
                     Delegate.tooc4j(name("ias:j2eeType=WebModule,J2EEServer=home,*")));
    }

    @Test
    public void setAndArrayFormsLeaveOutLocalScopeJvmKeysAndTopologyTypes() throws Exception {
        // Seven remote names. Of these, only the first two are expected to survive the
        // two-argument mapping: the rest carry scope=local or a JVM key, or are J2EEServer,
        // J2EEDomain or JVM MBeans.
        ObjectName[] remote = {
            name("oc4j:j2eeType=J2EEApplication,name=a,J2EEServer=standalone"),
            name("oc4j:type=t"),
            name("oc4j:j2eeType=J2EEApplication,name=l,scope=local"),
            name("oc4j:j2eeType=WebModule,name=w,JVM=x"),
            name("oc4j:j2eeType=J2EEServer,name=standalone"),
            name("oc4j:j2eeType=J2EEDomain,name=d"),
            name("oc4j:j2eeType=JVM,name=single")};
        Set kept = new HashSet(Arrays.asList(new ObjectName[] {
            name("ias:j2eeType=J2EEApplication,name=a,J2EEServer=home"),
            name("ias:type=t,J2EEServer=home")}));
        // The array, set and toiasArray forms all give the same two names. The array result is put
        // in a set, so its order is not checked.
        assertEquals(kept, Delegate.toias(remote, "home"));
        assertEquals(kept, Delegate.toias(new HashSet(Arrays.asList(remote)), "home"));
        assertEquals(kept, new HashSet(Arrays.asList(Delegate.toiasArray(remote, "home"))));
        // With a JVM argument, three of the seven names are expected to survive.
        assertEquals(3, Delegate.toias(remote, "home", "j1").size());

        // Two ias names that differ only in their server map to the same oc4j name.
        ObjectName[] ias = {name("ias:type=b,J2EEServer=s1"), name("ias:type=b,J2EEServer=s2")};
        // The array form keeps both entries, in order.
        assertEquals(Arrays.asList(new ObjectName[] {name("oc4j:type=b,J2EEServer=standalone"),
                                                     name("oc4j:type=b,J2EEServer=standalone")}),
                     Arrays.asList(Delegate.tooc4j(ias)));
        // The set form merges them into one, because ObjectName equality makes them equal.
        assertEquals(1, Delegate.tooc4j(new HashSet(Arrays.asList(ias))).size());
    }
}
