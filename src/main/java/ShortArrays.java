/**
 * Helpers to build, copy and read four-element short arrays, plus two rectangle tests on separate
 * x, y, width and height values.
 */
public final class ShortArrays {
    public static short getShort0(short[] arr) {
        return arr[0];
    }

    public static short getShort2(short[] arr) {
        return arr[2];
    }

    public static short getShort1(short[] arr) {
        return arr[1];
    }

    public static short getShort3(short[] arr) {
        return arr[3];
    }

    public static void setShort3(int val, short[] arr) {
        arr[3] = (short) val;
    }

    public static short[] copyShorts(short[] src) {
        short[] dest = new short[4];
        dest[0] = getShort0(src);
        dest[1] = getShort1(src);
        dest[2] = getShort2(src);
        dest[3] = getShort3(src);
        return dest;
    }

    public static short[] copyInto(short[] src, short[] dest) {
        dest[0] = getShort0(src);
        dest[1] = getShort1(src);
        dest[2] = getShort2(src);
        dest[3] = getShort3(src);
        return dest;
    }

    public static short[] newShorts() {
        return new short[4];
    }

    public static short[] makeShorts(short a, short b, short c, short d) {
        short[] arr = new short[4];
        arr[0] = a;
        arr[1] = b;
        arr[2] = c;
        arr[3] = d;
        return arr;
    }

    public static boolean rectsOverlap(short ax, short ay, short aw, short ah, short bx, short by, short bw, short bh) {
        // Edges that only touch do not overlap: a box at x 0 with width 10 and one at x 10 give 10
        // > 10, which is false.
        return bx + bw > ax && by + bh > ay && ax + aw > bx && ay + ah > by;
    }

    public static boolean rectContains(short cx, short cy, short cw, short ch, short tx, short ty, short tw, short th) {
        // Containment compares the last covered cells, with both sides cut to short. A container
        // at 0 with size 10 holds a target at 5 with size 5, since 9 <= 9.
        return tx >= cx && ty >= cy && (short) (tx + tw - 1) <= (short) (cx + cw - 1) && (short) (ty + th - 1) <= (short) (cy + ch - 1);
    }
}
