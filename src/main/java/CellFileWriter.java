/*
 * Writes a CellSample as a CSV that CellFileReader can read back: two '#' comment lines with the
 * CDR1 ratio and the cell count, a header row, then one record per cell in list order. The target
 * file must not already exist. Any failure to create or write it is printed rather than thrown.
 */
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class CellFileWriter {

    private String filename;
    private CellSample sample;

    public CellFileWriter(String filename, CellSample sample) {
        // The match is case-sensitive and must cover the whole name, so "cells" becomes
        // "cells.csv" and "cells.CSV" becomes "cells.CSV.csv".
        if (!filename.matches(".*\\.csv")) filename += ".csv"; //ensures that the extension is csv
        this.filename = filename;
        this.sample = sample;
    }

    public void writeCellsToFile() {
        CSVFormat cellFileFormat = CSVFormat.Builder.create()
                .setCommentMarker('#')
                .build();

        // CREATE_NEW: an existing file is never overwritten; the error is printed instead.
        try (BufferedWriter writer = Files.newBufferedWriter(Path.of(filename), StandardOpenOption.CREATE_NEW);
             CSVPrinter printer = new CSVPrinter(writer, cellFileFormat);
            ) {
            printer.printComment("Sample contains 1 unique CDR1 for every " + sample.getCdr1Freq() + " unique CDR3s.");
            printer.printComment("Total cells in sample: " + sample.getCells().size());
            // CellFileReader skips this row as its header, so it must stay the first record after
            // the comments.
            printer.printRecord("Alpha CDR3", "Beta CDR3", "Alpha CDR1", "Beta CDR1");
            for (Integer[] cell : sample.getCells()) {
                // The cast to Object[] makes each Integer its own field instead of printing the
                // whole array as one value.
                printer.printRecord((Object[]) cell);
            }
        }
        catch (IOException ex) {
            // Also reached when the file already exists, because CREATE_NEW then throws
            // FileAlreadyExistsException, which is an IOException.
            System.out.println("Could not make new file named " + filename);
            System.err.println(ex);
        }
    }
}
