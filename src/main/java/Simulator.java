/*
 * Simulates the pairing experiment in three stages, which share nothing but the static Random.
 * generateCellSample makes cells with unique CDR3s and few CDR1s. makeGraph counts how many wells
 * of a plate hold each alpha and beta CDR3 and joins co-occurring pairs, weighted by shared wells.
 * matchCDR3s prunes that graph, takes a maximum weight bipartite matching and scores each matched
 * pair against the true alpha-to-beta map carried in the graph data, adding its own time to
 * makeGraph's.
 */
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.jgrapht.alg.interfaces.MatchingAlgorithm;
import org.jgrapht.alg.matching.MaximumWeightBipartiteMatching;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleWeightedGraph;

public class Simulator {
    /**
     * Unseeded and shared by every call, so samples differ from run to run.
     */
    private static final Random rand = new Random();

    /**
     * Makes numCells cells of {alpha CDR3, beta CDR3, alpha CDR1, beta CDR1}. Every CDR3 value is used
     * once; each chain has numCells / cdr1Freq distinct CDR1s (at least one), drawn from values above
     * the CDR3s. A count of 0 or less gives an empty sample.
     */
    public static CellSample generateCellSample(Integer numCells, Integer cdr1Freq) {
        // The values 0 to 2*numCells-1 are each used once. After the shuffle, the first numCells
        // become alphas and the rest betas, so no CDR3 repeats within or across chains.
        List<Integer> cdr3s = new ArrayList<>();
        for (int i = 0; i < 2 * numCells; i++) {
            cdr3s.add(i);
        }
        // Shuffled, so the first half (alphas) pairs at random with the second half (betas)
        Collections.shuffle(cdr3s, rand);
        // Worked examples: 100 cells with cdr1Freq 10 give 10 CDR1s per chain. 5 cells with
        // cdr1Freq 10 give 0, which is raised to 1. A cdr1Freq of 0 or less is treated as 1,
        // avoiding division by zero.
        int numCDR1s = Math.max(1, numCells / Math.max(1, cdr1Freq));
        List<Integer[]> cells = new ArrayList<>();
        for (int i = 0; i < numCells; i++) {
            // With 100 cells and 10 CDR1s, alpha CDR1s fall in 200–209 and beta CDR1s in 210–219.
            // They never collide with the CDR3s (0–199) or with each other. Because they are drawn
            // at random, fewer than numCDR1s distinct values may appear.
            Integer[] cell = {cdr3s.get(i), cdr3s.get(numCells + i),
                    2 * numCells + rand.nextInt(numCDR1s), 2 * numCells + numCDR1s + rand.nextInt(numCDR1s)};
            cells.add(cell);
        }
        return new CellSample(cells, cdr1Freq);
    }

    /**
     * Builds the alpha/beta overlap graph of a plate. Vertices are the CDR3s found in lowThreshold to
     * highThreshold wells, alphas numbered first; each edge joins an alpha (its source) to a beta and
     * is weighted by the number of wells that hold both.
     */
    public static GraphWithMapData makeGraph(List<Integer[]> cells, Plate plate, Integer lowThreshold,
                                             Integer highThreshold, boolean verbose) {
        Instant start = Instant.now();
        // The true pairing from alpha CDR3 to beta CDR3, which matchCDR3s uses to score matches.
        // If two cells shared an alpha, the later cell's beta would win.
        Map<Integer, Integer> distCellsMapAlphaKey = new HashMap<>();
        for (Integer[] cell : cells) {
            distCellsMapAlphaKey.put(cell[0], cell[1]);
        }

        // Each well's distinct CDR3s, so a well counts once however many copies it holds
        int numWells = plate.getSize();
        List<Set<Integer>> wellAlphas = new ArrayList<>();
        List<Set<Integer>> wellBetas = new ArrayList<>();
        Map<Integer, Integer> alphaWellCounts = new HashMap<>();
        Map<Integer, Integer> betaWellCounts = new HashMap<>();
        for (int i = 0; i < numWells; i++) {
            // Only the key set is kept, which holds the distinct values at cell index 0 in well i.
            // A second copy of a cell in the same well therefore counts once.
            wellAlphas.add(plate.assayWellsPeptideP(i, new int[]{0}).keySet());
            wellBetas.add(plate.assayWellsPeptideP(i, new int[]{1}).keySet());
            // After the loop, each count is the number of wells holding that CDR3. For example, an
            // alpha found in wells 0 to 3 gets 4.
            wellAlphas.get(i).forEach(alpha -> alphaWellCounts.merge(alpha, 1, Integer::sum));
            wellBetas.get(i).forEach(beta -> betaWellCounts.merge(beta, 1, Integer::sum));
        }

        SimpleWeightedGraph<Integer, DefaultWeightedEdge> graph = new SimpleWeightedGraph<>(DefaultWeightedEdge.class);
        Map<Integer, Integer> plateAtoVMap = new HashMap<>();
        Map<Integer, Integer> plateVtoAMap = new HashMap<>();
        Map<Integer, Integer> plateBtoVMap = new HashMap<>();
        Map<Integer, Integer> plateVtoBMap = new HashMap<>();
        // Alphas are added first, so they take vertex numbers 0 to a-1 and betas take a onward.
        // Each pair of maps translates between CDR3 values and vertex numbers in both directions.
        addVertices(graph, alphaWellCounts, lowThreshold, highThreshold, plateAtoVMap, plateVtoAMap);
        addVertices(graph, betaWellCounts, lowThreshold, highThreshold, plateBtoVMap, plateVtoBMap);

        // Each well adds 1 to the edge of every in-range alpha/beta pair it holds, so a final
        // weight is the number of wells sharing both. Every edge is added alpha-first, and
        // matchCDR3s relies on the edge source being the alpha.
        for (int i = 0; i < numWells; i++) {
            for (Integer alpha : wellAlphas.get(i)) {
                Integer alphaVertex = plateAtoVMap.get(alpha);
                if (alphaVertex == null) continue; //outside the thresholds
                for (Integer beta : wellBetas.get(i)) {
                    Integer betaVertex = plateBtoVMap.get(beta);
                    if (betaVertex == null) continue;
                    DefaultWeightedEdge edge = graph.getEdge(alphaVertex, betaVertex);
                    if (edge == null) graph.addEdge(alphaVertex, betaVertex); //weight starts at 1.0
                    else graph.setEdgeWeight(edge, graph.getEdgeWeight(edge) + 1.0);
                }
            }
        }

        // A plate read from file has no concentrations: its distinct well sizes stand in, largest first
        Integer[] wellConcentrations = plate.getWells().stream().map(List::size).distinct()
                .sorted(Comparator.reverseOrder()).toArray(Integer[]::new);
        // Measures graph building only. matchCDR3s later adds its own elapsed time to this.
        Duration time = Duration.between(start, Instant.now());
        if (verbose) {
            System.out.println("Plate size: " + numWells + " wells");
            System.out.println("Alpha CDR3s on plate: " + alphaWellCounts.size() + ", in graph: " + plateAtoVMap.size());
            System.out.println("Beta CDR3s on plate: " + betaWellCounts.size() + ", in graph: " + plateBtoVMap.size());
            System.out.println("Edges in graph: " + graph.edgeSet().size());
            // toMillis / 1000.0 gives seconds at millisecond resolution, for example 1234 ms
            // printed as 1.234.
            System.out.println("Time to make graph: " + time.toMillis() / 1000.0 + " seconds");
        }
        // The alpha and beta counts passed here are the in-range vertex counts, not the number of
        // CDR3s found on the plate.
        return new GraphWithMapData(graph, numWells, wellConcentrations, plateAtoVMap.size(), plateBtoVMap.size(),
                lowThreshold, highThreshold, distCellsMapAlphaKey, plateVtoAMap, plateVtoBMap, plateAtoVMap,
                plateBtoVMap, alphaWellCounts, betaWellCounts, time);
    }

    /**
     * Adds a vertex for each CDR3 whose well count lies in the inclusive range from lowThreshold
     * to highThreshold, and records the mapping both ways. Numbers continue from the current
     * vertex count, so the second call numbers after the first. HashMap iteration order decides
     * the numbering within one call.
     */
    private static void addVertices(SimpleWeightedGraph<Integer, DefaultWeightedEdge> graph,
                                    Map<Integer, Integer> wellCounts, int lowThreshold, int highThreshold,
                                    Map<Integer, Integer> cdr3ToVertex, Map<Integer, Integer> vertexToCdr3) {
        for (Map.Entry<Integer, Integer> entry : wellCounts.entrySet()) {
            if (entry.getValue() >= lowThreshold && entry.getValue() <= highThreshold) {
                Integer vertex = graph.vertexSet().size(); //numbered in the order added
                graph.addVertex(vertex);
                cdr3ToVertex.put(entry.getKey(), vertex);
                vertexToCdr3.put(vertex, entry.getKey());
            }
        }
    }

    /**
     * Removes the edges that fail either pre-filter, then finds a maximum weight matching of alphas to
     * betas and checks each matched pair against the sample's true pairs.
     */
    public static MatchingResult matchCDR3s(GraphWithMapData data, Integer maxOccupancyDiff,
                                            Integer minOverlapPercent, boolean verbose) {
        Instant start = Instant.now();
        @SuppressWarnings("unchecked")
        SimpleWeightedGraph<Integer, DefaultWeightedEdge> graph = data.getGraph();
        Map<Integer, Integer> plateVtoAMap = data.getPlateVtoAMap();
        Map<Integer, Integer> plateVtoBMap = data.getPlateVtoBMap();

        List<DefaultWeightedEdge> filtered = new ArrayList<>();
        for (DefaultWeightedEdge edge : graph.edgeSet()) {
            // The source vertex maps through plateVtoAMap because makeGraph adds each edge
            // alpha-first.
            int alphaWells = data.getAlphaWellCounts().get(plateVtoAMap.get(graph.getEdgeSource(edge)));
            int betaWells = data.getBetaWellCounts().get(plateVtoBMap.get(graph.getEdgeTarget(edge)));
            int sharedWells = (int) graph.getEdgeWeight(edge);
            // Integer arithmetic avoids rounding: an edge is dropped when shared wells divided by
            // the larger well count falls below minOverlapPercent/100. With 60, 3 shared of 4
            // gives 300 against 240 and is kept, while 2 of 4 gives 200 against 240 and is
            // dropped.
            if (Math.abs(alphaWells - betaWells) > maxOccupancyDiff
                    || sharedWells * 100 < minOverlapPercent * Math.max(alphaWells, betaWells)) {
                filtered.add(edge);
            }
        }
        // Edges are removed after the loop because removing them while iterating edgeSet would
        // fail. This prunes data's own graph, so a later call on the same data starts from the
        // pruned graph.
        graph.removeAllEdges(filtered);

        // The two partitions are the alpha and beta vertex sets taken from the reverse maps.
        MatchingAlgorithm.Matching<Integer, DefaultWeightedEdge> matching =
                new MaximumWeightBipartiteMatching<>(graph, plateVtoAMap.keySet(), plateVtoBMap.keySet()).getMatching();

        List<List<String>> rows = new ArrayList<>();
        int correct = 0;
        for (DefaultWeightedEdge edge : matching.getEdges()) {
            Integer alpha = plateVtoAMap.get(graph.getEdgeSource(edge));
            Integer beta = plateVtoBMap.get(graph.getEdgeTarget(edge));
            int alphaWells = data.getAlphaWellCounts().get(alpha);
            int betaWells = data.getBetaWellCounts().get(beta);
            int sharedWells = (int) graph.getEdgeWeight(edge);
            // A pair counts as correct only when the matched beta is the true partner recorded for
            // this alpha in the sample.
            boolean isCorrect = beta.equals(data.getDistCellsMapAlphaKey().get(alpha));
            if (isCorrect) correct++;
            // Column order matches the headers below. For example, 3 shared wells with a larger
            // count of 4 gives "75.0".
            rows.add(List.of(alpha.toString(), beta.toString(), Integer.toString(alphaWells), Integer.toString(betaWells),
                    Integer.toString(sharedWells), String.format("%.1f", 100.0 * sharedWells / Math.max(alphaWells, betaWells)),
                    Boolean.toString(isCorrect)));
        }
        // The total time covers both graph building and this matching.
        Duration time = data.getTime().plus(Duration.between(start, Instant.now()));

        int incorrect = rows.size() - correct;
        Map<String, String> summary = new LinkedHashMap<>();
        summary.put("Graph file", data.getSourceFilename());
        summary.put("Wells", data.getNumWells().toString());
        summary.put("Well concentrations", Arrays.toString(data.getWellConcentrations()));
        summary.put("Low threshold", data.getLowThreshold().toString());
        summary.put("High threshold", data.getHighThreshold().toString());
        summary.put("Maximum occupancy difference", maxOccupancyDiff.toString());
        summary.put("Minimum overlap percent", minOverlapPercent.toString());
        summary.put("Alphas in graph", data.getAlphaCount().toString());
        summary.put("Betas in graph", data.getBetaCount().toString());
        summary.put("Pairs matched", Integer.toString(rows.size()));
        summary.put("Correct pairs", Integer.toString(correct));
        summary.put("Incorrect pairs", Integer.toString(incorrect));
        // With no matched pairs this divides 0.0 by 0 and records "NaN".
        summary.put("Pairing error rate", Double.toString((double) incorrect / rows.size()));
        summary.put("Simulation time (seconds)", Double.toString(time.toMillis() / 1000.0));
        if (verbose) {
            summary.forEach((key, value) -> System.out.println(key + ": " + value));
        }
        List<String> headers = List.of("Alpha CDR3", "Beta CDR3", "Alpha well count", "Beta well count",
                "Shared wells", "Overlap percent", "Correct");
        return new MatchingResult(summary, headers, rows);
    }
}
