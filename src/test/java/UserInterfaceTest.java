/*
 * Drives UserInterface.main with scripted standard input. The script runs the menu through making
 * cells, a plate, a graph file and a results file, then repeats steps with missing input files.
 * Afterwards the test checks the files produced, the files that must be absent and the captured
 * console text.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class UserInterfaceTest {

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void menuRunsFromCellsToMatchingResults(@TempDir Path dir) throws Exception {
        String d = dir + "/";
        // Each element answers one prompt in order. Entries naming none.csv or none.ser point at
        // missing files, and their outputs p2, g2, g3 and r2 are expected to fail. The trailing
        // empty string ends the input with a newline after the final "0".
        String script = String.join("\n",
                "1", d + "cells", "10", "300",
                "2", d + "cells.csv", d + "plate", "1", "96", "1", "30", "0.0",
                "2", d + "none.csv", d + "p2", "1", "96", "1", "30", "0.0",
                "3", d + "cells.csv", d + "plate.csv", d + "graph", "1", "96",
                "3", d + "none.csv", d + "plate.csv", d + "g2", "1", "96",
                "3", d + "cells.csv", d + "none.csv", d + "g3", "1", "96",
                "4", d + "graph.ser", d + "results", "96", "0",
                "9",
                "4", d + "none.ser", d + "r2", "96", "0",
                "0", "");
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // UserInterface's Scanner is static, so System.in is set before the class is first used
        System.setIn(new ByteArrayInputStream(script.getBytes()));
        System.setOut(new PrintStream(out));
        try {
            UserInterface.main(new String[0]);
        }
        finally {
            // Restored in finally so later output reaches the real console even if main throws.
            System.setOut(console);
        }
        String printed = out.toString();

        assertEquals(300, new CellFileReader(d + "cells.csv").getCellCount());
        assertEquals(96, new PlateFileReader(d + "plate.csv").getWells().size());
        GraphWithMapData data = new GraphDataObjectReader(d + "graph.ser").getData();
        assertEquals(96, data.getNumWells());
        // The 96 entered as the high threshold is stored as 95.
        assertEquals(95, data.getHighThreshold());

        List<String> results = Files.readAllLines(dir.resolve("results.csv"));
        // Each data row ends with the Correct column, so counting lines that end in ",true" or
        // ",false" tallies matched pairs.
        long correct = results.stream().filter(line -> line.endsWith(",true")).count();
        long incorrect = results.stream().filter(line -> line.endsWith(",false")).count();
        // The console text is the failure message, so a failed run shows what the menu printed.
        assertTrue(correct > 0 && correct > incorrect, printed);
        // The summary comment written by MatchingFileWriter must agree with the rows counted
        // above.
        assertTrue(results.contains("# Correct pairs: " + correct));

        assertTrue(printed.contains("No cell sample found."));
        assertTrue(printed.contains("No sample plate found."));
        assertTrue(printed.contains("pairSEQ citation:"));
        // The readers print the caught exception, and a missing input file yields a
        // NoSuchFileException.
        assertTrue(printed.contains("NoSuchFileException"));
        // Steps given missing inputs must not leave an output file behind.
        assertFalse(Files.exists(dir.resolve("p2.csv")) || Files.exists(dir.resolve("g2.ser"))
                || Files.exists(dir.resolve("r2.csv")));
    }
}
