/*
 * Writes a Plate to a new CSV file. The file opens with '#' comment lines giving the source file,
 * size, dropout rate, concentrations, and either lambda or standard deviation, followed by one
 * record per well. The constructor captures the plate's settings and its wells list.
 * writePlateFile then sorts those wells, turns each cell into its Arrays.toString form, pads the
 * wells to equal length and prints them.
 */
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class PlateFileWriter {

    private int size;
    private List<List<Integer[]>> wells;
    private double stdDev;
    private double lambda;
    private Double error;
    private String filename;
    private String sourceFileName;
    private String[] headers;
    private List<Integer> concentrations;
    private boolean isExponential = false;


    public PlateFileWriter(String filename, Plate plate) {
        // The whole name must end in lowercase .csv, so "plate" becomes "plate.csv" and
        // "plate.CSV" becomes "plate.CSV.csv".
        if (!filename.matches(".*\\.csv")) filename += ".csv"; //ensures that the extension is csv
        this.filename = filename;
        sourceFileName = plate.getSourceFileName();
        size = plate.getSize();
        isExponential = plate.isExponential();
        if (isExponential) lambda = plate.getLambda();
        else stdDev = plate.getStdDev();
        error = plate.getError();
        wells = plate.getWells();
        // Arrays.asList gives a fixed-size view backed by the array the plate returned, so the
        // descending sort below also reorders the Plate's own concentrations array.
        concentrations = Arrays.asList(plate.getConcentrations());
        concentrations.sort(Comparator.reverseOrder()); //descending order
    }

    public void writePlateFile() {
        Comparator<List<Integer[]>> listLengthDescending = Comparator.comparingInt(List::size);
        // Sorts the plate's own wells list in place, longest well first. Record order in the file
        // therefore follows cell count, not the order in which the wells were filled.
        wells.sort(listLengthDescending.reversed()); //sort wells by cell count, descending

        //convert wells to nested Lists of Strings through Array.toString<Integer[]>
        int maxLength = wells.get(0).size(); //longest list, the first after sorting

        List<List<String>> wellsAsStrings = new ArrayList<>();
        for(List<Integer[]> w : wells) {
            List<String> tmp = new ArrayList<>();
            for(Integer[] c : w) {
                tmp.add(Arrays.toString(c));
            }
            wellsAsStrings.add(tmp);
        }

        // Pads every well with empty strings up to the longest well's cell count, so every printed
        // record has the same number of fields.
        for (List<String> w : wellsAsStrings) { //fills all lists to be equally long
            while (w.size() < maxLength) w.add("");
        }

        //as Strings, rotate the nested lists: rows go from cell-in-well to one per well
        List<List<String>> rows = new ArrayList<>();

        List<String> tmp = new ArrayList<>();
        for (int i = 0; i < wellsAsStrings.size(); i++) {
            tmp.add("well " + (i + 1)); //column headers
        }
        rows.add(tmp);

        for (int row = 0; row < maxLength; row++) {
            tmp = new ArrayList<>();
            for (List<String> c : wellsAsStrings) {
                tmp.add(c.get(row));
            }
            rows.add(tmp);
        }
        
        StringBuilder concen = new StringBuilder();
        for (Integer i : concentrations) {
            concen.append(i.toString());
            concen.append(" ");
        }
        
        //create file using Apache Commons CSV methods
        CSVFormat plateFileFormat = CSVFormat.Builder.create()
                .setCommentMarker('#')
                .build();
        
        // CREATE_NEW makes opening fail when the file already exists. That failure is an
        // IOException, so the catch below prints the message and the existing file is left
        // untouched.
        try (BufferedWriter writer = Files.newBufferedWriter(Path.of(filename), StandardOpenOption.CREATE_NEW);
             CSVPrinter printer = new CSVPrinter(writer, plateFileFormat);
            ) {
            printer.printComment("Cell source file name: " + sourceFileName);
            printer.printComment("Each row represents one well on the plate.");
            printer.printComment("Plate size: " + size);
            printer.printComment("Error rate: " + error);
            printer.printComment("Concentrations: " + concen);
            if (isExponential) printer.printComment("Lambda: " + lambda);
            else printer.printComment("Std. dev.: " + stdDev);
            // Each padded well is printed as one CSV record, after the comment block.
            printer.printRecords(wellsAsStrings);
        }
        catch (IOException ex) {
            System.out.println("Could not make new file named " + filename);
            System.err.println(ex);
        }
    }
}
