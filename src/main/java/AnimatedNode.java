/**
 * Holds four base values and four offsets for a node and reports changes to a parent Subscriber
 * under a slot number. When phase is nonzero, every getter and snapshot returns base plus offset;
 * otherwise it returns the base alone. update drives the reporting. After attach or a phase change
 * it first tells the parent the slot was released. It then reports again whenever the bases differ
 * from the copy that markReady saved in vals 8..11. readState restores parent, slot and phase from
 * a stream.
 */
public abstract class AnimatedNode extends Subscriber {
    // 0-3 base values, 4-7 offsets, 8-11 last values reported to the parent
    public int[] vals;
    public byte phase, ready, step;
    public int slot;
    public Subscriber parent;

    public AnimatedNode() {
        this.vals = new int[12];
    }

    public final boolean needsUpdate() {
        // ready is 0 after attach or a phase change, which forces one report even when nothing
        // moved. Only the base values 0..3 are compared, so changing an offset alone does not
        // trigger a report.
        if (this.ready == 0) {
            return true;
        }
        for (int i = 0; i < 4; i++) {
            if (this.vals[8 + i] != this.vals[i]) {
                return true;
            }
        }
        return false;
    }

    public final void markReady() {
        copyValues(8, 0);
        this.ready = 1;
    }

    public final void copyValues(int dst, int src) {
        for (int i = 0; i < 4; i++) {
            this.vals[dst + i] = this.vals[src + i];
        }
    }

    /**
     * Fills only offsets 4..6; offset 7 keeps its old value.
     */
    public final void loadFromShorts(short[] val) {
        int[] dest = this.vals;
        dest[4] = ShortTriple.getX(val);
        dest[5] = ShortTriple.getY(val);
        dest[6] = ShortTriple.getZ(val);
    }

    public final short[] snapshotCoords() {
        int[] vals = this.vals;
        short[] result = ShortTriple.newShortTriple();
        int phase = this.phase;
        if (phase != 0) {
            // Each sum is cut to its low 8 bits by the byte cast before Crc32.unsigned, so a base
            // of 200 plus an offset of 100 becomes 300 and then 44.
            ShortTriple.setX(Crc32.unsigned((byte) (vals[0] + vals[4])), result);
            ShortTriple.setY(Crc32.unsigned((byte) (vals[1] + vals[5])), result);
            ShortTriple.setZ(Crc32.unsigned((byte) (vals[2] + vals[6])), result);
        } else {
            ShortTriple.setX(Crc32.unsigned((byte) vals[0]), result);
            ShortTriple.setY(Crc32.unsigned((byte) vals[1]), result);
            ShortTriple.setZ(Crc32.unsigned((byte) vals[2]), result);
        }
        return result;
    }

    public final short[] snapshotBox() {
        int[] vals = this.vals;
        if (this.phase != 0) {
            // Sums are truncated to short here, not to a byte as in snapshotCoords.
            return ShortArrays.makeShorts((short) (vals[0] + vals[4]), (short) (vals[1] + vals[5]), (short) (vals[2] + vals[6]), (short) (vals[3] + vals[7]));
        } else {
            return ShortArrays.makeShorts(
                (short) vals[0], (short) vals[1], (short) vals[2], (short) vals[3]);
        }
    }

    @Override
    public void readState(StreamReader re) {
        this.parent = Subscriber.cast(re.readAny((byte) 0, true, false));
        this.slot = re.nextInt();
        setPhase(re.readBoolean());
    }

    public final short getX() {
        int x = this.vals[0];
        if (this.phase != 0) {
            return (short) (x + this.vals[4]);
        }
        return (short) x;
    }

    public final short getY() {
        int y = this.vals[1];
        if (this.phase != 0) {
            return (short) (y + this.vals[5]);
        }
        return (short) y;
    }

    /**
     * Unlike getX, the sum is returned as an int without truncation to short.
     */
    public final int getPosition() {
        int result = this.vals[0];
        if (this.phase != 0) {
            result += this.vals[4];
        }
        return result;
    }

    public final boolean isOddPosition() {
        return (getPosition() & 1) != 0;
    }

    public final void setOffset(short x, short y) {
        int[] vals = this.vals;
        vals[4] = x;
        vals[5] = y;
    }

    public final void setOffsetBox(short x, short y, short w, short h) {
        int[] vals = this.vals;
        vals[4] = x;
        vals[5] = y;
        vals[6] = w;
        vals[7] = h;
    }

    public final void setFlagOffset(boolean mirror) {
        this.vals[4] = mirror ? 1 : 0;
    }

    public final void setOffsetX(int val) {
        this.vals[4] = val;
    }

    public final void exportValues(int[] out, int count) {
        for (int i = 0; i < count; i++) {
            out[i] = this.vals[i];
            if (this.phase != 0) {
                // Each out slot receives base plus offset when phase is nonzero; a count of 2
                // fills only the first two values.
                out[i] += this.vals[4 + i];
            }
        }
    }

    public final void importOffsets(int[] val, int count) {
        for (int i = 0; i < count; i++) {
            this.vals[4 + i] = val[i];
        }
    }

    public final void update() {
        if (this.parent == null) return;
        // step 0 means a release notice is still owed after attach or setPhase; it is sent once,
        // before any change report.
        if (this.step == 0) {
            release();
            this.step = 1;
        }
        if (needsUpdate()) {
            this.parent.onChanged(this.slot, true, this);
            markReady();
        }
    }

    public final void release() {
        this.parent.onChanged(this.slot, false, this);
    }

    public final void attach(Subscriber parent, int slot) {
        this.parent = parent;
        this.slot = slot;
        // Clearing step and ready makes the next update release the slot and report the values
        // even if they are unchanged.
        this.step = 0;
        this.ready = 0;
    }

    public abstract void onEvent(int code, int arg2);

    public final void setPhase(boolean phase) {
        boolean ph = this.phase == 0;
        if (phase != ph) {
            // Passing true stores phase 0, so offsets are then ignored; passing false stores 1.
            // Resetting step and ready makes the next update send a release and a fresh report.
            this.phase = phase ? (byte) 0 : (byte) 1;
            this.step = 0;
            this.ready = 0;
        }
    }

    public final void attachDefault(Subscriber parent) {
        attach(parent, this.slot);
    }
}
