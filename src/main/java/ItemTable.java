/**
 * Fixed table of four item codes with a selected code and a mode. select keeps a code only if the
 * table contains it and otherwise falls back to 7, and getCurrent returns mode unless it is 2,
 * when LocaleResolver supplies the value.
 */
public final class ItemTable {
    public short mode;
    public short[] items = null;
    public short selected;

    public final int indexOf(short item) {
        // Linear search over the four entries that returns the first matching index, or -1 when
        // none matches.
        for (int i = 0; i < 4; i++) {
            if (item == items[i]) {
                return i;
            }
        }

        return -1;
    }

    public final void select(short type) {
        if (indexOf(type) != -1) {
            selected = type;
        } else {
            // The fallback 7 is also the first default entry.
            selected = 7;
        }
    }

    public final short itemAt(int index) {
        return items[index];
    }

    public final short getCurrent() {
        return mode != 2 ? mode : LocaleResolver.resolve();
    }

    public static int count() {
        return 4;
    }

    public ItemTable() {
        selected = 7;
        mode = 2;
        short[] defaults = new short[4];
        defaults[0] = 7;
        defaults[1] = 28;
        defaults[2] = 31;
        defaults[3] = 38;
        items = new short[4];

        // Defaults are copied one by one into the items array.
        for (int i = 0; i < 4; i++) {
            items[i] = defaults[i];
        }
    }
}
