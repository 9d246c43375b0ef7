package oracle.oc4j.admin.management.mbeans;

/**
 * JSR-77 state management: state 0 starting, 1 running, 2 stopping, 3 stopped, 4 failed.
 */
public interface StateManageable {

    public void start();

    public void stop();

    public void startRecursive();

    /**
     * Returns one of the codes 0 to 4 listed in the type comment.
     */
    public int getstate();

    public long getstartTime();
}
