package oracle.oc4j.admin.management.mbeans;

/**
 * JSR-77 J2EE domain.
 */
public interface J2EEDomainMBean extends J2EEManagedObject {
}
