/**
 * Statistics screen. onCreate acquires its resource slot; onStep binds the layout groups and
 * writes formatted stats from the current engine's PlayerStats into labels 5 to 9. When the engine
 * is not soft-locked, group 4 is removed from the panel and stat 15 is not shown. onFrame
 * reapplies the left soft key through onPause before running the base frame.
 */
public final class StatsScreen extends GameScene {
    private void bindStat(PlayerStats stats, byte stat, int slot) {
        // The format flag comes from NumericFormatter's mapping of the stat id, and the text goes
        // to the label at the given slot.
        ResourceAccess.getMessageView(this.resources.source, slot).setText(NumericFormatter.createFormatted(stats.getStat(stat), NumericFormatter.mapFlagCode(stat)));
    }

    public final void onFrame() {
        onPause();
        super.onFrame();
    }

    public final void onStep() {
        super.onStep();
        StreamReader data = this.resources.source;
        this.playfield = ResourceAccess.getDisplayGroup(data, 1);
        this.panel = ResourceAccess.getScrollLayer(data, 2);
        this.stage = ResourceAccess.getDisplayGroup(data, 3);
        ItemLayout.layout(this.panel, 0);
        PlayerStats stats = EngineFactory.currentEngine().stats;
        bindStat(stats, (byte) 0, 5);
        bindStat(stats, (byte) 19, 6);
        bindStat(stats, (byte) 2, 7);
        if (!EngineFactory.currentEngine().isSoftLocked()) {
            DisplayGroup body = ResourceAccess.getDisplayGroup(data, 4);
            int i = 0;
            // Linear search for group 4 among the panel items; if it is absent, nothing is
            // removed.
            while (true) {
                if (i >= this.panel.count) {
                    break;
                } else if (this.panel.getItem(i) == body) {
                    ItemLayout.removeItem(this.panel, i);
                    break;
                } else {
                    i++;
                }
            }
        } else {
            bindStat(stats, (byte) 15, 8);
        }
        // The rate uses format code 3, and receives -1 when less than a second of time is
        // recorded.
        ResourceAccess.getMessageView(data, 9).setText(NumericFormatter.createFormatted(stats.computeRate(), (byte) 3));
    }

    public final void finishRound() {
        // The panel target is aligned before the base round ends.
        this.panel.alignTarget();
        super.finishRound();
    }

    public final void onPause() {
        this.leftSoftKey.setMode(0, 4);
        super.onPause();
    }

    public StatsScreen(Panel panel, AnimationSlot box, AnimationSlot box2) {
        super(panel, box, box2);
    }

    public final void onCreate() {
        super.onCreate();
        this.resources = TileCache.acquireSlot(425997);
    }
}
