/*
 * Domain MBean that answers topology questions by querying the MBean server on each call. The
 * topology attributes list every MBean whose name carries topology=true, optionally filtered to
 * one host through its "node" attribute. The nodes attribute gathers their distinct short host
 * names. Two writable attributes adjust process-wide static values: the topology monitor's polling
 * interval and the OPMN timeout used by configuration-set start and stop.
 */
package oracle.oc4j.admin.ias.management.mbeans;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;

import oracle.oc4j.admin.ias.runtime.TopologyMonitor;
import oracle.oc4j.admin.jmx.shared.exceptions.JMXException;
import oracle.oc4j.admin.jmx.shared.exceptions.JMXRuntimeException;
import oracle.oc4j.admin.management.mbeans.J2EEDomain;

/**
 * <p>
 * J2EE domain mbean implementation aggressive way. That is, OPMN factory
 * on the fly, OPMN query for the <code>J2EEServer</code> instances on the fly.
 * </p>
 */
public class J2EEDomainAgr  
extends J2EEDomain 
implements J2EEDomainAgrMBean {

    /**
     * Construct a J2EEDomainAgr.
     */
    public J2EEDomainAgr() {
        super("ias");
        init();
    }

    /**
     * Declares two read-write int attributes and two read-only array attributes. The host-filtered
     * topology is declared as an operation because it takes a String argument, while the
     * no-argument form is the "topology" attribute.
     */
    private void init () {
    	    	    	    
    	addModelMBeanAttributeInfo(
	            new ModelMBeanAttributeInfo(
	                    "TopologyPoolingFrequency",
	                    "int",
	                    this.getLocalizedMessage("ias_j2eeDomainAgr_TopologyPoolingFrequency"),
	                    true,
	                    true,
	                    false)
	            );
    	
    	addModelMBeanAttributeInfo(
	            new ModelMBeanAttributeInfo(
	                    "OpmnTimeoutForStartStop",
	                    "int",
	                    this.getLocalizedMessage("ias_j2eeDomainAgr_OpmnTimeoutForStartStop"),
	                    true,
	                    true,
	                    false)
	            );
	    
	    addModelMBeanAttributeInfo(
	            new ModelMBeanAttributeInfo(
	                    "topology",
	                    "[Ljavax.management.ObjectName;",
	                    this.getLocalizedMessage("ias_j2eeDomainAgr_topology"),
	                    true,
	                    false,
	                    false)
	            );    
    	
	    MBeanParameterInfo[] params = new MBeanParameterInfo[1];
	    params[0] = new MBeanParameterInfo(
				"host",
				"java.lang.String",
				this.getLocalizedMessage("ias_j2eeDomainAgr_host"));
	    
	    addModelMBeanOperationInfo(
				new ModelMBeanOperationInfo(
						"gettopology",
						this.getLocalizedMessage("ias_j2eeDomainAgr_topology_host"),
						params,
						"[Ljavax.management.ObjectName;",
						ModelMBeanOperationInfo.INFO)
	    );
	    
	    addModelMBeanAttributeInfo(
	            new ModelMBeanAttributeInfo(
	                    "nodes",
	                    "[Ljava.lang.String;",
	                    this.getLocalizedMessage("ias_j2eeDomainAgr_nodes"),
	                    true,
	                    false,
	                    false)
	            );
    	
    }
  	/**
  	 * Delegates to the static TopologyMonitor interval, so a change affects monitoring for the
  	 * whole process and not only this MBean.
  	 */
  	public int getTopologyPoolingFrequency() {
  		return TopologyMonitor.getInterval();
  	}
  	
  	public void setTopologyPoolingFrequency(int freq) {
  		TopologyMonitor.setInterval(freq);
  	}
  	
  	public int getOpmnTimeoutForStartStop() {
  		return Constant.opmn_timeout;
  	}
  	
  	public void setOpmnTimeoutForStartStop(int timeout)  {
  		// There is no range check. The value is inserted as-is into the "timeout=" string of every
  		// later start or stop.
  		Constant.opmn_timeout = timeout;
  	}
  	
	/* (non-Javadoc)
	 * @see oracle.oc4j.admin.ias.management.mbeans.J2EEDomainAgrMBean#gettopology()
	 */
	public ObjectName[] gettopology() throws JMXException {
		// Matches MBeans in any domain whose key list includes topology=true, whatever other keys
		// they have.
		String pattern = "*:topology=true,*";		 
		return getObjectNameForPattern(pattern);
	}

	/**
	 * Only the first host label is kept, so "web1.example.com" matches the MBeans whose node is
	 * "web1" or a full name of it, such as "web1.example.com". A null host throws
	 * NullPointerException.
	 */
	public ObjectName[] gettopology(String host) throws JMXException {
		String pattern = "*:topology=true,*";
		String qhost = host;
		if (host.indexOf('.') != -1) {
			qhost = host.substring(0, host.indexOf('.'));
		} 
		// In JMX matching, "*" stands for any characters and "." is literal. So "web1.*" matches
		// "web1.example.com" but not "web10", and the exact match covers a bare "web1".
		QueryExp qexp = Query.or(Query.match(
				Query.attr("node"), 
				Query.value(qhost)),
				Query.match(Query.attr("node"), Query.value(qhost + ".*")));
		return getObjectNameForPattern(pattern, qexp);
	}
	
	public String[] getnodes() throws JMXException {
		Set r = new HashSet();
		String pattern = "*:topology=true,*";		 
		ObjectName[] res = getObjectNameForPattern(pattern);
		try {
			MBeanServer mbeanServer = this.getMBeanServer();
			for (int i = 0; i < res.length; i ++) {
				try {
					// Nodes are cut to their first label, so "web1.example.com" and "web1" both
					// add "web1". The set keeps only one copy.
					String node = (String) mbeanServer.getAttribute(res[i], "node");					
					if (node.indexOf('.') != -1) {
						node = node.substring(0, node.indexOf('.'));
					} 
					r.add(node);
				} catch (AttributeNotFoundException e) {
				} catch (InstanceNotFoundException ex) {		
				}				
			}
			// The order follows HashSet iteration and is therefore unspecified.
			String[] ret = new String[r.size()];
			Iterator it = r.iterator();
			int c = 0;
			while (it.hasNext()) {
				ret[c++] = (String) it.next();	
			}
			return ret;
			
		} catch (Exception e) {			
			// Any other failure in reading the attributes is rethrown wrapped in the unchecked
			// JMXRuntimeException.
			throw new JMXRuntimeException(e);
		}
	}
	
}
