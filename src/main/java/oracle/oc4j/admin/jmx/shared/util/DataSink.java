package oracle.oc4j.admin.jmx.shared.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An uploaded archive kept in a temporary file until it is deployed. The file name ends with the
 * archive's own name, so its extension tells the archive type.
 */
public class DataSink {

    private File file_;

    /**
     * Writes the archive's bytes to a new temporary file.
     * @param archiveName the archive's file name, such as app.ear.
     * @param data the archive's bytes.
     */
    public DataSink(String archiveName, byte[] data) throws IOException {
        // The prefix is "upload" and the suffix is "-" plus the base name, so dir/app.ear gives a
        // name like upload123-app.ear. Any directory part is dropped.
        file_ = File.createTempFile("upload", "-" + new File(archiveName).getName());
        FileOutputStream out = new FileOutputStream(file_);
        try {
            out.write(data);
        } finally {
            // Closed even when the write fails, so no file handle is kept.
            out.close();
        }
    }

    public String getFilePath() {
        return file_.getPath();
    }

    /**
     * Deletes the temporary file.
     */
    public void clean() {
        file_.delete();
    }
}
