package oracle.oc4j.admin.deploy.spi;

import javax.enterprise.deploy.spi.Target;
import javax.management.ObjectName;
import javax.management.j2ee.Management;

/**
 * A JSR-88 deployment target: a configuration set, reached through the management EJB of one of
 * its servers.
 */
public class TargetImpl implements Target {

    private Management mejb_;
    private ObjectName objectName_;

    public TargetImpl(Management mejb, ObjectName objectName) {
        mejb_ = mejb;
        objectName_ = objectName;
    }

    /**
     * The full string form of the object name.
     */
    public String getName() {
        return objectName_.toString();
    }

    /**
     * The value of the name key, or null when the object name has no such key.
     */
    public String getDescription() {
        return objectName_.getKeyProperty("name");
    }

    public String toString() {
        return getName();
    }
}
