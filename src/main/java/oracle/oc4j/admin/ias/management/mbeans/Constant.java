/*
 * Holds the OPMN start and stop timeout shared by configuration sets and the domain MBean.
 */
package oracle.oc4j.admin.ias.management.mbeans;

public class Constant {

	public static int opmn_timeout;

	static {
		// Integer.getInteger returns null when the property is absent or not a valid integer, and
		// both cases fall back to 600.
		opmn_timeout = (Integer.getInteger("oc4j.jmx.opmn.timeout") != null) ? Integer.getInteger("oc4j.jmx.opmn.timeout").intValue() : 600;
	}

	private Constant() {
		super();
	} 
}
