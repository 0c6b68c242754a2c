/*
 * Loads a cell sample CSV into a list of four-integer cells, parsing each record after the '#'
 * comment lines and the header row. Any read or parse failure empties the list and prints a
 * message, so a caller gets either every cell or none.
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
 * Reads a cell file written by CellFileWriter. A file that can't be read leaves the cell list empty.
 */
public class CellFileReader {

    private String filename;
    /**
     * Each entry holds the first four fields of one record, parsed as integers. Any further fields
     * are ignored.
     */
    private List<Integer[]> cells = new ArrayList<>();

    public CellFileReader(String filename) {
        this.filename = filename;
        // The first record after the '#' comments is the header row, and is skipped.
        CSVFormat cellFileFormat = CSVFormat.Builder.create()
                .setCommentMarker('#')
                .setHeader()
                .setSkipHeaderRecord(true)
                .build();

        try (BufferedReader reader = Files.newBufferedReader(Path.of(filename));
             CSVParser parser = CSVParser.parse(reader, cellFileFormat);
            ) {
            for (CSVRecord record : parser) {
                Integer[] cell = new Integer[4];
                for (int i = 0; i < cell.length; i++) {
                    // A record with fewer than four fields makes record.get throw, and so does a
                    // non-integer field. Both land in the catch below.
                    cell[i] = Integer.valueOf(record.get(i));
                }
                cells.add(cell);
            }
        }
        catch (IOException | RuntimeException ex) {
            // Clearing drops the records read before the failure, so one bad line anywhere gives
            // an empty list, never a partial one.
            cells.clear();
            System.out.println("Could not read cell sample file named " + filename + ": " + ex);
        }
    }

    public String getFilename() {
        return filename;
    }

    public List<Integer[]> getCells() {
        // Returns the live list, not a copy, so changes by a caller show up in getCellCount.
        return cells;
    }

    public Integer getCellCount() {
        return cells.size();
    }
}
