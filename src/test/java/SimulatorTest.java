/*
 * Tests Simulator on small data. A generated sample is checked after a round trip through the cell
 * CSV files. A hand-built nested plate gives well counts, graph edges, matchings and pre-filter
 * results that can be worked out by hand.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleWeightedGraph;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimulatorTest {

    @Test
    void cellSampleKeepsCdr3sUniqueAndCdr1sFew(@TempDir Path dir) {
        // The writer appends ".csv", so the reader opens cells.csv.
        new CellFileWriter(dir + "/cells", Simulator.generateCellSample(100, 10)).writeCellsToFile();
        List<Integer[]> cells = new CellFileReader(dir + "/cells.csv").getCells();
        assertEquals(100, cells.size());
        Set<Integer> cdr3s = new HashSet<>();
        Set<Integer> alphaCdr1s = new HashSet<>();
        Set<Integer> betaCdr1s = new HashSet<>();
        for (Integer[] cell : cells) {
            cdr3s.add(cell[0]);
            cdr3s.add(cell[1]);
            alphaCdr1s.add(cell[2]);
            betaCdr1s.add(cell[3]);
        }
        // 200 distinct values across 100 alphas and 100 betas means no CDR3 is reused.
        assertEquals(200, cdr3s.size());
        // 100 cells with cdr1Freq 10 allow at most 10 CDR1s per chain.
        assertTrue(alphaCdr1s.size() <= 10 && betaCdr1s.size() <= 10);
        // removeAll returns true only if it removed something, so false here means no CDR1 equals
        // any CDR3.
        assertFalse(cdr3s.removeAll(alphaCdr1s) || cdr3s.removeAll(betaCdr1s));

        // With zero cells the file holds only comments and a header, which the reader skips. The
        // name already ends in ".csv", so nothing is appended.
        new CellFileWriter(dir + "/empty.csv", Simulator.generateCellSample(0, 1)).writeCellsToFile();
        assertEquals(0, new CellFileReader(dir + "/empty.csv").getCellCount());
    }

    /**
     * Cell k (1 to 4) is {k, 10 + k, ...} and fills wells k-1 to 3, so the wells of the cells nest: 4,
     * 3, 2 and 1 wells. Well 4 is empty.
     */
    private static GraphWithMapData nestedPlateGraph(int lowThreshold) {
        List<List<Integer[]>> wells = new ArrayList<>();
        List<Integer[]> cells = new ArrayList<>();
        for (int w = 0; w < 5; w++) {
            wells.add(new ArrayList<>());
        }
        for (int k = 1; k <= 4; k++) {
            Integer[] cell = {k, 10 + k, 100, 200};
            cells.add(cell);
            for (int w = k - 1; w < 4; w++) {
                // Each well gets its own copy of the cell array.
                wells.get(w).add(cell.clone());
            }
        }
        wells.get(3).add(cells.get(0).clone()); //a second copy in one well still counts once
        // A high threshold of 4 lets every cell through at the upper end, since no cell is in more
        // than 4 wells.
        return Simulator.makeGraph(cells, new Plate("plate.csv", wells), lowThreshold, 4, false);
    }

    @Test
    void makeGraphCountsWellsAndWeighsSharedWells() {
        GraphWithMapData data = nestedPlateGraph(2);
        // Alpha 1 lies in wells 0 to 3, and its extra copy in well 3 adds nothing. Beta 14 lies
        // only in well 3.
        assertEquals(4, data.getAlphaWellCounts().get(1));
        assertEquals(1, data.getBetaWellCounts().get(14));
        // Well sizes are 1, 2, 3, 5 (well 3 with the extra copy) and 0. Distinct and descending,
        // they give 5, 3, 2, 1, 0.
        assertArrayEquals(new Integer[]{5, 3, 2, 1, 0}, data.getWellConcentrations());
        // Cell 4 lies in 1 well, below the low threshold
        assertEquals(3, data.getAlphaCount());
        assertFalse(data.getPlateAtoVMap().containsKey(4) || data.getPlateBtoVMap().containsKey(14));
        SimpleWeightedGraph<Integer, DefaultWeightedEdge> graph = data.getGraph();
        // Alphas 1–3 and betas 11–13 remain, and wells 2 and 3 hold all of them, so every pair
        // gets an edge: 3 × 3 = 9.
        assertEquals(9, graph.edgeSet().size());
        DefaultWeightedEdge edge = graph.getEdge(data.getPlateAtoVMap().get(1), data.getPlateBtoVMap().get(12));
        // Cell 1 is in wells 0–3 and cell 2 is in wells 1–3, so they share wells 1, 2 and 3.
        assertEquals(3.0, graph.getEdgeWeight(edge));

        // Peptide indices alone count over every well; -1 entries are skipped
        Plate plate = new Plate("plate.csv", List.of(List.<Integer[]>of(new Integer[]{1, 11}),
                List.of(new Integer[]{1, 12}, new Integer[]{2, -1})));
        // Index 0 over both wells gives 1 twice and 2 once.
        assertEquals(Map.of(1, 2, 2, 1), plate.assayWellsPeptideP(0));
        // With indices 0 and 1 pooled, the -1 of cell {2, -1} does not appear as a key.
        assertEquals(Map.of(1, 2, 2, 1, 11, 1, 12, 1), plate.assayWellsPeptideP(0, 1));
    }

    @Test
    void matchingThroughAGraphFileFindsTheTruePairs(@TempDir Path dir) throws IOException {
        // Low threshold 1 keeps all four cells, and the graph passes through a .ser file before
        // matching.
        new GraphDataObjectWriter(dir + "/graph", nestedPlateGraph(1)).writeDataToFile();
        GraphWithMapData data = new GraphDataObjectReader(dir + "/graph.ser").getData();
        // No edge is removed: occupancy differences are at most 3, below 5, and a 0 percent
        // overlap never fails.
        MatchingResult result = Simulator.matchCDR3s(data, 5, 0, false);
        // Each matched pair shares the smaller of its two occupancies (4, 3, 2 or 1). The diagonal
        // sums to 10, and any swap lowers the total, so the matching pairs alpha k with beta 10+k.
        assertEquals(4, result.getRows().size());
        assertTrue(result.getRows().stream().allMatch(row -> row.get(6).equals("true")));
        assertEquals("4", result.getSummary().get("Correct pairs"));

        // A missing file makes the constructor throw rather than return an empty reader.
        assertThrows(IOException.class, () -> new GraphDataObjectReader(dir + "/none.ser"));
    }

    @Test
    void preFiltersRemoveTheEdgesTheyName() {
        // Occupancies 4, 3, 2, 1: a difference of at most 1 keeps the diagonal and its neighbours
        GraphWithMapData data = nestedPlateGraph(1);
        Simulator.matchCDR3s(data, 1, 0, false);
        assertEquals(10, data.getGraph().edgeSet().size());
        // Shared wells / larger well count: 3/4 and 2/3 reach 60 percent, 2/4 and 1/2 do not
        data = nestedPlateGraph(1);
        Simulator.matchCDR3s(data, 4, 60, false);
        // The diagonal (100 percent) and the pairs at 4/3 and 3/2 occupancy, both ways round,
        // survive: 4 + 2 + 2 = 8.
        assertEquals(8, data.getGraph().edgeSet().size());
    }
}
