// Stand-in of the process manager's client library, written for this project.
package oracle.ias.opmn.optic;

/** A growing text buffer holding the output of a command. */
public class CharBuf {

    private final StringBuilder text_ = new StringBuilder();

    /** Appends one line of text. */
    public CharBuf appendLine(String line) {
        text_.append(line).append('\n');
        return this;
    }

    /** Returns the text. */
    public String toString() {
        return text_.toString();
    }
}
