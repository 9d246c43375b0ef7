package oracle.oc4j.admin.ias.management.mbeans;

import java.util.Iterator;
import java.util.Set;

import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.j2ee.Management;
import javax.management.modelmbean.ModelMBeanAttributeInfo;

import oracle.ias.opmn.optic.OpmnEntity;
import oracle.oc4j.admin.ias.util.Delegate;
import oracle.oc4j.admin.jmx.shared.deploy.NotificationUserData;
import oracle.oc4j.admin.jmx.shared.exceptions.JMXException;
import oracle.oc4j.admin.jmx.shared.exceptions.JMXRuntimeException;
import oracle.oc4j.admin.jmx.shared.util.ObjectNameFactory;
import oracle.oc4j.admin.management.callbackinterfaces.J2EEServerCallBackIf;
import oracle.oc4j.admin.management.mbeans.J2EEServer;

/**
 *  Public facade for JSR77 J2EE Server.
 *  This represents the view of a J2EE server that an OracleAS instance
 *  presents from the top-level of the application serer.
 *
 */

public class J2EEServerAgr extends J2EEServer implements J2EEServerAgrMBean,
                                                         J2EEServerCallBackIf
{

        /**
         * remote obj name.
         */
        static ObjectName remoteName_ =
        ObjectNameFactory.create("oc4j:j2eeType=J2EEServer,name=standalone");

        /**
         * backing/associated opmn entity.
         */
        private OpmnEntity opmnEntity_ = null;

        /**
         * constructor.
         * @param  opmnEntity opmnentity.
         */
        public J2EEServerAgr(OpmnEntity opmnEntity)
        {
                // The parent gets a null first argument and the fixed "ias" string; opmnEntity
                // must not be null or this line throws before any field is set.
                super(null, opmnEntity.getName(), "ias");
                //set callback.
                this.setCallBackInterface(this);
                opmnEntity_ = opmnEntity;
                // The name carries topology=true and the entity name, which tells this aggregate
                // apart from the remote "standalone" server it reads from.
                this.setBaseObjectName(":j2eeType=J2EEServer,name=" +
                                       opmnEntity.getName() +
                                       ",topology=true");
                //init.
                init();
        }

        /**
         * initializes this JMX resource.
         */
        private void init()
        {
                //add model mbean info.
                addModelMBeanAttributeInfo(new ModelMBeanAttributeInfo("j2eeConfigSets",
                                                                       "[Ljavax.management.ObjectName;",
                                                                       getLocalizedMessage("ias_j2eeServerAgr_j2eeConfigSets"),
                                                                       true, false, false));

                addModelMBeanAttributeInfo(new ModelMBeanAttributeInfo("j2eeApplications",
                                                                       "[Ljavax.management.ObjectName;",
                                                                       getLocalizedMessage("ias_j2eeServerAgr_j2eeApplications"),
                                                                       true, false, false));

        }

        /**
         * Return description for this object.
         * @return  String description.
         */
        public String getDescription()
        {
                return getLocalizedMessage("ias_j2eeServerAgr_description");
        }

        ///Agent related attribute calls.
        /**
         * Return ObjectName's for j2ee config sets and for this Service.
         * @throws  JMXException jmx exception
         * @return   ObjectName[] for j2ee domain elements of type J2EEConfigSests.
         */
        public ObjectName[] getj2eeConfigSets() throws JMXException
        {
                // Matches config sets in any domain whose J2EEServer key equals this entity's
                // name; the trailing ",*" lets other keys vary.
                String pattern =
                "*:j2eeType=J2EEConfigSet,J2EEServer=" +
                opmnEntity_.getName() +
                ",*";

                // Unlike the deployed-object getters, this query goes through the local lookup, so
                // the names are returned as found and are not passed through toiasArray.
                return getObjectNameForPattern(pattern);
        }

        /**
         * Return ObjectName's for java vms for this Service.
         * @throws  JMXException jmx exception
         * @return   ObjectName[] for j2ee domain elements of type JVM.
         */
        public ObjectName[] getJavaVMs() throws JMXException
        {
                StringBuffer pattern = new StringBuffer();
                pattern.append("*:j2eeType=JVM,");
                pattern.append("J2EEServer=");
                pattern.append(opmnEntity_.getName());
                pattern.append(",*");

                return getObjectNameForPattern(pattern.toString());
        }

        /**
         * Returns ObjectName's for java vms for this Service, as Strings.
         * @throws  JMXException jmx exception
         * @return   String[] for java vms under this domain.
         */
        public String[] getjavaVMs() throws JMXException
        {
                // The string variant keeps a null result as null and otherwise converts element by
                // element in the same order.
                ObjectName[] objs = getJavaVMs();
                if (objs == null)
                {
                        return null;
                }

                String[] res = new String[objs.length];
                for (int i=0; i < objs.length; i++)
                {
                        res[i] = objs[i].toString();
                }
                return res;
        }

        /**
         * Return ObjectName's for all deployed objects to this Service.
         * @throws  JMXException jmx exception
         * @return   ObjectName[] for all deployed objects to this Service.
         */
        public ObjectName[] getDeployedObjects() throws JMXException
        {
                //first get the MEJB for this server.
                Management mejb = null;
                try
                {
                        // The MEJB is looked up from this bean's own object name; a malformed name
                        // is rethrown as JMXException so callers see one exception type.
                        mejb = Delegate.getOneMEJBForJ2EEServer(getObjectName());
                }
                catch (MalformedObjectNameException e)
                {
                        e.printStackTrace();
                        throw new JMXException(e);
                }

                // One slot per module j2eeType queried below, in the order EJB, app client, web,
                // resource adapter, application.
                ObjectName[][] deplObjs = new ObjectName[5][];

                //get all ejb modules.
                String ejbModulePattern =
                "*:j2eeType=EJBModule,J2EEServer=standalone,*";
                deplObjs[0] = delegateObjectNameForPattern(ejbModulePattern, mejb);

                //get all appcli modules.
                String appClModulePattern =
                "*:j2eeType=AppClientModule,J2EEServer=standalone,*";
                deplObjs[1] = delegateObjectNameForPattern(appClModulePattern, mejb);

                //get all web modules.
                String webModulePattern =
                "*:j2eeType=WebModule,J2EEServer=standalone,*";
                deplObjs[2] = delegateObjectNameForPattern(webModulePattern, mejb);

                //resource adapter modules.
                String resourceModulePattern =
                "*:j2eeType=ResourceAdapterModule,J2EEServer=standalone,*";
                deplObjs[3] = delegateObjectNameForPattern(resourceModulePattern, mejb);

                //j2ee apps.
                String applicationPattern =
                "*:j2eeType=J2EEApplication,J2EEServer=standalone,*";
                deplObjs[4] = delegateObjectNameForPattern(applicationPattern, mejb);


                //calculate number of modules.
                int moduleCount = 0;
                // A null slot is skipped, so a type with no result adds nothing;
                // delegateObjectNameForPattern itself never returns null, it returns an empty
                // array or throws.
                for (int i=0; i < deplObjs.length; i++)
                {
                        if (deplObjs[i] != null)
                        {
                                moduleCount += deplObjs[i].length;
                        }
                }

                // Sized from the summed lengths, so the copy loop fills every slot exactly; for
                // example 2 EJB, 0 app client, 3 web, 1 adapter and 2 application modules give 8.
                ObjectName[] res = new ObjectName[moduleCount];

                //concatenate the arrays.
                int c = 0;
                for (int i=0; i < deplObjs.length; i++)
                {
                        if (deplObjs[i] != null)
                        {
                                for (int j=0; j < deplObjs[i].length; j++)
                                {
                                        res[c++] = deplObjs[i][j];
                                }
                        }
                }
                // The remote names are mapped into this instance's namespace using the OPMN entity
                // name, so callers see names under this server rather than "standalone".
                return Delegate.toiasArray(res, opmnEntity_.getName());
        }

        /**
         * Return String representation of ObjectName's for all
         * deployed objects to this Service.
         * @throws  JMXException jmx exception
         * @return   String representation of ObjectName's for all
         * deployed objects to this Service.
         */
        public String[] getdeployedObjects() throws JMXException
        {
                ObjectName[] objs = getDeployedObjects();
                if (objs == null)
                {
                        return null;
                }

                String[] res = new String[objs.length];
                for (int i=0; i < objs.length; i++)
                {
                        res[i] = objs[i].toString();
                }
                return res;
        }


        /**
         * Return ObjectName's for all j2ee applications for this Service.
         * @throws  JMXException jmx exception
         * @return   ObjectName[] for all j2ee applications for this Service.
         */
        public ObjectName[] getj2eeApplications() throws JMXException
        {
                Management mejb = null;
                try
                {
                        mejb = Delegate.getOneMEJBForJ2EEServer(getObjectName());
                }
                catch (MalformedObjectNameException e)
                {
                        e.printStackTrace();
                        throw new JMXException(e);
                }

                ObjectName[] res =
                delegateObjectNameForPattern("*:j2eeType=J2EEApplication,J2EEServer=standalone,*",
                                             mejb);

                return Delegate.toiasArray(res, opmnEntity_.getName());
        }

        /**
         * Returns ObjectName's of all resources registered with this server.
         * @throws  JMXException jmx exception
         * @return    ObjectName[] of all resources registered with this server.
         */
        public ObjectName[] getResources() throws JMXException
        {
                Management mejb = null;
                try
                {
                        mejb = Delegate.getOneMEJBForJ2EEServer(getObjectName());
                }
                catch (MalformedObjectNameException e)
                {
                        e.printStackTrace();
                        throw new JMXException(e);
                }

                // One slot per resource j2eeType queried below.
                ObjectName[][] resObjs = new ObjectName[8][];

                //gather all resources.
                //jdbc.
                String jdbcResourcePattern =
                "*:j2eeType=JDBCResource,J2EEServer=standalone,*";
                resObjs[0] = delegateObjectNameForPattern(jdbcResourcePattern, mejb);

                //jndi.
                String jndiResourcePattern =
                "*:j2eeType=JNDIResource,J2EEServer=standalone,*";
                resObjs[1] = delegateObjectNameForPattern(jndiResourcePattern, mejb);

                //javamail.
                String javaMailResourcePattern =
                "*:j2eeType=JavaMailResource,J2EEServer=standalone,*";
                resObjs[2] = delegateObjectNameForPattern(javaMailResourcePattern, mejb);

                //jta.
                String jtaResourcePattern =
                "*:j2eeType=JTAResource,J2EEServer=standalone,*";
                resObjs[3] = delegateObjectNameForPattern(jtaResourcePattern, mejb);

                //jms.
                String jmsResourcePattern =
                "*:j2eeType=JMSResource,J2EEServer=standalone,*";
                resObjs[4] = delegateObjectNameForPattern(jmsResourcePattern, mejb);

                //rmi iiop
                String rmiIIOPResourcePattern =
                "*:j2eeType=RMIIIOPResource,J2EEServer=standalone,*";
                resObjs[5] = delegateObjectNameForPattern(rmiIIOPResourcePattern, mejb);

                //url
                String URLResourcePattern =
                "*:j2eeType=URLResource,J2EEServer=standalone,*";
                resObjs[6] = delegateObjectNameForPattern(URLResourcePattern, mejb);

                //jca
                String JCAResourcePattern =
                "*:j2eeType=JCAResource,J2EEServer=standalone,*";
                resObjs[7] = delegateObjectNameForPattern(JCAResourcePattern, mejb);

                //calculate the resource count.
                int resCount = 0;
                // Sums the per-type lengths so the merged array has no empty tail; for example 1
                // JDBC, 4 JNDI and nothing else gives 5.
                for (int i=0; i < resObjs.length; i++)
                {
                        if (resObjs[i] != null)
                        {
                                resCount += resObjs[i].length;
                        }
                }

                ObjectName[] res = new ObjectName[resCount];
                //copy into a single array.
                int c = 0;
                // Copies in slot order, so the result lists resources grouped by type in the order
                // JDBC, JNDI, JavaMail, JTA, JMS, RMI-IIOP, URL, JCA.
                for (int i=0; i < resObjs.length; i++)
                {
                        if (resObjs[i] != null)
                        {
                                for (int j=0; j < resObjs[i].length; j++)
                                {
                                        res[c++] = resObjs[i][j];
                                }
                        }
                }

                //return.
                return Delegate.toiasArray(res, opmnEntity_.getName());
        }

        /**
         * Returns String representation of ObjectName's of all resources
         * registered with this Service.
         * @throws  JMXException jmx exception
         * @return  String representation of ObjectName's of all resources
         * registered with this Service.
         */
        public String[] getresources() throws JMXException
        {
                ObjectName[] objs = getResources();
                if (objs == null)
                {
                        return null;
                }

                String[] res = new String[objs.length];
                for (int i=0; i < objs.length; i++)
                {
                        res[i] = objs[i].toString();
                }
                return res;
        }

        /**
         * Returns ObjectName's of all web sites registered with this Service.
         * @throws  JMXException jmx exception
         * @return   ObjectName[] of web sites under this Service.
         */
        public ObjectName[] getJ2eeWebSites() throws JMXException
        {
                Management mejb = null;
                try
                {
                        mejb = Delegate.getOneMEJBForJ2EEServer(getObjectName());
                }
                catch (MalformedObjectNameException e)
                {
                        e.printStackTrace();
                        throw new JMXException(e);
                }

                //web sites.
                ObjectName[] res =
                delegateObjectNameForPattern("*:j2eeType=J2EEWebSite,J2EEServer=standalone,*",
                                             mejb);
                return Delegate.toiasArray(res, opmnEntity_.getName());
        }

        /**
         * Returns Sting representation of ObjectName's of all web sites registered
         * with this Service.
         * @throws  JMXException jmx exception
         * @return   String representation of ObjectName's of web sites registered
         * under this Service.
         */
        public String[] getj2eeWebSites() throws JMXException
        {
                ObjectName[] objs = getJ2eeWebSites();
                if (objs == null)
                {
                        return null;
                }

                String[] res = new String[objs.length];
                for (int i=0; i < objs.length; i++)
                {
                        res[i] = objs[i].toString();
                }
                return res;
        }

        //-----------------------------------------------------------------
        // State management.
        //-----------------------------------------------------------------

        /**
         * Start this Service.
         */
        public void start()
        {
                //start all config sets.
                try
                {
                        // Every config set is started in turn; the first one that throws stops the
                        // loop, so later sets are not started.
                        ObjectName[] confSet = getj2eeConfigSets();
                        for (int i=0; i < confSet.length; i++)
                        {
                                getMBeanServer().invoke(confSet[i], "start",
                                                        new Object[0], new String[0]);
                        }
                }
                catch (Throwable t)
                {
                        //failed operation.
                        try
                        {
                                Notification notification =
                                new Notification("j2ee.state.failed",
                                                 getObjectName(),
                                                 0L,
                                                 getLocalizedMessage("statemanageable_error_start") +
                                                 getobjectName());
                                NotificationUserData userData =
                                new NotificationUserData(getObjectName(), t);
                                notification.setUserData(userData);
                                fireEvent(notification);
                        }
                        catch (MalformedObjectNameException e)
                        {
                                e.printStackTrace();
                        }
                }

                // The running notification is fired even after a failure above, so listeners can
                // get both a failed and a running event for one call.
                try
                {
                        Notification notification =
                        new Notification("j2ee.state.running",
                                         getObjectName(),
                                         0L,
                                         getLocalizedMessage("statemanageable_success_start") +
                                         getobjectName());
                        NotificationUserData userData =
                        new NotificationUserData(getObjectName(), 100);
                        notification.setUserData(userData);
                        fireEvent(notification);
                }
                catch (MalformedObjectNameException e)
                {
                        e.printStackTrace();
                }
        }

        /**
         * Stop this Service.
         */
        public void stop()
        {
                //stop all config sets.
                try
                {
                        // Stops config sets in query order and halts at the first failure, leaving
                        // later sets running.
                        ObjectName[] confSet = getj2eeConfigSets();
                        for (int i=0; i < confSet.length; i++)
                        {
                                getMBeanServer().invoke(confSet[i], "stop",
                                                        new Object[0], new String[0]);
                        }
                }
                catch (Throwable t)
                {
                        //failed operation.
                        try
                        {
                                Notification notification =
                                new Notification("j2ee.state.failed",
                                                 getObjectName(),
                                                 0L,
                                                 getLocalizedMessage("statemanageable_error_stop") +
                                                 getobjectName());
                                NotificationUserData userData =
                                new NotificationUserData(getObjectName(), t);
                                notification.setUserData(userData);
                                fireEvent(notification);
                        }
                        catch (MalformedObjectNameException e)
                        {
                                e.printStackTrace();
                        }

                }

                // The stopped notification is sent whether or not the loop above failed.
                try
                {
                        Notification notification =
                        new Notification("j2ee.state.stopped",
                                         getObjectName(),
                                         0L,
                                         getLocalizedMessage("statemanageable_success_stop") +
                                         getobjectName());
                        NotificationUserData userData =
                        new NotificationUserData(getObjectName(), 100);
                        notification.setUserData(userData);
                        fireEvent(notification);
                }
                catch (MalformedObjectNameException e)
                {
                        e.printStackTrace();
                }
        }

        /**
         * Start recursive.
         */
        public void startRecursive()
        {
                //start resource recursively.
                start();
        }

        /**
         * Return long start time of this service.
         * @return long start time of this service, always 0.
         */
        public long getstartTime()
        {
                // No start time is tracked for this aggregate, so 0 is always reported.
                return 0;
        }

        /**
         * Return current state of this Service.
         * This is derived from the state of its config sets.
         * @return  current state of this Service.
         **/
        public int getstate()
        {
                try
                {
                        //take the state of all config sets. If any is running (1),
                        //then return running.
                        ObjectName[] confSet = getj2eeConfigSets();
                        for (int i=0; i < confSet.length; i++)
                        {
                                // The state attribute is cast to Integer; a null or other type
                                // fails here and is rethrown below as JMXRuntimeException.
                                Integer r = (Integer)
                                getMBeanServer().getAttribute(confSet[i], "state");
                                if (r.intValue() == 1)
                                {
                                        return 1;
                                }
                        }

                        //otherwise stopped (3).
                        return 3;
                }
                catch (Exception e)
                {
                        // Getters used as attributes cannot throw checked exceptions, so failures
                        // are wrapped in an unchecked JMXRuntimeException.
                        throw new JMXRuntimeException(e);
                }
        }

        /**
         * Return the default application of the remote server.
         * @return  ObjectName of the default application.
         */
        public ObjectName getdefaultApplication()
        {
                try
                {
                        // Reads the attribute from the fixed remote server name and maps the
                        // result into this instance's namespace.
                        Management mejb =
                        Delegate.getOneMEJBForJ2EEServer(getObjectName());
                        ObjectName res =
                        (ObjectName)mejb.getAttribute(remoteName_, "defaultApplication");
                        return Delegate.toias(res, opmnEntity_.getName());
                }
                catch (Exception e)
                {
                        throw new JMXRuntimeException(e);
                }
        }

        /**
         * Helper method to use an MEJB object to first query the remote
         * J2EE server with an object name pattern to receive target object names
         * and then transform these results into the proper ObjectName array.
         * @param objectNamePattern ObjectName pattern as string.
         * @param mejb MEJB object pattern to weild the query.
         * @exception JMXException jmx exception.
         * @return An array of ObjectName for all matched objects.
         */
        protected ObjectName[] delegateObjectNameForPattern(String objectNamePattern,
                                                            Management mejb)
        throws JMXException
        {
                try
                {
                        ObjectName targetPattern = ObjectNameFactory.create(objectNamePattern);
                        Set targets = mejb.queryNames(targetPattern, null);

                        //transfer the ObjectNames from the Set
                        //to an ObjectName array.
                        ObjectName[] objectNameArray = new ObjectName[targets.size()];

                        Iterator iter = targets.iterator();
                        int targetCount = 0;
                        while (iter.hasNext())
                        {
                                objectNameArray[targetCount++] =
                                (ObjectName)iter.next();
                        }

                        return objectNameArray;
                }
                catch (Exception e)
                {
                        // Any failure in building the pattern or running the query comes back as
                        // JMXException with the cause attached.
                        throw new JMXException(e);
                }
        }
}
