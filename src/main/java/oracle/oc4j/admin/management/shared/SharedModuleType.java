package oracle.oc4j.admin.management.shared;

/**
 * Type of a deployed module.
 */
public final class SharedModuleType {

    /** An enterprise application archive. */
    public static final SharedModuleType EAR = new SharedModuleType("ear");

    /** A resource adapter archive. */
    public static final SharedModuleType RAR = new SharedModuleType("rar");

    private String name_;

    /**
     * Private, so EAR and RAR are the only instances and can be compared by reference.
     */
    private SharedModuleType(String name) {
        name_ = name;
    }

    public String toString() {
        return name_;
    }
}
