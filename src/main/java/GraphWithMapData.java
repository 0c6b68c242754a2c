/*
 * Bundles the results of one graph-building run so they can be written and read back as one
 * serialized object: the weighted graph, the plate and threshold settings used, seven
 * integer-to-integer maps and an elapsed Duration. The constructor stores each argument by
 * reference, and each getter returns that same reference, so a caller that changes a returned map
 * or array changes the stored data. Only the source file name is set after construction.
 * UserInterface fills it in through the setter right after reading the object back.
 */
import java.io.Serializable;
import java.time.Duration;
import java.util.Map;

import org.jgrapht.graph.SimpleWeightedGraph;

/**
 * An object used as a container for all data created by the graph-building
 * simulation method. This class is compatible with Java's Serialization interface
 */
public class GraphWithMapData implements Serializable {
    /**
     * Not a constructor argument, so it stays null until setSourceFilename is called.
     */
    private String sourceFilename;
    
    /**
     * The graph is raw-typed. Serialization succeeds only if the graph and every vertex and edge
     * in it are Serializable, and the same holds for each stored map, array and Duration.
     */
    private final SimpleWeightedGraph graph;
    private Integer numWells;
    private Integer[] wellConcentrations;
    private Integer alphaCount;
    private Integer betaCount;
    private Integer lowThreshold;
    private Integer highThreshold;
    
    private final Map<Integer, Integer> distCellsMapAlphaKey;
    
    private final Map<Integer, Integer> plateVtoAMap;
    private final Map<Integer, Integer> plateVtoBMap;
    private final Map<Integer, Integer> plateAtoVMap;
    private final Map<Integer, Integer> plateBtoVMap;
    
    private final Map<Integer, Integer> alphaWellCounts;
    private final Map<Integer, Integer> betaWellCounts;
    
    private final Duration time;
    
    /**
     * Makes no copies and checks nothing, so a null argument is stored as null and later returned
     * as null by its getter.
     */
    public GraphWithMapData(SimpleWeightedGraph graph,
                            Integer numWells,
                            Integer[] wellConcentrations,
                            Integer alphaCount,
                            Integer betaCount,
                            Integer lowThreshold,
                            Integer highThreshold,
                            
                            Map<Integer, Integer> distCellsMapAlphaKey,
                            
                            Map<Integer, Integer> plateVtoAMap,
                            Map<Integer, Integer> plateVtoBMap,
                            Map<Integer, Integer> plateAtoVMap,
                            
                            Map<Integer, Integer> plateBtoVMap, 
                            Map<Integer, Integer> alphaWellCounts,
                            Map<Integer, Integer> betaWellCounts,
                            Duration time) {
        this.graph = graph;
        this.numWells = numWells;
        this.wellConcentrations = wellConcentrations;
        this.alphaCount = alphaCount;
        this.betaCount = betaCount;
        this.lowThreshold = lowThreshold;
        this.highThreshold = highThreshold;
        this.distCellsMapAlphaKey = distCellsMapAlphaKey;
        this.plateVtoAMap = plateVtoAMap;
        this.plateVtoBMap = plateVtoBMap;
        this.plateAtoVMap = plateAtoVMap;
        this.plateBtoVMap = plateBtoVMap;
        this.alphaWellCounts = alphaWellCounts;
        this.betaWellCounts = betaWellCounts;
        this.time = time;
    }

    public SimpleWeightedGraph getGraph() {
        return graph;
    }

    public Integer getNumWells() {
        return numWells;
    }

    /**
     * Returns the stored array itself, so writing an element through it alters this object.
     */
    public Integer[] getWellConcentrations() {
        return wellConcentrations;
    }

    public Integer getAlphaCount() {
        return alphaCount;
    }

    public Integer getBetaCount() {
        return betaCount;
    }

    public Integer getLowThreshold() {
        return lowThreshold;
    }

    public Integer getHighThreshold() {
        return highThreshold;
    }

    public Map<Integer, Integer> getDistCellsMapAlphaKey() {
        return distCellsMapAlphaKey;
    }

    public Map<Integer, Integer> getPlateVtoAMap() {
        return plateVtoAMap;
    }

    public Map<Integer, Integer> getPlateVtoBMap() {
        return plateVtoBMap;
    }

    public Map<Integer, Integer> getPlateAtoVMap() {
        return plateAtoVMap;
    }

    public Map<Integer, Integer> getPlateBtoVMap() {
        return plateBtoVMap;
    }

    public Map<Integer, Integer> getAlphaWellCounts() {
        return alphaWellCounts;
    }

    public Map<Integer, Integer> getBetaWellCounts() {
        return betaWellCounts;
    }

    public Duration getTime() {
        return time;
    }
    
    /**
     * UserInterface calls this after deserializing, passing the file the object came from. The
     * field is not transient, so the name is kept if the object is written again.
     */
    public void setSourceFilename(String filename) {
        sourceFilename = filename;
    }
    
    public String getSourceFilename() {
        return sourceFilename;
    }
}
