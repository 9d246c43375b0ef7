/*
 * Presents one MBeanServer view that answers from a local server when an MBean is registered there
 * and otherwise routes the call to remote Management (MEJB) endpoints chosen from the name's
 * J2EEServer and JVM key properties. Each public operation first checks the local server while
 * holding TopologyMonitor.TopologyMBeanUpdateLock. If the name is not local, delegate or delegates
 * finds the matching J2EEServer or JVM MBean in the local server and asks Delegate for one mejb or
 * for all of them. Names and ObjectName-valued arguments pass through Delegate.tooc4j before
 * remote calls, and ObjectName-valued results pass through Delegate.toias on the way back. Queries
 * merge local matches with those of every J2EEServer, and class loading, instantiation, creation
 * and deserialization throw UnsupportedOperationException.
 */
package oracle.oc4j.admin.ias.util;

import java.io.ObjectInputStream;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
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
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.j2ee.Management;
import javax.management.loading.ClassLoaderRepository;

import oracle.oc4j.admin.ias.runtime.TopologyMonitor;
import oracle.oc4j.admin.jmx.shared.exceptions.JMXRuntimeException;
import oracle.oc4j.admin.management.mejb.ProprietaryListenerRegistration;
import oracle.oc4j.admin.management.mejb.ProprietaryManagement;

/**
 * Only createIASDelegate can build an instance, because the constructor is private; all routing
 * state lives in the three instance fields below.
 */
public class MBeanServerDelegate implements MBeanServer {

    /**
     * Local server that holds the topology MBeans and anything registered through registerMBean;
     * every local check, query and call in this class goes through it.
     */
    private MBeanServer mbeanServer_ = null;
    /**
     * Pattern matching every name; queryCommon uses it in place of a null query name.
     */
    private ObjectName allPattern_ = null;
    /**
     * Pattern for J2EEServer MBeans in the ias domain only; queryAllJ2EEServer uses it to list the
     * servers a query is sent to.
     */
    private ObjectName allJ2EEServerPattern_ = null;

    // Singleton class
    private static MBeanServerDelegate delegateMBeanServer_ = null;

    /**
     * Synchronized so two racing first callers cannot build two instances; on any later call the
     * serv argument is ignored and the first instance's server stays in use.
     */
    public static synchronized MBeanServer createIASDelegate(MBeanServer serv) {
        if (delegateMBeanServer_ == null) {
            delegateMBeanServer_ = new MBeanServerDelegate(serv);
        }
        return delegateMBeanServer_;
    }

    /**
     * Constructor for MBeanServerDelegate.
     */
    private MBeanServerDelegate(MBeanServer serv) {
        mbeanServer_ = serv;
        try {
            // Both patterns are fixed, valid strings, so the catch below is not expected to run.
            allPattern_ = new ObjectName("*:*");
            allJ2EEServerPattern_ = new ObjectName("ias:j2eeType=J2EEServer,*");
        }
        catch (MalformedObjectNameException e) {
            // This won't happen
        }
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#getClassLoaderFor(javax.management.ObjectName)
     */
    public final ClassLoader getClassLoaderFor(ObjectName mbeanName) throws InstanceNotFoundException {
        // Unsupported operations throw an unchecked exception at once instead of a checked JMX
        // exception, and nothing is forwarded to the local server.
        throw new UnsupportedOperationException("This part of the API is not supported");
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#getClassLoader(javax.management.ObjectName)
     */
    public final ClassLoader getClassLoader(ObjectName loaderName) throws InstanceNotFoundException {
        throw new UnsupportedOperationException("This part of the API is not supported");
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#getClassLoaderRepository()
     */
    public final ClassLoaderRepository getClassLoaderRepository() {
        throw new UnsupportedOperationException("This part of the API is not supported");
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#instantiate(java.lang.String)
     */
    public final Object instantiate(String className) throws ReflectionException, MBeanException {
        // None of the four instantiate forms reaches the local server or any mejb.
        throw new UnsupportedOperationException("This part of the API is not supported");
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#instantiate(java.lang.String, javax.management.ObjectName)
     */
    public final Object instantiate(String className, ObjectName loaderName) throws ReflectionException, MBeanException, InstanceNotFoundException {
        throw new UnsupportedOperationException("This part of the API is not supported");
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#instantiate(java.lang.String, java.lang.Object[], java.lang.String[])
     */
    public final Object instantiate(String className, Object[] params, String[] signature) throws ReflectionException, MBeanException {
        throw new UnsupportedOperationException("This part of the API is not supported");
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#instantiate(java.lang.String, javax.management.ObjectName, java.lang.Object[], java.lang.String[])
     */
    public final Object instantiate(String className, ObjectName loaderName, Object[] params, String[] signature) throws ReflectionException, MBeanException, InstanceNotFoundException {
        throw new UnsupportedOperationException("This part of the API is not supported");
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#addNotificationListener(javax.management.ObjectName, javax.management.NotificationListener, javax.management.NotificationFilter, java.lang.Object)
     */
    public final void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException {
        // The local check and the add run under the topology lock as one step for any code that
        // takes the same lock; the lock is released before any remote call is made.
        synchronized(TopologyMonitor.TopologyMBeanUpdateLock) {
            if (mbeanServer_.isRegistered(name)) {
                mbeanServer_.addNotificationListener(name, listener, filter, handback);
                // Returning here means an MBean found locally never also gets the listener on
                // remote mejbs.
                return;
            }
        }
        
        try {
            // With false, the J2EEServer branch does not ask Delegate to include servers that are
            // not up; a name without a J2EEServer key raises InstanceNotFoundException here.
            Management mejbs[] = delegates(name, false);
            // Computed once and reused, so every remote registry receives the same converted name.
            ObjectName oc4jName = Delegate.tooc4j(name);
            for (int i=0; i<mejbs.length; i++) {
                // Each mejb returned gets the listener; a J2EEServer-wide name served by three
                // processes registers it three times, once in each.
                mejbs[i].getListenerRegistry().addNotificationListener(oc4jName, listener, filter, handback);
            }
        } catch (RemoteException e) {
            // The MBeanServer signature cannot declare RemoteException, so it is printed and
            // rethrown wrapped in the unchecked JMXRuntimeException.
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#addNotificationListener(javax.management.ObjectName, javax.management.ObjectName, javax.management.NotificationFilter, java.lang.Object)
     */
    public final void addNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException {
        // Same local-first flow as the NotificationListener form, but the listener is itself an
        // MBean name.
        synchronized(TopologyMonitor.TopologyMBeanUpdateLock) {
            if (mbeanServer_.isRegistered(name)) {
                mbeanServer_.addNotificationListener(name, listener, filter, handback);
                return;
            }
        }
        
        try {
            Management mejbs[] = delegates(name, false);         
            ObjectName oc4jName = Delegate.tooc4j(name);
            // The cast to ProprietaryListenerRegistration is needed because the standard
            // ListenerRegistration only accepts NotificationListener objects, not listener names.
            for (int i=0; i<mejbs.length; i++) {
                ((ProprietaryListenerRegistration)mejbs[i].getListenerRegistry()).addNotificationListener(oc4jName, listener, filter, handback);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#removeNotificationListener(javax.management.ObjectName, javax.management.NotificationListener)
     */
    public final void removeNotificationListener(ObjectName name, NotificationListener listener) throws InstanceNotFoundException, ListenerNotFoundException {
        // Removal follows the same local-first rule: a locally registered MBean has its listener
        // removed only from the local server.
        synchronized(TopologyMonitor.TopologyMBeanUpdateLock) {
            if (mbeanServer_.isRegistered(name)) {
                mbeanServer_.removeNotificationListener(name, listener);
                return;
            }
        }
        
        try {
            Management mejbs[] = delegates(name, false);
            ObjectName oc4jName = Delegate.tooc4j(name);
            for (int i=0; i<mejbs.length; i++) {
                // A per-mejb ListenerNotFoundException or InstanceNotFoundException is printed and
                // skipped, so removal continues on the rest and the method returns normally even
                // if no mejb had the listener.
                try {
                    mejbs[i].getListenerRegistry().removeNotificationListener(oc4jName, listener);
                }
                catch (ListenerNotFoundException e) {
                    e.printStackTrace();
                }
                catch (InstanceNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#removeNotificationListener(javax.management.ObjectName, javax.management.ObjectName)
     */
    public final void removeNotificationListener(ObjectName name, ObjectName listener) throws InstanceNotFoundException, ListenerNotFoundException {
        // Local-first removal for a listener given by name; the remote path below needs the
        // proprietary registry.
        synchronized(TopologyMonitor.TopologyMBeanUpdateLock) {
            if (mbeanServer_.isRegistered(name)) {
                mbeanServer_.removeNotificationListener(name, listener);
                return;
            }
        }
        
        
        try {
            Management mejbs[] = delegates(name, false);
            ObjectName oc4jName = Delegate.tooc4j(name);
            for (int i=0; i<mejbs.length; i++) {
                // Same tolerance as the form above; the cast is needed because the standard
                // registry has no removal that takes a listener name.
                try {
                    ((ProprietaryListenerRegistration)mejbs[i].getListenerRegistry()).removeNotificationListener(oc4jName, listener);
                }
                catch (ListenerNotFoundException e) {
                    e.printStackTrace();
                }
                catch (InstanceNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#removeNotificationListener(javax.management.ObjectName, javax.management.NotificationListener, javax.management.NotificationFilter, java.lang.Object)
     */
    public final void removeNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException, ListenerNotFoundException {
        // The filter and handback must match the ones used when adding, and the remote removal
        // needs the proprietary registry because the standard one only removes by name and
        // listener.
        synchronized(TopologyMonitor.TopologyMBeanUpdateLock) {
            if (mbeanServer_.isRegistered(name)) {
                mbeanServer_.removeNotificationListener(name, listener, filter, handback);
                return;
            }
        }
        
        try {
            Management mejbs[] = delegates(name, false);
            ObjectName oc4jName = Delegate.tooc4j(name);
            for (int i=0; i<mejbs.length; i++) {
                // Each mejb is tried in turn; a missing listener or MBean on one of them does not
                // stop the others.
                try {
                    ((ProprietaryListenerRegistration)mejbs[i].getListenerRegistry()).removeNotificationListener(oc4jName, listener, filter, handback);
                }
                catch (ListenerNotFoundException e) {
                    e.printStackTrace();
                }
                catch (InstanceNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#removeNotificationListener(javax.management.ObjectName, javax.management.ObjectName, javax.management.NotificationFilter, java.lang.Object)
     */
    public final void removeNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback) throws InstanceNotFoundException, ListenerNotFoundException {
        // Most specific removal form: listener name, filter and handback, local first and then
        // every routed mejb.
        synchronized(TopologyMonitor.TopologyMBeanUpdateLock) {
            if (mbeanServer_.isRegistered(name)) {
                mbeanServer_.removeNotificationListener(name, listener, filter, handback);
                return;
            }
        }

        try {
            Management mejbs[] = delegates(name, false);       
            ObjectName oc4jName = Delegate.tooc4j(name);
            for (int i=0; i<mejbs.length; i++) {
                // Failures per mejb are printed and skipped as in the other removal forms; only
                // RemoteException aborts.
                try {
                    ((ProprietaryListenerRegistration)mejbs[i].getListenerRegistry()).removeNotificationListener(oc4jName, listener, filter, handback);
                }
                catch (ListenerNotFoundException e) {
                    e.printStackTrace();
                }
                catch (InstanceNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#createMBean(java.lang.String, javax.management.ObjectName)
     */
    public final ObjectInstance createMBean(String className, ObjectName name) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException {
        // MBeans can only be added through registerMBean, which forwards an existing object to the
        // local server.
        throw new UnsupportedOperationException("This part of the API is not supported");
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#createMBean(java.lang.String, javax.management.ObjectName, javax.management.ObjectName)
     */
    public final ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException, InstanceNotFoundException {
        throw new UnsupportedOperationException("This part of the API is not supported");
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#createMBean(java.lang.String, javax.management.ObjectName, java.lang.Object[], java.lang.String[])
     */
    public final ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException {
        throw new UnsupportedOperationException("This part of the API is not supported");
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#createMBean(java.lang.String, javax.management.ObjectName, javax.management.ObjectName, java.lang.Object[], java.lang.String[])
     */
    public final ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object[] params, String[] signature) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException, InstanceNotFoundException {
        throw new UnsupportedOperationException("This part of the API is not supported");
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#registerMBean(java.lang.Object, javax.management.ObjectName)
     */
    public final ObjectInstance registerMBean(Object object, ObjectName name) throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException {
        // Registration always targets the local server, so from then on the MBean takes the local
        // branch in every method here.
        return mbeanServer_.registerMBean(object, name);
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#getDomains()
     */
    public final String[] getDomains() {
        // A set merges local and remote domains, so a domain reported by several servers appears
        // once.
        Set domains = new HashSet();
        String doms[] = mbeanServer_.getDomains();
        for (int i=0; i<doms.length; i++) {
            domains.add(doms[i]);
        }

        try {
            
            Set j2eeServers = null;

                synchronized(TopologyMonitor.TopologyMBeanUpdateLock) {
                    // Unlike allJ2EEServerPattern_, this pattern matches J2EEServer MBeans in any
                    // domain, so the domain list can draw on more servers than the query broadcast
                    // does.
                    j2eeServers = mbeanServer_.queryNames(
                          new ObjectName("*:j2eeType=J2EEServer,*"), null);
                }

            Iterator iter = j2eeServers.iterator();
            while (iter.hasNext()) {
                ObjectName j2eeServ = (ObjectName) iter.next();
                // Only one mejb per J2EEServer is asked, and a null answer skips that server; the
                // cast is needed because the standard Management interface has no getDomains.
                ProprietaryManagement mejb = (ProprietaryManagement)Delegate.getOneMEJBForJ2EEServer(j2eeServ);
                if (mejb != null) {
                    doms = mejb.getDomains();
                    for (int y=0; y<doms.length; y++) {
                        domains.add(doms[y]);
                    }
                }
            }
            
            // The oc4j domain is removed from the merged set whether it came from the local server
            // or from a remote one.
            domains.remove("oc4j");
            
            // Copies the set into an array sized to it; the order follows HashSet iteration, not
            // the order of discovery.
            String[] result = new String[domains.size()];
            int index = 0;
            iter = domains.iterator();
            while (iter.hasNext()) {
                result[index++] = (String) iter.next();
            }
            return result;
        }
        catch (MalformedObjectNameException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#unregisterMBean(javax.management.ObjectName)
     */
    public final void unregisterMBean(ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException {
        // Unregistration reaches only the local server; a name served remotely gets the local
        // server's InstanceNotFoundException.
        mbeanServer_.unregisterMBean(name);
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#getObjectInstance(javax.management.ObjectName)
     */
    public final ObjectInstance getObjectInstance(ObjectName name) throws InstanceNotFoundException {
        // A locally registered name is answered directly, with no key properties read and no mejb
        // contacted.
        synchronized(TopologyMonitor.TopologyMBeanUpdateLock) {
            if (mbeanServer_.isRegistered(name)) {
                return mbeanServer_.getObjectInstance(name);
            }
        }
        
        try {
            // We need to find the correct JMX server to communicate with
            String j2eesvrname = name.getKeyProperty("J2EEServer");
            String jvmname = name.getKeyProperty("JVM");

            // delegate throws InstanceNotFoundException when the J2EEServer key is missing and
            // returns null when no mejb is available; the cast is needed because Management has no
            // getObjectInstance.
            ProprietaryManagement mejb = (ProprietaryManagement) delegate(name);
            
            if (mejb == null) {
                    throw new InstanceNotFoundException("All processes are down for this cluster. " + name);
            }
            
            ObjectName oc4jName = Delegate.tooc4j(name);
            // The remote ObjectInstance carries the remote name; migrateReturnValue rebuilds it
            // with the name from Delegate.toias and the same class name.
            Object ret = mejb.getObjectInstance(oc4jName);
            
            return (ObjectInstance) migrateReturnValue(ret, j2eesvrname, jvmname);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }
    

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#queryMBeans(javax.management.ObjectName, javax.management.QueryExp)
     */
    public final Set queryMBeans(ObjectName name, QueryExp query) {
        // Both query forms share queryCommon; the flag only chooses between names and
        // ObjectInstances.
        return queryCommon(name, query, false);
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#queryNames(javax.management.ObjectName, javax.management.QueryExp)
     */
    public final Set queryNames(ObjectName name, QueryExp query) {
        return queryCommon(name, query, true);
    }


    /* (non-Javadoc)
     * @see javax.management.MBeanServer#isRegistered(javax.management.ObjectName)
     */
    public final boolean isRegistered(ObjectName name) {
        
        // A local hit answers true without contacting any remote server.
        synchronized(TopologyMonitor.TopologyMBeanUpdateLock) {
            if (mbeanServer_.isRegistered(name)) {
                return true;
            }
        }

        // A name without a J2EEServer key cannot be routed, so false is returned here instead of
        // the InstanceNotFoundException that delegate would throw.
        String j2eesvrname = name.getKeyProperty("J2EEServer");
        if (j2eesvrname == null) {
            return false;
        }
        
        try {
            Management mejb = delegate(name);
            // No available mejb is reported as not registered rather than as an error.
            if (mejb == null) {
                return false;
            }
            ObjectName oc4jName = Delegate.tooc4j(name);
            return mejb.isRegistered(oc4jName);
        }
        catch (InstanceNotFoundException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }


    /* (non-Javadoc)
     * @see javax.management.MBeanServer#getMBeanCount()
     */
    public final Integer getMBeanCount() {
        try {
            // Counts the result of queryNames over every name, so MBeans of every J2EEServer are
            // included; each call runs a full broadcast query.
            return new Integer(queryNames(new ObjectName("*:*"), null).size());
        }
        catch (MalformedObjectNameException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#getAttribute(javax.management.ObjectName, java.lang.String)
     */
    public final Object getAttribute(ObjectName name, String attribute) throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException {

        // Local reads are answered under the topology lock, and only unknown names go remote.
        synchronized(TopologyMonitor.TopologyMBeanUpdateLock) {
            if (mbeanServer_.isRegistered(name)) {
                return mbeanServer_.getAttribute(name, attribute);
            }
        }
        
        try {
            // We need to find the correct JMX server to communicate with
            String j2eesvrname = name.getKeyProperty("J2EEServer");
            String jvmname = name.getKeyProperty("JVM");
            
            // A read needs only one process: with a JVM key that process's mejb is used, otherwise
            // any one mejb of the J2EEServer.
            Management mejb = delegate(name);
            
            if (mejb == null) {
                    throw new InstanceNotFoundException("All the processes for this cluster are down. " + name);
            }
            
            ObjectName oc4jName = Delegate.tooc4j(name);            
            Object ret = mejb.getAttribute(oc4jName, attribute);
            
            // ObjectName and ObjectInstance results, single or array, are mapped back with the
            // query's J2EEServer and JVM keys; any other value passes through unchanged.
            return migrateReturnValue(ret, j2eesvrname, jvmname);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#getAttributes(javax.management.ObjectName, java.lang.String[])
     */
    public final AttributeList getAttributes(ObjectName name, String[] attributes) throws InstanceNotFoundException, ReflectionException {
        synchronized(TopologyMonitor.TopologyMBeanUpdateLock) {
            if (mbeanServer_.isRegistered(name)) {
                return mbeanServer_.getAttributes(name, attributes);
            }
        }

        // Same single-mejb routing as getAttribute, applied to a list of attribute names.
        try {
            // We need to find the correct JMX server to communicate with
            String j2eesvrname = name.getKeyProperty("J2EEServer");
            String jvmname = name.getKeyProperty("JVM");

            Management mejb = delegate(name);
            
            if (mejb == null) {
                    throw new InstanceNotFoundException("All the processes for this cluster are down. " + name);
            }
            
            ObjectName oc4jName = Delegate.tooc4j(name);
            
            // The whole list is read in one remote call to a single mejb.
            AttributeList ret = mejb.getAttributes(oc4jName, attributes);

            // Each returned value is mapped back separately, while the attribute names and order
            // stay as the remote list had them.
            return migrateReturnValues(ret, j2eesvrname, jvmname);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#setAttribute(javax.management.ObjectName, javax.management.Attribute)
     */
    public final void setAttribute(ObjectName name, Attribute attribute) throws InstanceNotFoundException, AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
        
        // A local MBean is written only locally; the remote broadcast below runs only for names
        // the local server does not hold.
        synchronized(TopologyMonitor.TopologyMBeanUpdateLock) {
            if (mbeanServer_.isRegistered(name)) {
                mbeanServer_.setAttribute(name, attribute);
                return;
            }
        }
        
        // Writes go to every mejb returned by delegates with startIfNotUp true, which is passed on
        // to Delegate.getAllMEJBForJ2EEServer; a JVM key still yields exactly one mejb.
        try {
            // Call setAttribute on every OC4J in the cluster
            Management mejbs[] = delegates(name, true);
            ObjectName oc4jName = Delegate.tooc4j(name);
            
            // The value is converted once before the loop, so every mejb receives the same
            // Attribute; only ObjectName and ObjectName[] values are changed.
            Attribute attrib = migrateAttributeToOc4jNamespace(attribute);
            for (int i=0; i<mejbs.length; i++) {
                // Writes run one after another; an exception from one mejb ends the loop, leaving
                // earlier mejbs already updated.
                mejbs[i].setAttribute(oc4jName, attrib);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#setAttributes(javax.management.ObjectName, javax.management.AttributeList)
     */
    public final AttributeList setAttributes(ObjectName name, AttributeList attributes) throws InstanceNotFoundException, ReflectionException {

        // Local batch writes return the local server's own result list unchanged.
        synchronized(TopologyMonitor.TopologyMBeanUpdateLock) {
            if (mbeanServer_.isRegistered(name)) {
                return mbeanServer_.setAttributes(name, attributes);
            }
        }

        // Holds the list from the latest mejb only; the earlier mejbs' answers are replaced on
        // each pass.
        AttributeList ret = null;
 
        try {
            // Call setAttributes on every OC4J in the cluster
            Management mejbs[] = delegates(name, true);
            ObjectName oc4jName = Delegate.tooc4j(name);
            
            // The converted copy leaves the caller's list untouched while remote mejbs see names
            // in their own form.
            AttributeList attribs = migrateAttributesToOc4jNamespace(attributes);
            
            for (int i=0; i<mejbs.length; i++) {
                ret = mejbs[i].setAttributes(oc4jName, attribs);
            }

            // Returned names are mapped back with the target name's own JVM and J2EEServer keys.
            String jvmname = name.getKeyProperty("JVM");
            String j2eesvrname = name.getKeyProperty("J2EEServer");
            
            return migrateReturnValues(ret, j2eesvrname, jvmname);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#invoke(javax.management.ObjectName, java.lang.String, java.lang.Object[], java.lang.String[])
     */
    public final Object invoke(ObjectName name, String operationName, Object[] params, String[] signature) throws InstanceNotFoundException, MBeanException, ReflectionException {

        // A local MBean's operation result is returned as the local server gives it.
        synchronized(TopologyMonitor.TopologyMBeanUpdateLock) {
            if (mbeanServer_.isRegistered(name)) {
                return mbeanServer_.invoke(name, operationName, params, signature);
            }
        }
        
        try {
            Management mejbs[] = delegates(name, true);
            ObjectName oc4jName = Delegate.tooc4j(name);
            
            // ObjectName and ObjectName[] arguments are converted; other arguments, and a null
            // array, pass through as they are.
            Object[] parameters = migrateAttributesToOc4jNamespace(params);
            // One slot per mejb, filled in the order delegates returned them; the method returns
            // this array itself, so two mejbs give a two-element Object[] of raw remote results.
            Object results[] = new Object[mejbs.length];

            
            for (int i=0; i<mejbs.length; i++) {
                results[i] = mejbs[i].invoke(oc4jName, operationName, parameters, signature);
            }
            return results;
        }
        catch (RemoteException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#getDefaultDomain()
     */
    public final String getDefaultDomain() {
        // Only the local server's default domain is reported.
        return mbeanServer_.getDefaultDomain();
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#getMBeanInfo(javax.management.ObjectName)
     */
    public final MBeanInfo getMBeanInfo(ObjectName name) throws InstanceNotFoundException, IntrospectionException, ReflectionException {

        // First, check if the MBean is locally owned.
        synchronized (TopologyMonitor.TopologyMBeanUpdateLock) {
            // Local MBeans are described by the local server; the remote branch below needs a
            // J2EEServer key.
            if (mbeanServer_.isRegistered(name)) {
                return mbeanServer_.getMBeanInfo(name);
            }
        }
        
        try {
            // We need to find the correct JMX server to communicate with
            
            Management mejb = delegate(name);
            // A null delegate, meaning no mejb is available for the server, is reported as
            // InstanceNotFoundException.
            if (mejb == null) {
                    throw new InstanceNotFoundException("All the processes for this cluster are down! " + name);
            }
            
            ObjectName oc4jName = Delegate.tooc4j(name);
            // The MBeanInfo is returned as the remote mejb gives it; nothing in it is mapped back.
            return mejb.getMBeanInfo(oc4jName);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        } 
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#isInstanceOf(javax.management.ObjectName, java.lang.String)
     */
    public final boolean isInstanceOf(ObjectName name, String className) throws InstanceNotFoundException {
        // Local names are checked by the local server, whose answer is returned directly.
        synchronized (TopologyMonitor.TopologyMBeanUpdateLock) {
            if (mbeanServer_.isRegistered(name)) {
                return mbeanServer_.isInstanceOf(name, className);
            }
        }
        try {
            // We need to find the correct JMX server to communicate with
            
            ProprietaryManagement mejb = (ProprietaryManagement) delegate(name);
            // The cast to ProprietaryManagement is needed because the standard Management
            // interface has no isInstanceOf.
            if (mejb == null) {
                    throw new InstanceNotFoundException("All the processes for this cluster are down! " + name);
            }
            
            ObjectName oc4jName = Delegate.tooc4j(name);
            
            return mejb.isInstanceOf(oc4jName, className);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        } 
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#deserialize(javax.management.ObjectName, byte[])
     */
    public final ObjectInputStream deserialize(ObjectName name, byte[] data) throws InstanceNotFoundException, OperationsException {
        // Deserialization is not offered in any of its three forms.
        throw new UnsupportedOperationException("This part of the API is not supported");
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#deserialize(java.lang.String, byte[])
     */
    public final ObjectInputStream deserialize(String className, byte[] data) throws OperationsException, ReflectionException {
        throw new UnsupportedOperationException("This part of the API is not supported");
    }

    /* (non-Javadoc)
     * @see javax.management.MBeanServer#deserialize(java.lang.String, javax.management.ObjectName, byte[])
     */
    public final ObjectInputStream deserialize(String className, ObjectName loaderName, byte[] data) throws InstanceNotFoundException, OperationsException, ReflectionException {
        throw new UnsupportedOperationException("This part of the API is not supported");
    }
    
    // Utilities
    
    protected Set queryCommon(ObjectName name, QueryExp query, boolean queryNames) {
        // A null name stands for all MBeans.
        if (name == null) {
            name = allPattern_;
        }
        // The key list is read as a Hashtable; a name such as *:* has no j2eeType key, so
        // isTopology receives null and returns false.
        Hashtable properties = name.getKeyPropertyList();
        String j2eeType = (String) properties.get("j2eeType");
                
        // Topology MBeans queries - Need to be local
        if (isTopology(j2eeType)) {
            // JVM, J2EEDomain, J2EEServer and J2EEConfigSet queries are answered only by the local
            // server and are never sent to a mejb.
            synchronized(TopologyMonitor.TopologyMBeanUpdateLock) {
                if (queryNames) {
                    return mbeanServer_.queryNames(name, query);
                }
                else {
                    return mbeanServer_.queryMBeans(name, query);
                }
            }
        }
        
        // A J2EEServer key narrows the query to that server:
        // ias:j2eeType=EJBModule,J2EEServer=s1,* goes to querySingleJ2EEServer, while
        // ias:j2eeType=EJBModule,* goes to queryAllJ2EEServer.
        if (properties.containsKey("J2EEServer")) {
            return querySingleJ2EEServer(name, query, queryNames);
        }
        else {
            return queryAllJ2EEServer(name, query, queryNames);
        }
    }
    
    /**
     * Starts from the local server's matches and adds every J2EEServer's remote matches, so one
     * call can contact each known server.
     */
    protected Set queryAllJ2EEServer(ObjectName name, QueryExp query, boolean queryNames) {
        Set result = null;
            
        // First, query the local mbean server.
        synchronized (TopologyMonitor.TopologyMBeanUpdateLock) {
            if (queryNames) {
                result = mbeanServer_.queryNames(name, query);
            }
            else {
                result = mbeanServer_.queryMBeans(name, query);
            }
        }
        
        try {
            // Broadcast the call to all J2EEServers
            Set j2eeServs = null;
            synchronized (TopologyMonitor.TopologyMBeanUpdateLock) {
                // The server list comes from allJ2EEServerPattern_, so only J2EEServer MBeans in
                // the ias domain receive the query.
                j2eeServs = mbeanServer_.queryNames(allJ2EEServerPattern_, null);
            }
            
            Iterator iter = j2eeServs.iterator();
            while (iter.hasNext()) {
                ObjectName j2eeServ = (ObjectName) iter.next();
                                
                // The name key of the J2EEServer MBean is what Delegate.toias gets for tagging
                // that server's results.
                String j2eeServName = j2eeServ.getKeyProperty("name");
                
                // Get one of the mejbs
                Management delegate = Delegate.getOneMEJBForJ2EEServer(j2eeServ);
                if (delegate != null) {
                
                    // Remote servers are asked only for names because Management has no
                    // queryMBeans; ObjectInstances are built from those names afterwards.
                    Set j2eeServRes = delegate.queryNames(Delegate.tooc4j(name), query);
                    
                    // Results from the broadcast are mapped with the server name and no JVM value.
                    Set iasRes = Delegate.toias(j2eeServRes, j2eeServName);
            
                    if (queryNames) {
                        result.addAll(iasRes);
                    }
                    else {
                        // Building ObjectInstances needs the remote names again to fetch MBeanInfo
                        // from the same mejb, so the mapped names go back through Delegate.tooc4j
                        // before toObjectInstances maps them forward once more.
                        Set migrateBackToOc4j = Delegate.tooc4j(iasRes);
                        result.addAll( toObjectInstances(migrateBackToOc4j, delegate, j2eeServName, null));
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }

        return result;
    }
    
    /**
     * Queries one J2EEServer: local matches when no JVM key is given, plus the matches of one mejb
     * picked by delegate.
     */
    protected Set querySingleJ2EEServer(ObjectName name, QueryExp query, boolean queryNames) {
        Set result = null;
        // First, determine if this query is contacting the local mbean server
        // or not.
        String j2eesvrname = name.getKeyProperty("J2EEServer");
        String jvmname = name.getKeyProperty("JVM");
            
        // Only names without a JVM key are also matched against the local server.
        if (jvmname == null) {
            synchronized (TopologyMonitor.TopologyMBeanUpdateLock) {
                if (queryNames) {
                    result = mbeanServer_.queryNames(name, query);
                }
                else {
                    result = mbeanServer_.queryMBeans(name, query);
                }
            }
        }
        else {
            // No local query, as the target is always remote.
            result = new HashSet();
        }
                
        // Query the OC4J for the J2EEServer. This will return the remote
        // J2EEServer.
        ObjectName oc4jName = Delegate.tooc4j(name);
        try {
            // A null delegate returns just the local part, so a server with no available mejb
            // yields a partial result rather than an error.
            Management delegate = delegate(name);
            if (delegate == null) {
                return result;
            }
            
            Set j2eeServRes = delegate.queryNames(oc4jName, query);
            
            // Both the J2EEServer and JVM keys of the query are passed to toias here, unlike the
            // broadcast path, which passes only the server name.
            j2eeServRes = Delegate.toias(j2eeServRes, j2eesvrname, jvmname);

            // For ObjectInstances the names take the same round trip as in the broadcast path:
            // back to remote form for the MBeanInfo lookup, then mapped again.
            if (!queryNames) {
                Set migrateBackToOc4j = Delegate.tooc4j(j2eeServRes);
                
                j2eeServRes = toObjectInstances(migrateBackToOc4j, delegate, j2eesvrname, jvmname);
            }
            
            // Remote matches are added to the local ones; equal entries collapse because the
            // result is a set.
            result.addAll(j2eeServRes);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
        return result;
    }
    
    /**
     * Constructs the J2EEServer ObjectName by looking up
     * the server name in the local repository and picking
     * up the first match.
     * Note that this is non-deterministic if there's several
     * J2EEServers in different domains of the same name in
     * the topology.
     */
    protected ObjectName getJ2EEServerObjectName(String jsn) throws MalformedObjectNameException, InstanceNotFoundException {
        // Built as a pattern so extra key properties on the J2EEServer MBean still match; jsn s1
        // gives ias:j2eeType=J2EEServer,name=s1,*.
        String jsrvname = "ias:j2eeType=J2EEServer,name=" + jsn + ",*";
        ObjectName jsrvnamePattern = new ObjectName(jsrvname);
        
        Set j2eesrvres = null;
        // The first lookup takes the update lock; the retries below run while holding
        // TopologyReadySynchronizationPoint instead, since wait needs that object's monitor.
        synchronized(TopologyMonitor.TopologyMBeanUpdateLock) {
            j2eesrvres = mbeanServer_.queryNames(jsrvnamePattern, null);
        }
        // Wait for the topology to settle in case the j2eeserver is just coming up
        int cnt = 0;
        // Each pass waits with no timeout for a notify on TopologyReadySynchronizationPoint and
        // queries again; for an empty result, cnt++ < 5 ends the loop after five waits.
        while( j2eesrvres == null || j2eesrvres.size() == 0 && cnt++ < 5 ) {
            synchronized(TopologyMonitor.TopologyReadySynchronizationPoint) {
                try {
                    TopologyMonitor.TopologyReadySynchronizationPoint.wait();
                } catch (InterruptedException e) {
                    // Stop waiting and keep the interrupt for the caller.
                    Thread.currentThread().interrupt();
                    break;
                }
                j2eesrvres = mbeanServer_.queryNames(jsrvnamePattern, null);
            }
        }
        // Still empty after the retries, or after an interrupt, the lookup fails with
        // InstanceNotFoundException naming the pattern.
        if (j2eesrvres == null || j2eesrvres.size() == 0) {
            throw new InstanceNotFoundException("No J2EEServer for pattern: " + jsrvname);                
        }
        // Any one of several matches may be returned, depending on set iteration order.
        return (ObjectName) j2eesrvres.iterator().next();
    }
    
    /**
     * Constructs the JVM ObjectName by looking up in the local repository
     * the JVM name and picking up the first match.
     * Note that this is non-deterministic as if two JVMS of the same name
     * are in different domains of the topology, the jvm lookup would return
     * the first match found in the iteration of the collected ObjectNames.
     */
    protected ObjectName getJVMObjectName(String jsn, String jvmName) throws MalformedObjectNameException, InstanceNotFoundException {
        // jsn s1 and jvmName j1 give ias:j2eeType=JVM,name=j1,J2EEServer=s1,*, so the JVM must
        // belong to the named server.
        String jvmname = "ias:j2eeType=JVM,name=" + jvmName + ",J2EEServer=" + jsn + ",*";
        ObjectName jvmnamePattern = new ObjectName(jvmname);
        
        
        Set jvmres = null;
        // The first lookup takes the update lock, as in getJ2EEServerObjectName.
        synchronized(TopologyMonitor.TopologyMBeanUpdateLock) {
            jvmres = mbeanServer_.queryNames(jvmnamePattern, null);
        }
        // Wait for the topology to settle in case the jvm is just coming up
        int cnt = 0;
        // Same bounded retry as the server lookup: up to five waits for a topology notify while
        // the result stays empty.
        while( jvmres == null || jvmres.size() == 0 && cnt++ < 5 ) {
            synchronized(TopologyMonitor.TopologyReadySynchronizationPoint) {
                try {
                    TopologyMonitor.TopologyReadySynchronizationPoint.wait();
                } catch (InterruptedException e) {
                    // Stop waiting and keep the interrupt for the caller.
                    Thread.currentThread().interrupt();
                    break;
                }
                jvmres = mbeanServer_.queryNames(jvmnamePattern, null);
            }
        }
        // A JVM that never appears is reported as InstanceNotFoundException naming the pattern.
        if (jvmres == null || jvmres.size() == 0) {
            throw new InstanceNotFoundException("No JVM for pattern: " + jvmname);
        }
        return (ObjectName) jvmres.iterator().next();
    }
    
    
    /**
     * Returns the mejbs that serve the MBean: the one of
     * the named JVM, or all those of the J2EEServer.
     */
    protected Management[] delegates(ObjectName mbeanName, boolean startIfNotUp) throws InstanceNotFoundException {
        // We need to find the correct JMX server to communicate with
        String j2eesvrname = mbeanName.getKeyProperty("J2EEServer");
        
        // A name with no J2EEServer key cannot be routed to any process, so it is reported as not
        // found before any topology lookup.
        if (j2eesvrname == null) {
            throw new InstanceNotFoundException(mbeanName.toString());
        }
        
        String jvmname = mbeanName.getKeyProperty("JVM");
                
        // first, get the JVM Service
        try {
            // A JVM key yields a one-element array, so broadcasting callers then act on that
            // single process.
            if (jvmname != null) {
                ObjectName jvm = getJVMObjectName(j2eesvrname, jvmname);
                Management mejbs[] = new Management[1];
                mejbs[0] = Delegate.getMEJBForJVM(jvm);
                return mejbs;
            }
            else {
                // Contact all OC4Js in the J2EE Server for the MBean
                ObjectName j2eesvr = getJ2EEServerObjectName(j2eesvrname);
                // startIfNotUp is passed straight to Delegate.getAllMEJBForJ2EEServer; the JVM
                // branch above does not use it.
                return Delegate.getAllMEJBForJ2EEServer(j2eesvr, startIfNotUp);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }
    
    /**
     * Returns the mejb that serves the MBean: the one of
     * the named JVM, or one of those of the J2EEServer.
     */
    protected Management delegate(ObjectName mbeanName) throws InstanceNotFoundException {
        // We need to find the correct JMX server to communicate with
        String j2eesvrname = mbeanName.getKeyProperty("J2EEServer");
        
        // Same routing precondition as delegates: without a J2EEServer key no topology lookup is
        // attempted.
        if (j2eesvrname == null) {
            throw new InstanceNotFoundException(mbeanName.toString());
        }
        
        String jvmname = mbeanName.getKeyProperty("JVM");
        
        // first, get the JVM Service
        try {
            if (jvmname != null) {
                ObjectName jvm = getJVMObjectName(j2eesvrname, jvmname);
                // The named JVM's own mejb is returned, so reads reach exactly that process.
                return Delegate.getMEJBForJVM(jvm);
            }
            else {
                // Pick one of the OC4J in the J2EE Server for the MBean
                ObjectName j2eesvr = getJ2EEServerObjectName(j2eesvrname);
                // A read needs one process only, so a single mejb of the server is taken; it may
                // be null, which every caller checks.
                return Delegate.getOneMEJBForJ2EEServer(j2eesvr);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }
    
    
    /**
     * Answers if an MBean is a topological MBean
     */
    private boolean isTopology(String j2eeType) {
        // Constant-first equals accepts a null j2eeType and yields false, which sends that query
        // down the remote paths.
        if ("JVM".equals(j2eeType))
            return true;

        if ("J2EEDomain".equals(j2eeType))
            return true;            

        if ("J2EEServer".equals(j2eeType))
            return true;          
        
        if ("J2EEConfigSet".equals(j2eeType))
            return true;
        
        return false;
    }
    
    /**
     * Transform a set of ObjectNames into a set of
     * ObjectInstance.
     */
    private Set toObjectInstances(Set objectNames, Management delegate) {
        // With a null server name the four-argument form keeps each name as the remote mejb gave
        // it.
        return toObjectInstances(objectNames, delegate, null, null);
    }
    /**
     * Builds each ObjectInstance by fetching MBeanInfo for the remote name and taking its class
     * name, one remote call per name; the name is mapped with toias only when j2eeServName is
     * given.
     */
    private Set toObjectInstances(Set objectNames, Management delegate, String j2eeServName, String jvmName) {
        Set res = new HashSet();
        
        Iterator iter = objectNames.iterator();
        while (iter.hasNext()) {
            try {
                ObjectName next = (ObjectName)iter.next();
                // The info is fetched before mapping, because the remote mejb knows the MBean only
                // under its remote name.
                MBeanInfo info = delegate.getMBeanInfo(next);
                
                if (j2eeServName != null) {
                    next = Delegate.toias(next, j2eeServName, jvmName);
                }
                
                ObjectInstance oi = new ObjectInstance(next, info.getClassName());
                res.add(oi);
            }
            catch (Exception e) {
                // One failing name aborts the whole conversion, and none of the instances built so
                // far are returned.
                e.printStackTrace();
                throw new JMXRuntimeException(e);
            }
        }
        
        return res;
    }

    /**
     * Transform a value to IAS ObjectName if
     * is suitable.
     */
    private Object migrateReturnValue(Object ret, String j2eeserver, String jvmName) {
        // Four shapes are mapped (ObjectName, ObjectName[], ObjectInstance, ObjectInstance[]);
        // anything else, including null, is returned as is.
        if (ret instanceof ObjectName) {
            // Migrate the value to IAS domain
            return Delegate.toias((ObjectName)ret, j2eeserver, jvmName);
        }
        
        if (ret instanceof ObjectName[]) {
            return Delegate.toiasArray((ObjectName[])ret, j2eeserver, jvmName);
        }
        
        // The ObjectInstance is rebuilt rather than changed, keeping its class name and replacing
        // only its name.
        if (ret instanceof ObjectInstance) {
            ObjectInstance oi = (ObjectInstance)ret;
            ObjectName migratedObjectName = Delegate.toias(oi.getObjectName(), j2eeserver, jvmName);
            return new ObjectInstance(migratedObjectName, oi.getClassName());
        }
        
        if (ret instanceof ObjectInstance[]) {
            ObjectInstance retb[] = (ObjectInstance[])ret;
            // A new array of the same length in the same order; two remote instances give two
            // rebuilt ones.
            ObjectInstance res[] = new ObjectInstance[retb.length];
            for (int i=0; i<retb.length; i++) {
                ObjectInstance oi = retb[i];
                ObjectName migratedObjectName = Delegate.toias(oi.getObjectName(), j2eeserver, jvmName);
                res[i] = new ObjectInstance(migratedObjectName, oi.getClassName());
            }
            return res;
        }
        
        return ret;
    }
    
    private AttributeList migrateReturnValues(AttributeList ret, String j2eeserver, String jvmName) {
        // A new list keeps the same attribute names and order, with each value passed through
        // migrateReturnValue; the input list is left unchanged.
        AttributeList res = new AttributeList();
        
        Iterator iter = ret.iterator();
        while (iter.hasNext()) {
            Attribute att = (Attribute)iter.next();
            Attribute iasAtt = new Attribute(att.getName(), migrateReturnValue(att.getValue(), j2eeserver, jvmName));
            res.add(iasAtt);
        }
        
        return res;
    }
    
    private Attribute migrateAttributeToOc4jNamespace(Attribute attribute) {
        // Only ObjectName and ObjectName[] values are converted, into a new Attribute with the
        // same name; any other value returns the original Attribute object.
        if (attribute.getValue() instanceof ObjectName) {
            // Migrate the value to OC4J domain
            ObjectName objToOc4jNamespace = Delegate.tooc4j((ObjectName)attribute.getValue());
            return new Attribute(attribute.getName(), objToOc4jNamespace);
        }
        if (attribute.getValue() instanceof ObjectName[]) {
            // Migrate the value to OC4J domain
            ObjectName objToOc4jNamespace[] = Delegate.tooc4j((ObjectName[])attribute.getValue());
            return new Attribute(attribute.getName(), objToOc4jNamespace);
        }
        return attribute;
    }
    
    private Object migrateAttributeToOc4jNamespace(Object obj) {
        // Object form used for invoke arguments: the same two shapes are converted and everything
        // else is returned unchanged.
        if (obj instanceof ObjectName) {
            return Delegate.tooc4j((ObjectName)obj);
        }
        if (obj instanceof ObjectName[]) {
            return Delegate.tooc4j((ObjectName[])obj);
        }
        return obj;
    }
    
    private AttributeList migrateAttributesToOc4jNamespace(AttributeList attributes) {
        // A fresh list keeps the caller's list unchanged while remote setAttributes receives
        // converted values in the same order.
        AttributeList res = new AttributeList();
        
        Iterator iter = attributes.iterator();
        while (iter.hasNext()) {
            Attribute att = (Attribute)iter.next();
            Attribute oc4jAtt = migrateAttributeToOc4jNamespace(att);
            res.add(oc4jAtt);
        }
        
        return res;
    }

    private Object[] migrateAttributesToOc4jNamespace(Object[] params) {
        // A null params array stays null, so an operation invoked without arguments passes through
        // as is.
        if (params == null) {
            return params;
        }
        
        // Converts element by element into a new array; {name, "x", 3} gives {tooc4j(name), "x",
        // 3}.
        Object res[] = new Object[params.length];
        for (int i=0; i<params.length; i++) {
            res[i] = migrateAttributeToOc4jNamespace(params[i]);
        }
        
        return res;
    }

}
