import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;

import org.junit.Test;

// The resource cells (TileCache): a loaded cell is shared; each loadCell adds a user to its handle's count
// (bits 0-13 of ObjectHandle.flags, beside the locale stamp in bits 16-23), each disposeCell takes one away,
// and the cell is dropped when the last user lets go and nothing locks it.
public class CellCacheTest {
    /**
     * (30 << 15) | 30 = 983070, with 30 in both halves.
     */
    static final int CELL_30 = (30 << 15) | 30; // no dependencies

    @Test
    public void cellStaysCachedUntilItsLastUserLetsGo() {
        // ResourceReader2 finds gamelib.0 through System.out's class: one of the test's class loader finds it on the classpath
        PrintStream out = System.out;
        System.setOut(new PrintStream(out) { });
        TileCache cache;
        try {
            cache = new TileCache();
        } finally {
            System.setOut(out);
        }
        StreamReader data = new StreamReader();
        data.state = 6; // read
        ObjectHandle cell = new ObjectHandle();
        cell.bind(data, CELL_30, (short) 31);
        cache.cells[30] = cell;

        // Each load of the same cell and locale returns the shared handle and adds a user.
        for (int i = 0; i < 3; i++) {
            assertSame(cell, cache.loadCell(CELL_30, (short) 31, 0));
        }
        assertEquals(3, cell.getCount());
        assertEquals(31, cell.getLocale());

        // Two of the three users let go; one remains, so the cell stays.
        cache.disposeCell(cell);
        cache.disposeCell(cell);
        assertSame(cell, cache.cells[30]);
        assertTrue(cell.isValid());
        assertEquals(31, cell.getLocale());

        // The last user lets go: the slot is cleared and the source released.
        cache.disposeCell(cell);
        assertNull(cache.cells[30]);
        assertNull(cell.source);
    }
}
