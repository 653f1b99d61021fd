/** A growable byte buffer. */
public final class GrowableBuffer {

    public byte[] data;
    public int size;
    public int growStep;

    public GrowableBuffer() {
        data = null;
        growStep = 32;
    }

    /**
     * Grows by at least growStep to limit reallocations: capacity 32 and needed 33 gives 64; from
     * no array, needed 1 gives 32. Only the first size bytes are copied.
     */
    private void ensureCapacity(int needed) {
        int cap = capacity();
        if (cap >= needed) {
            return;
        } // no reallocation needed

        if (needed - cap < growStep) {
            needed = cap + growStep;
        } // grow by at least growStep

        // allocate new array with same content
        byte[] newData = new byte[needed];
        for (int i = 0; i < size; ++i) {
            newData[i] = data[i];
        }
        data = newData;
    }

    /**
     * Returns the length of the backing array, or 0 if none is allocated.
     */
    private int capacity() {
        return data == null ? 0 : data.length;
    }

    /**
     * dst must hold at least size bytes.
     */
    public final void copyTo(byte[] dst) {
        for (int i = 0; i < size; ++i) {
            dst[i] = data[i];
        }
    }

    /**
     * Returns the index the byte was stored at.
     */
    public final int appendByte(byte c) {
        int idx = size;
        int new_size = idx + 1;
        ensureCapacity(new_size);
        data[idx] = c;
        size = new_size;
        return idx;
    }
}
