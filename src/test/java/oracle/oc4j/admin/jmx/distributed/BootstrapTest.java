/*
 * Checks Bootstrap.start on a host whose home directory does not exist. It expects the uploader,
 * deployer and ias J2EEDomain MBeans to be registered, and no topology=true names to appear even
 * after a pause.
 */
package oracle.oc4j.admin.jmx.distributed;

import static org.junit.Assert.assertTrue;

import javax.management.MBeanServer;

import oracle.oc4j.admin.ias.runtime.Host;
import oracle.oc4j.admin.jmx.shared.deploy.Constants;

import org.junit.Test;

/**
 * The host's start on a home without a farm file.
 */
public class BootstrapTest {

    @Test
    public void startRegistersTheSystemMBeansOnceAndOutlivesAMissingFarm() throws Exception {
        MBeanServer server = Host.start("target/no-such-home", false);
        Bootstrap.start();
        assertTrue(server.isRegistered(Constants.IAS_UPLOADER_OBJECT_NAME));
        assertTrue(server.isRegistered(Constants.IAS_DEPLOYER_OBJECT_NAME));
        assertTrue(server.isRegistered(Host.name("ias:j2eeType=J2EEDomain,name=ias")));
        // The pause lets background work run before the check that no topology names were
        // registered.
        Thread.sleep(1200);
        assertTrue(server.queryNames(Host.name("ias:topology=true,*"), null).isEmpty());
    }
}
