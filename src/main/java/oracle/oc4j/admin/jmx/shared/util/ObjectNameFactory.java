package oracle.oc4j.admin.jmx.shared.util;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import oracle.oc4j.admin.jmx.shared.exceptions.JMXRuntimeException;

/**
 * Builds ObjectNames without a checked exception, so they can be made in static initializers.
 */
public final class ObjectNameFactory {

    private ObjectNameFactory() {
    }

    /**
     * @param name the string form of the name or pattern.
     * @return the ObjectName.
     * @throws JMXRuntimeException when the name is malformed.
     */
    public static ObjectName create(String name) {
        try {
            return new ObjectName(name);
        } catch (MalformedObjectNameException e) {
            // Rethrown unchecked so static field initializers can call this.
            throw new JMXRuntimeException(e);
        }
    }

    /**
     * @return domain:j2eeType=J2EEApplication,name=appName,J2EEServer=j2eeServerName
     */
    public static ObjectName createJ2EEApplicationObjectName(String domain,
                                                             String appName,
                                                             String j2eeServerName) {
        // For example, oc4j, app and s give oc4j:j2eeType=J2EEApplication,name=app,J2EEServer=s.
        // Names containing a comma, equals sign or colon are malformed and throw.
        return create(domain + ":j2eeType=J2EEApplication,name=" + appName
                      + ",J2EEServer=" + j2eeServerName);
    }
}
