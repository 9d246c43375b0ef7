package oracle.oc4j.admin.management.mbeans;

import com.evermind.server.ApplicationServer;

import oracle.oc4j.admin.management.callbackinterfaces.J2EEServerCallBackIf;

/**
 * JSR-77 J2EE server. It registers the infos of the JSR-77 attributes and of state management;
 * the subclass implements them.
 */
public abstract class J2EEServer extends J2EEManagedObjectBase {

    private J2EEServerCallBackIf callBack_ = null;

    /**
     * @param server the host server, or null.
     * @param name the server's name.
     * @param domain the domain of the object name.
     */
    public J2EEServer(ApplicationServer server, String name, String domain) {
        super(domain);
        // Array attributes are typed by the JVM name of String[].
        addAttribute("deployedObjects", "[Ljava.lang.String;");
        addAttribute("resources", "[Ljava.lang.String;");
        addAttribute("javaVMs", "[Ljava.lang.String;");
        addAttribute("j2eeWebSites", "[Ljava.lang.String;");
        addAttribute("defaultApplication", "javax.management.ObjectName");
        // Adds the state and startTime attributes and the start, stop and startRecursive
        // operations; the subclass supplies the get<name> methods and the operations themselves.
        addStateManageableInfo();
    }

    public void setCallBackInterface(J2EEServerCallBackIf callBack) {
        callBack_ = callBack;
    }
}
