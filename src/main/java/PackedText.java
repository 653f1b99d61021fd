/**
 * Decodes a string stored in a shared byte array starting at offset, length characters long. The
 * low 7 bits of flags select two-byte big-endian units (mode 0) or single bytes. Single-byte
 * values above 127 are converted with iso2utf.
 */
public final class PackedText {
    public byte[] data;
    public byte flags;
    public int offset;
    public short length;

    private int getMode() {
        return flags & 127;
    }
    // mode 0 stores two bytes per character, other modes one byte
    private short readUnit(int idx) {
        if (getMode() == 0)
            return (short)(((data[offset + (idx << 1)] & 255) << 8) | (data[offset + (idx << 1) + 1] & 255));
        else
            return (short)(data[offset + idx] & 255);
    }
    private char charAt(int idx) {
        short res = readUnit(idx);
        // Only one-byte modes are converted. Two-byte units are already taken as the character
        // value.
        if ((res > 127) && (getMode() != 0))
            return (char)ChunkedTextLoader.iso2utf(res);
        return (char)res;
    }
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        for (int idx = 0; idx < length; idx++) {
            buffer.append(charAt(idx));
        }
        return buffer.toString();
    }
}
