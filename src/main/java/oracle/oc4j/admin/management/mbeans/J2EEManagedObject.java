package oracle.oc4j.admin.management.mbeans;

/**
 * JSR-77 attributes of every managed object.
 */
public interface J2EEManagedObject {

    /**
     * The lower-case getter names match the get<name> methods ModelMBeanFactory maps attribute
     * objectName and the others to.
     */
    public String getobjectName();

    public boolean getstateManageable();

    public boolean getstatisticsProvider();

    public boolean geteventProvider();
}
