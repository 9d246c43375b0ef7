/*
 * Extends TopologyEntityRef so the same reference also hands out a Connector.
 */
package oracle.oc4j.admin.topology;

import oracle.oc4j.admin.jmx.client.Connector;

public interface ConnectionRef extends TopologyEntityRef
{
  public Connector getConnector();
}
