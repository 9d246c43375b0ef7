/*
 * Exposes a JSR-77 domain named after its own domain, e.g. domain d1 gives
 * d1:j2eeType=J2EEDomain,name=d1.
 */
package oracle.oc4j.admin.management.mbeans;

/**
 * JSR-77 J2EE domain, named domain:j2eeType=J2EEDomain,name=domain.
 */
public class J2EEDomain extends J2EEManagedObjectBase implements J2EEDomainMBean {

    public J2EEDomain(String domain) {
        super(domain);
        setBaseObjectName(":j2eeType=J2EEDomain,name=" + domain);
    }

    public String getDescription() {
        return getLocalizedMessage("j2eeDomain_description");
    }
}
