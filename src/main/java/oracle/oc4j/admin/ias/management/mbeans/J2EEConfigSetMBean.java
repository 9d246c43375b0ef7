package oracle.oc4j.admin.ias.management.mbeans;

import javax.management.ObjectName;

import oracle.oc4j.admin.jmx.shared.exceptions.JMXException;
import oracle.oc4j.admin.management.mbeans.J2EEManagedObject;
import oracle.oc4j.admin.management.mbeans.StateManageable;

/**
 * OPMN Server J2EE Configuration Set mbean, "JavaSoft Model".
 *
 */
public interface J2EEConfigSetMBean extends J2EEManagedObject, StateManageable {

	/**
	 * Get the OC4J JVM instance names of this configuration set.
	 * @return An array of JVM ObjectName
	 * @throws JMXException
	 */
	public ObjectName[] getOC4JProcs() throws JMXException;
	/**
	 * Host part derived from the configuration set name; matched by the domain's per-host topology
	 * query.
	 */
	public String getnode();
	/**
	 * Names of the J2EE server's child OPMN entities.
	 */
	public String[] getislands();
}
