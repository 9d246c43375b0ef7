/*
 * Exposes an OPMN entity as a state-manageable J2EE configuration-set MBean in the topology view.
 * The name of the entity's grandparent gives the set's name and node. The entity's own name gives
 * the J2EEServer key, and its children's names give the islands. Start and stop act through the
 * entity using the shared OPMN timeout, refresh the topology monitor and fire state events. The
 * state is derived from whether JVM MBeans for this set are registered.
 */
package oracle.oc4j.admin.ias.management.mbeans;

import java.util.Iterator;
import java.util.List;

import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanAttributeInfo;

import oracle.ias.opmn.optic.CharBuf;
import oracle.ias.opmn.optic.OpmnEntity;
import oracle.oc4j.admin.ias.runtime.TopologyMonitor;
import oracle.oc4j.admin.jmx.shared.deploy.NotificationUserData;
import oracle.oc4j.admin.jmx.shared.exceptions.JMXException;
import oracle.oc4j.admin.management.mbeans.J2EEManagedObjectBase;

/**
 * OPMN Server J2EE Configuration Set mbean, "JavaSoft Model".
 *
 */
public class J2EEConfigSet extends J2EEManagedObjectBase
implements J2EEConfigSetMBean {

    /**
     * Set once by the constructor. Every attribute reads the entity at call time, so the values
     * follow later changes to it.
     */
    private OpmnEntity j2eeServerEntity_ = null;

    public J2EEConfigSet(OpmnEntity j2eeServerEntity) {
        super("ias");
        j2eeServerEntity_ = j2eeServerEntity;
        // Example: a grandparent "inst1.web1.example.com" and an entity "home" give
        // ":j2eeType=J2EEConfigSet,name=inst1.web1.example.com,J2EEServer=home,topology=true". The
        // topology=true key is what J2EEDomainAgr's "*:topology=true,*" pattern finds.
        setBaseObjectName(
                ":j2eeType=J2EEConfigSet"
                + ",name=" + j2eeServerEntity.getParent().getParent().getName()
                + ",J2EEServer=" + j2eeServerEntity.getName()
                + ",topology=true");
        init();
    }
    
    /**
     * All three attributes are read-only, and each name matches a get-prefixed method below with
     * the same case, such as "node" with getnode. J2EEDomainAgr reads and queries the "node"
     * attribute.
     */
    private void init() {
    	addModelMBeanAttributeInfo(
	            new ModelMBeanAttributeInfo(
                        "OC4JProcs",
                        "[Ljavax.management.ObjectName;",
                        this.getLocalizedMessage("ias_j2eeConfigSet_OC4JProcs"),
                        true,
                        false,
                        false)
	            );
	    addModelMBeanAttributeInfo(
	            new ModelMBeanAttributeInfo(
	                    "node",
	                    "java.lang.String",
	                    this.getLocalizedMessage("ias_j2eeConfigSet_node"),
	                    true,
	                    false,
	                    false)
	            );	    
	    addModelMBeanAttributeInfo(
	            new ModelMBeanAttributeInfo(
	                    "islands",
	                    "[Ljava.lang.String;",
	                    this.getLocalizedMessage("ias_j2eeConfigSet_island"),
	                    true,
	                    false,
	                    false)
	            );
	    addStateManageableInfo();
    					
	}

    /**
     * Get a description of the resource.
     * @return A textual description of the mbean.
     */
    public String getDescription() {
        return this.getLocalizedMessage("ias_j2eeConfigSet_description");
    }

    public ObjectName[] getOC4JProcs()
    throws JMXException {
        // Example: "*:j2eeType=JVM,J2EEConfigSet=inst1.web1.example.com,J2EEServer=home,*" matches
        // JVM MBeans in any domain and with any extra keys. The J2EEConfigSet key must equal this
        // MBean's own name key.
        String vmPattern =
            "*:j2eeType=JVM"
            + ",J2EEConfigSet="+ j2eeServerEntity_.getParent().getParent().getName()
            + ",J2EEServer="+ j2eeServerEntity_.getName()
            + ",*";
        return getObjectNameForPattern(vmPattern);
    } 
    
    /**
     * Names keep the order of the entity's children list, and the array is empty when there are no
     * children.
     */
    public String[] getislands() {
    	List islands = j2eeServerEntity_.getChildren();
    	String[] res = new String[islands.size()];
    	Iterator it = islands.iterator();
    	int i = 0;
    	while (it.hasNext()) {
    		res[i++] = ((OpmnEntity) it.next()).getName();
    	}
    	return res;
    }
    
    public String getnode() {
    	String name = j2eeServerEntity_.getParent().getParent().getName();
    	// Example: "inst1.web1.example.com" becomes "web1.example.com" and then "web1".
    	// "inst1.web1" gives "web1". A name with no dot gives index 0 and is returned whole.
    	String node = name.substring(name.indexOf('.') + 1);
    	if (node.indexOf('.') == -1) {
    		return node;
    	} else {
    		return node.substring(0, node.indexOf('.'));    		
    	}
    }
    
    /**
     * Both flags are constant and cannot be overridden.
     */
    public final boolean getstateManageable() {
        return true;
    }
    public final boolean geteventProvider() {
        return true;
    }
  	
  	/**
  	 * Failures are reported as a j2ee.state.failed event; the running event is fired only on
  	 * success.
  	 */
  	public void start() {		
  		try {
  				// The timeout is read on each call, so a value set through J2EEDomainAgr applies
  				// to the next start. The OPMN reply is only printed, and the topology is refreshed
  				// only when the start does not throw.
  				CharBuf ret = 
  				j2eeServerEntity_.start("timeout=" + Constant.opmn_timeout);
	  			System.out.println(ret);
	  			TopologyMonitor.forceUpdate();																				        				
  		} catch (Throwable t) {
  				try{
						// Building the notification needs getObjectName. If that throws, the
						// failure event is not sent and only the stack trace is printed.
						Notification notification = new Notification(
							"j2ee.state.failed",
							this.getObjectName(),
							0L,
							this.getLocalizedMessage("statemanageable_error_start")+ this.getobjectName());
		
						NotificationUserData userData = 
						new NotificationUserData(this.getObjectName(), t);
		
						notification.setUserData(userData);
  						this.fireEvent(notification);
  				} catch (MalformedObjectNameException e) {  					
  					e.printStackTrace();
  				}
  				// Returning here keeps a failed start from also firing the running event.
  				return;
  		}    	
  		
  		try{			
  			Notification notification = new Notification(
  					"j2ee.state.running",
  					this.getObjectName(),
  					0L,
  					this.getLocalizedMessage("statemanageable_success_start")+ this.getobjectName());
  			// This is the same state value that a deploy listener attaches when no set failed.
  			NotificationUserData userData = new NotificationUserData(this.getObjectName(), 100);
						
  			notification.setUserData(userData);
  			this.fireEvent(notification);
	  			
  		} catch (MalformedObjectNameException e) {  					
  			e.printStackTrace();
  		}
    }
    
  	/**
  	 * Same pattern as start: a failure event, or else the stopped event.
  	 */
  	public void stop() {
  		try{ 		
  				// Uses the same shared timeout and the same post-success topology refresh as
  				// start.
  				CharBuf ret = j2eeServerEntity_.stop("timeout=" + Constant.opmn_timeout);
  				System.out.println(ret);
  				TopologyMonitor.forceUpdate();
  		} catch (Throwable t) {
  				try{
						Notification notification = new Notification(
							"j2ee.state.failed",
							this.getObjectName(),
							0L,
							this.getLocalizedMessage("statemanageable_error_stop")+ this.getobjectName());

						NotificationUserData userData = new NotificationUserData(this.getObjectName(), t);
		
						notification.setUserData(userData);
  						this.fireEvent(notification);
  				} catch (MalformedObjectNameException e) {  					
  					e.printStackTrace();
  				}
  				// Returning here keeps a failed stop from also firing the stopped event.
  				return;
  		}	  		
  		try{			
  			Notification notification = new Notification(
  					"j2ee.state.stopped",
  					this.getObjectName(),
  					0L,
  					this.getLocalizedMessage("statemanageable_success_stop")+ this.getobjectName());
  			NotificationUserData userData = new NotificationUserData(this.getObjectName(), 100);
			
  			notification.setUserData(userData);
  			this.fireEvent(notification);  
  		} catch (MalformedObjectNameException e) {  					
  			e.printStackTrace();
  		}
  	}

    /**
     * Starts only this set through OPMN; nothing else is started separately.
     */
    public void startRecursive() {
    	this.start();
    }
    
    public long getstartTime() {
    	// No start time is tracked, so the value is always 0.
    	return 0l;
    }
    
    /**
     * Reports 3 when no JVM MBeans are found, 1 when at least one is, and 4 (failed) when the
     * lookup fails.
     */
    public int getstate() {
    	try {
			return (this.getOC4JProcs() == null || this.getOC4JProcs().length == 0) ? 3 : 1;
		} catch (JMXException e) {			
			e.printStackTrace();
			return 4;			
		}    	
    }    
}
