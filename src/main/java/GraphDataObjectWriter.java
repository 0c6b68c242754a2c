/*
 * Serializes one GraphWithMapData with Java object streams into a new ".ser" file for
 * GraphDataObjectReader to restore. Any failure, including an existing file, is printed rather
 * than thrown.
 */
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class GraphDataObjectWriter {

    private String filename;
    private GraphWithMapData data;

    public GraphDataObjectWriter(String filename, GraphWithMapData data) {
        // A case-sensitive test on the whole name, as in the CSV writers: "graph.SER" becomes
        // "graph.SER.ser".
        if (!filename.matches(".*\\.ser")) filename += ".ser"; //ensures that the extension is ser
        this.filename = filename;
        this.data = data;
    }

    public void writeDataToFile() {
        // CREATE_NEW: an existing file is never overwritten; the error is printed instead.
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(
                Files.newOutputStream(Path.of(filename), StandardOpenOption.CREATE_NEW)))) {
            // Writes everything reachable from data as one object. A non-serializable value among
            // its fields makes this throw NotSerializableException, which is an IOException and is
            // caught below.
            out.writeObject(data);
        }
        catch (IOException ex) {
            System.out.println("Could not make new file named " + filename);
            System.err.println(ex);
        }
    }
}
