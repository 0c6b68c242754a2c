/*
 * Restores a GraphWithMapData from a Java serialization file. Unlike the CSV readers, it reports
 * every failure by throwing IOException, so a reader never holds a half-read result.
 */
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads a file written by GraphDataObjectWriter. A missing or unreadable file throws IOException.
 */
public class GraphDataObjectReader {

    private GraphWithMapData data;

    public GraphDataObjectReader(String filename) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(
                Files.newInputStream(Path.of(filename))))) {
            // The cast throws ClassCastException when the file holds some other serialized object.
            data = (GraphWithMapData) in.readObject();
        }
        catch (ClassNotFoundException | ClassCastException ex) {
            throw new IOException("Not a graph and occupancy data file: " + filename, ex);
        }
    }

    public GraphWithMapData getData() {
        return data;
    }
}
