/*
 * Management interface for the process-backed JVM bean, adding the access domain, OPMN pid, OPMN
 * status and island to the JVM and state-manageable contracts.
 */
package oracle.oc4j.admin.ias.management.mbeans;

import java.net.UnknownHostException;

import oracle.oc4j.admin.jmx.shared.Domain;
import oracle.oc4j.admin.management.mbeans.JVMMBean;
import oracle.oc4j.admin.management.mbeans.StateManageable;

public interface JVMAgrMBean 
	extends JVMMBean, StateManageable{

	Domain getAccessDomain() throws UnknownHostException;

	// Others
	String getpid();
	String getopmnStatus();
	String getisland();

}
