/**
 * Builds, reads and copies three-element int arrays holding x, y and z at indexes 0, 1 and 2,
 * without any length checks.
 */
public final class IntTriple
{
    public static int[] create(int x, int y, int z)
    {
        int[] values = new int[3];

        values[0] = x;
        values[1] = y;
        values[2] = z;

        return values;
    }

    public static int getX(int[] values)
    {
        return values[0];
    }

    private static int getZ(int[] values)
    {
        return values[2];
    }

    public static int getY(int[] values)
    {
        return values[1];
    }

    public static int[] copy(int[] values)
    {
        // The copy is a new array, so later changes to it never alter the source.
        int[] copy = new int[3];

        copy[0] = getX(values);
        copy[1] = getY(values);
        copy[2] = getZ(values);

        return copy;
    }
}
