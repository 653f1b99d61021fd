/**
 * Fills data with a count-prefixed byte array read from a stream reader.
 */
public final class ByteBlock {
    public byte[] data;

    public final ByteBlock readData(final StreamReader r) {
        int count = r.nextInt();
        data = r.readByteArray(count);
        return this;
    }
}
