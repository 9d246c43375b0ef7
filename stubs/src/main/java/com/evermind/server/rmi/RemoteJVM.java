/*
 * Part of the remote J2EE server stand-in, written for this project: the server's JVM, answered
 * from this process's JVM, with a copy of the system properties of its own.
 */
package com.evermind.server.rmi;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;

import oracle.oc4j.admin.management.shared.statistic.StatsImpl;

/**
 * The remote server's JVM.
 */
public class RemoteJVM implements RemoteJVMMBean {

    private RemoteServer server_;
    private Properties properties_ = (Properties) System.getProperties().clone();
    private long startTime_ = System.currentTimeMillis();

    public RemoteJVM(RemoteServer server) {
        server_ = server;
    }

    public String getjavaVersion() {
        return properties_.getProperty("java.version");
    }

    public String getjavaVendor() {
        return properties_.getProperty("java.vendor");
    }

    public String getproperties() {
        return properties_.toString();
    }

    public String getproperty(String key) {
        return properties_.getProperty(key);
    }

    public void setproperty(String key, String value) {
        properties_.setProperty(key, value);
    }

    public long gettotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    public long getfreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public void rungc() {
        System.gc();
    }

    public void load(String filename) {
        System.load(filename);
    }

    public void loadLibrary(String libname) {
        System.loadLibrary(libname);
    }

    public String mapLibraryName(String libname) {
        return System.mapLibraryName(libname);
    }

    /**
     * @return the number of the server, in the order the servers were first reached.
     */
    public long getClusterID() {
        return server_.getId();
    }

    /**
     * @return the server's address.
     */
    public String getInstanceId() {
        return server_.getAddress();
    }

    /**
     * @return the heap's size and its free part.
     */
    public Stats getstats() {
        return new StatsImpl(new Statistic[] {
            new StatsImpl.CountStatisticImpl("HeapSize", "BYTE", "Size of the heap",
                                             gettotalMemory(), startTime_),
            new StatsImpl.CountStatisticImpl("FreeHeap", "BYTE", "Free part of the heap",
                                             getfreeMemory(), startTime_)});
    }

    public Set getConnectedUsers() {
        return server_.getConnectedUsers();
    }

    /**
     * @return the deployed applications' object names, by application name.
     */
    public Map getApplicationsInUse() {
        synchronized (server_.applications_) {
            return new HashMap(server_.applications_);
        }
    }

    /**
     * Archives are deployed here from their bytes and never change on disk, so there is nothing
     * to check.
     */
    public void forceCheckForUpdates() {
    }
}
