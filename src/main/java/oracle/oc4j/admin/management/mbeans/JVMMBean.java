/*
 * Declares the management view of one JVM: attribute getters for version, vendor, node, cluster,
 * memory, instance, statistics, RMI port, connected users and applications in use, plus operations
 * on system properties, garbage collection and native libraries. Each getter and operation has an
 * info of the same name registered by the JVM class.
 */
package oracle.oc4j.admin.management.mbeans;

import java.net.UnknownHostException;
import java.util.Map;
import java.util.Set;

import javax.management.j2ee.statistics.Stats;

/**
 * JSR-77 JVM with the server's own attributes and operations on it.
 */
public interface JVMMBean extends J2EEManagedObject {

    public String getjavaVersion();

    public String getjavaVendor();

    /**
     * The only getter here that declares exceptions, so callers reading node must handle
     * UnknownHostException.
     */
    public String getnode() throws UnknownHostException, SecurityException;

    public long getClusterID();

    public String getproperties();

    public long gettotalMemory();

    public long getfreeMemory();

    public boolean getOPMNEnabled();

    public String getInstanceId();

    public Stats getstats();

    public int getRMIPort();

    public Set getConnectedUsers();

    public Map getApplicationsInUse();

    public String getproperty(String key);

    public void setproperty(String key, String value);

    public void rungc();

    public void load(String filename);

    public void loadLibrary(String libname);

    public String mapLibraryName(String libname);

    public void forceCheckForUpdates();
}
