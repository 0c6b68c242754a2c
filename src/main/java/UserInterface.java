/*
 * Console menu that drives the simulator from standard input. It can create a cell population
 * file, fill a sample plate from a cell file, build the overlap graph and occupancy maps from a
 * cell file and a plate file, and match alpha and beta CDR3s from a saved graph file. Each step
 * reads the output of the step before it by file name. All prompts share one static Scanner, and
 * the static input field holds the latest menu or distribution choice. Invalid entries raise
 * InputMismatchException, which prints a message and discards the rest of the line. makeCells and
 * makePlate then return to the menu, while makeCDR3Graph and matchCDR3s continue with the values
 * gathered so far.
 */
import java.io.IOException;
import java.util.InputMismatchException;
import java.util.List;
import java.util.Scanner;

public class UserInterface {
    /**
     * Shared by every method and closed only after the menu loop ends. Closing it also closes
     * System.in.
     */
    static final Scanner sc = new Scanner(System.in);
    static int input;
    /**
     * Set only by menu option 0. The loop checks it before each redisplay.
     */
    static boolean quit = false;
    
    
    public static void main(String[] args) {
        while (!quit) {
            System.out.println("");
            System.out.println("--------BiGPairSEQ SIMULATOR--------");
            System.out.println("ALPHA/BETA T-CELL RECEPTOR MATCHING");
            System.out.println("  USING WEIGHTED BIPARTITE GRAPHS  ");
            System.out.println("------------------------------------");
            System.out.println("Please select an option:");
            System.out.println("1) Generate a population of distinct cells");
            System.out.println("2) Generate a sample plate of T cells");
            System.out.println("3) Generate CDR3 alpha/beta occupancy data and overlap graph");
            System.out.println("4) Simulate bipartite graph CDR3 alpha/beta matching (BiGpairSEQ)");
            System.out.println("9) Acknowledgements");
            System.out.println("0) Exit");
            try {
                // A non-integer token makes nextInt throw InputMismatchException, which is handled
                // below the same way as an unknown choice.
                input = sc.nextInt();
                
                switch(input) {
                    case 0 -> quit = true;
                    case 1 -> makeCells();
                    case 2 -> makePlate();
                    case 3 -> makeCDR3Graph();
                    case 4 -> matchCDR3s();
                    case 9 -> acknowledge();
                    // Sends unlisted numbers such as 5 into the same catch as non-numeric input,
                    // so both print a message and redisplay the menu.
                    default -> throw new InputMismatchException("Invalid input.");
                }
            }
            catch (InputMismatchException | IOException ex) {
                System.out.println(ex);
                // Discards the rest of the line, with any token that nextInt rejected; without this,
                // the same token would be read again on every pass and the menu would never advance.
                sc.nextLine();
            }
        }
        sc.close();
    }
    
    private static void makeCells() {
        String filename = null;
        Integer numCells = 0;
        Integer cdr1Freq = 1;

        try {
            System.out.println("\nSimulated T-Cells consist of integer values representing:\n" +
                    "* a pair of alpha and beta CDR3 peptides (unique within simulated population)\n" +
                    "* a pair of alpha and beta CDR1 peptides (not necessarily unique).");
            System.out.println("\nThe cells will be written to a CSV file.");
            System.out.print("Please enter a file name: ");
            // next reads one whitespace-delimited token, so a file name cannot contain spaces.
            filename = sc.next();

            System.out.println("CDR3 sequences are more diverse than CDR1 sequences.");
            System.out.println("Please enter the factor by which distinct CDR3s outnumber CDR1s: ");
            // Only numCells is range-checked below. cdr1Freq is passed to generateCellSample as
            // entered.
            cdr1Freq = sc.nextInt();

            System.out.print("Please enter the number of T-cells to generate: ");
            numCells = sc.nextInt();
            if (numCells <= 0) {
                throw new InputMismatchException("Number of cells must be a positive integer.");
            }
        }
        catch (InputMismatchException ex) {
            System.out.println(ex);
            // Same discard as in the main menu.
            sc.nextLine();
            return;
        }

        // Reached only when every prompt succeeded, because the catch above returns.
        CellSample sample = Simulator.generateCellSample(numCells, cdr1Freq);
        CellFileWriter writer = new CellFileWriter(filename, sample);
        writer.writeCellsToFile();
    }
    
    
    private static void makePlate() {
        String cellFile = null, filename = null;
        Double stdDev = 0.0;
        Integer numWells = 0, numSections = 0;
        Integer[] concentrations = {1};
        Double dropOutRate = 0.0;

        // These flags pick the fill step below. exponential selects fillWellsExponential;
        // otherwise fillWells runs, with stdDev taken from the cell count when poisson is set.
        boolean poisson = false, exponential = false;
        
        // Used when the selection is not 1, 2 or 3. Option 3 replaces it with the entered value.
        double lambda = 1.5;

        try {
            System.out.println("\nSimulated sample plates consist of:");
            System.out.println("* a number of wells");
            System.out.println("  * separated into one or more sections");
            System.out.println("    * each of which has a set quantity of cells per well");
            System.out.println("    * selected from a statistical distribution of distinct cells");
            System.out.println("    * with a set dropout rate for individual sequences within a cell");

            System.out.println("\nMaking a sample plate requires a population of distinct cells");
            System.out.println("Please enter name of an existing cell sample file: ");
            cellFile = sc.next();

            System.out.println("\nThe sample plate will be written to a CSV file");
            System.out.print("Please enter a name for the output file: ");
            filename = sc.next();

            System.out.println("Select T-cell frequency distribution function");
            System.out.println("1) Poisson");
            System.out.println("2) Gaussian");
            System.out.println("3) Exponential");
            System.out.println("(Note: approximate distribution in original paper is exponential, lambda = 0.6.)");
            System.out.println("(approximated from slope of log-log graph in figure 4c)");
            System.out.println("(Note: wider distributions are more memory intensive to match)");
            System.out.print("Enter selection value: ");
            // Overwrites the shared input field. The main menu's switch has already read its
            // value.
            input = sc.nextInt();

            switch (input) {
                case 1 -> poisson = true;
                case 2 -> {
                    System.out.println("How many distinct T-cells within one standard deviation of peak frequency?");
                    System.out.println("(Note: wider distributions are more memory intensive to match)");
                    stdDev = sc.nextDouble();
                    // Zero and negative values are rejected. The value is later used directly by
                    // fillWells as the standard deviation, measured in cell indices.
                    if (stdDev <= 0.0) {
                        throw new InputMismatchException("Value must be positive.");
                    }
                }
                case 3 -> {
                    exponential = true;
                    System.out.println("Please enter lambda value for exponential distribution.");
                    lambda = sc.nextDouble();
                    if (lambda <= 0.0) {
                        throw new InputMismatchException("Value must be positive.");
                    }
                }
                // Any other number falls back to the exponential fill with the lambda of 1.5 set
                // above.
                default -> {
                    System.out.println("Invalid input. Defaulting to exponential.");
                    exponential = true;
                }
            }
            

            System.out.print("Number of wells on plate: ");
            numWells = sc.nextInt();
            if (numWells < 1) {
                throw new InputMismatchException("No wells on plate");
            }

            System.out.println("The plate can be evenly sectioned to allow multiple concentrations of T-cells/well");
            System.out.println("How many sections would you like to make (minimum 1)?");
            numSections = sc.nextInt();
            if (numSections < 1) {
                throw new InputMismatchException("Too few sections.");
            }
            // Keeping sections at or below the well count means size / numSections in Plate gives
            // every section at least one well.
            if (numSections > numWells) {
                throw new InputMismatchException("Cannot have more sections than wells.");
            }
            
            int i = 1;
            concentrations = new Integer[numSections]; //num sections equals size of array for concentrations
            // Fills concentrations[0] through concentrations[n-1] in prompt order, counting
            // numSections down to 0 as it goes.
            while (numSections > 0) {
                System.out.print("Enter number of T-cells per well in section " + i + ": ");
                concentrations[i-1] = sc.nextInt();
                i++;
                numSections--;
            }

            System.out.println("Errors in amplification can induce a well dropout rate for sequences");
            System.out.print("Enter well dropout rate (0.0 to 1.0): ");
            dropOutRate = sc.nextDouble();
            // Both ends are accepted: 0.0 keeps every peptide, and 1.0 turns every peptide into
            // -1.
            if (dropOutRate < 0.0 || dropOutRate > 1.0) {
                throw new InputMismatchException("The well dropout rate must be in the range [0.0, 1.0]");
            }
        }
        catch (InputMismatchException ex) {
            System.out.println(ex);
            sc.nextLine();
            return;
        }
        
        CellFileReader cellReader = new CellFileReader(cellFile);
        // Plate redraws until it finds a cell, so it needs at least one.
        if (cellReader.getCells().size() == 0) {
            System.out.println("No cell sample found.");
            System.out.println("Returning to main menu.");
            return;
        }
        if (exponential) {
            // Both branches build the plate identically and differ only in the fill call and its
            // spread parameter.
            Plate samplePlate = new Plate(numWells, dropOutRate, concentrations);
            samplePlate.fillWellsExponential(cellReader.getFilename(), cellReader.getCells(), lambda);
            PlateFileWriter writer = new PlateFileWriter(filename, samplePlate);
            writer.writePlateFile();
        }
        else {
            // Example: if the reader reports 10000 cells, stdDev is 100, so draws spread about 100
            // indices either side of the middle cell.
            if (poisson) stdDev = Math.sqrt(cellReader.getCellCount()); //std dev is square root of mean (lambda)
            Plate samplePlate = new Plate(numWells, dropOutRate, concentrations);
            samplePlate.fillWells(cellReader.getFilename(), cellReader.getCells(), stdDev);
            PlateFileWriter writer = new PlateFileWriter(filename, samplePlate);
            writer.writePlateFile();
        }
    }
    
    
    
    private static void makeCDR3Graph() {
        String filename = null, cellFile = null, plateFile = null;
        // These start values matter because a failed prompt leaves them in place. For example,
        // highThreshold stays at Integer.MAX_VALUE until it is clamped to the plate below.
        Integer lowThreshold = 0, highThreshold = Integer.MAX_VALUE;

        try {
            System.out.println("\nGenerating bipartite weighted graph encoding occupancy overlap data " +
                    "\nrequires a cell sample file and a sample plate file.");

            System.out.print("Please enter name of an existing cell sample file: ");
            cellFile = sc.next();

            System.out.print("Please enter name of an existing sample plate file: ");
            plateFile = sc.next();

            System.out.println("The graph and occupancy data will be written to a serialized binary file.");
            System.out.print("Please enter a name for the output file: ");
            filename = sc.next();

            System.out.println("What is the minimum number of CDR3 alpha/beta overlap wells to include in graph?");
            lowThreshold = sc.nextInt();
            // A value below 1 is raised to 1, and the throw skips the high-threshold prompt.
            // highThreshold therefore keeps its default, and the graph is still built.
            if (lowThreshold < 1) {
                lowThreshold = 1;
                throw new InputMismatchException("Minimum value for low threshold set to 1");
            }

            System.out.println("What is the maximum number of CDR3 alpha/beta overlap wells to include in graph?");
            highThreshold = sc.nextInt();
        }
        catch (InputMismatchException ex) {
            System.out.println(ex);
            sc.nextLine();
        }

        CellFileReader cellReader = new CellFileReader(cellFile);
        PlateFileReader plateReader = new PlateFileReader(plateFile);
        Plate plate = new Plate(plateReader.getFilename(), plateReader.getWells());

        // The cell list is checked before the plate. Either empty case returns to the menu without
        // building a graph.
        if (cellReader.getCells().size() == 0) {
            System.out.println("No cell sample found.");
            System.out.println("Returning to main menu.");
        }
        else if (plate.getWells().size() == 0) {
            System.out.println("No sample plate found.");
            System.out.println("Returning to main menu.");
        }
        else {
            //ensure that High threshold is less than number of wells
            if (highThreshold >= plate.getSize()) {
                highThreshold = plate.getSize() - 1;
            }
            
            List<Integer[]> cells = cellReader.getCells();
            GraphWithMapData data = Simulator.makeGraph(cells, plate, lowThreshold, highThreshold, true);
            
            GraphDataObjectWriter dataWriter = new GraphDataObjectWriter(filename, data);
            System.out.println("Writing graph and occupancy data to file. This may take some time.");
            System.out.println("File I/O time is not included in results.");
            dataWriter.writeDataToFile();
        }
    }
    
    
    private static void matchCDR3s() throws IOException {
        String filename = null;
        String dataFile = null;
        // The catch below does not return, so these defaults remain in effect when the prompts
        // that set them are not reached.
        Integer maxOccupancyDiff = Integer.MAX_VALUE;
        Integer minOverlapPercent = 0;
        
        try {
            System.out.println("\nBiGpairSEQ simulation requires an occupancy data and overlap graph file");
            System.out.println("Please enter name of an existing graph and occupancy data file: ");
            dataFile = sc.next();

            System.out.println("The matching results will be written to a file.");
            System.out.print("Please enter a name for the output file: ");
            filename = sc.next();

            System.out.println("Bipartite graph can be pre-filtered for relative alpha/beta occupancy.");
            System.out.println("(To skip pre-filtering: enter number of wells on the sample plate used to make graph)");
            System.out.println("What is the maximum difference in alpha/beta occupancy to attempt matching?");
            maxOccupancyDiff = sc.nextInt();

            System.out.println("Bipartite graph can be pre-filtered for pair well overlap percentage");
            System.out.println("(To skip pre-filtering: enter 0");
            System.out.println("What is the minimum overlap percentage to attempt matching? (0 - 100)");
            minOverlapPercent = sc.nextInt();
            // An out-of-range percentage becomes 0, and the throw only prints the message.
            // Matching still runs with 0.
            if (minOverlapPercent < 0 || minOverlapPercent > 100) {
                minOverlapPercent = 0;
                throw new InputMismatchException("Value outside range. Minimum percent set to 0");
            }
        }
        catch (InputMismatchException ex) {
            System.out.println(ex);
            sc.nextLine();
        }
        
        System.out.println("Reading graph data from file. This may take some time");
        System.out.println("File I/O time is not included in results");
        GraphDataObjectReader dataReader = new GraphDataObjectReader(dataFile);
        GraphWithMapData data = dataReader.getData();
        // Records the file the data was read from, replacing any name stored in the serialized
        // object.
        data.setSourceFilename(dataFile);
        
        MatchingResult results = Simulator.matchCDR3s(data, maxOccupancyDiff, minOverlapPercent, true);
        
        MatchingFileWriter writer = new MatchingFileWriter(filename, results);
        System.out.println("Writing results to file");
        writer.writeResultsToFile();
    }
    
    /**
     * Prints fixed attribution text and changes no state.
     */
    private static void acknowledge() {
        System.out.println("This program simulates BiGpairSEQ, a graph theory based adaptation");
        System.out.println("of the pairSEQ algorithm for pairing T cell receptor sequences.");
        System.out.println("");
        System.out.println("pairSEQ citation:");
        System.out.println("Howie, B., Sherwood, A. M., et. al.");
        System.out.println("High-throughput pairing of T cell receptor alpha and beta sequences.");
        System.out.println("Sci. Transl. Med. 7, 301ra131 (2015)");
        System.out.println("");
        System.out.println("Simulation by Jordan Ellis, 2021-2022");
    }
}
