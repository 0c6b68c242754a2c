/*
 * Checks that a plate written by PlateFileWriter reads back well for well, including wells of
 * different sizes and cells holding -1.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlateFileReaderTest {

    @Test
    void readsBackTheWellsThatPlateFileWriterWrote(@TempDir Path dir) {
        List<Integer[]> cells = Simulator.generateCellSample(20, 5).getCells();
        // Two sizes of well, so the smaller ones are padded in the file; dropout makes -1 entries
        Plate plate = new Plate(4, 0.5, new Integer[]{3, 2});
        plate.fillWells("cells.csv", cells, 5.0);
        // The writer appends ".csv", which is the name read on the next line.
        new PlateFileWriter(dir + "/plate", plate).writePlateFile();

        List<List<Integer[]>> wells = new PlateFileReader(dir + "/plate.csv").getWells();
        assertEquals(4, wells.size());
        for (int i = 0; i < wells.size(); i++) {
            // assertArrayEquals compares the nested Integer arrays deeply, so each cell must hold
            // equal values rather than be the same object.
            assertArrayEquals(plate.getWells().get(i).toArray(), wells.get(i).toArray());
        }
        // List.of on an Integer[] spreads it into its elements, so this finds a -1 value in any
        // cell of any well.
        assertTrue(wells.stream().flatMap(List::stream).anyMatch(cell -> List.of(cell).contains(-1)));
    }
}
