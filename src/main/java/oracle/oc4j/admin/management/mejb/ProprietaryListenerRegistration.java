/*
 * Extends the JSR-77 listener registry with the other MBeanServer signatures: a listener given as
 * the ObjectName of a registered MBean, and removal of one exact listener, filter and handback
 * triple. Each method declares RemoteException, as the ListenerRegistration methods do.
 */
package oracle.oc4j.admin.management.mejb;

import java.rmi.RemoteException;

import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.j2ee.ListenerRegistration;

/**
 * The JSR-77 listener registry with the MBean server's other add and remove forms.
 */
public interface ProprietaryListenerRegistration extends ListenerRegistration {

    public void addNotificationListener(ObjectName name, ObjectName listener,
                                        NotificationFilter filter, Object handback)
        throws InstanceNotFoundException, RemoteException;

    /**
     * Mirrors MBeanServer.removeNotificationListener(ObjectName, ObjectName), which removes every
     * registration of that listener on the object, whatever its filter and handback.
     */
    public void removeNotificationListener(ObjectName name, ObjectName listener)
        throws InstanceNotFoundException, ListenerNotFoundException, RemoteException;

    /**
     * Removes only the registration whose listener, filter and handback all match;
     * ListenerNotFoundException when none does.
     */
    public void removeNotificationListener(ObjectName name, NotificationListener listener,
                                           NotificationFilter filter, Object handback)
        throws InstanceNotFoundException, ListenerNotFoundException, RemoteException;

    /**
     * The same exact-match removal for a listener that is a registered MBean.
     */
    public void removeNotificationListener(ObjectName name, ObjectName listener,
                                           NotificationFilter filter, Object handback)
        throws InstanceNotFoundException, ListenerNotFoundException, RemoteException;
}
