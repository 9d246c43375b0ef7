/*
 * Adds to the JSR-77 Management interface three MBeanServer queries it lacks: the domain names,
 * the ObjectInstance of a name, and whether a named MBean is an instance of a class.
 */
package oracle.oc4j.admin.management.mejb;

import java.rmi.RemoteException;

import javax.management.InstanceNotFoundException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.j2ee.Management;

/**
 * The JSR-77 management EJB with the MBean server calls it lacks.
 */
public interface ProprietaryManagement extends Management {

    public String[] getDomains() throws RemoteException;

    public ObjectInstance getObjectInstance(ObjectName name)
        throws InstanceNotFoundException, RemoteException;

    public boolean isInstanceOf(ObjectName name, String className)
        throws InstanceNotFoundException, RemoteException;
}
