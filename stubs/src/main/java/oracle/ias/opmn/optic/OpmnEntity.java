// Stand-in of the process manager's client library, written for this project.
package oracle.ias.opmn.optic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A node of the managed tree; start and stop act on every process below it. */
public class OpmnEntity {

    private final String name_;
    private final String type_;
    private final OpmnEntity parent_;
    private final List children_ = new ArrayList();

    OpmnEntity(String name, String type, OpmnEntity parent) {
        name_ = name;
        type_ = type;
        parent_ = parent;
        if (parent != null) {
            parent.children_.add(this);
        }
    }

    /** Returns the name. */
    public String getName() {
        return name_;
    }

    /** Returns the parent, or null for the farm. */
    public OpmnEntity getParent() {
        return parent_;
    }

    /** Returns the type. */
    public String getType() {
        return type_;
    }

    /** Returns a copy of the children, leaving out stopped processes. */
    public List getChildren() {
        List result = new ArrayList();
        for (Iterator it = children_.iterator(); it.hasNext();) {
            Object child = it.next();
            if (!(child instanceof OpmnProcess)
                    || !"Stopped".equals(((OpmnProcess) child).getStatus())) {
                result.add(child);
            }
        }
        return result;
    }

    /** Starts every process below this entity; options are ignored. */
    public CharBuf start(String options) {
        return change(true);
    }

    /** Stops every process below this entity; options are ignored. */
    public CharBuf stop(String options) {
        return change(false);
    }

    /** Returns type and name. */
    public String toString() {
        return type_ + " " + name_;
    }

    private CharBuf change(boolean start) {
        CharBuf out = new CharBuf();
        synchronized (root()) {
            change(start, out);
        }
        return out;
    }

    void change(boolean start, CharBuf out) {
        for (Iterator it = children_.iterator(); it.hasNext();) {
            ((OpmnEntity) it.next()).change(start, out);
        }
    }

    private OpmnEntity root() {
        return parent_ == null ? this : parent_.root();
    }
}
