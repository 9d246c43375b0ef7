package oracle.oc4j.admin.management.mbeans;

import javax.management.ObjectName;

import oracle.oc4j.admin.jmx.shared.exceptions.JMXException;

/**
 * JSR-77 J2EE server: its deployed objects, resources, JVMs, web sites and default application.
 */
public interface J2EEServerMBean extends J2EEManagedObject, StateManageable {

    /**
     * Returns object names as strings; callers parse each into an ObjectName, so every entry must
     * be a valid object name.
     */
    public String[] getdeployedObjects() throws JMXException;

    public String[] getresources() throws JMXException;

    public String[] getjavaVMs() throws JMXException;

    public String[] getj2eeWebSites() throws JMXException;

    public ObjectName getdefaultApplication();
}
