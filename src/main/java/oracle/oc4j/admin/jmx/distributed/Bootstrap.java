/*
 * Registers administration MBeans with the local MBean server that IasMBeanServerFactory provides.
 * It registers an Uploader and an IASDeployer built around the running ApplicationServer, then a
 * J2EEDomainAgr under the name that object reports for itself. Each registration is skipped when
 * its name is already registered, so calling start again leaves existing beans in place. Any
 * exception is printed and then rethrown wrapped in JMXRuntimeException.
 */
package oracle.oc4j.admin.jmx.distributed;

import com.evermind.server.ApplicationServer;

import oracle.oc4j.admin.ias.jmx.server.mbeans.deploy.IASDeployer;
import oracle.oc4j.admin.jmx.server.IasMBeanServerFactory;
import oracle.oc4j.admin.jmx.server.mbeans.deploy.Uploader;
import oracle.oc4j.admin.jmx.shared.deploy.Constants;
import oracle.oc4j.admin.jmx.shared.exceptions.JMXRuntimeException;
import oracle.oc4j.admin.ias.management.mbeans.J2EEDomainAgr;

public final class Bootstrap {
    /**
     * The deployer step runs first, so if it throws, the system MBeans are not registered.
     */
    public static void start() {
	registerIASDeployerMBean();
        registerSystemMBeans();
    }

    private static void registerIASDeployerMBean() {
        try {
	    Uploader uploader = new Uploader();
	    if (!IasMBeanServerFactory.getLocalMBeanServer().
                isRegistered(Constants.IAS_UPLOADER_OBJECT_NAME)) {
	        IasMBeanServerFactory.getLocalMBeanServer().
		    registerMBean(uploader, Constants.IAS_UPLOADER_OBJECT_NAME);
            }

            IASDeployer iasDeployer = 
		new IASDeployer(ApplicationServer.getInstance());
            if (!IasMBeanServerFactory.getLocalMBeanServer().
                isRegistered(Constants.IAS_DEPLOYER_OBJECT_NAME)) {
                IasMBeanServerFactory.getLocalMBeanServer().
		    registerMBean(iasDeployer, Constants.IAS_DEPLOYER_OBJECT_NAME);
            }
        } catch (Exception e) {
            // Wrapping the exception in an unchecked one lets start declare no checked exceptions
            // while still failing its caller.
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }

    private static void registerSystemMBeans() {
        try {
            J2EEDomainAgr j2eeDomainAgr = new J2EEDomainAgr();
            if (!IasMBeanServerFactory.getLocalMBeanServer().
                    isRegistered(j2eeDomainAgr.getObjectName())) {
		IasMBeanServerFactory.getLocalMBeanServer().
                    registerMBean(j2eeDomainAgr, j2eeDomainAgr.getObjectName());
	    }
        } catch (Exception e) {
            e.printStackTrace();
            throw new JMXRuntimeException(e);
        }
    }	    	
}
