/*
 * Represents a management name seen across the server topology. The combined remote name is held
 * by this ObjectName itself, paired with a local name and a topology-scope name. One factory
 * merges a local name with a scope by adding the scope's J2EEServerPool, J2EEServer and JVM keys.
 * The other parses a combined string and splits those keys back out into an ias-domain scope. Both
 * record the pieces in fields read through getLocalName and getTopologyScope, and property
 * patterns keep their trailing wildcard.
 */
package oracle.oc4j.admin.jmx.distributed;

import java.util.Hashtable;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class RemoteObjectName extends ObjectName {
    /**
     * Set by every constructor; the merging factory stores the caller's local name object here.
     */
    private ObjectName localName_ = null;
    private ObjectName topologyScope_ = null;

    private RemoteObjectName(ObjectName localName, ObjectName topologyScope,
                             String domain, Hashtable properties)
        throws MalformedObjectNameException {
        super(domain, properties);
        localName_ = localName;
        topologyScope_ = topologyScope;
    }

    private RemoteObjectName(ObjectName localName, ObjectName topologyScope,
                             String remoteObjectName)
        throws MalformedObjectNameException {
        super(remoteObjectName);
        localName_ = localName;
        topologyScope_ = topologyScope;
    }


    // Splits a remote name into its local name and its topology scope.
    private RemoteObjectName(String remoteObjectName)
        throws MalformedObjectNameException {
        super(remoteObjectName);

        String localDomain = getDomain();
        // Combined names in the ias domain map back to oc4j locally, so
        // ias:j2eeType=X,name=Y,JVM=J yields the local name oc4j:j2eeType=X,name=Y.
        if ("ias".equals(localDomain)) {
            localDomain = "oc4j";
        }
        Hashtable localProperties = getKeyPropertyList();

        Hashtable topologyScopeProperties = new Hashtable();
        String jvm = getKeyProperty("JVM");
        String j2eeServer = getKeyProperty("J2EEServer");
        String j2eeServerPool = getKeyProperty("J2EEServerPool");

        // J2EEServer=cluster marks an application-cluster scope, which is treated differently from
        // a named server below.
        boolean appClusterScope = ("cluster".equals(j2eeServer));

        if (j2eeServerPool != null) {
            localProperties.remove("J2EEServerPool");
            // && binds tighter than ||, so the pool stays a plain key when a JVM or a non-cluster
            // server is present. Otherwise the pool itself supplies the scope's j2eeType and name.
            if ((jvm != null) || 
                (j2eeServer != null) && !appClusterScope) {
                topologyScopeProperties.put("J2EEServerPool", j2eeServerPool);
            } else {
                topologyScopeProperties.put("j2eeType", "J2EEServerPool");
                topologyScopeProperties.put("name", j2eeServerPool);
            }
        }

        // Example: J2EEServerPool=P,J2EEServer=cluster gives local J2EEServer=standalone and scope
        // ias:j2eeType=J2EEServerPool,name=P,J2EEServer=cluster. J2EEServerPool=P,J2EEServer=S
        // gives scope ias:J2EEServerPool=P,j2eeType=J2EEServer,name=S.
        if (j2eeServer != null) {
            if (appClusterScope) {
                localProperties.put("J2EEServer", "standalone");
            } else {
                localProperties.remove("J2EEServer");
            }
            if ((jvm != null) || appClusterScope) {
                topologyScopeProperties.put("J2EEServer", j2eeServer);
            } else {
                topologyScopeProperties.put("j2eeType", "J2EEServer");
                topologyScopeProperties.put("name", j2eeServer);
            }
        }
   
        // The JVM is the innermost level and, when present, takes j2eeType and name. For example,
        // pool P, server S and JVM J give scope
        // ias:J2EEServerPool=P,J2EEServer=S,j2eeType=JVM,name=J.
        if (jvm != null) {
            localProperties.remove("JVM");
            topologyScopeProperties.put("j2eeType", "JVM");
            topologyScopeProperties.put("name", jvm);
        }

        if (isPropertyPattern()) {
            // The domain-and-table ObjectName constructor rejects an empty table, so a pattern
            // with no keys left becomes domain:*. Otherwise the wildcard is appended to the
            // rendered name.
            if (localProperties.size() == 0) {
                localName_ = new ObjectName(localDomain + ":*");
            } else {
                ObjectName lmt = new ObjectName(localDomain, localProperties);
                String srep = lmt.toString() + ",*";
                localName_ = new ObjectName(srep);
            }
        } else {
            localName_ = new ObjectName(localDomain, localProperties);
        }

        // A name with none of JVM, J2EEServer or J2EEServerPool leaves this table empty, and the
        // constructor then throws MalformedObjectNameException.
        topologyScope_ = new ObjectName("ias", topologyScopeProperties);
    }

    public static RemoteObjectName getRemoteInstance(ObjectName localName,
                                                     ObjectName topologyScope)
        throws MalformedObjectNameException {

        if (localName == null) {
            throw new IllegalArgumentException("Cannot construct a RemoteObjectName instance with a null local ObjectName");
        }
        if (topologyScope == null) {
            throw new IllegalArgumentException("Cannot construct a RemoteObjectName instance with a null topology scope ObjectName");
        }

        // Example: local oc4j:j2eeType=X,name=Y with scope ias:J2EEServerPool=P,J2EEServer=S gives
        // oc4j:j2eeType=X,name=Y,J2EEServerPool=P,J2EEServer=S, and a local domain foo would
        // become ias.
        String domain = localName.getDomain();
        if (!"oc4j".equals(domain)) {
            // If this is not a standard oc4j ObjectName, then it will
            // get moved into the IAS domain.  Otherwise, leave 
            // it alone.
            domain = "ias";
        }
        Hashtable properties = localName.getKeyPropertyList();
        
        String j2eeServerPool = topologyScope.getKeyProperty("J2EEServerPool");
        if (j2eeServerPool != null) {
                properties.put("J2EEServerPool", j2eeServerPool);
        }

        String j2eeServer = topologyScope.getKeyProperty("J2EEServer");
        if (j2eeServer != null) {
            properties.put("J2EEServer", j2eeServer);
        } else {
            // When the scope names no server, a local J2EEServer=standalone is rewritten to
            // cluster, the reverse of the mapping the parsing constructor applies.
            j2eeServer = localName.getKeyProperty("J2EEServer");
            if ("standalone".equals(j2eeServer)) {
                properties.put("J2EEServer", "cluster");
            }
        }

        String jvm = topologyScope.getKeyProperty("JVM");
        if (jvm != null) {
            properties.put("JVM", jvm);
        }
        
        // Patterns are rebuilt from a string so that the trailing ,* survives. The domain:* form
        // avoids building a name from an empty table.
        if (localName.isPropertyPattern()) {
            String srep = null;

            if (properties.size() > 0) {
                srep = new ObjectName(domain, properties).toString() + ",*";
            } else {
                srep = domain + ":*";
            }

            return new RemoteObjectName(localName, topologyScope, srep);
        } else {
            return new RemoteObjectName(localName, topologyScope, 
                                        domain, properties);
        }
    }

    public static RemoteObjectName getRemoteInstance(String remoteObjectName)
        throws MalformedObjectNameException {
        return new RemoteObjectName(remoteObjectName);
    }

    public final ObjectName getTopologyScope() {
        return topologyScope_;
    }

    public final ObjectName getLocalName() {
        return localName_;
    }
}
