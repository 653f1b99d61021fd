/**
 * Computes the standard reflected CRC-32 (polynomial 0xEDB88320) over len bytes from off,
 * rebuilding its 256-entry table on every call; unsigned widens a byte to 0..255.
 */
public final class Crc32 {
    public static long crc32(byte[] buf, int off, int len) {
        long[] crcTable = new long[256];
        for (int n = 0; n < 256; n++) {
            long c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xEDB88320L ^ (c >> 1) : c >> 1;
            }
            crcTable[n] = c;
        }
        long c2 = 4294967295L;
        for (int n2 = off; n2 < len + off; n2++) {
            c2 = crcTable[((int) (c2 ^ buf[n2])) & 255] ^ (c2 >> 8);
        }
        return 4294967295L ^ c2;
    }

    public static int unsigned(byte b) {
        return b & 255;
    }
}
