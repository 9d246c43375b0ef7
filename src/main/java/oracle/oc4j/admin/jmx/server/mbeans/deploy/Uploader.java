package oracle.oc4j.admin.jmx.server.mbeans.deploy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import oracle.oc4j.admin.jmx.shared.util.DataSink;

/**
 * Keeps uploaded archives, by id, in data sinks until a deployer takes them.
 */
public class Uploader implements UploaderMBean {

    /**
     * Shared by all uploader instances; each access synchronizes on the map itself.
     */
    private static Map sinks_ = new HashMap();
    private static int lastId_ = 0;

    public String upload(String archiveName, byte[] data) throws IOException {
        DataSink sink = new DataSink(archiveName, data);
        synchronized (sinks_) {
            // Ids count up from 1 within the JVM, so the first upload gets "1".
            String id = String.valueOf(++lastId_);
            sinks_.put(id, sink);
            return id;
        }
    }

    /**
     * Hands the sink of the id over to its deployer.
     * @return the sink, or null for an unknown id or one already taken.
     */
    static DataSink takeDataSink(String id) {
        synchronized (sinks_) {
            // remove both returns the sink and forgets it, so two deployers never get the same
            // one.
            return (DataSink) sinks_.remove(id);
        }
    }
}
