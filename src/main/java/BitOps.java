// Bit tests and unsigned bit fields of an int word; a field is given by its mask and the shift of its lowest bit.
public final class BitOps {
    public static boolean isSet(int value, int mask) {
        return (value & mask) != 0;
    }

    public static int setBits(int value, int mask) {
        return value | mask;
    }

    public static int clearBits(int value, int mask) {
        return value & ~mask;
    }

    public static int getField(int value, int mask, int shift) {
        return (value & mask) >>> shift;
    }

    public static int setField(int value, int field, int mask, int shift) {
        return (value & ~mask) | ((field << shift) & mask);
    }

    // wraps within the field: 0 - 1 gives the field's all-ones value
    public static int addToField(int value, int delta, int mask, int shift) {
        return setField(value, getField(value, mask, shift) + delta, mask, shift);
    }
}
