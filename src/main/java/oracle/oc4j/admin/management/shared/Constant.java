package oracle.oc4j.admin.management.shared;

import javax.management.ObjectName;

import oracle.oc4j.admin.jmx.shared.util.ObjectNameFactory;

/**
 * Names shared by the management layer.
 */
public final class Constant {

    /** The deployment manager proxy MBean. */
    public static final ObjectName deploymentManagerProxyObjectName =
        ObjectNameFactory.create("ias:j2eeType=DeploymentManagerProxy,name=default");

    /**
     * There are no instances. The name above is built once, when the class is first used.
     */
    private Constant() {
    }
}
