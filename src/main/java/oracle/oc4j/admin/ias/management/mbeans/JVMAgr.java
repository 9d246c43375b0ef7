/*
 * Presents one OPMN-managed process as a JVM management bean, forwarding most JVM attributes and
 * operations to the remote bean oc4j:j2eeType=JVM,name=single,J2EEServer=standalone through a
 * management EJB. Each forwarded call builds an access domain from the process's rmi connection
 * (host and port, found lazily and cached) and the user's name and password, then gets a
 * Management from MEjbFactory. Pid, status, start time and island are read straight from the
 * OpmnProcess with no remote call. stop asks OPMN to stop the process and emits a state
 * notification, while start does nothing; remote failures are wrapped in JMXRuntimeException.
 */
package oracle.oc4j.admin.ias.management.mbeans;

import com.evermind.security.User;

import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.j2ee.Management;
import javax.management.j2ee.statistics.Stats;
import javax.management.modelmbean.ModelMBeanAttributeInfo;

import oracle.ias.opmn.optic.OpmnConn;
import oracle.ias.opmn.optic.OpmnEntity;
import oracle.ias.opmn.optic.OpmnProcess;
import oracle.oc4j.admin.ias.runtime.TopologyMonitor;
import oracle.oc4j.admin.jmx.shared.Domain;
import oracle.oc4j.admin.jmx.shared.Oc4jDomain;
import oracle.oc4j.admin.jmx.shared.deploy.NotificationUserData;
import oracle.oc4j.admin.jmx.shared.exceptions.JMXRuntimeException;
import oracle.oc4j.admin.management.callbackinterfaces.JVMCallBackIf;
import oracle.oc4j.admin.management.mbeans.JVM;
import oracle.oc4j.admin.management.mejb.MEjbFactory;
import oracle.oc4j.admin.management.shared.statistic.OpmnProcessStatsImpl;
import oracle.oc4j.admin.management.shared.statistic.StatsImpl;

public class JVMAgr extends JVM 
									implements JVMAgrMBean, JVMCallBackIf {

	/**
	 * The process this bean stands for; the constructor casts the given entity to OpmnProcess, so
	 * any other entity type fails there with ClassCastException.
	 */
	private OpmnProcess opmnEntity_ = null;
	/**
	 * First connection of type rmi, filled in by extractRMIPort on first use and then reused;
	 * stays null if the process lists no such connection.
	 */
	private OpmnConn rmi_ = null;
	/**
	 * Target of every forwarded attribute read and operation; left null if the fixed name fails to
	 * parse.
	 */
	private ObjectName remoteName_ = null;
	/**
	 * Supplies the name and password put into the access domain for each remote call.
	 */
	private User user_ = null;
	
	public JVMAgr(OpmnEntity opmnEntity, User user) {
	
		// The server name comes two levels above the process entity and the config set four levels
		// above, so for a chain P, X, S, Y, C the name is name=P,J2EEServer=S,J2EEConfigSet=C; the
		// entity needs at least four ancestors.
		super(null, "ias", opmnEntity.getName(), 
					opmnEntity.getParent().getParent().getName());
		setCallBackInterface(this);
		opmnEntity_ = (OpmnProcess)opmnEntity;
		setBaseObjectName(":j2eeType=JVM,name=" + opmnEntity.getName() 
				+ ",J2EEServer=" + opmnEntity.getParent().getParent().getName() 
				+ ",J2EEConfigSet=" 
				+ opmnEntity.getParent().getParent().getParent().getParent().getName() 
				+ ",topology=true" );
		try {
			remoteName_ = new ObjectName("oc4j:j2eeType=JVM,name=single,J2EEServer=standalone");
		} catch (MalformedObjectNameException e) {
			e.printStackTrace();
		}
		user_ = user;
		init();
	}
	
	private void init() {
	
		// Each attribute is declared readable, not writable and not an is-getter;
		// addStateManageableInfo then adds the base class's state-manageable descriptions.
		addModelMBeanAttributeInfo(new ModelMBeanAttributeInfo( 
			"AccessDomain", "oracle.oc4j.admin.jmx.shared.Domain", 
			getLocalizedMessage("ias_jvmagr_AccessDomain"), 
			true, false, false)); 

		addModelMBeanAttributeInfo(new ModelMBeanAttributeInfo( 
			"pid", "java.lang.String", 
			getLocalizedMessage("ias_jvmagr_pid"), 
			true, false, false)); 

		addModelMBeanAttributeInfo(new ModelMBeanAttributeInfo( 
			"opmnStatus", "java.lang.String", 
			getLocalizedMessage("ias_jvmagr_opmnStatus"), 
			true, false, false)); 

		addModelMBeanAttributeInfo(new ModelMBeanAttributeInfo( 
			"island", "java.lang.String", 
			getLocalizedMessage("ias_jvmagr_island"), 
			true, false, false)); 

		addStateManageableInfo(); 
	}
	
	public String getDescription() {
		return getLocalizedMessage("ias_jvmagr_description");
	}

	public final boolean getstateManageable() { return true; }

	public final boolean geteventProvider() { return true; }
	
	/**
	 * Gets the attribute through a fresh Management from getMEjb; a failed cast or a null result
	 * unboxed here is caught and rethrown as JMXRuntimeException.
	 */
	public long getClusterID() {
	
		try {
			Management mejb = getMEjb();
			Long res = 
				(Long)mejb.getAttribute(remoteName_, "ClusterID");
			return res.longValue();
		} catch (Exception e) {
			throw new JMXRuntimeException(e);
		}
	}

	public String getjavaVersion() {
	
		try {
			Management mejb = getMEjb();
			return (String)mejb.getAttribute(remoteName_, "javaVersion");
		} catch (Exception e) {
			throw new JMXRuntimeException(e);
		}
	}


	public String getjavaVendor() {
	
		try {
			Management mejb = getMEjb();
			return (String)mejb.getAttribute(remoteName_, "javaVendor");
		} catch (Exception e) {
			throw new JMXRuntimeException(e);
		}
	}

	public String getproperties() {
	
		try {
			Management mejb = getMEjb();
			return (String)mejb.getAttribute(remoteName_, "properties");
		} catch (Exception e) {
			throw new JMXRuntimeException(e);
		}
	}

	public String getproperty(String key) {
		try {
			Management mejb = getMEjb();
			String[] sign = new String[1];
			sign[0] = "java.lang.String";
			Object[] params = new Object[1];
			params[0] = key;
			// The signature array names the parameter types position by position and must match
			// params.
			return (String)mejb.invoke(remoteName_, "getproperty", params, sign);
		} catch (Exception e) {
			throw new JMXRuntimeException(e);
		}
	}

	public void setproperty(String key, String value) {
		try {
			Management mejb = getMEjb();
			String[] sign = new String[2];
			sign[0] = "java.lang.String";
			// Both parameters are strings, so the second signature entry copies the first.
			sign[1] = sign[0];
			Object[] params = new Object[2];
			params[0] = key;
			params[1] = value;
			mejb.invoke(remoteName_, "setproperty", params, sign);
		} catch (Exception e) {
			throw new JMXRuntimeException(e);
		}
	}

	public long gettotalMemory() {
		try {
			Management mejb = getMEjb();
			Long res = (Long)mejb.getAttribute(remoteName_, "totalMemory");
			return res.longValue();
		} catch (Exception e) {
			throw new JMXRuntimeException(e);
		}
	}

	public long getfreeMemory() {
		try {
			Management mejb = getMEjb();

			Long res = (Long)mejb.getAttribute(remoteName_, "freeMemory");
			return res.longValue();
		} catch (Exception e) {
			throw new JMXRuntimeException(e);
		}
	}


	public void rungc() {
		try {
			Management mejb = getMEjb();
			// No-argument operations pass empty arrays for both parameters and signature.
			mejb.invoke(remoteName_, "rungc", new Object[0], new String[0]);
		} catch (Exception e) {
			throw new JMXRuntimeException(e);
		}
	}

	public void load(String filename) {
		try {
			Management mejb = getMEjb();
			String[] sign = new String[1];
			sign[0] = "java.lang.String";
			Object[] params = new Object[1];
			params[0] = filename;
			mejb.invoke(remoteName_, "load", params, sign);
		} catch (Exception e) {
			throw new JMXRuntimeException(e);
		}
	}


	public void loadLibrary(String libname) {
		try {
			Management mejb = getMEjb();
			String[] sign = new String[1];
			sign[0] = "java.lang.String";
			Object[] params = new Object[1];
			params[0] = libname;
			mejb.invoke(remoteName_, "loadLibrary", params, sign);
		} catch (Exception e) {
			throw new JMXRuntimeException(e);
		}
	}

	public String mapLibraryName(String libname) {
		try {
			Management mejb = getMEjb();
			String[] sign = new String[1];
			sign[0] = "java.lang.String";
			Object[] params = new Object[1];
			params[0] = libname;
			return (String)mejb.invoke(remoteName_, "mapLibraryName", params, sign);
		} catch (Exception e) {
			throw new JMXRuntimeException(e);
		}
	}
	
	public boolean getOPMNEnabled() {
		return true;
	}

	public String getInstanceId() {

		try {
			Management mejb = getMEjb();
			return (String)mejb.getAttribute(remoteName_, "InstanceId");
		} catch (Exception e) {
			throw new JMXRuntimeException(e);
		}
	}
	
	public Stats getstats() {

		try {
			Management mejb = getMEjb();

			// The remote value must be a StatsImpl so that the OPMN process statistics can be
			// merged into it; the result carries both.
			StatsImpl res = 
				(StatsImpl)mejb.getAttribute(remoteName_, "stats");
			OpmnProcessStatsImpl opmnProcStatsImpl =
				new OpmnProcessStatsImpl(opmnEntity_);
				
			res.addStats(opmnProcStatsImpl);
			return res;

		} catch (JMXRuntimeException r) {
			r.printStackTrace();
			throw (JMXRuntimeException)r.fillInStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JMXRuntimeException(e);
		}
	}


	public void forceCheckForUpdates() {

		try {
			Management mejb = getMEjb();
			mejb.invoke(remoteName_, "forceCheckForUpdates", new Object[0], new String[0]);
		} catch (Exception e) {
			throw new JMXRuntimeException(e);
		}
	}


	/**
	 * Finds the rmi connection on first call and parses its port string, e.g. "23791" gives 23791;
	 * a non-numeric port yields 0.
	 */
	public int getRMIPort() {
		
		try {
			if (rmi_ == null)
				extractRMIPort();
			return Integer.parseInt(rmi_.getPort());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public String getnode() throws 	
									UnknownHostException, SecurityException {
									
		// Host of the same cached rmi connection that getRMIPort reads.
		if (rmi_ == null)
			extractRMIPort();
		return rmi_.getHost();

	}

	public String getisland() { 		
		// The island is the name of the process entity's direct parent.
		return opmnEntity_.getParent().getName();
	}

    public Domain getAccessDomain() throws UnknownHostException {

		// A new Oc4jDomain is built on every call, so host, port and credentials are read again
		// each time; only the rmi connection itself is cached.
		return new Oc4jDomain(getnode(), 
							  getRMIPort(),
							  user_.getName(),
							  user_.getPassword()
							);
    }

	
	//-----------------
	// State Manageable 
	//-----------------

	public void start() {
	}

	public void stop() {

		try {
			// opmn timeout
			opmnEntity_.stop("timeout=" + Constant.opmn_timeout);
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

		// Reached only when the stop request returned normally; the notification's user data
		// carries 100.
		try {
			Notification notification =
				new Notification("j2ee.state.stopped", getObjectName(), 0,
								getLocalizedMessage("statemanageable_success_stop") +
								getobjectName()
								);

			NotificationUserData notData =
				new NotificationUserData(getObjectName(),
											100);

			notification.setUserData(notData);

			fireEvent(notification);

		} catch (MalformedObjectNameException e) {
			e.printStackTrace();
		}
	}

	public void startRecursive() {
		start();	// same as start
	}

	public long getstartTime() {
		String st = opmnEntity_.getStartTime();
		try {
			// A null or non-numeric start time makes parseLong throw NumberFormatException, so the
			// result is 0.
			return Long.parseLong(st);
		} catch (NumberFormatException ne) {
			return 0;
		}
	}

    public int getstate() {
    
    	// Matching is case-sensitive: "Alive" gives 1, "Stopped" 3, "Stop" 2, and "Init", "Bounce"
    	// or "Restart" 0, while a null status falls through to the final return.
    	String status = opmnEntity_.getStatus();
    	if ("Alive".equals(status))
    		return 1;
    	if ("Stopped".equals(status))
    		return 3;
    	if ("Init".equals(status) ||
    		"Bounce".equals(status) ||
    		"Restart".equals(status))
    		return 0;
    	if ("Stop".equals(status))
    		return 2;
    		
    	// any other status is reported as running
    		return 1;
   
    } 
    
	public String getpid() { return opmnEntity_.getPid();	}
	
	public String getopmnStatus() { return opmnEntity_.getStatus();	}


	public Set getConnectedUsers() {
		try {
			Management mejb = getMEjb();
			return (Set)mejb.getAttribute(remoteName_, "ConnectedUsers");
		} catch (Exception e) {
			throw new JMXRuntimeException(e);
		}
	}
	
	public Map getApplicationsInUse() {
		try {
			Management mejb = getMEjb();
			return (Map)mejb.getAttribute(remoteName_, "ApplicationsInUse");
		} catch (Exception e) {
			throw new JMXRuntimeException(e);
		}
	}

	//------- Private --------------------
	
	private void extractRMIPort() {
	
	    // Scans the connections in list order and keeps the first whose type is exactly "rmi"; if
	    // none matches, rmi_ stays null and the scan runs again on the next call.
	    List connList = opmnEntity_.getConnList();
	    Iterator iter = connList.iterator();
	    while (iter.hasNext()) {
	        OpmnConn con = (OpmnConn)iter.next();
	        if ("rmi".equals(con.getType())) {
	            rmi_ = con;
	            break;
	        }
	    }
	}

	private Management getMEjb() throws UnknownHostException {
		// The access domain is built before each lookup, so every remote call depends on the rmi
		// connection being found.
		return MEjbFactory.getManagement(getAccessDomain());
	}
	
}
