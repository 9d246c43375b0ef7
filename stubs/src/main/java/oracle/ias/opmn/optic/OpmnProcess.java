// Stand-in of the process manager's client library, written for this project.
package oracle.ias.opmn.optic;

import java.util.ArrayList;
import java.util.List;

/** A managed process. */
public class OpmnProcess extends OpmnEntity {

    private static int nextPid_ = 4000;

    private final List conns_ = new ArrayList();
    private final String hostName_;
    private final String indexInSet_;
    private volatile String pid_;
    private volatile String status_;
    private volatile String startTime_;

    OpmnProcess(String name, String type, OpmnEntity parent, String hostName,
            String indexInSet, String pid, String status) {
        super(name, type, parent);
        hostName_ = hostName;
        indexInSet_ = indexInSet;
        pid_ = pid != null ? pid : nextPid();
        status_ = status;
        startTime_ = "Alive".equals(status) ? now() : "0";
    }

    /** Returns the ports of this process (OpmnConn). */
    public List getConnList() {
        return new ArrayList(conns_);
    }

    /** Returns the process id. */
    public String getPid() {
        return pid_;
    }

    /** Returns the status, e.g. Alive or Stopped. */
    public String getStatus() {
        return status_;
    }

    /** Returns the start time in milliseconds since the epoch, "0" when stopped. */
    public String getStartTime() {
        return startTime_;
    }

    /** Returns the host name. */
    public String getHostName() {
        return hostName_;
    }

    /** Returns the index of this process in its set. */
    public String getIndexInSet() {
        return indexInSet_;
    }

    void addConn(OpmnConn conn) {
        conns_.add(conn);
    }

    void change(boolean start, CharBuf out) {
        String wanted = start ? "Alive" : "Stopped";
        if (wanted.equals(status_)) {
            out.appendLine(getName() + ": already " + wanted);
            return;
        }
        out.appendLine(getName() + ": " + status_ + " -> " + wanted);
        status_ = wanted;
        if (start) {
            pid_ = nextPid();
            startTime_ = now();
        } else {
            startTime_ = "0";
        }
    }

    private static synchronized String nextPid() {
        return String.valueOf(nextPid_++);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }
}
