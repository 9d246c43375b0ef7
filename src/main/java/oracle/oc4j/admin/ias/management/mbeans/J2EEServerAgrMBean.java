package oracle.oc4j.admin.ias.management.mbeans;

import javax.management.ObjectName;

import oracle.oc4j.admin.jmx.shared.exceptions.JMXException;
import oracle.oc4j.admin.management.mbeans.J2EEServerMBean;

/**
 *  Public facade for JSR77 J2EE Server.
 *  This represents the view of a J2EE server that an OracleAS instance
 *  presents from the top-level of the application serer.
 *
 */

public interface J2EEServerAgrMBean extends J2EEServerMBean
{

        /**
         * Return ObjectName's for j2ee config sets and for this Service.
         * @throws  JMXException jmx exception
         * @return   ObjectName[] for j2ee domain elements of type J2EEConfigSests.
         */
        public javax.management.ObjectName[] getj2eeConfigSets() throws JMXException;

        /**
         * Return ObjectName's for all j2ee applications for this Service.
         * @throws  JMXException jmx exception
         * @return   ObjectName[] for all j2ee applications for this Service.
         */
        public ObjectName[] getj2eeApplications() throws JMXException;
}
