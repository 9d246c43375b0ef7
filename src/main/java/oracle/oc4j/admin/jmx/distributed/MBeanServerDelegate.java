/*
 * Implements the MBeanServer interface without holding any state or managed beans of its own, and
 * instances come only from createMBeanServer. getDefaultDomain is the one method that reaches a
 * real server, by forwarding to the local MBean server from IasMBeanServerFactory. Class-loader
 * access, instantiate, createMBean and deserialize throw UnsupportedOperationException. The
 * registration, lookup, attribute, query and invoke methods return null or false. The listener
 * methods, unregisterMBean and setAttribute return without effect, so none of these methods raises
 * a checked exception.
 */
package oracle.oc4j.admin.jmx.distributed;

import java.io.ObjectInputStream;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.loading.ClassLoaderRepository;

import oracle.oc4j.admin.jmx.server.IasMBeanServerFactory;

public class MBeanServerDelegate implements MBeanServer { 

    /**
     * With the only constructor private, no subclass can be declared outside this class, and every
     * instance comes through the factory method below.
     */
    private MBeanServerDelegate() {
    }

    /**
     * Each call returns a new object, but since the class has no fields, any two instances behave
     * identically.
     */
    public static MBeanServer createMBeanServer() {
        return new MBeanServerDelegate();
    }   

    /**
     * Throws for every name, so the declared InstanceNotFoundException never arises here.
     */
    public final ClassLoader getClassLoaderFor(ObjectName mbeanName) 
	throws InstanceNotFoundException {
	throw new UnsupportedOperationException("This part of the API is " +
	    "not supported");
    }

    public final ClassLoader getClassLoader(ObjectName loaderName)
        throws InstanceNotFoundException {
	throw new UnsupportedOperationException("This part of the API is " + 
	    "not supported");
    }

    /**
     * Throws unconditionally; no ClassLoaderRepository is available through this object.
     */
    public final ClassLoaderRepository getClassLoaderRepository() {
	throw new UnsupportedOperationException("This part of the API is " +
            "not supported");
    }

    /**
     * Every instantiate overload throws UnsupportedOperationException before looking at its
     * arguments, so the declared checked exceptions never occur.
     */
    public final Object instantiate(String className)
	throws ReflectionException, MBeanException {
	throw new UnsupportedOperationException("This part of the API is " +
            "not supported");
    }
 
    public final Object instantiate(String className, ObjectName loaderName)
	throws ReflectionException, MBeanException, InstanceNotFoundException {
	throw new UnsupportedOperationException("This part of the API is " +
            "not supported");
    }
 
    public final Object instantiate(String className, Object[] params,
	String[] signature) throws ReflectionException, MBeanException {
	throw new UnsupportedOperationException("This part of the API is " +
            "not supported");
    }

    public final Object instantiate(String className, ObjectName loaderName,
	Object[] params, String[] signature)
	throws ReflectionException, MBeanException, InstanceNotFoundException {
	throw new UnsupportedOperationException("This part of the API is " +
            "not supported");
    }

    /**
     * The listener is neither stored nor forwarded, so no notification ever reaches it through
     * this object.
     */
    public final void addNotificationListener(ObjectName name,
	NotificationListener listener, NotificationFilter filter,
	Object handback) throws InstanceNotFoundException {
    }
 
    public final void addNotificationListener(ObjectName name,
	ObjectName listener, NotificationFilter filter, Object handback)
	throws InstanceNotFoundException {
    }
 
    /**
     * Every removal overload returns normally, even for a listener that was never added, so
     * ListenerNotFoundException is never thrown.
     */
    public final void removeNotificationListener(ObjectName name, 
	NotificationListener listener) throws InstanceNotFoundException, 
        ListenerNotFoundException {
    }

    public final void removeNotificationListener(ObjectName name, 
	ObjectName listener) throws InstanceNotFoundException, 
 	ListenerNotFoundException { 
    }

    public final void removeNotificationListener(ObjectName name, 
	NotificationListener listener, NotificationFilter filter, 
	Object handback) throws InstanceNotFoundException, 
        ListenerNotFoundException {
    }  

    public final void removeNotificationListener(ObjectName name, 
        ObjectName listener, NotificationFilter filter, Object handback)
	throws InstanceNotFoundException, ListenerNotFoundException {
    }

    /**
     * Every createMBean overload throws UnsupportedOperationException regardless of class name,
     * object name or loader.
     */
    public final ObjectInstance createMBean(String className, ObjectName name)
        throws ReflectionException, InstanceAlreadyExistsException,
	MBeanRegistrationException, MBeanException, NotCompliantMBeanException {
	throw new UnsupportedOperationException("This part of the API is " +
            "not supported");
    }

    public final ObjectInstance createMBean(String className, ObjectName name,
        ObjectName loaderName) throws ReflectionException,
	InstanceAlreadyExistsException, MBeanRegistrationException, 
	MBeanException, NotCompliantMBeanException, InstanceNotFoundException {
	throw new UnsupportedOperationException("This part of the API is " +
            "not supported");
    }

    public final ObjectInstance createMBean(
        String className, ObjectName name, Object[] params, String[] signature)
	throws ReflectionException, InstanceAlreadyExistsException, 
	MBeanRegistrationException, MBeanException, NotCompliantMBeanException {
	throw new UnsupportedOperationException("This part of the API is " +
            "not supported");
    }

    public final ObjectInstance createMBean(String className, ObjectName name, 
        ObjectName loaderName, Object[] params, String[] signature)
	throws ReflectionException, InstanceAlreadyExistsException, 
	MBeanRegistrationException, MBeanException, NotCompliantMBeanException, 
	InstanceNotFoundException {
	throw new UnsupportedOperationException("This part of the API is " +
            "not supported");
    }

    /**
     * Returns null and registers nothing, so a caller that reads the returned ObjectInstance must
     * handle null, and isRegistered still answers false afterwards.
     */
    public final ObjectInstance registerMBean(Object object,
            ObjectName name) throws InstanceAlreadyExistsException,
            MBeanRegistrationException, NotCompliantMBeanException {
        return null;
    }

    /**
     * Returns null rather than an empty array, so looping over the result without a check throws
     * NullPointerException.
     */
    public final String[] getDomains() {
        return null;
    }

    /**
     * Returns normally for any name, including one that was never registered.
     */
    public final void unregisterMBean(ObjectName name)
            throws InstanceNotFoundException, MBeanRegistrationException {
    }

    public final ObjectInstance getObjectInstance(ObjectName name)
            throws InstanceNotFoundException {
        return null;
    }

    /**
     * Both query methods return null rather than an empty Set, so callers must check before
     * iterating.
     */
    public final Set queryMBeans(ObjectName name, QueryExp query) {
        return null;
    }

    public final Set queryNames(ObjectName name, QueryExp query) {
        return null;
    }

    /**
     * Answers false for every name, so a caller that checks before registering always goes on to
     * call registerMBean.
     */
    public final boolean isRegistered(ObjectName name) {
        return false;
    }

    /**
     * Returns null, so unboxing the result to an int throws NullPointerException.
     */
    public final Integer getMBeanCount() {
        return null;
    }

    /**
     * Returns null for any name and attribute, and no AttributeNotFoundException or
     * InstanceNotFoundException is raised.
     */
    public final Object getAttribute(ObjectName name, String attribute)
            throws MBeanException, AttributeNotFoundException,
            InstanceNotFoundException, ReflectionException {
        return null;
    }

    public final AttributeList getAttributes(ObjectName name,
            String[] attributes) throws InstanceNotFoundException,
            ReflectionException {
        return null;
    }

    /**
     * The attribute value is discarded, and a following getAttribute still returns null.
     */
    public final void setAttribute(ObjectName name, Attribute attribute)
            throws InstanceNotFoundException, AttributeNotFoundException,
            InvalidAttributeValueException, MBeanException,
            ReflectionException {
    }

    public final AttributeList setAttributes(ObjectName name,
            AttributeList attributes) throws InstanceNotFoundException,
            ReflectionException {
        return null;
    }

    /**
     * Returns null whatever the operation, parameters or signature, and runs nothing.
     */
    public final Object invoke(ObjectName name, String operationName,
            Object[] params, String[] signature)
            throws InstanceNotFoundException, MBeanException,
            ReflectionException {
        return null;
    }

    /**
     * Looks up the local server afresh on each call through the helper below and returns that
     * server's default domain.
     */
    public final String getDefaultDomain() {
	return getLocalMBeanServer().getDefaultDomain();
    }

    /**
     * Returns null for any name rather than throwing InstanceNotFoundException.
     */
    public final MBeanInfo getMBeanInfo(ObjectName name) 
        throws InstanceNotFoundException, IntrospectionException,
            ReflectionException {
        return null;
    }

    /**
     * Answers false for every name and class name.
     */
    public final boolean isInstanceOf(ObjectName name, String className)
            throws InstanceNotFoundException {
        return false;
    }

    /**
     * Every deserialize overload throws UnsupportedOperationException before reading the data.
     */
    public final ObjectInputStream deserialize(ObjectName name, byte[] data) 
	throws InstanceNotFoundException, OperationsException {
	throw new UnsupportedOperationException("This part of the API is " +
            "not supported");
    }

    public final ObjectInputStream deserialize(String className, byte[] data)
 	throws OperationsException, ReflectionException {
	throw new UnsupportedOperationException("This part of the API is " +
            "not supported");
    }

    public final ObjectInputStream deserialize(String className,
	ObjectName loaderName, byte[] data) throws InstanceNotFoundException,
	OperationsException, ReflectionException {
	throw new UnsupportedOperationException("This part of the API is " +
            "not supported");
    }

    /**
     * The server is fetched from the factory each time instead of being cached, so the result
     * follows whatever the factory returns at the moment of the call.
     */
    private MBeanServer getLocalMBeanServer() {
        return IasMBeanServerFactory.getLocalMBeanServer();
    }

    private boolean isLocallyRegistered(ObjectName name) {
	return getLocalMBeanServer().isRegistered(name);
    }
}
