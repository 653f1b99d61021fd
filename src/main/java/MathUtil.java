/**
 * Integer helpers: minimum and maximum, a modulo that stays non-negative for a positive base,
 * absolute value, and random integers in inclusive ranges. Randomness comes from one shared seed,
 * GameContext.getInstance().randomSeed, and every draw advances it. The sequence therefore depends
 * on the order of all calls made through it. The short variant keeps 15 bits of each step and the
 * int variant 31 bits.
 */
public final class MathUtil {

    static
    {
        int[] table = new int[91];
        table[0] = 0;
        table[1] = 18;
        table[2] = 36;
        table[3] = 54;
        table[4] = 71;
        table[5] = 89;
        table[6] = 107;
        table[7] = 125;
        table[8] = 143;
        table[9] = 160;
        table[10] = 178;
        table[11] = 195;
        table[12] = 213;
        table[13] = 230;
        table[14] = 248;
        table[15] = 265;
        table[16] = 282;
        table[17] = 299;
        table[18] = 316;
        table[19] = 333;
        table[20] = 350;
        table[21] = 367;
        table[22] = 384;
        table[23] = 400;
        table[24] = 416;
        table[25] = 433;
        table[26] = 449;
        table[27] = 465;
        table[28] = 481;
        table[29] = 496;
        table[30] = 512;
        table[31] = 527;
        table[32] = 543;
        table[33] = 558;
        table[34] = 573;
        table[35] = 587;
        table[36] = 602;
        table[37] = 616;
        table[38] = 630;
        table[39] = 644;
        table[40] = 658;
        table[41] = 672;
        table[42] = 685;
        table[43] = 698;
        table[44] = 711;
        table[45] = 724;
        table[46] = 737;
        table[47] = 749;
        table[48] = 761;
        table[49] = 773;
        table[50] = 784;
        table[51] = 796;
        table[52] = 807;
        table[53] = 818;
        table[54] = 828;
        table[55] = 839;
        table[56] = 849;
        table[57] = 859;
        table[58] = 868;
        table[59] = 878;
        table[60] = 887;
        table[61] = 896;
        table[62] = 904;
        table[63] = 912;
        table[64] = 920;
        table[65] = 928;
        table[66] = 935;
        table[67] = 943;
        table[68] = 949;
        table[69] = 956;
        table[70] = 962;
        table[71] = 968;
        table[72] = 974;
        table[73] = 979;
        table[74] = 984;
        table[75] = 989;
        table[76] = 994;
        table[77] = 998;
        table[78] = 1002;
        table[79] = 1005;
        table[80] = 1008;
        table[81] = 1011;
        table[82] = 1014;
        table[83] = 1016;
        table[84] = 1018;
        table[85] = 1020;
        table[86] = 1022;
        table[87] = 1023;
        table[88] = 1023;
        table[89] = 1024;
        table[90] = 1024;
    }

    /**
     * On a tie b is returned, which has the same value.
     */
    public static final short minShort(short a, short b)
    {
        short out = b;
        if (a < b)
        {
            out = a;
        }
        return out;
    }

    public static short randomShort(short min, short max)
    {
        if (max == min)
        {
            return min;
        }
        // nextRandom(true) yields 0..32767, so the remainder lies in 0..max-min: min 3, max 5 and
        // a draw of 7 give 3 + 7 % 3 = 4.
        return (short) (min + nextRandom(true) % (max - min + 1));
    }

    // Linear congruential generator seeded from the shared game context.
    private static int nextRandom(boolean useShort)
    {
        // The seed is read once, and both branches write the new 32-bit state back.
        int seed = GameContext.getInstance().randomSeed;
        int value;
        if (!useShort)
        {
            GameContext ctx = GameContext.getInstance();
            long val = seed * 214013L + 2531011L;
            // Keeps bits 32..62 of the 64-bit result, giving 0..2147483647.
            value = (int) (val >> 32) & 0x7fffffff;
            ctx.randomSeed = (int) val;
        }
        else
        {
            // Int arithmetic wraps to 32 bits; bits 16..30 are kept, giving 0..32767.
            int next = seed * 214013 + 2531011;
            value = next >> 16 & 0x7fff;
            GameContext.getInstance().randomSeed = next;
        }
        return value;
    }

    /**
     * Java's % keeps the dividend's sign, so a negative remainder is raised by base: mod(-7, 3)
     * gives -1 + 3 = 2.
     */
    public static int mod(int num, int base)
    {
        int r = num % base;
        if (r < 0)
        {
            r += base;
        }
        return r;
    }

    public static int abs(int x)
    {
        if (x < 0)
        {
            x = -x;
        }
        return x;
    }

    public static int minInt(int a, int b)
    {
        int r = b;
        if (a < b)
        {
            r = a;
        }
        return r;
    }

    public static int randomInt(int min, int max)
    {
        int value;
        if (max == min)
        {
            value = min;
        }
        else
        {
            // span counts the inclusive range: min 2 and max 6 give 5 values. The non-negative
            // draw modulo span lands in 0..4.
            int span = max - min + 1;
            int rnd = nextRandomValue();
            int rem = rnd % span;
            value = min + rem;
        }
        return value;
    }

    public static short maxShort(short a, short b)
    {
        short r = b;
        if (a > b)
        {
            r = a;
        }
        return r;
    }

    private static int nextRandomValue()
    {
        return nextRandom(false);
    }

    public static int maxInt(int a, int b)
    {
        int r = b;
        if (a > b)
        {
            r = a;
        }
        return r;
    }
}
