// Stand-in of the process manager's client library, written for this project.
package oracle.ias.opmn.optic;

/** A component of an instance. */
public class IasComponent extends OpmnEntity {

    IasComponent(String name, String type, OpmnEntity parent) {
        super(name, type, parent);
    }
}
