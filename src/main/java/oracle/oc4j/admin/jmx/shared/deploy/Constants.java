package oracle.oc4j.admin.jmx.shared.deploy;

import javax.management.ObjectName;

import oracle.oc4j.admin.jmx.shared.util.ObjectNameFactory;

/**
 * Names of the deployment MBeans.
 */
public final class Constants {

    /** The uploader of archives, in the ias domain. */
    public static final ObjectName IAS_UPLOADER_OBJECT_NAME =
        ObjectNameFactory.create("ias:j2eeType=Uploader,name=uploader");

    /** The deployer to the configuration sets of J2EE servers, in the ias domain. */
    public static final ObjectName IAS_DEPLOYER_OBJECT_NAME =
        ObjectNameFactory.create("ias:j2eeType=Deployer,name=deployer");

    /** The deployer of each remote J2EE server, in the oc4j domain. */
    public static final ObjectName OC4J_DEPLOYER_OBJECT_NAME =
        ObjectNameFactory.create("oc4j:j2eeType=Deployer,name=deployer");

    /**
     * Not instantiable. The names are built when the class loads; a malformed one would fail that
     * load with JMXRuntimeException.
     */
    private Constants() {
    }
}
