package oracle.oc4j.admin.ias.management.mbeans;

import javax.management.ObjectName;

import oracle.oc4j.admin.jmx.shared.exceptions.JMXException;
import oracle.oc4j.admin.management.mbeans.J2EEDomainMBean;

/**
 * Domain MBean with OPMN topology controls, node listing and a shared start/stop timeout.
 */
public interface J2EEDomainAgrMBean extends J2EEDomainMBean {

    /**
     * Get the current OPMN topology pooling frequency.
     *
     * @return          Pooling frequency.
     */
    public int getTopologyPoolingFrequency();

    /**
     * Set the OPMN topology pooling frequency.
     *
     * @param freq   Pooling frequency.
     */
    public void setTopologyPoolingFrequency(int freq);
  	
    /**
     * Timeout passed to OPMN as "timeout=<value>" on configuration set start and stop. The default
     * is 600.
     */
    public int getOpmnTimeoutForStartStop();
  	
  	public void setOpmnTimeoutForStartStop(int timeout);
	
	public ObjectName[] gettopology() throws JMXException;
	
	/**
	 * Topology MBeans whose node attribute matches the first label of the given host.
	 */
	public ObjectName[] gettopology(String host) throws JMXException;

	public String[] getnodes() throws JMXException;
	
}
