/**
 * Static integer helpers for shift-based fixed-point arithmetic, bit masks and comparisons. Nearly
 * every method first calls CallCounter.increment. Many also pass their result through identity
 * helpers such as fixedOf, asRaw and checkFixed, so one public call can raise the counter two or
 * three times. Those helpers return values unchanged; the real work is plain int or long
 * arithmetic and shifts. Parameter order differs between methods, so check each signature before
 * calling.
 */
public final class FixedMath {

    /**
     * Each loop pass sets one more low bit: maskOf(5) gives 31, and zero or negative bits give 0.
     */
    public static final long maskOf(int bits)
    {
        long acc = 0L;
        int i = 0;

        while (i < bits)
        {
            acc <<= 1;
            acc |= 1L;
            i++;
        }
        return acc;
    }

    /**
     * Returns n unchanged; its only effect is the counter increment.
     */
    public static final int checkFixed(int n)
    {
        CallCounter.increment();
        return n;
    }

    private static boolean isNegative(int val)
    {
        CallCounter.increment();
        boolean neg = false;
        if (val < 0) {neg = true;}
        return neg;
    }

    /**
     * Each element goes through zeroValue, so the counter rises by len; a negative len makes the
     * allocation throw.
     */
    public static int[] zeroArray(int len)
    {
        int[] arr = new int[len];
        int index = 0;

        while (index < len)
        {
            arr[index] = zeroValue();
            index++;
        }
        return arr;
    }

    public static final int asFixed(int val)
    {
        CallCounter.increment();
        return val;
    }

    /**
     * Clears the low shift bits by shifting down and back up: shift 4 and num 37 give 32. The
     * arithmetic shift rounds negatives down, so -37 gives -48.
     */
    public static final int roundToShift(int shift, int num)
    {
        CallCounter.increment();
        checkFixed(num);
        num >>= shift;
        return num << shift;
    }

    public static int addFixed(int x, int y)
    {
        CallCounter.increment();
        return asRaw(y + x);
    }

    public static boolean isEqual(int a, int b)
    {
        CallCounter.increment();
        boolean result = b == a;
        return result;
    }

    /**
     * The product is plain int multiplication and wraps on overflow; fixedOf returns it unchanged.
     */
    public static int fixedMultiply(int a, int b)
    {
        CallCounter.increment();
        int value = b * a;
        return fixedOf(value);
    }

    public static int fixedOf(int val)
    {
        CallCounter.increment();
        return val;
    }

    public static boolean isLess(int a, int b)
    {
        CallCounter.increment();
        boolean less = false;
        if (b > a) {less = true;}
        return less;
    }

    public static final int asRaw(int val)
    {
        CallCounter.increment();
        return val;
    }

    /**
     * The second argument is divided by the first. Integer division truncates toward zero, and a
     * zero divisor throws ArithmeticException.
     */
    public static int fixedDivide(int divisor, int dividend)
    {
        CallCounter.increment();
        int divResult = dividend / divisor;
        return fixedOf(divResult);
    }

    /**
     * Multiplying in long keeps the product from overflowing before the shift: value 100, num 3
     * and den 2 give 300 >> 2 = 75.
     */
    public static int scale(int num, int den, int value)
    {
        CallCounter.increment();
        long product = (long) value * (long) num;
        int shifted = (int) (product >> den);
        return fixedOf(shifted);
    }

    public static int shiftUp(int shift, int val)
    {
        CallCounter.increment();
        int value = checkFixed(val);
        return value << shift;
    }

    public static int shiftDown(int shift, int val)
    {
        CallCounter.increment();
        int value = checkFixed(val);
        return value >> shift;
    }

    /**
     * Returns b - a, the second argument minus the first.
     */
    public static int fixedDiff(int a, int b)
    {
        CallCounter.increment();
        int diff = b - a;
        return asRaw(diff);
    }

    public static int zeroFixed()
    {
        CallCounter.increment();
        int zero = 0;
        return fixedOf(zero);
    }

    public static int zeroValue()
    {
        CallCounter.increment();
        int zero = 0;
        return zero;
    }

    public static int shiftRight(int shift, int value)
    {
        CallCounter.increment();
        return value >> shift;
    }

    /**
     * Takes value before shift, the reverse of shiftUp.
     */
    public static int shiftLeft(int value, int shift)
    {
        CallCounter.increment();
        int shifted = value << shift;
        return fixedOf(shifted);
    }

    public static int powerOfTwo(int den)
    {
        CallCounter.increment();
        int one = 1;
        int result = one << den;
        return fixedOf(result);
    }

    /**
     * Shifting num up in long before dividing keeps the low bits: num 3, shift 8 and divisor 4
     * give 768 / 4 = 192, then narrowed to int.
     */
    public static int invScale(int divisor, int shift, int num)
    {
        CallCounter.increment();
        long scaled = (long) num << shift;
        long div = scaled / (long) divisor;
        int value = (int) div;
        return fixedOf(value);
    }

    /**
     * Zero counts as non-negative; the counter rises twice, once here and once in isNegative.
     */
    public static final boolean isNonNegative(int value)
    {
        CallCounter.increment();
        boolean negative = isNegative(value);
        boolean result = !negative;
        return result;
    }
}
