/*
 * Part of the remote J2EE server stand-in, written for this project: a JSR-77 managed object
 * (server, application, module or web site) with read-only attributes.
 */
package com.evermind.server.rmi;

import java.util.Iterator;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * A managed object whose attributes are fixed when it is made; objectName is added when it is
 * registered. It sends j2ee.object.deleted when it is unregistered.
 */
public class ManagedObject extends NotificationBroadcasterSupport
    implements DynamicMBean, MBeanRegistration {

    private Map attributes_;
    private ObjectName name_;

    /**
     * @param attributes the attributes by name; the map is kept.
     */
    public ManagedObject(Map attributes) {
        attributes_ = attributes;
    }

    public Object getAttribute(String attribute) throws AttributeNotFoundException {
        if (!attributes_.containsKey(attribute)) {
            throw new AttributeNotFoundException(attribute);
        }
        return attributes_.get(attribute);
    }

    public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
        throw new AttributeNotFoundException(attribute.getName() + " is read-only");
    }

    public AttributeList getAttributes(String[] attributes) {
        AttributeList list = new AttributeList();
        for (int i = 0; i < attributes.length; i++) {
            if (attributes_.containsKey(attributes[i])) {
                list.add(new Attribute(attributes[i], attributes_.get(attributes[i])));
            }
        }
        return list;
    }

    public AttributeList setAttributes(AttributeList attributes) {
        return new AttributeList();
    }

    public Object invoke(String actionName, Object[] params, String[] signature)
        throws ReflectionException {
        throw new ReflectionException(new NoSuchMethodException(actionName));
    }

    public MBeanInfo getMBeanInfo() {
        MBeanAttributeInfo[] infos = new MBeanAttributeInfo[attributes_.size()];
        Iterator iter = attributes_.entrySet().iterator();
        for (int i = 0; iter.hasNext(); i++) {
            Map.Entry entry = (Map.Entry) iter.next();
            infos[i] = new MBeanAttributeInfo((String) entry.getKey(),
                                              entry.getValue().getClass().getName(),
                                              (String) entry.getKey(), true, false, false);
        }
        return new MBeanInfo(getClass().getName(), name_ == null ? null : name_.getKeyProperty("j2eeType"),
                             infos, null, null, getNotificationInfo());
    }

    public ObjectName preRegister(MBeanServer server, ObjectName name) {
        name_ = name;
        attributes_.put("objectName", name.toString());
        return name;
    }

    public void postRegister(Boolean registrationDone) {
    }

    public void preDeregister() {
        sendNotification(new Notification("j2ee.object.deleted", name_, 0L, name_ + " deleted"));
    }

    public void postDeregister() {
    }
}
