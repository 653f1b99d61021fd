/**
 * Reads byte arrays from a stream by id. Each id maps to a fixed 3-byte-wide header entry after a
 * 4-byte prefix.
 */
public final class ResourceReader {
    public static byte[] nullBytes() {
        return null;
    }
    private static int headerSize() {
        return 3;
    }
    private static int computeOffset(short id) {
        // Example: id 5 maps to 5×3+4 = 19.
        return id * headerSize() + 4;
    }
    public static byte[] identity(byte[] param0) {
        return param0;
    }
    public static byte[] castBytes(Object o) {
        return (byte[]) o;
    }
    public static byte[] readBytes(StreamReader sr, byte[] def) {
        // The id is always consumed. When reading is disabled, the caller's default comes back
        // unchanged.
        short id = sr.nextShort();
        if (StreamReader.isEnabled())
            def = sr.readByteArray(computeOffset(id));
        return def;
    }
}
