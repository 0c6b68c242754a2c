/*
 * Simulates a sample plate as a list of wells. Each well is a list of cells, and each cell is an
 * Integer[] of peptide values in which -1 marks a value lost to dropout. One constructor sets the
 * size, dropout rate and per-section concentrations for an empty plate. That plate is then filled
 * by fillWells, which draws from a Gaussian around the middle cell index, or by
 * fillWellsExponential, which draws skewed toward low indices. The other constructor wraps wells
 * already read from a file. The assayWellsPeptideP overloads count how often each peptide value
 * appears across a range of wells.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Plate {
    private String sourceFile;
    private List<List<Integer[]>> wells;
    private Random rand = new Random();
    private int size;
    private double error;
    private Integer[] concentrations;
    private double stdDev;
    private double lambda;    
    /**
     * Set only by fillWellsExponential. PlateFileWriter reads it to choose whether lambda or
     * stdDev describes the plate.
     */
    boolean exponential = false;

    public Plate(int size, double error, Integer[] concentrations) {
        this.size = size;
        this.error = error;
        this.concentrations = concentrations;
        wells = new ArrayList<>();
    }

    /**
     * A plate built this way keeps concentrations null and error at 0.0, and its size is the
     * number of wells supplied.
     */
    public Plate(String sourceFileName, List<List<Integer[]>> wells) {
        sourceFile = sourceFileName;
        this.wells = wells;
        size = wells.size();
    }
    
    
    
    public void fillWellsExponential(String sourceFileName, List<Integer[]> cells, double lambda) {
        this.lambda = lambda;
        exponential = true;
        sourceFile = sourceFileName;
        int numSections = concentrations.length;
        int highestIndex = 0;
        // Each section gets size / numSections wells holding concentrations[section] cells each,
        // using integer division. For example, 96 wells in 5 sections gives 19 wells per section,
        // 95 wells in all.
        for (int section = 0; section < numSections; section++) {
            for (int i = 0; i < (size / numSections); i++) {
                List<Integer[]> well = new ArrayList<>();
                for (int j = 0; j < concentrations[section]; j++) { //fill wells with cells
                    double m;
                    do {
                        // Because 1 - nextDouble lies in (0, 1], m is never negative and small
                        // indices are the most likely. With 100 cells, lambda 0.6 and a draw of
                        // 0.5: m = 0.30103 / 0.6 * 10 ≈ 5.02, so cell 5 is picked. Draws at or
                        // above the cell count are redrawn.
                        m = (-Math.log10(1 - rand.nextDouble()))/(lambda) * Math.sqrt(cells.size());
                    } while (m >= cells.size() || m < 0); //if out of bounds, try again
                    
                    int n = (int) Math.floor(m);
                    if (n > highestIndex) highestIndex = n;
                    
                    // Cloning keeps the dropout marks out of the shared cell list, so the same
                    // source cell can still appear intact in other wells.
                    Integer[] cellToAdd = cells.get(n).clone();
                    // Each peptide position is replaced by -1 independently, with probability
                    // error.
                    for (int k=0; k<cellToAdd.length; k++) { //make errors in each peptide
                        if (Math.abs(rand.nextDouble()) < error) {
                            cellToAdd[k] = -1;
                        }
                    }
                    well.add(cellToAdd);
                }
                wells.add(well);
            }
        }
        System.out.println("Highest index: " + highestIndex);
    }
    
    public void fillWells(String sourceFileName, List<Integer[]> cells, double stdDev) {
        this.stdDev = stdDev;
        sourceFile = sourceFileName;
        int numSections = concentrations.length;
        for (int section = 0; section < numSections; section++) {
            for (int i = 0; i < (size / numSections); i++) {
                List<Integer[]> well = new ArrayList<>();
                for (int j = 0; j < concentrations[section]; j++) { //fill wells with cells
                    double m;
                    do {
                        // The draw is centred on cells.size() / 2, using integer division. With
                        // 1000 cells, stdDev 100 and a Gaussian value of 1.3, m = 630 and cell 630
                        // is used.
                        m = (rand.nextGaussian() * stdDev) + ((cells.size()) / 2);
                    } while (m >= cells.size() || m < 0); //if out of bounds, try again
                    
                    int n = (int) Math.floor(m);
                    Integer[] cellToAdd = cells.get(n).clone();
                    for (int k=0; k<cellToAdd.length; k++) { //make errors in each peptide
                        if (Math.abs(rand.nextDouble()) < error) {
                            cellToAdd[k] = -1;
                        }                        
                    }
                    well.add(cellToAdd);
                }
                wells.add(well);
            }
        }
    }

    public Integer[] getConcentrations() {
        return concentrations;
    }

    public int getSize() {
        return size;
    }

    public double getStdDev() {
        return stdDev;
    }

    public boolean isExponential() {
        return exponential;
    }

    public double getLambda() {
        return lambda;
    }

    public double getError() {
        return error;
    }

    public List<List<Integer[]>> getWells() {
        return wells;
    }

    public Map<Integer, Integer> assayWellsPeptideP(int... pIndices) {
        return assayWellsPeptideP(0, size, pIndices);
    }

    // The well-number forms take arrays, so a call with peptide indices alone counts over all wells.
    public Map<Integer, Integer> assayWellsPeptideP(int n, int[] pIndices) {
        return assayWellsPeptideP(n, n+1, pIndices);
    }
    
    /**
     * Counts over wells from start (inclusive) to end (exclusive). Every cell instance counts, so
     * a value found in two cells of one well adds 2. Values from all the given peptide indices go
     * into one shared map.
     */
    public Map<Integer, Integer> assayWellsPeptideP(int start, int end, int[] pIndices) {
        Map<Integer, Integer> assay = new HashMap<>();
        
        for (int pIndex : pIndices) {
            for (int i = start; i < end; i++) {
                countPeptides(assay, wells.get(i), pIndex);
            }
        }
        return assay;
    }
    
    private void countPeptides(Map<Integer, Integer> wellMap, List<Integer[]> well, int... pIndices) {
        for (Integer[] cell : well) {
            for (int pIndex : pIndices) {
                // Dropout marks of -1 are skipped, so they never appear as keys.
                if (cell[pIndex] != -1) {
                    //count each instance of current cell's [pIndices]
                    wellMap.merge(cell[pIndex], 1, (oldValue, newValue) -> (oldValue + newValue)); //increments the entry if it already exists
                }        
            }
        }    
    }

    public String getSourceFileName() {
        return sourceFile;
    }
}
