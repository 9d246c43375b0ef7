package oracle.oc4j.admin.jmx.server.mbeans.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.Descriptor;
import javax.management.MBeanException;
import javax.management.MBeanParameterInfo;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.management.modelmbean.RequiredModelMBean;

import oracle.oc4j.admin.management.mbeans.J2EEManagedObjectBase;

/**
 * Exposes a managed object as a model MBean.
 */
public final class ModelMBeanFactory {

    private ModelMBeanFactory() {
    }

    /**
     * Builds a model MBean from the object's collected infos. Each attribute is read through the
     * object's get&lt;name&gt; method and, when writable, written through set&lt;name&gt;. What
     * the object fires reaches the listeners added to the model MBean.
     * @param object the managed object.
     * @return the model MBean, ready to be registered.
     */
    public static RequiredModelMBean getModelMBean(J2EEManagedObjectBase object)
        throws MBeanException {
        ModelMBeanAttributeInfo[] attributes = object.getModelMBeanAttributeInfos();
        // Copied into an ArrayList because the list from Arrays.asList cannot grow.
        List operations = new ArrayList(Arrays.asList(object.getModelMBeanOperationInfos()));
        for (int i = 0; i < attributes.length; i++) {
            ModelMBeanAttributeInfo attribute = attributes[i];
            Descriptor descriptor = attribute.getDescriptor();
            String getter = "get" + attribute.getName();
            // RequiredModelMBean calls a getMethod only when an operation of that name is also
            // listed, so the matching info is added next. For attribute state, this gives
            // getstate.
            descriptor.setField("getMethod", getter);
            operations.add(new ModelMBeanOperationInfo(getter, attribute.getDescription(),
                new MBeanParameterInfo[0], attribute.getType(), ModelMBeanOperationInfo.INFO));
            // Only writable attributes get a setMethod and a one-parameter void operation.
            if (attribute.isWritable()) {
                String setter = "set" + attribute.getName();
                descriptor.setField("setMethod", setter);
                MBeanParameterInfo[] param = {new MBeanParameterInfo(
                    attribute.getName(), attribute.getType(), attribute.getDescription())};
                operations.add(new ModelMBeanOperationInfo(setter, attribute.getDescription(),
                    param, "void", ModelMBeanOperationInfo.ACTION));
            }
            // The descriptor is read back as a copy, so the changed one must be set on the info
            // again.
            attribute.setDescriptor(descriptor);
        }
        ModelMBeanInfoSupport info = new ModelMBeanInfoSupport(
            object.getClass().getName(), object.getDescription(), attributes, null,
            (ModelMBeanOperationInfo[]) operations.toArray(new ModelMBeanOperationInfo[0]), null);
        RequiredModelMBean mbean = new RequiredModelMBean(info);
        try {
            // ObjectReference makes the model MBean call methods on this very object.
            mbean.setManagedResource(object, "ObjectReference");
        } catch (Exception e) {
            throw new MBeanException(e);
        }
        // From now on, events the object fires reach the listeners of this model MBean.
        object.setModelMBean(mbean);
        return mbean;
    }
}
