import java.util.List;

/**
 * A population of distinct cells, each an Integer[4] of {alpha CDR3, beta CDR3, alpha CDR1, beta CDR1},
 * with the factor by which distinct CDR3s outnumber CDR1s.
 */
public class CellSample {
    private final List<Integer[]> cells;
    private final Integer cdr1Freq;

    /**
     * The list is kept as given, not copied.
     */
    public CellSample(List<Integer[]> cells, Integer cdr1Freq) {
        this.cells = cells;
        this.cdr1Freq = cdr1Freq;
    }

    public List<Integer[]> getCells() {
        return cells;
    }

    public Integer getCdr1Freq() {
        return cdr1Freq;
    }
}
