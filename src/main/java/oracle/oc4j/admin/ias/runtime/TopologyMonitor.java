package oracle.oc4j.admin.ias.runtime;

import com.evermind.security.User;
import com.evermind.server.ApplicationServer;
import com.evermind.server.ThreadState;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import oracle.ias.opmn.optic.IasComponent;
import oracle.ias.opmn.optic.IasFarm;
import oracle.ias.opmn.optic.OpmnEntity;
import oracle.ias.opmn.optic.OpmnHostPort;
import oracle.ias.opmn.optic.OpmnProcess;
import oracle.ias.opmn.optic.OpmnQuery;
import oracle.ias.opmn.optic.OpticException;
import oracle.oc4j.admin.ias.management.mbeans.J2EEConfigSet;
import oracle.oc4j.admin.ias.management.mbeans.J2EEDomainAgr;
import oracle.oc4j.admin.ias.management.mbeans.J2EEServerAgr;
import oracle.oc4j.admin.ias.management.mbeans.JVMAgr;
import oracle.oc4j.admin.ias.management.mbeans.OHS;
import oracle.oc4j.admin.jmx.server.IasMBeanServerFactory;
import oracle.oc4j.admin.jmx.server.mbeans.model.ModelMBeanFactory;
import oracle.oc4j.admin.jmx.shared.exceptions.JMXRuntimeException;
import oracle.oc4j.admin.management.mbeans.J2EEManagedObjectBase;
import oracle.oc4j.admin.management.mbeans.proprietary.DeploymentManagerProxy;
import oracle.oc4j.admin.management.shared.Constant;

/**
 * Topology monitoring runnable.
 * TopologyMonitor continuously updates a consistent view of Oracle Containers for J2EE related
 * components in the OPMN manageable enviroment belonging to Oracle Home. 
 *
 * see com.evermind.server.ApplicationServer.addRunnableToThreadPool(Runnable)
 * see oracle.ias.opmn.optic.OpmnQuery
 *
 */

public class TopologyMonitor implements Runnable {

  /** 
   * Notified when topology is ready.
   * see #getCompleteInitializedTopology
   */
  public static String TopologyReadySynchronizationPoint = new String("Notified when topology is ready");
  
  /** Internal lock protecting the distributed topology from being updated while in a consistent state.
   * see #getCompleteInitializedTopology
   */
  public static String TopologyLock = new String("JMX Toplology Mutex");
  
  /** Internal lock protecting the local MBean Server from being updated when in a stable state.
   * see #updateTopology
   */
  public static String TopologyMBeanUpdateLock = new String("JMX Toplology MBean Mutex");
  
  /** Topology sampling interval in milli seconds.
   * Default interval is set to 5 seconds. The system property oc4j.jmx.topology.interval can override
   * the default values.
   */
  private static int interval_ = Integer.getInteger("oc4j.jmx.topology.interval") != null ? Integer.getInteger("oc4j.jmx.topology.interval").intValue() : 5000; 
  
  /**
   * Debug.
   */
  public final static boolean debug_ = true;
  

  /**
   * Fallback thread running the monitor when the thread pool could not take it.
   */
  private static Thread thread_ = null;
  
  /** 
   * Singleton reference.
   */
  private static TopologyMonitor singleton_ = null;
  
  /**
   * Authenticated user handed to the JVM MBeans.
   */
  private User user_ = null;
  
  /**
   * Oracle Home directory
   */
  private String oracleHome_ = null;
  
  /**
   * List of known java.j2eeserver instances known at the last topology discovery.
   */
  private List j2eeServer_ = null;
   
  /**
   * List of known ohs instances known at the last topology discovery.
   */
  private List ohs_ = null;
  
  /**
   * Activates the topology sampling.
   * @param oracleHome the Oracle Home directory to be monitored.
   */
  public static synchronized void start(String oracleHome) {

    // debug_ is a compile-time constant set to true, so this and every other debug print always
    // runs.
    if (debug_)
      System.out.println("Starting Topology Monitor with Oracle Home: " + oracleHome);
      
    // Make sure Topology Monitoring is not started more than once.
    if (singleton_ == null) {

      // Register the domain and deployment manager proxy MBeans.
      registerStaticSystemMBean();

      // Get the authenticated principal currently executing on the local thread.
      ThreadState tst = ThreadState.getCurrentState();
      // This check runs after registerStaticSystemMBean, so on failure the domain and proxy MBeans
      // stay registered while singleton_ stays null.
      if (tst == null)
        throw new JMXRuntimeException("Cannot start topology monitor: No available authenticated user");
      User user = tst.getUser();
      // The user is handed to every JVMAgr, so a name and a password are both required here.
      if (user == null || user.getName() == null || user.getPassword() == null)
        throw new JMXRuntimeException("Cannot start topology monitor: No available authenticated user");

      // singleton_ is set before scheduling, so any later start call does nothing even if neither
      // the pool nor the fallback thread runs the monitor.
      singleton_ = new TopologyMonitor(oracleHome, user);
      try {
        // Schedule the Topology Monitor Runnable to be executed from the threadpool.
        ApplicationServer.addRunnableToThreadPool(singleton_);
      }
      catch (Exception e) {
        // Thread pool unavailable.
        e.printStackTrace();

        // Let's start a thread for the runnable here.
        thread_ = new Thread(singleton_, "JMX Topology Monitor");
        //Make sure it will not stop the VM exit
        thread_.setDaemon(true);
        try {
          thread_.start();
        }
        catch (IllegalThreadStateException etse) {
          // No retry follows: singleton_ is already set, so the monitor simply does not run.
          etse.printStackTrace();
        }
      }
    }
  }

  /**
   * Initializes the sampling interval in milliseconds
   * @param interval the sampling interval in milliseconds
   */
  public static void setInterval(int interval) {
    interval_ = interval;
  }

  /**
   * Returns the sampling interval in miliseconds.
   */
  public static int getInterval() {
    return interval_;
  }

  /**
   * Constructor
   * @param oracleHome the Oracle Home directory
   * @param user the authenticated principal.
   */
  private TopologyMonitor(String oracleHome, User user) {
    oracleHome_ = oracleHome;
    user_ = user;
  }
  
  /**
   * Runs until interrupted. When scheduled on the pool, the pool thread keeps the new name after
   * run returns.
   */
  public void run() {

    // Give the thread an explicit name.
    Thread.currentThread().setName("JMX Topology Monitor");

    /* Endless loop:
     *  - updates consistent view of topology
     *  - create/update/destructs the relevant model mbeans.
     */
    try {
      while (!Thread.currentThread().isInterrupted()) {
        // Update the distributed topology tree; a failed pass is tried again on the next cycle.
        try {
          // A pass that exhausts its retries or fails to register an MBean throws a
          // RuntimeException; it is logged and the next cycle tries again.
          getCompleteInitializedTopology();
        }
        catch (RuntimeException e) {
          e.printStackTrace();
        }
        Thread.yield();
        // If the retry loop restored the interrupt flag, this sleep throws at once and the monitor
        // exits.
        Thread.sleep(interval_);
      }
    }
    catch (InterruptedException iex) {
      // The thread has been interrupted, let's exit.
    }
    System.out.println("Stopping JMX Topology Monitor Runnable");
  }
  
  /**
   * Force topology discovery.
   * This method blocks on the MBean update lock and returns when a valid topology tree has been discovered.
   */
  public static void forceUpdate() {
    // Must only be called after start; before that singleton_ is null and this throws a
    // NullPointerException.
    singleton_.internalForceUpdate();
  }

  private void internalForceUpdate() {
    // The same monitor is taken again inside updateTopology. Java monitors are reentrant, so the
    // nesting cannot block this thread.
    synchronized (TopologyMBeanUpdateLock) {
      // Make sure we get a valid topology tree
      getUnsynchronizedCompleteInitializedTopology();
    }
  }

  /**
   * Retrieve the distributed topology and create the j2eeserver, its config set and jvm mbeans.
   * first retrieve a complete and initialized topology tree
   * second update the mbeans
   */
  private void getCompleteInitializedTopology() {
    // Lock order is TopologyLock, then the ready point, then TopologyMBeanUpdateLock inside
    // updateTopology. forceUpdate takes only the last one, so the two paths cannot deadlock.
    synchronized (TopologyLock) {
      synchronized (TopologyReadySynchronizationPoint) {
        getUnsynchronizedCompleteInitializedTopology();
        // Waiters are woken only after a successful pass. When the retries fail, the exception
        // skips notifyAll.
        TopologyReadySynchronizationPoint.notifyAll();
      }
    }
  }
  
  private void getUnsynchronizedCompleteInitializedTopology() {
    
    // Each attempt is followed by a 500 ms pause, so 1000 failed attempts block for at least about
    // 500 seconds before giving up.
    boolean fully_initialized_topology = false;

    // retrieve a complete topology tree.
    // Keep trying up to 1000 times to obtain a fully initialized topology tree.
    for (int cnt = 0; cnt < 1000; cnt++) {
      try {
        // Query the local OPMN for the current farm with a fresh OpmnQuery instance.
        OpmnQuery opmnQuery = new OpmnQuery(null, 0, OpmnHostPort.LOCAL, oracleHome_);
        // Only OpticException is caught per attempt. A JMXRuntimeException from addMBean ends the
        // whole retry loop at once.
        IasFarm farm = opmnQuery.getIasFarm();
        fully_initialized_topology = updateTopology(farm);
      }
      catch (OpticException e) {
        // OPMN connection problems, try again.
        e.printStackTrace();
      }
      if (fully_initialized_topology) {
        break;
      } else {
        // Wait before retrying, so that other threads get a chance to run.
        try {
          Thread.sleep(500);
        }
        catch (InterruptedException e) {
          // The flag is restored so that the caller's loop sees the interrupt and stops.
          Thread.currentThread().interrupt();
          break;
        }
      }
    }
    if (!fully_initialized_topology) {
      // Unchecked. run logs it and keeps going, but forceUpdate passes it on to its caller.
      throw new JMXRuntimeException("Cannot get a fully initialized topology tree. Check that all the processes have started successfully.");
    }
  }

  private boolean updateTopology(IasFarm farm) {

    if (debug_)
      System.out.println("Farm: " + farm);

    boolean addTopologyMBeans = false;
    // forceUpdate may run on another thread: the shared lists are filled under the lock too.
    synchronized (TopologyMBeanUpdateLock) {

      // Fresh lists on every pass, so entities found on an earlier pass never linger.
      j2eeServer_ = new LinkedList();
      ohs_ = new LinkedList();

      // Retrieve any j2eeserver into j2eeServer_ list and any ohs into ohs_ list.
      try {
        getJ2eeServers(farm, j2eeServer_, ohs_);
      }
      catch (OpticException e) {
        // This returns before destroyMBeansForPattern, so the MBeans from the last pass stay
        // registered.
        e.printStackTrace();
        // Incomplete: keep the current MBeans and try again.
        return false;
      }

      if (debug_)
        System.out.println("Found j2eeServers: " + j2eeServer_.size());
      if (debug_)
        System.out.println("Found ohs(s): " + ohs_.size());

      // Destroy the previously existent J2EE Management beans.
      destroyMBeansForPattern("ias:topology=true,*");

      // The OHS MBeans are registered before the j2eeserver ones, so an incomplete j2eeserver pass
      // still leaves them in place.
      addOHSMBeans(ohs_);

      // Create the relevant mbeans for the currently known j2eeserver instances.
      // Returns false if any jvm has fewer than 3 connections.
      addTopologyMBeans = addTopologyMBeans(j2eeServer_);
    }

    return addTopologyMBeans;
  }

  private void addOHSMBeans(List ohs) {
    for (Iterator ohsit = ohs.iterator(); ohsit.hasNext();) {
      OpmnEntity oh = (OpmnEntity)ohsit.next();
      OHS ohsBean = new OHS(oh);
      addMBean(ohsBean);
    }
  }
  
  private boolean addTopologyMBeans(List j2eeServer) {

    for (Iterator jsrvs = j2eeServer.iterator(); jsrvs.hasNext(); ) {
      OpmnEntity jsrv = (OpmnEntity) jsrvs.next();

      // Update J2EEServer.
      J2EEServerAgr jsrvMbean = new J2EEServerAgr(jsrv);
      addMBean(jsrvMbean);
    
      // Update J2EEConfigSet.
      J2EEConfigSet confSetMBean = new J2EEConfigSet(jsrv);
      addMBean(confSetMBean);

      List jvms = new LinkedList();
      try {
        // retrieve the jvm(s) from the j2eeserver.
        getJVMs(jsrv, jvms);
      }
      catch (OpticException e) {
        e.printStackTrace();
        return false;
      }

      if (debug_)
        System.out.println("Found jvms: " + jvms.size() + " for J2EEServer: " + jsrv.getName() + " and J2EEConfigSet: " + jsrv.getParent().getParent().getName());

      for (Iterator it = jvms.iterator(); it.hasNext(); ) {
        OpmnEntity jvm = (OpmnEntity) it.next();
        List connections = ((OpmnProcess)jvm).getConnList();
        
        // As soon as any jvm has fewer than 3 connections it is not completely initialized:
        // returns false and the discover/update topology operation should be restarted.
        if (connections.size() < 3) {
          // Returning here leaves the MBeans registered so far in this pass in place until the
          // next pass destroys them.
          return false;
        }
        JVMAgr jvmMBean = new JVMAgr(jvm, user_);
        addMBean(jvmMBean);
      }
    }
    
    // Every jvm found is fully connected, returns true.
    return true;
  }

  private void destroyMBeansForPattern(String pattern) {

    MBeanServer mbeanServer = IasMBeanServerFactory.getLocalMBeanServer();

    // Query registered mbeans and destroy them properly.
    try {
      // The trailing ",*" matches any name in domain ias whose keys include topology=true,
      // whatever other keys it has.
      ObjectName pat = new ObjectName(pattern);
      Set beans = mbeanServer.queryNames(pat, null);

      for (Iterator iter = beans.iterator(); iter.hasNext();) {
        // All exceptions are caught outside the loop, so the first failed unregistration leaves
        // the remaining matches registered.
        mbeanServer.unregisterMBean((ObjectName) iter.next());
      }
    } catch (MalformedObjectNameException e) {
      e.printStackTrace();
    } catch (InstanceNotFoundException e) {
      e.printStackTrace();
    } catch (MBeanRegistrationException e) {
      e.printStackTrace();
    }
  }

  private void addMBean(J2EEManagedObjectBase mbean) {
    MBeanServer mbeanServer = IasMBeanServerFactory.getLocalMBeanServer();
    try {
      // Names already present are skipped, so an entity listed twice is registered only once.
      if (!mbeanServer.isRegistered(mbean.getObjectName()))
        mbeanServer.registerMBean(ModelMBeanFactory.getModelMBean(mbean), mbean.getObjectName());
    }
    catch (InstanceAlreadyExistsException e) {
      // Wrapped as unchecked so the failure leaves updateTopology and the retry loop without being
      // caught as an OpticException.
      throw new JMXRuntimeException(e);
    }
    catch (MalformedObjectNameException e) {
      throw new JMXRuntimeException(e);
    }
    catch (MBeanRegistrationException e) {
      throw new JMXRuntimeException(e);
    }
    catch (NotCompliantMBeanException e) {
      throw new JMXRuntimeException(e);
    }
    catch (MBeanException e) {
      throw new JMXRuntimeException(e);
    }
  }

  private void getJ2eeServers(OpmnEntity entity, List j2eeServ, List ohs) throws OpticException {
    List childs = entity.getChildren();
    if (debug_)
      System.out.println("Child: " + (childs != null ? childs.size() : 0) + " for: " + entity);
    if (childs != null) {
      Iterator iter = childs.iterator();
      while (iter.hasNext()) {
        OpmnEntity next = (OpmnEntity) iter.next();
        if (debug_)
          System.out.println("Processing entity: " + next);
        // Recursion stops at every IasComponent. Components with other names contribute nothing,
        // and nothing below them is searched.
        if (next instanceof IasComponent) {
          if ("OC4J".equals(next.getName())) {
            synchronized (j2eeServ) {
              // Only the direct children of the OC4J component are taken as j2eeserver entries.
              j2eeServ.addAll(next.getChildren());
            }
          } // end if("OC4J".equals(next.getName()))
          // This is a separate if, not an else, but a component matches at most one of the two
          // names.
          if ("HTTP_Server".equals(next.getName())) {
            synchronized (ohs) {
              ohs.addAll(next.getChildren());
            }
          } // end if("HTTP_Server".equals(next.getName()))
        } // end if (next instanceof IasComponent)
        else {
          getJ2eeServers(next, j2eeServ, ohs);
        }
      } // end while (iter.hasNext())
    } // end if (childs != null)
  }

  private void getJVMs(OpmnEntity entity, List jvms) throws OpticException {
    List childs = entity.getChildren();
    if (childs != null) {
      Iterator iter = childs.iterator();
      while (iter.hasNext()) {
        OpmnEntity next = (OpmnEntity) iter.next();
        // Recursion stops at every process. Processes whose type is not OC4J are ignored along
        // with anything beneath them.
        if (next instanceof OpmnProcess) {
          if ("OC4J".equals(next.getType())) {
            synchronized (jvms) {
              jvms.add(next);
            }
          } // end if ("OC4J".equals(next.getType()))
        } // end if (next instanceof OpmnProcess)
        else {
          getJVMs(next, jvms);
        }
      } // end while(iter.hasNext())
    } // end if (childs != null)
  }

  private static void registerStaticSystemMBean() {
    try {
      // First registers the J2EEDomain mbean.
      MBeanServer mbsvr = IasMBeanServerFactory.getLocalMBeanServer();
      J2EEDomainAgr domainMBean = new J2EEDomainAgr();
      // Registration fails if the name is already present, which surfaces as a JMXRuntimeException
      // from start.
      mbsvr.registerMBean(ModelMBeanFactory.getModelMBean(domainMBean), domainMBean.getObjectName());

      // and second, registers the deploymentManagerProxy mbean
      DeploymentManagerProxy proxy = new DeploymentManagerProxy(IasMBeanServerFactory.getMBeanServer());
      // The proxy is built on the server from getMBeanServer but registered on the local server.
      mbsvr.registerMBean(proxy, Constant.deploymentManagerProxyObjectName);
    }
    catch (Exception e) {
      throw new JMXRuntimeException(e);
    }
  }
  
}
