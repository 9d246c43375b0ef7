/*
 * Stand-in of a remote J2EE server, written for this project. It runs in this process: an MBean
 * server in the oc4j domain holding the server, its JVM, its applications, its web site, its
 * resources (the transaction service and one per deployed resource adapter) and its deployer,
 * reached through the JSR-77 management EJB, whose home, bean and listener registry
 * this class is. It stands in for a whole application server and does no more than that.
 */
package com.evermind.server.rmi;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.EJBObject;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.JMException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.j2ee.ListenerRegistration;
import javax.management.j2ee.Management;
import javax.management.j2ee.ManagementHome;

import oracle.oc4j.admin.jmx.shared.deploy.Constants;
import oracle.oc4j.admin.jmx.shared.util.ObjectNameFactory;
import oracle.oc4j.admin.management.mejb.ProprietaryListenerRegistration;
import oracle.oc4j.admin.management.mejb.ProprietaryManagement;

/**
 * One remote J2EE server, by address.
 */
public class RemoteServer
    implements ManagementHome, ProprietaryManagement, ProprietaryListenerRegistration {

    private static Map servers_ = new HashMap();

    private String address_;
    private long id_;
    private MBeanServer mbeanServer_;
    private Set users_ = Collections.synchronizedSet(new HashSet());

    /** Deployed applications: name to object name. */
    Map applications_ = Collections.synchronizedMap(new TreeMap());

    /**
     * @param address the provider URL of the server.
     * @return the server at the address, created on first use.
     */
    static synchronized RemoteServer get(String address) {
        RemoteServer server = (RemoteServer) servers_.get(address);
        if (server == null) {
            server = new RemoteServer(address, servers_.size() + 1);
            servers_.put(address, server);
        }
        return server;
    }

    private RemoteServer(String address, long id) {
        address_ = address;
        id_ = id;
        mbeanServer_ = MBeanServerFactory.newMBeanServer("oc4j");
        ObjectName defaultApplication = name("J2EEApplication", "default");
        Map server = new LinkedHashMap();
        server.put("defaultApplication", defaultApplication);
        register(new ManagedObject(server), name("J2EEServer", "standalone"));
        register(new RemoteJVM(this), ObjectNameFactory.create(
            "oc4j:j2eeType=JVM,name=single,J2EEServer=standalone"));
        register(new ManagedObject(new LinkedHashMap()), defaultApplication);
        applications_.put("default", defaultApplication);
        register(new ManagedObject(new LinkedHashMap()), name("J2EEWebSite", "default-web-site"));
        register(new ManagedObject(new LinkedHashMap()), name("JTAResource", "jta"));
        register(new RemoteDeployer(this), Constants.OC4J_DEPLOYER_OBJECT_NAME);
    }

    /**
     * @return oc4j:j2eeType=type,name=name on the server; the server itself has no J2EEServer key.
     */
    static ObjectName name(String type, String name) {
        return ObjectNameFactory.create("oc4j:j2eeType=" + type + ",name=" + name
                                        + ("J2EEServer".equals(type) ? "" : ",J2EEServer=standalone"));
    }

    void register(Object mbean, ObjectName name) {
        try {
            mbeanServer_.registerMBean(mbean, name);
        } catch (JMException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    MBeanServer getMBeanServer() {
        return mbeanServer_;
    }

    String getAddress() {
        return address_;
    }

    long getId() {
        return id_;
    }

    /**
     * Records a principal that looked the server up.
     */
    void connect(String principal) {
        users_.add(principal);
    }

    Set getConnectedUsers() {
        return new HashSet(users_);
    }

    // ManagementHome

    public Management create() {
        return this;
    }

    public void remove(Handle handle) {
        // Both remove methods throw UnsupportedOperationException in this stub, where an EJB home
        // removes the bean or fails with RemoveException.
        throw new UnsupportedOperationException();
    }

    public void remove(Object primaryKey) {
        throw new UnsupportedOperationException();
    }

    /**
     * In this stub getEJBMetaData and getHomeHandle throw UnsupportedOperationException, where an
     * EJB home returns its metadata and a home handle.
     */
    public EJBMetaData getEJBMetaData() {
        throw new UnsupportedOperationException();
    }

    public HomeHandle getHomeHandle() {
        throw new UnsupportedOperationException();
    }

    // EJBObject

    public EJBHome getEJBHome() {
        return this;
    }

    public Object getPrimaryKey() {
        return address_;
    }

    /**
     * In this stub remove does nothing, so the server can still be used after it. In an EJB
     * container, calls on a removed session object fail.
     */
    public void remove() {
    }

    public Handle getHandle() {
        // In this stub getHandle throws UnsupportedOperationException, where an EJB object returns
        // a handle that can be serialized and later used to get the object back.
        throw new UnsupportedOperationException();
    }

    public boolean isIdentical(EJBObject other) {
        return other == this;
    }

    // Management, on the server's MBean server

    public Set queryNames(ObjectName name, QueryExp query) {
        return mbeanServer_.queryNames(name, query);
    }

    public boolean isRegistered(ObjectName name) {
        return mbeanServer_.isRegistered(name);
    }

    public Integer getMBeanCount() {
        return mbeanServer_.getMBeanCount();
    }

    public MBeanInfo getMBeanInfo(ObjectName name)
        throws IntrospectionException, InstanceNotFoundException, ReflectionException {
        return mbeanServer_.getMBeanInfo(name);
    }

    public Object getAttribute(ObjectName name, String attribute) throws MBeanException,
        AttributeNotFoundException, InstanceNotFoundException, ReflectionException {
        return mbeanServer_.getAttribute(name, attribute);
    }

    public AttributeList getAttributes(ObjectName name, String[] attributes)
        throws InstanceNotFoundException, ReflectionException {
        return mbeanServer_.getAttributes(name, attributes);
    }

    public void setAttribute(ObjectName name, Attribute attribute)
        throws InstanceNotFoundException, AttributeNotFoundException,
        InvalidAttributeValueException, MBeanException, ReflectionException {
        mbeanServer_.setAttribute(name, attribute);
    }

    public AttributeList setAttributes(ObjectName name, AttributeList attributes)
        throws InstanceNotFoundException, ReflectionException {
        return mbeanServer_.setAttributes(name, attributes);
    }

    public Object invoke(ObjectName name, String operationName, Object[] params,
                         String[] signature)
        throws InstanceNotFoundException, MBeanException, ReflectionException {
        return mbeanServer_.invoke(name, operationName, params, signature);
    }

    public String getDefaultDomain() {
        return mbeanServer_.getDefaultDomain();
    }

    public ListenerRegistration getListenerRegistry() {
        return this;
    }

    public String[] getDomains() {
        return mbeanServer_.getDomains();
    }

    public ObjectInstance getObjectInstance(ObjectName name) throws InstanceNotFoundException {
        return mbeanServer_.getObjectInstance(name);
    }

    public boolean isInstanceOf(ObjectName name, String className)
        throws InstanceNotFoundException {
        return mbeanServer_.isInstanceOf(name, className);
    }

    // ListenerRegistration

    public void addNotificationListener(ObjectName name, NotificationListener listener,
                                        NotificationFilter filter, Object handback)
        throws InstanceNotFoundException {
        mbeanServer_.addNotificationListener(name, listener, filter, handback);
    }

    public void addNotificationListener(ObjectName name, ObjectName listener,
                                        NotificationFilter filter, Object handback)
        throws InstanceNotFoundException {
        mbeanServer_.addNotificationListener(name, listener, filter, handback);
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener)
        throws InstanceNotFoundException, ListenerNotFoundException {
        mbeanServer_.removeNotificationListener(name, listener);
    }

    public void removeNotificationListener(ObjectName name, ObjectName listener)
        throws InstanceNotFoundException, ListenerNotFoundException {
        mbeanServer_.removeNotificationListener(name, listener);
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener,
                                           NotificationFilter filter, Object handback)
        throws InstanceNotFoundException, ListenerNotFoundException {
        mbeanServer_.removeNotificationListener(name, listener, filter, handback);
    }

    public void removeNotificationListener(ObjectName name, ObjectName listener,
                                           NotificationFilter filter, Object handback)
        throws InstanceNotFoundException, ListenerNotFoundException {
        mbeanServer_.removeNotificationListener(name, listener, filter, handback);
    }
}
