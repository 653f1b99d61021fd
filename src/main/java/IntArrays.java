/**
 * Static accessors for the first and second ints of an array, plus an unchecked cast to int[].
 */
public final class IntArrays {
    public static int getFirst(int[] values) {
        return values[0];
    }

    public static int[] asIntArray(Object obj) {
        return (int[]) obj;
    }

    public static int getSecond(int[] values) {
        return values[1];
    }
}
