/*
 * Presents an OPMN entity as the OHS managed object, taking pid, node, index in set, start time
 * and statistics from the first process found under the entity's first child. start and stop send
 * OPMN commands with the shared timeout, force a topology refresh and report the outcome as a
 * j2ee.state notification. The state is derived from the start time alone, and the constructor
 * prints the entity tree to standard output.
 */
package oracle.oc4j.admin.ias.management.mbeans;

import java.util.Iterator;
import java.util.List;

import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.j2ee.statistics.Stats;
import javax.management.modelmbean.ModelMBeanAttributeInfo;

import oracle.ias.opmn.optic.CharBuf;
import oracle.ias.opmn.optic.OpmnEntity;
import oracle.ias.opmn.optic.OpmnProcess;
import oracle.oc4j.admin.ias.runtime.TopologyMonitor;
import oracle.oc4j.admin.jmx.shared.deploy.NotificationUserData;
import oracle.oc4j.admin.jmx.shared.exceptions.JMXRuntimeException;
import oracle.oc4j.admin.management.mbeans.J2EEManagedObjectBase;
import oracle.oc4j.admin.management.shared.statistic.OpmnProcessStatsImpl;

public class OHS extends J2EEManagedObjectBase
					implements OHSMBean {

	/**
	 * The entity passed to the constructor; its children lead to the process that the getters
	 * read.
	 */
	private OpmnEntity ohsEntity_ = null;
	
	public OHS(OpmnEntity ohsEntity) {
	
		super("ias");
		
		ohsEntity_ = ohsEntity;
		
		// The bean is named after the entity's grandparent, so the entity needs at least two
		// ancestors.
		setBaseObjectName(":j2eeType=OHS,name=" + 
			ohsEntity.getParent().getParent().getName() + 
				",topology=true" );
		init();
		System.out.println("******** OHS ********");
		System.out.println(ohsEntity);
		printChildren(ohsEntity);
		System.out.println("*********************");

	}

	/**
	 * Prints every descendant depth-first, with a "---" line after each non-null child list,
	 * including an empty one.
	 */
	private void printChildren(OpmnEntity ohsEntity) {
		List children = ohsEntity.getChildren();
		
		if (children != null) {
			Iterator iter = children.iterator();
			while (iter.hasNext()) {
				OpmnEntity child = (OpmnEntity)iter.next();
				System.out.println(child);
				printChildren(child);
			}
			 System.out.println("---");
		}
	}
	
	private void init() { 

		addModelMBeanAttributeInfo(new ModelMBeanAttributeInfo( 
			"pid", "java.lang.String", 
			   getLocalizedMessage("ias_OHS_pid"), true, false, false)); 

		addModelMBeanAttributeInfo(new ModelMBeanAttributeInfo( 
			"IndexInSet", "java.lang.String", 
			   getLocalizedMessage("ias_OHS_indexInSet"), true, false, false)); 

		addModelMBeanAttributeInfo(new ModelMBeanAttributeInfo( 
			"node", "java.lang.String", 
			   getLocalizedMessage("ias_OHS_node"), true, false, false)); 

		addModelMBeanAttributeInfo(new ModelMBeanAttributeInfo( 
			"stats", "javax.management.j2ee.statistics.Stats", 
			   getLocalizedMessage("ias_OHS_stats"), true, false, false)); 

		addStateManageableInfo(); 
	}

	public String getDescription() { 
		return getLocalizedMessage("ias_OHS_description");
	}

    public final String getpid() { 

    	// Like the node and index getters, returns null when getProcEntity finds no process.
    	OpmnProcess ohsProc = getProcEntity();
    	if (ohsProc != null)
	    	return ohsProc.getPid();
	    return null;
   	}
   	
   	public String getnode() {

    	OpmnProcess ohsProc = getProcEntity();
    	if (ohsProc != null)
	    	return ohsProc.getHostName();
	    return null;
    }

   	public String getIndexInSet() { 

    	OpmnProcess ohsProc = getProcEntity();
    	if (ohsProc != null)
	    	return ohsProc.getIndexInSet();
	    return null;
    }


	public final boolean getstateManageable () { return true;} 

	public final boolean geteventProvider() { return true; }

	//-----------------
	// State Manageable 
	//-----------------

	public void start() {

		try {
			// The OPMN reply is only printed, not inspected, so only a thrown Throwable counts as
			// failure.
			CharBuf ret = ohsEntity_.start("timeout=" + Constant.opmn_timeout);
			System.out.println(ret);
			TopologyMonitor.forceUpdate();

		} catch (Throwable t) {
			try {
				Notification notification = 
					new Notification("j2ee.state.failed", getObjectName(), 0,
									getLocalizedMessage("statemanageable_error_start") +
									getobjectName());

				NotificationUserData userData =
					new NotificationUserData(getObjectName(), 
												t);

				notification.setUserData(userData);

				fireEvent(notification);
	
			} catch (MalformedObjectNameException e) {
				e.printStackTrace();	
			}
			return;
		}

		try {
			Notification notification =
				new Notification("j2ee.state.running", getObjectName(), 0,
								getLocalizedMessage("statemanageable_success_start") +
								getobjectName());

			NotificationUserData userData =
				new NotificationUserData(getObjectName(), 
											100);

			notification.setUserData(userData);

			fireEvent(notification);

		} catch (MalformedObjectNameException e) {
			e.printStackTrace();
		}
	}

	public void stop() {

		try {
			// As in start, the reply is printed and any Throwable becomes a j2ee.state.failed
			// notification followed by an early return.
			CharBuf ret = ohsEntity_.stop("timeout=" + Constant.opmn_timeout);
			System.out.println(ret);
			TopologyMonitor.forceUpdate();

		} catch (Throwable t) {
			try {
				Notification notification =
					new Notification("j2ee.state.failed", getObjectName(), 0,
									getLocalizedMessage("statemanageable_error_stop") +
									getobjectName());

				NotificationUserData userData =
					new NotificationUserData(getObjectName(),
												t);

				notification.setUserData(userData);

				fireEvent(notification);

			} catch (MalformedObjectNameException e) {
				e.printStackTrace();
			}
			return;
		}

		try {
			Notification notification =
				new Notification("j2ee.state.stopped", getObjectName(), 0,
								getLocalizedMessage("statemanageable_success_stop") +
								getobjectName() 
								);

			NotificationUserData userData =
				new NotificationUserData(getObjectName(),
											100);

			notification.setUserData(userData);

			fireEvent(notification);

		} catch (MalformedObjectNameException e) {
			e.printStackTrace();
		}
	}

	public void startRecursive() {
		start();	// same as start
	}
	
	/**
	 * No process gives 0, but an unparseable start time throws JMXRuntimeException instead of
	 * returning 0.
	 */
	public long getstartTime() {
    	OpmnProcess ohsProc = getProcEntity();
    	if (ohsProc != null) {
    		try {
		    	return Long.parseLong(ohsProc.getStartTime());
		    } catch (NumberFormatException e) {
		    	throw new JMXRuntimeException(e);
		    }
	    }
	    return 0;
	}

    /**
     * A nonzero start time gives 1, while no process or a zero start time gives 3; a parse failure
     * in getstartTime propagates.
     */
    public int getstate() {
		if (getstartTime() != 0)
			return 1;
		return 3;
	}

	/**
	 * Takes the entity's first child and then that child's first child as the process; a null or
	 * empty list at either level yields null.
	 */
	private OpmnProcess getProcEntity() {
	
    	List children = ohsEntity_.getChildren();
    	if (children == null || children.size() == 0)
    		return null;
	    List procs = ((OpmnEntity)children.get(0)).getChildren();
	    if (procs == null || procs.size() == 0)
	    	return null;
		return (OpmnProcess)procs.get(0);
	} 
	
	
	//-----------------
	// Statistics provider
	//-----------------

	public final boolean getstatisticsProvider() { return true; }

	/**
	 * Statistics cover only OPMN process data; null when no process is found.
	 */
	public Stats getstats() {
	
		OpmnProcess opmnProc = getProcEntity();
		if (opmnProc != null)
			return new OpmnProcessStatsImpl(opmnProc);
		return null;
	}
}
