import java.util.List;
import java.util.Map;

/**
 * The outcome of a matching run: a summary in order of writing (the graph file's name first), and one
 * row of values for each matched alpha/beta pair under the given column headers.
 */
public class MatchingResult {
    private final Map<String, String> summary;
    private final List<String> headers;
    private final List<List<String>> rows;

    /**
     * Each row has one value per header, matched by position.
     */
    public MatchingResult(Map<String, String> summary, List<String> headers, List<List<String>> rows) {
        this.summary = summary;
        this.headers = headers;
        this.rows = rows;
    }

    public Map<String, String> getSummary() {
        return summary;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public List<List<String>> getRows() {
        return rows;
    }
}
