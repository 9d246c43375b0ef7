package oracle.oc4j.admin.management.mbeans;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.management.MBeanException;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanNotificationBroadcaster;
import javax.management.modelmbean.ModelMBeanOperationInfo;

import oracle.oc4j.admin.jmx.server.IasMBeanServerFactory;
import oracle.oc4j.admin.jmx.shared.exceptions.JMXException;
import oracle.oc4j.admin.jmx.shared.exceptions.JMXRuntimeException;

/**
 * Base of the JSR-77 managed objects. It collects the infos of the attributes and operations its
 * subclasses offer, from which ModelMBeanFactory builds the model MBean that exposes it.
 */
public abstract class J2EEManagedObjectBase implements J2EEManagedObject {

    /**
     * Loaded once with the class; a missing bundle makes the class fail to load.
     */
    private static ResourceBundle messages_ =
        ResourceBundle.getBundle("oracle.oc4j.admin.management.mbeans.Messages");

    private String domain_ = null;
    private String baseObjectName_ = null;
    private List attributeInfos_ = new ArrayList();
    private List operationInfos_ = new ArrayList();

    /**
     * The model MBean exposing this object, through which events reach its listeners.
     */
    private ModelMBeanNotificationBroadcaster broadcaster_ = null;

    /**
     * @param domain the domain of the object name.
     */
    public J2EEManagedObjectBase(String domain) {
        domain_ = domain;
        // Every managed object gets these four attributes, read through getobjectName,
        // getstateManageable and the others below.
        addAttribute("objectName", "java.lang.String");
        addAttribute("stateManageable", "boolean");
        addAttribute("statisticsProvider", "boolean");
        addAttribute("eventProvider", "boolean");
    }

    /**
     * @return a description of the resource.
     */
    public abstract String getDescription();

    /**
     * Sets the object name without its domain, such as ":j2eeType=JVM,name=x".
     */
    protected void setBaseObjectName(String baseObjectName) {
        // Must be set before getObjectName is called; otherwise the name reads domain followed by
        // "null".
        baseObjectName_ = baseObjectName;
    }

    public ObjectName getObjectName() throws MalformedObjectNameException {
        // Built anew on each call. For example, oc4j and ":j2eeType=J2EEDomain,name=oc4j" give
        // oc4j:j2eeType=J2EEDomain,name=oc4j.
        return new ObjectName(domain_ + baseObjectName_);
    }

    public String getobjectName() {
        try {
            return getObjectName().toString();
        } catch (MalformedObjectNameException e) {
            // Rethrown unchecked because the JSR-77 getter cannot declare the checked exception.
            throw new JMXRuntimeException(e);
        }
    }

    /**
     * These three report false unless a subclass overrides them.
     */
    public boolean getstateManageable() {
        return false;
    }

    public boolean getstatisticsProvider() {
        return false;
    }

    public boolean geteventProvider() {
        return false;
    }

    protected void addModelMBeanAttributeInfo(ModelMBeanAttributeInfo info) {
        attributeInfos_.add(info);
    }

    protected void addModelMBeanOperationInfo(ModelMBeanOperationInfo info) {
        operationInfos_.add(info);
    }

    /**
     * @return the attribute infos collected so far.
     */
    public ModelMBeanAttributeInfo[] getModelMBeanAttributeInfos() {
        // A snapshot: infos added later are left out, so the model MBean must be built after every
        // add call.
        return (ModelMBeanAttributeInfo[]) attributeInfos_.toArray(new ModelMBeanAttributeInfo[0]);
    }

    /**
     * @return the operation infos collected so far.
     */
    public ModelMBeanOperationInfo[] getModelMBeanOperationInfos() {
        return (ModelMBeanOperationInfo[]) operationInfos_.toArray(new ModelMBeanOperationInfo[0]);
    }

    /**
     * Adds the JSR-77 state management infos: attributes state and startTime, operations start,
     * stop and startRecursive.
     */
    protected void addStateManageableInfo() {
        addAttribute("state", "int");
        addAttribute("startTime", "long");
        addOperation("start", ModelMBeanOperationInfo.ACTION);
        addOperation("stop", ModelMBeanOperationInfo.ACTION);
        addOperation("startRecursive", ModelMBeanOperationInfo.ACTION);
    }

    /**
     * Adds a read-only attribute described by the message j2eeManagedObject_name.
     */
    protected void addAttribute(String name, String type) {
        // Readable, not writable, not an is-getter. A missing message key throws
        // MissingResourceException.
        addModelMBeanAttributeInfo(new ModelMBeanAttributeInfo(
            name, type, getLocalizedMessage("j2eeManagedObject_" + name), true, false, false));
    }

    /**
     * Adds an operation described by the message j2eeManagedObject_name, with parameters of the
     * given types named p0, p1...
     */
    protected void addOperation(String name, String[] paramTypes, String returnType, int impact) {
        MBeanParameterInfo[] params = new MBeanParameterInfo[paramTypes.length];
        for (int i = 0; i < params.length; i++) {
            // Each parameter's type doubles as its description.
            params[i] = new MBeanParameterInfo("p" + i, paramTypes[i], paramTypes[i]);
        }
        addModelMBeanOperationInfo(new ModelMBeanOperationInfo(
            name, getLocalizedMessage("j2eeManagedObject_" + name), params, returnType, impact));
    }

    private void addOperation(String name, int impact) {
        // No parameters and a void return.
        addOperation(name, new String[0], "void", impact);
    }

    /**
     * Called by ModelMBeanFactory with the model MBean that exposes this object.
     */
    public void setModelMBean(ModelMBeanNotificationBroadcaster broadcaster) {
        broadcaster_ = broadcaster;
    }

    /**
     * Sends a notification to the listeners added to this object's MBean. Before the object is
     * exposed it has no listener, and the event is dropped.
     */
    protected void fireEvent(Notification notification) {
        // Null until ModelMBeanFactory has exposed the object.
        if (broadcaster_ == null) {
            return;
        }
        try {
            broadcaster_.sendNotification(notification);
        } catch (MBeanException e) {
            // A failed send is only printed, never passed to the caller.
            e.printStackTrace();
        }
    }

    /**
     * @return the message of the key in the administration message bundle.
     */
    public String getLocalizedMessage(String key) {
        return messages_.getString(key);
    }

    /**
     * @return the MBean server the object queries: the one that also routes to remote servers.
     */
    protected MBeanServer getMBeanServer() {
        return IasMBeanServerFactory.getMBeanServer();
    }

    protected ObjectName[] getObjectNameForPattern(String pattern) throws JMXException {
        return getObjectNameForPattern(pattern, null);
    }

    /**
     * @return the names matching the pattern and the query.
     */
    protected ObjectName[] getObjectNameForPattern(String pattern, QueryExp query)
        throws JMXException {
        try {
            // A null query matches every name of the pattern. A malformed pattern or failing query
            // surfaces as JMXException.
            Set names = getMBeanServer().queryNames(new ObjectName(pattern), query);
            // An empty array when nothing matches.
            return (ObjectName[]) names.toArray(new ObjectName[names.size()]);
        } catch (Exception e) {
            throw new JMXException(e);
        }
    }
}
