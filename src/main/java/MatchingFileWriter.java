/*
 * Writes a MatchingResult as CSV. Each summary entry becomes a '#' comment line of "key: value" in
 * the map's iteration order, followed by the header row and one record per result row. Like the
 * other writers, it refuses to replace an existing file and prints any failure instead of
 * throwing.
 */
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class MatchingFileWriter {

    private String filename;
    private MatchingResult results;

    public MatchingFileWriter(String filename, MatchingResult results) {
        if (!filename.matches(".*\\.csv")) filename += ".csv"; //ensures that the extension is csv
        this.filename = filename;
        this.results = results;
    }

    public void writeResultsToFile() {
        CSVFormat resultsFileFormat = CSVFormat.Builder.create()
                .setCommentMarker('#')
                .build();

        // CREATE_NEW: an existing file is never overwritten; the error is printed instead.
        try (BufferedWriter writer = Files.newBufferedWriter(Path.of(filename), StandardOpenOption.CREATE_NEW);
             CSVPrinter printer = new CSVPrinter(writer, resultsFileFormat);
            ) {
            // A summary from Simulator.matchCDR3s is a LinkedHashMap, so these comments keep its
            // insertion order.
            for (Map.Entry<String, String> entry : results.getSummary().entrySet()) {
                printer.printComment(entry.getKey() + ": " + entry.getValue());
            }
            // printRecord treats the header list as a single record. printRecords then prints each
            // inner list of rows as a record of its own.
            printer.printRecord(results.getHeaders());
            printer.printRecords(results.getRows());
        }
        catch (IOException ex) {
            System.out.println("Could not make new file named " + filename);
            System.err.println(ex);
        }
    }
}
