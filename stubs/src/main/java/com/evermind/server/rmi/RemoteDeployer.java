/*
 * Part of the remote J2EE server stand-in, written for this project: the deployer. It registers
 * and unregisters the managed objects of an archive; nothing is run.
 */
package com.evermind.server.rmi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.oc4j.admin.jmx.shared.util.ObjectNameFactory;

/**
 * Deploys an enterprise application as a J2EEApplication with one module per .war (WebModule),
 * .jar (EJBModule) and .rar (ResourceAdapterModule) entry, and a resource adapter archive as a
 * ResourceAdapterModule with a JCAResource of the same name.
 */
public class RemoteDeployer implements RemoteDeployerMBean {

    private RemoteServer server_;

    public RemoteDeployer(RemoteServer server) {
        server_ = server;
    }

    /**
     * Fails on a name already deployed, unless redeploying. The extra parameters are accepted;
     * this stand-in has none to apply.
     */
    public void deploy(String name, byte[] archive, Map extraParams, boolean isRar,
                       boolean redeploy) throws IOException, InstanceNotFoundException {
        synchronized (server_) {
            ObjectName top = topName(name, isRar);
            if (server_.getMBeanServer().isRegistered(top)) {
                if (!redeploy) {
                    throw new IllegalStateException(name + " is already deployed");
                }
                undeploy(name, isRar);
            }
            Map attributes = new LinkedHashMap();
            if (!isRar) {
                List modules = new ArrayList();
                ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive));
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    ObjectName module = moduleName(name, entry.getName());
                    if (module != null) {
                        server_.register(new ManagedObject(new LinkedHashMap()), module);
                        modules.add(module.toString());
                    }
                }
                attributes.put("modules", modules.toArray(new String[modules.size()]));
            }
            server_.register(new ManagedObject(attributes), top);
            if (isRar) {
                server_.register(new ManagedObject(new LinkedHashMap()),
                                 RemoteServer.name("JCAResource", name));
            }
            server_.applications_.put(name, top);
        }
    }

    /**
     * Fails on a name not deployed.
     */
    public void undeploy(String name, boolean isRar) throws InstanceNotFoundException {
        synchronized (server_) {
            MBeanServer mbeanServer = server_.getMBeanServer();
            ObjectName top = topName(name, isRar);
            if (!mbeanServer.isRegistered(top)) {
                throw new InstanceNotFoundException(name + " is not deployed");
            }
            try {
                Iterator iter = mbeanServer.queryNames(ObjectNameFactory.create(
                    "oc4j:J2EEApplication=" + name + ",*"), null).iterator();
                while (iter.hasNext()) {
                    mbeanServer.unregisterMBean((ObjectName) iter.next());
                }
                mbeanServer.unregisterMBean(top);
                if (isRar) {
                    mbeanServer.unregisterMBean(RemoteServer.name("JCAResource", name));
                }
            } catch (MBeanRegistrationException e) {
                throw new IllegalStateException(e.toString());
            }
            server_.applications_.remove(name);
        }
    }

    private static ObjectName topName(String name, boolean isRar) {
        return RemoteServer.name(isRar ? "ResourceAdapterModule" : "J2EEApplication", name);
    }

    /**
     * @return the name of the module of an archive entry, or null for an entry that is none.
     */
    private static ObjectName moduleName(String application, String entry) {
        int dot = entry.lastIndexOf('.');
        String type = null;
        if (entry.endsWith(".war")) {
            type = "WebModule";
        } else if (entry.endsWith(".jar")) {
            type = "EJBModule";
        } else if (entry.endsWith(".rar")) {
            type = "ResourceAdapterModule";
        }
        if (type == null || entry.indexOf('/') != -1) {
            return null;
        }
        return ObjectNameFactory.create("oc4j:j2eeType=" + type + ",name=" + entry.substring(0, dot)
                                        + ",J2EEApplication=" + application
                                        + ",J2EEServer=standalone");
    }
}
