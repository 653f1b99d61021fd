/**
 * Progress bar that moves a cap across 119 units in a set number of steps. On the last step it
 * shows a highlight and registers for events. loadSprites must run before setSegments, because
 * setSegments resets the bar, which hides the track and moves the cap. Slot 6 of the shared slot
 * manager is the main entry and slot 7 the highlight; onEvent releases slot 6 and unregisters once
 * slot 6 finishes.
 */
public final class SegmentedBar extends Subscriber {
    public short[] offsets = null;
    public SlotManager flags;
    public DisplayGroup leftCap;
    public DisplayGroup rightCap;
    public DisplayGroup track;
    public int step;
    public int segments;
    public boolean active;
    public boolean highlighted;

    /**
     * Splits 119 into count steps and gives the first remainder steps one extra unit. A count of 5
     * gives a step of 23 and a remainder of 4, so the offsets are 0, 24, 48, 72, 96 and 119. A
     * count of 0 throws ArithmeticException at the division.
     */
    public void setSegments(int count) {
        this.segments = count;
        int baseStep = 119 / count;
        int remainder = 119 - baseStep * count;
        int size = count + 1;
        this.offsets = new short[size];
        this.offsets[0] = 0;
        for (int i = 1; i < size; ++i) {
            this.offsets[i] = i > 0 ? this.offsets[i - 1] : 0;
            this.offsets[i] = (short) (this.offsets[i] + baseStep);
            this.offsets[i] = (short) (this.offsets[i] + (i <= remainder ? 1 : 0));
        }
        this.reset();
    }

    /**
     * Ignored once the bar is active. The final step both moves the cap and finishes the bar, so
     * later calls do nothing until reset.
     */
    public void advance() {
        if (!this.active) {
            ++this.step;
            if (this.step <= this.segments) {
                this.applyStep();
            }
            if (this.step >= this.segments) {
                this.finishStep();
            }
        }
    }

    public boolean isActive() {
        return this.flags.isRunning((byte) 6);
    }

    public void stop() {
        ScreenActions.end(this);
        if (this.leftCap != null) {
            this.leftCap.setParent(null);
        }
        // The slots are cleared only if slot 6 is present, and slot 7 is cleared with it.
        if (this.flags.hasSlot((byte) 6)) {
            this.flags.clearSlot((byte) 6);
            this.flags.clearSlot((byte) 7);
        }
    }

    public void reset() {
        this.step = 0;
        this.active = false;
        this.highlighted = false;
        this.track.setVisible(false);
        this.applyStep();
    }

    public void clearOffsets() {
        this.offsets = null;
    }

    public SegmentedBar() {
        this.flags = AppContext.instance().getSlotManager();
    }

    public void onEvent(int arg0, int arg1) {
        if (this.active && this.flags.isFinished((byte) 6)) {
            this.flags.releaseSlot((byte) 6);
            ScreenActions.end(this);
        }
    }

    private void finishStep() {
        this.showHighlight();
        ScreenActions.begin(this);
        this.active = true;
    }

    public void loadSprites() {
        ObjectHandle asset = TileCache.acquireSlot(983070);
        StreamReader reader = asset.source;
        this.leftCap = DisplayGroup.fromObject(reader.getValue(0));
        this.rightCap = DisplayGroup.fromObject(reader.getValue(5));
        this.track = DisplayGroup.fromObject(reader.getValue(6));
        this.flags.loadSlot(reader, (byte) 6, 1);
        this.flags.loadSlot(reader, (byte) 7, 3);
        TileCache.releaseSlot(asset);
    }

    private void applyStep() {
        this.rightCap.setPosition(this.offsets[this.step], (short) 3);
    }

    private void showHighlight() {
        if (!this.flags.isLoaded((byte) 7)) {
            this.flags.activate((byte) 7);
        }
    }

    private void hideHighlight() {
        if (this.flags.isLoaded((byte) 7)) {
            this.flags.releaseSlot((byte) 7);
            this.rightCap.setVisible(true);
        }
    }

    /**
     * Shows the highlight again for a finished bar until activate has run.
     */
    public void update() {
        this.applyStep();
        if (this.active && !this.highlighted) {
            this.showHighlight();
        }
    }

    /**
     * Hiding the highlight makes the right cap visible again before the track is shown and slot 6
     * is started.
     */
    public void activate() {
        this.hideHighlight();
        this.highlighted = true;
        this.track.setVisible(true);
        if (!this.flags.isLoaded((byte) 6)) {
            this.flags.activate((byte) 6);
        }
    }
}
