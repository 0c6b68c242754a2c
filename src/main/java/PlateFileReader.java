/*
 * Loads a plate CSV into a list of wells, one well per record after the '#' comments, with no
 * header row skipped. Each non-empty field is a bracketed, comma-separated list of integers that
 * becomes one cell array. Any read or parse failure empties the list and prints the error.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Reads a plate file written by PlateFileWriter. A file that can't be read leaves the well list empty.
 */
public class PlateFileReader {

    private String filename;
    /**
     * Wells keep file order. A cell's length follows its field, so a cell need not have four
     * values.
     */
    private List<List<Integer[]>> wells = new ArrayList<>();

    public PlateFileReader(String filename) {
        this.filename = filename;
        CSVFormat plateFileFormat = CSVFormat.Builder.create()
                .setCommentMarker('#')
                .build();

        try (BufferedReader reader = Files.newBufferedReader(Path.of(filename));
             CSVParser parser = CSVParser.parse(reader, plateFileFormat);
            ) {
            for (CSVRecord record : parser) { //each record is one well
                List<Integer[]> well = new ArrayList<>();
                for (String field : record) {
                    if (field.isEmpty()) continue; //padding after the well's last cell
                    // A cell is written by Arrays.toString, e.g. "[12, 40, -1, 633]"
                    String[] values = field.substring(1, field.length() - 1).split(", ");
                    // "[]" leaves one empty string, and a one-character field makes substring
                    // throw. Both failures, like a non-integer value, end in the catch below.
                    Integer[] cell = new Integer[values.length];
                    for (int i = 0; i < values.length; i++) {
                        cell[i] = Integer.valueOf(values[i]);
                    }
                    well.add(cell);
                }
                // A record whose fields are all empty still adds an empty well, so well positions
                // stay aligned with the file's records.
                wells.add(well);
            }
        }
        catch (IOException | RuntimeException ex) {
            // Wells read before the failure are dropped too, so callers see either the whole plate
            // or an empty list.
            wells.clear();
            System.out.println("Could not read sample plate file named " + filename + ": " + ex);
        }
    }

    public String getFilename() {
        return filename;
    }

    public List<List<Integer[]>> getWells() {
        return wells;
    }
}
