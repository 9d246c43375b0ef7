package oracle.oc4j.admin.management.mbeans;

import com.evermind.server.ApplicationServer;

import javax.management.modelmbean.ModelMBeanOperationInfo;

import oracle.oc4j.admin.management.callbackinterfaces.JVMCallBackIf;

/**
 * JSR-77 JVM. It registers the infos of the JVM's attributes and operations; the subclass
 * implements them.
 */
public abstract class JVM extends J2EEManagedObjectBase {

    /**
     * These are shared signatures for operations that take no parameter or one String.
     */
    private static final String[] NONE = new String[0];
    private static final String[] STRING = {"java.lang.String"};

    private JVMCallBackIf callBack_ = null;

    /**
     * @param server the host server, or null.
     * @param domain the domain of the object name.
     * @param name the JVM's name.
     * @param j2eeServerName the name of its J2EE server.
     */
    public JVM(ApplicationServer server, String domain, String name, String j2eeServerName) {
        super(domain);
        // Each attribute name is a JVMMBean getter name without "get", and each type is that
        // getter's return type. Keep the two lists matched.
        addAttribute("javaVersion", "java.lang.String");
        addAttribute("javaVendor", "java.lang.String");
        addAttribute("node", "java.lang.String");
        addAttribute("ClusterID", "long");
        addAttribute("properties", "java.lang.String");
        addAttribute("totalMemory", "long");
        addAttribute("freeMemory", "long");
        addAttribute("OPMNEnabled", "boolean");
        addAttribute("InstanceId", "java.lang.String");
        addAttribute("stats", "javax.management.j2ee.statistics.Stats");
        addAttribute("RMIPort", "int");
        addAttribute("ConnectedUsers", "java.util.Set");
        addAttribute("ApplicationsInUse", "java.util.Map");
        // Operation names and signatures match JVMMBean's methods. INFO marks operations that only
        // read; ACTION marks those that change state.
        addOperation("getproperty", STRING, "java.lang.String", ModelMBeanOperationInfo.INFO);
        addOperation("setproperty", new String[] {"java.lang.String", "java.lang.String"},
                     "void", ModelMBeanOperationInfo.ACTION);
        addOperation("rungc", NONE, "void", ModelMBeanOperationInfo.ACTION);
        addOperation("load", STRING, "void", ModelMBeanOperationInfo.ACTION);
        addOperation("loadLibrary", STRING, "void", ModelMBeanOperationInfo.ACTION);
        addOperation("mapLibraryName", STRING, "java.lang.String", ModelMBeanOperationInfo.INFO);
        addOperation("forceCheckForUpdates", NONE, "void", ModelMBeanOperationInfo.ACTION);
    }

    public void setCallBackInterface(JVMCallBackIf callBack) {
        callBack_ = callBack;
    }
}
