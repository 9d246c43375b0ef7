package oracle.oc4j.admin.topology;

/**
 * Static holder for settings shared by all callers, so a change through a setter is seen
 * process-wide.
 */
public class Constant
{
  /**
   * Read once at class load from system properties; absent or unparsable values fall back to 600
   * and 5000, and the setters replace these for the rest of the process.
   */
  private static int opmn_timeout = Integer.getInteger("oc4j.jmx.opmn.timeout") != null ? Integer.getInteger("oc4j.jmx.opmn.timeout").intValue(): 600;
  private static int interval_ = Integer.getInteger("oc4j.jmx.topology.interval") != null ? Integer.getInteger("oc4j.jmx.topology.interval").intValue(): 5000;
  
  private Constant()
  {
  }

  /**
   * This method returns the OPMN timeout
   *
   * @return The OPMN timeout
   */ 
  public static int getOPMNTimeout()
  {
    return opmn_timeout;
  }

  /**
   * This method sets the OPMN timeout
   *
   * @param val The new OPMN timeout
   */
  public static void setOPMNTimeout(int val)
  {
    opmn_timeout = val;
  }

  /**
   * This method returns the topology pooling interval
   *
   * @return The value of pooling interval
   */
  public static int getTopologyPoolingInterval()
  {
    return interval_;
  }

  /**
   * This method sets the pooling interval to a new value
   * 
   * @param val The new pooling interval
   */
  public static void setTopologyPoolingInterval(int val)
  {
    // No range check, so zero or negative values are stored as given.
    interval_ = val;
  }
}
