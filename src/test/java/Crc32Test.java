/*
 * Checks Crc32.crc32 against java.util.zip.CRC32 over an empty range, a text, a 256-byte buffer
 * and a slice of it.
 */
import static org.junit.Assert.assertEquals;

import java.util.zip.CRC32;
import org.junit.Test;

public class Crc32Test {
    private static long expected(byte[] b, int off, int len) {
        CRC32 c = new CRC32();
        c.update(b, off, len);
        return c.getValue();
    }

    @Test
    public void matchesJavaUtilZipOverWholeAndPartialBuffers() {
        byte[] text = "The save files are checked with CRC32".getBytes();
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            // Wraps to a byte, so i = 7 gives 270, stored as 14.
            all[i] = (byte) (i * 37 + 11);
        }
        assertEquals(0L, Crc32.crc32(new byte[0], 0, 0));
        assertEquals(expected(text, 0, text.length), Crc32.crc32(text, 0, text.length));
        assertEquals(expected(all, 0, all.length), Crc32.crc32(all, 0, all.length));
        // Offset 4 and length 100 check that the range bounds are honoured.
        assertEquals(expected(all, 4, 100), Crc32.crc32(all, 4, 100));
    }
}
