/*
 * Pairs access to an OpmnEntity with start and stop operations.
 */
package oracle.oc4j.admin.topology;

import oracle.ias.opmn.optic.OpmnEntity;

public interface TopologyEntityRef
{
  public OpmnEntity getOpmnEntity();
  public void stop();
  public void start();
}
