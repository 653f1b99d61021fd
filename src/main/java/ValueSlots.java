/**
 * Holds three ints in one array: slot 0 is a count, slot 1 a value, and slot 2 a step that
 * computeIndex uses to read from a StreamReader.
 */
public final class ValueSlots {
    public int[] slots;

    public ValueSlots() {
        slots = null;
        slots = new int[3];
    }

    public final boolean hasValue() {
        return slots[1] != 0;
    }

    public final int getValue() {
        return slots[1];
    }

    public final void setValue(int value) {
        slots[1] = value;
    }

    public final boolean hasCount() {
        return slots[0] != 0;
    }

    public final int getCount() {
        return slots[0];
    }

    public final int getStep() {
        return slots[2];
    }

    public final int computeIndex(StreamReader base, int index, int offset) {
        // Reads the int at offset + index × step; with step 8, index 3 and offset 4, it reads at
        // 28.
        return base.getInt(offset + (index * getStep()));
    }

    public final void setStep(int step) {
        slots[2] = step;
    }
}
