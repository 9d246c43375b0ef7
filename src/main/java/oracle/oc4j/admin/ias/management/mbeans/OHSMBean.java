/*
 * Management interface for the OHS bean, adding pid, index in set and node to the managed-object
 * and state-manageable contracts.
 */
package oracle.oc4j.admin.ias.management.mbeans;

import oracle.oc4j.admin.management.mbeans.J2EEManagedObject;
import oracle.oc4j.admin.management.mbeans.StateManageable;

public interface OHSMBean
	extends J2EEManagedObject, StateManageable {

	// Others
	String getpid();
	String getIndexInSet();
	String getnode();

}
