/**
 * Keeps one shared ClipRegion built from an int buffer. setShape replaces it and reports whether
 * creation gave a non-null region; the other methods need a region to be set.
 */
public final class ShapeHolder {
    public static ClipRegion current;

    public static short[] getShapeData() {
        return current.bounds;
    }

    public static boolean setShape(int[] intBuffer) {
        return parseShape(intBuffer);
    }

    private static boolean parseShape(int[] intBuffer) {
        ClipRegion shp = ClipRegion.create(intBuffer);
        current = null;
        current = shp;
        return current != null;
    }

    public static ClipRegion getShape() {
        return current;
    }

    public static void drawShape() {
        current.flush();
    }
}
