/**
 * Static helpers for short arrays counted in groups of eight: getting the group count, casting,
 * and reading count-prefixed arrays.
 */
public final class ShortArrays2 {
    public static int lengthInSlots(short[] arr) {
        return (arr.length >> 3);
    }

    public static short[] asShortArray(final Object o) {
        return (short[]) o;
    }

    public static short[] readShortArray(final StreamReader r) {
        final int count = r.nextShort() << 3;
        final short[] arr = r.readShortArray(count);
        return arr;
    }
}
