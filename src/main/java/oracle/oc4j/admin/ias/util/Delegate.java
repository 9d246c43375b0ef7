package oracle.oc4j.admin.ias.util;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.j2ee.Management;

import oracle.oc4j.admin.ias.runtime.TopologyMonitor;
import oracle.oc4j.admin.jmx.server.IasMBeanServerFactory;
import oracle.oc4j.admin.jmx.shared.Domain;
import oracle.oc4j.admin.jmx.shared.exceptions.JMXRuntimeException;
import oracle.oc4j.admin.jmx.shared.util.ObjectNameFactory;
import oracle.oc4j.admin.management.mejb.MEjbFactory;

public class Delegate {

    /**
     * Gets the MEJB for a particular JVM, if it is running.
     * @param jvm The object name of the JVM MBean.
     * @return The Management interface of the MEJB for the given JVM, or null
     * if the JVM is not running.
     */
    public static Management getMEJBForJVM(ObjectName jvm) {
        // Holding the topology update lock keeps the JVM MBean and its AccessDomain attribute from
        // changing between the state check and the attribute read.
        synchronized (TopologyMonitor.TopologyMBeanUpdateLock) {
            try {
                MBeanServer mbeanServer = IasMBeanServerFactory.getMBeanServer();

                // isUp throws rather than returning false when the MBean is not registered, so an
                // unknown name ends in a JMXRuntimeException, not null.
                if (!isUp(jvm)) {
                    return null;
                }

                Domain mejbDomain = (Domain) mbeanServer.getAttribute(jvm, "AccessDomain");

                // Get the Management interface for this mejb
                return MEjbFactory.getManagement(mejbDomain);
            }
            catch (Exception e) {
                e.printStackTrace();
                // Every failure, including a missing AccessDomain or a failed MEJB lookup,
                // surfaces as an unchecked JMXRuntimeException; null is returned only for the
                // not-running case.
                throw new JMXRuntimeException(e);
            }
        }
    }

    /**
     * Gets a randomly-selected MEJB for a particular J2EE server, if it is
     * running.
     * @param j2eesvr The object name of the J2EEServer MBean.
     * @return The Management interface of one MEJB for the given J2EE server,
     * or null if the server is not running or has no JVMs.
     */
    public static Management getOneMEJBForJ2EEServer(ObjectName j2eesvr) {
        synchronized (TopologyMonitor.TopologyMBeanUpdateLock) {
            try {
                MBeanServer mbeanServer = IasMBeanServerFactory.getMBeanServer();

                // The server is checked before the JVM query, so a stopped server returns null
                // without entering the polling wait in getjvms.
                if (!isUp(j2eesvr)) {
                    return null;
                }

                // The server's "name" key is spliced into the pattern as is, so a name containing
                // a comma or other ObjectName special characters yields a different or malformed
                // pattern.
                String j2eesvrname = j2eesvr.getKeyProperty("name");

                // Query for the JVMs
                ObjectName jvmPattern =
                    ObjectNameFactory.create(
                        "ias:j2eeType=JVM,J2EEServer=" + j2eesvrname + ",*");

                Set jvms = getjvms(jvmPattern, mbeanServer);

                // Reached only after getjvms has polled for its full time without finding a JVM.
                if ((jvms == null) || (jvms.size() == 0)) {
                    return null;
                }

                ObjectName theJvm = null;

                // A single JVM skips building the Random and the array copy; with more, each index
                // in [0, size) is equally likely, e.g. size 3 gives 0, 1 or 2.
                if (jvms.size() == 1) {
                    theJvm = (ObjectName) jvms.iterator().next();
                } else {
                    Random rnd = new Random();
                    int r = rnd.nextInt(jvms.size());

                    // toArray copies the set, so the choice is uniform over the set's iteration
                    // order at this moment.
                    theJvm = (ObjectName) jvms.toArray()[r];
                }

                Domain mejbDomain =
                    (Domain) mbeanServer.getAttribute(theJvm, "AccessDomain");

                // Get the Management interface for this mejb
                return MEjbFactory.getManagement(mejbDomain);

            }
            catch (Exception e) {
                e.printStackTrace();
                throw new JMXRuntimeException(e);
            }
        }
    }

    /**
     * Gets a randomly-selected MEJB for a particular J2EEConfigSet, starting
     * the J2EEServer and the server instance neccessary.
     * @param confset The object name of the J2EEConfigSet MBean.
     * @param startIfNotUp true if one or more of the server instances in the
     * config sen should be started bass on the state of the J2EEServer or
     * config set itself if such state exists.
     * @return The Management interface of one MEJB for the given J2EE server.
     */
    public static Management getOneMEJBForJ2EEConfigSet(ObjectName confset, boolean startIfNotUp) {

        synchronized (TopologyMonitor.TopologyMBeanUpdateLock) {
            try {
                MBeanServer mbeanServer = IasMBeanServerFactory.getMBeanServer();

                // If startIfNotUp is set we stil proceed
                // if the j2eeServer or Conf Set is down but NOT proceed if up
                // If startIfNotUp is not set we proceed only if the
                // j2eeServer or conf set is up.
                if ((!startIfNotUp) && (!isUp(confset))) {
                    return null;
                }

                // We should start the J2EEServer MBean if it has been registered
                // the J2EEServer MBean would then start the config set
                //if required
                startIfNotUp(confset);

                // The config set's own J2EEServer key names its parent server, and its "name" key
                // names the set, so the JVM pattern is limited to JVMs of this set on that server.
                String j2eesvrname = confset.getKeyProperty("J2EEServer");

                String confsetname = confset.getKeyProperty("name");

                // Query for the JVMs
                ObjectName jvmPattern =
                    ObjectNameFactory.create(
                        "ias:j2eeType=JVM,J2EEConfigSet=" +
                    confsetname + ",J2EEServer=" + j2eesvrname + ",*");

                Set jvms = getjvms(jvmPattern, mbeanServer);

                // Unlike the array-returning methods, an empty result here is reported as null.
                if ((jvms == null) || (jvms.size() == 0)) {
                    return null;
                }

                ObjectName theJvm = null;

                if (jvms.size() == 1) {
                    theJvm = (ObjectName) jvms.iterator().next();
                } else {
                    Random rnd = new Random();
                    int r = rnd.nextInt(jvms.size());

                    theJvm = (ObjectName) jvms.toArray()[r];
                }

                Domain mejbDomain =
                    (Domain) mbeanServer.getAttribute(theJvm, "AccessDomain");

                // Get the Management interface for this mejb
                return MEjbFactory.getManagement(mejbDomain);

            }
            catch (Exception e) {
                e.printStackTrace();
                throw new JMXRuntimeException(e);
            }
        }
    }

    /**
     * Gets the MEJBs for all JVMs running under a particular J2EE server,
     * starting it if neccessary.  Starting all the JVMs as well within the
     * server
     * @param j2eesvr The object name of the J2EEServer MBean.
     * @return The Management interface of the MEJB for each JVM running under
     * the given J2EE server.
     */
    public static Management[] getAllMEJBForJ2EEServer(ObjectName j2eesvr,
                                                       boolean startIfNotUp) {
        synchronized (TopologyMonitor.TopologyMBeanUpdateLock) {
            try {
                MBeanServer mbeanServer = IasMBeanServerFactory.getMBeanServer();

                // Without startIfNotUp, no state check is made at all; JVMs are queried whether or
                // not the server is running.
                if (startIfNotUp) {
                    startIfNotUp(j2eesvr);
                }

                String j2eesvrname = j2eesvr.getKeyProperty("name");

                // Query for the JVMs
                ObjectName jvmPattern =
                    ObjectNameFactory.create(
                        "ias:j2eeType=JVM,J2EEServer=" + j2eesvrname + ",*");

                Set jvms = getjvms(jvmPattern, mbeanServer);

                // An empty array, never null, stands for no JVMs, so callers can iterate without a
                // null check.
                if ((jvms == null) || (jvms.size() == 0)) {
                    return new Management[0];
                }

                // The array is sized from the set once; the loop fills exactly size entries,
                // assuming the set is not changed by another thread while the lock is held.
                Management[] mejbs = new Management[jvms.size()];
                Iterator iter = jvms.iterator();
                int index = 0;

                while (iter.hasNext()) {
                    Domain mejbDomain =
                        (Domain) mbeanServer.getAttribute((ObjectName) iter.next(), "AccessDomain");

                    // Get the Management interface for this mejb
                    mejbs[index++] = MEjbFactory.getManagement(mejbDomain);
                }

                return mejbs;

            }
            catch (Exception e) {
                e.printStackTrace();
                throw new JMXRuntimeException(e);
            }
        }
    }

    /**
     * Gets the MEJBs for all JVMs running under a particular J2EEConfigSet,
     * starting it if neccessary.  Starting all the J2EEServers and JVMs as well
     * within the config set
     * @param confset The object name of the J2EEConfigSet MBean.
     * @return The Management interface of the MEJB for each JVM running under
     * the given J2EEConfigSet.
     */
    public static Management[] getAllMEJBForJ2EEConfigSet(ObjectName confset,
                                                        boolean startIfNotUp) {
        synchronized (TopologyMonitor.TopologyMBeanUpdateLock) {
            try {
                MBeanServer mbeanServer = IasMBeanServerFactory.getMBeanServer();

                // As for servers, the set is not checked when startIfNotUp is false, and the poll
                // still runs.
                if (startIfNotUp) {
                    startIfNotUp(confset);
                }

                String j2eesvrname = confset.getKeyProperty("J2EEServer");

                String confsetname = confset.getKeyProperty("name");

                // Query for the JVMs
                ObjectName jvmPattern =
                    ObjectNameFactory.create(
                        "ias:j2eeType=JVM,J2EEConfigSet=" +
                    confsetname + ",J2EEServer=" + j2eesvrname + ",*");

                Set jvms = getjvms(jvmPattern, mbeanServer);

                if ((jvms == null) || (jvms.size() == 0)) {
                    return new Management[0];
                }

                Management[] mejbs = new Management[jvms.size()];
                Iterator iter = jvms.iterator();
                int index = 0;

                while (iter.hasNext()) {
                    Domain mejbDomain =
                        (Domain) mbeanServer.getAttribute((ObjectName) iter.next(), "AccessDomain");

                    // Get the Management interface for this mejb
                    mejbs[index++] = MEjbFactory.getManagement(mejbDomain);
                }

                return mejbs;

            }
            catch (Exception e) {
                e.printStackTrace();
                throw new JMXRuntimeException(e);
            }
        }
    }

    /**
     * Gets the Set of J2EEConfigSet registered as childer of the given server
     * @param serverName the paramter value of the server to whigh the confi sets
     *  must be  retrieved
     * @return the Set of the J2EEConfigSet Object names
     */
    public static Set getJ2EEConfigSetFromJ2EEServer(ObjectName serverName) {
        synchronized (TopologyMonitor.TopologyMBeanUpdateLock) {
            try {
                MBeanServer mbeanServer = IasMBeanServerFactory.getMBeanServer();
                String j2eesvrname = serverName.getKeyProperty("name");

                // Query for the J2EEConfigSets
                ObjectName j2eeconfigsetPattern =
                    ObjectNameFactory.create(
                        "ias:j2eeType=J2EEConfigSet,J2EEServer=" +
                    j2eesvrname + ",*");

                // No start or state check is done; the result is whatever is registered now,
                // possibly empty, with no polling.
                return mbeanServer.queryNames(j2eeconfigsetPattern, null);
            }
            catch (Exception e) {
                e.printStackTrace();
                throw new JMXRuntimeException(e);
            }
        }
    }
    /**
     * Determines if a particular manageable object is running (used to determine
     * whether to start it before making JMX calls on it)
     * @param manageableObject The object name of the manageable MBean
     * @return true if the given object is running (its state attribute is 1)
     */
    public static boolean isUp(ObjectName manageableObject) {
        try {
            MBeanServer mbeanServer =
                IasMBeanServerFactory.getMBeanServer();
            // Assumes the "state" attribute is an Integer; any other type gives a
            // ClassCastException, which is wrapped like every other failure.
            int curState =
                ((Integer) mbeanServer.getAttribute(manageableObject, "state")).intValue();

            // 1 is the running state
            return (curState == 1);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }

    /**
     * Starts the given manageable object, if it's not already running
     * @param manageableObject The object name of the manageable MBean
     * @return true if the given object was not running and an attempt was made
     * to start it.
     */
    public static boolean startIfNotUp(ObjectName manageableObject) {
        // Not under the topology lock by itself; the check and the start are two separate MBean
        // calls, so a concurrent caller may also see the object as down and call start.
        try {
            if (isUp(manageableObject)) {
                return false;
            }

            MBeanServer mbeanServer =
                IasMBeanServerFactory.getMBeanServer();
            System.out.println("Starting: " + manageableObject);
            // start takes no arguments, so empty parameter and signature arrays are passed; true
            // means only that the invoke returned, not that the object is now running.
            mbeanServer.invoke(manageableObject, "start", new Object[0],
                               new String[0]);

            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }

    /**
     * Changes a object name to the corresponding name in the ias domain.
     * @param oc4jName The object name to change
     * @return The object name in the ias domain
     */
    public static ObjectName toias(ObjectName oc4jName,
                                   String j2eeServerName) {
        return toias(oc4jName, j2eeServerName, null);
    }

    public static ObjectName toias(ObjectName oc4jName,
                                   String j2eeServerName, String jvmName) {
        try {
            // getKeyPropertyList returns a copy, so the edits below do not touch oc4jName.
            Hashtable t = oc4jName.getKeyPropertyList();
            String j2eeType = (String) t.get("j2eeType");

            // A J2EEServer name is rebuilt directly in the ias domain with its name replaced and
            // topology=true added, whatever its original domain; the JVM and J2EEServer keys added
            // below do not apply to it.
            if ("J2EEServer".equals(j2eeType)) {
                t.put("name",j2eeServerName);
                t.put("topology", "true");
                return new ObjectName("ias", t);
            }

            // JVM names are tagged topology=true and still get the J2EEServer key and optional JVM
            // key below.
            if ("JVM".equals(j2eeType)) {
                t.put("topology", "true");
            }

            t.put("J2EEServer", j2eeServerName);

            if (jvmName != null) {
                t.put("JVM", jvmName);
            }

            String domain = oc4jName.getDomain();
            // Only the oc4j domain is mapped to ias; any other domain is kept.
            if ("oc4j".equals(domain)) {
                domain = "ias";
            }

            return new ObjectName(domain, t);
        }
        catch (MalformedObjectNameException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }

    /**
     * Changes a object name to the corresponding name in the oc4j domain.
     * @param iasName The object name to change
     * @return The object name in the oc4j domain
     */
    public static ObjectName tooc4j(ObjectName iasName) {
        try {
            Hashtable t = iasName.getKeyPropertyList();
            String domain = iasName.getDomain();

            // Moving ias to oc4j maps the server to "standalone" and the JVM to "single", but only
            // where those keys already exist.
            if (domain.equals("ias")) {
                domain = "oc4j";
                if (t.containsKey("J2EEServer")) {
                    t.put("J2EEServer", "standalone");
                }
                if (t.containsKey("JVM")) {
                    t.put("JVM", "single");
                }
            } else {
                // Names from any other domain lose J2EEServer entirely rather than having it
                // mapped.
                t.remove("J2EEServer");
                if (t.containsKey("JVM")) {
                    t.put("JVM", "single");
                }
            }

            // With no key properties left, a valid ObjectName needs a wildcard, so the domain-wide
            // pattern is returned.
            if (t.size() == 0) { // remove attributes
                return new ObjectName(domain + ":*");
            }

            if (iasName.isPattern()) { // add query flavour
                // The Hashtable constructor cannot build a property-list pattern, so the canonical
                // form is built first and ",*" appended to restore the query meaning.
                return new ObjectName(new ObjectName(domain,t).getCanonicalName() + ",*");
            } else {
                return new ObjectName(domain, t);
            }
        }
        catch (MalformedObjectNameException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }

    /**
     * Changes a set of object names to the corresponding names in the ias domain,
     * ignoring object names with locally-scoped j2eeType.
     * @param oc4jNames The object names to change
     * @return The set of object names in the ias domain
     */
    public static Set toias(ObjectName[] oc4jNames, String j2eeServerName) {

        return toias(oc4jNames, j2eeServerName, null);
    }
    public static Set toias(ObjectName[] oc4jNames, String j2eeServerName, String jvmName) {
        Set res = new HashSet();

        for (int i = 0; i < oc4jNames.length; i++) {

            // Remove the local scope ones
            String scope = oc4jNames[i].getKeyProperty("scope");

            // Names with scope=local are never converted.
            if ("local".equals(scope)) {
                continue;
            }
            String jvm = oc4jNames[i].getKeyProperty("JVM");
            // Without a JVM name, any name that carries its own JVM key is dropped; with a JVM
            // name, such names are kept and their JVM key is overwritten.
            if (jvmName == null) {
                if (null != jvm) {
                    continue;
                }
            }

            String j2eeType = oc4jNames[i].getKeyProperty("j2eeType");
            if (j2eeType == null) {
                res.add(toias(oc4jNames[i], j2eeServerName, jvmName));
            } else {
                // Server, domain and JVM entries are left out, so only names below the JVM level
                // are mapped; names with no j2eeType are converted.
                if (j2eeType.equals("J2EEServer") ||
                    j2eeType.equals("J2EEDomain") ||
                    j2eeType.equals("JVM")) {
                    continue;
                } else {
                    res.add(toias(oc4jNames[i], j2eeServerName, jvmName));
                }
            }


        }
        // Being a HashSet, the result drops names that map to the same ias name and loses the
        // input order.
        return res;
    }

    /**
     * Changes a set of object names to the corresponding names in the ias domain,
     * ignoring object names with locally-scoped j2eeType.
     * @param oc4jNames The object names to change
     * @return The set of object names in the ias domain
     */
    public static Set toias(Set oc4jNames, String j2eeServerName) {
        return toias(oc4jNames, j2eeServerName, null);
    }

    public static Set toias(Set oc4jNames, String j2eeServerName, String jvmName) {
        Set res = new HashSet();
        Iterator iter = oc4jNames.iterator();
        while (iter.hasNext()) {
            ObjectName on = (ObjectName)iter.next();

            // Remove the local scope ones
            String scope = on.getKeyProperty("scope");

            if ("local".equals(scope)) {
                continue;
            }

            // Same filters as the array form: local scope, a JVM key when no JVM name is given,
            // and the server, domain and JVM types are skipped.
            String jvm = on.getKeyProperty("JVM");
            if (jvmName == null) {
                if (null != jvm) {
                    continue;
                }
            }

            String j2eeType = on.getKeyProperty("j2eeType");
            if (j2eeType == null) {
                res.add(toias(on,j2eeServerName, jvmName));
            } else {
                if (j2eeType.equals("J2EEServer") ||
                    j2eeType.equals("J2EEDomain") ||
                    j2eeType.equals("JVM")) {
                    continue;
                } else {
                    res.add(toias(on,j2eeServerName, jvmName));
                }
            }
        }
        return res;
    }

    public static ObjectName[] toiasArray(ObjectName[] oc4jNames,
                                          String j2eeServerName) {
        return toiasArray(oc4jNames, j2eeServerName, null);
    }

    public static ObjectName[] toiasArray(ObjectName[] oc4jNames,
                                          String j2eeServerName,
                                          String jvmName) {
        Set partialres = toias(oc4jNames, j2eeServerName, jvmName);
        // The length follows the filtered, de-duplicated set, so it can be shorter than the input
        // array, and the order is the set's iteration order.
        ObjectName[] res = new ObjectName[partialres.size()];
        Iterator iter = partialres.iterator();
        int i = 0;
        while (iter.hasNext()) {
            res[i++] = (ObjectName)iter.next();
        }
        return res;
    }

    /**
     * Changes a set of object names to the corresponding names in the oc4j domain
     * @param oc4jNames The object names to change
     * @return The set of object names in the oc4j domain
     */
    public static ObjectName[] tooc4j(ObjectName[] oc4jNames) {
        // Unlike toias, no entries are filtered out, so the output is the same length as the input
        // and keeps its order.
        ObjectName[] res = new ObjectName[oc4jNames.length];

        for (int i = 0; i < oc4jNames.length; i++) {
            res[i] = tooc4j(oc4jNames[i]);
        }

        return res;
    }

    /**
     * Changes a set of object names to the corresponding names in the oc4j domain
     * @param oc4jNames The object names to change
     * @return The set of object names in the oc4j domain
     */
    public static Set tooc4j(Set oc4jNames) {
        // Different inputs can map to the same oc4j name, such as two servers both mapped to
        // "standalone", so the result set can be smaller than the input.
        Set res = new HashSet();
        Iterator iter = oc4jNames.iterator();

        while (iter.hasNext()) {
            res.add(tooc4j((ObjectName) iter.next()));
        }

        return res;
    }

    /**
     * Polls for matching JVM MBeans up to 1000 times with a 500 ms pause, so a caller can wait
     * for roughly 500 seconds. The callers hold the topology update lock, which each pause
     * releases so that a topology update can register the JVMs. Returns at once on the first
     * non-empty result, or on an interrupt; after all attempts it returns whatever the last query
     * gave, which may be empty.
     */
    private static Set getjvms(ObjectName jvmPattern,
                               MBeanServer mbeanServer) throws
        Exception {
        Set jvms = null;
        int cnt = 0;
        while (cnt < 1000) {
            jvms = mbeanServer.queryNames(jvmPattern, null);
            if (jvms != null && jvms.size() != 0)
            { return jvms; }
            try {
                TopologyMonitor.TopologyMBeanUpdateLock.wait(500);
            } catch (InterruptedException ex) {
                // The interrupt ends the polling and stays set for the caller.
                Thread.currentThread().interrupt();
                return jvms;
            }
            cnt++;
        }
        return jvms;
    } //end getjvms

}
