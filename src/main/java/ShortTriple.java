/**
 * Treats a bare short[3] as an x, y, z record. The static helpers create, read, write, copy and
 * compare the three slots and take the array as an explicit this_ argument instead of wrapping it
 * in an object. The setters and of narrow their ints to short, so values outside the short range
 * wrap.
 */
public final class ShortTriple {
    public static short[] newShortTriple() {
        return new short[3];
    }

    public static int getX(short[] this_) {
        return this_[0];
    }

    public static int getZ(short[] this_) {
        return this_[2];
    }

    public static void setX(int _x, short[] this_) {
        this_[0] = (short) _x;
    }

    public static int getY(short[] this_) {
        return this_[1];
    }

    public static void readFrom(StreamReader reader, short[] this_) {
        // Three consecutive reads fill x, y and z in that order, each byte passed through
        // Crc32.unsigned.
        this_[0] = (short) Crc32.unsigned(reader.nextByte());
        this_[1] = (short) Crc32.unsigned(reader.nextByte());
        this_[2] = (short) Crc32.unsigned(reader.nextByte());
    }

    public static void setZ(int _z, short[] this_) {
        this_[2] = (short) _z;
    }

    public static short[] of(int _x, int _y, int _z) {
        short[] this_;
        this_ = new short[3];
        this_[0] = (short) _x;
        this_[1] = (short) _y;
        this_[2] = (short) _z;
        return this_;
    }

    public static void setY(int _y, short[] this_) {
        this_[1] = (short) _y;
    }

    public static short[] cast(Object shortTriple) {
        return (short[]) shortTriple;
    }

    /**
     * Writes into t and returns t, not this_. t needs at least three elements.
     */
    public static short[] copyInto(short[] this_, short[] t) {
        t[0] = this_[0];
        t[1] = this_[1];
        t[2] = this_[2];
        return t;
    }

    public static boolean equalsTriple(short[] this_, short[] byteTriple) {
        if (byteTriple[0] == this_[0] && byteTriple[1] == this_[1] && byteTriple[2] == this_[2]) {
            return true;
        }
        return false;
    }
}
