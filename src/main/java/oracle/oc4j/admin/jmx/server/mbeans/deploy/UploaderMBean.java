package oracle.oc4j.admin.jmx.server.mbeans.deploy;

import java.io.IOException;

/**
 * Takes archives to be deployed.
 */
public interface UploaderMBean {

    /**
     * Keeps the archive until a deployer takes it.
     * @param archiveName the archive's file name; its extension tells its type.
     * @param data the archive's bytes.
     * @return the id to hand to the deployer.
     */
    public String upload(String archiveName, byte[] data) throws IOException;
}
