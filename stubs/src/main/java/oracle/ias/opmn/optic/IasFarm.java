// Stand-in of the process manager's client library, written for this project.
package oracle.ias.opmn.optic;

/** The root of the managed tree. */
public class IasFarm extends OpmnEntity {

    IasFarm(String name, String type) {
        super(name, type, null);
    }
}
