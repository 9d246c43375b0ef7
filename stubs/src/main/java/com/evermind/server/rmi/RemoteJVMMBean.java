/*
 * Part of the remote J2EE server stand-in, written for this project: what the administration
 * layer reads and invokes on a remote server's JVM.
 */
package com.evermind.server.rmi;

import java.util.Map;
import java.util.Set;

import javax.management.j2ee.statistics.Stats;

/**
 * Management interface of the remote server's JVM.
 */
public interface RemoteJVMMBean {

    public String getjavaVersion();

    public String getjavaVendor();

    public String getproperties();

    public String getproperty(String key);

    public void setproperty(String key, String value);

    public long gettotalMemory();

    public long getfreeMemory();

    public void rungc();

    public void load(String filename);

    public void loadLibrary(String libname);

    public String mapLibraryName(String libname);

    public long getClusterID();

    public String getInstanceId();

    public Stats getstats();

    public Set getConnectedUsers();

    public Map getApplicationsInUse();

    public void forceCheckForUpdates();
}
