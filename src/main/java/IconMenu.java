/**
 * Fills a screen of numeric labels from the shared StatTable and Stats counters. onCreate acquires
 * the resource slot that onStep reads from, onStep writes each label's formatted text, and onStart
 * sets the two soft keys.
 */
public final class IconMenu extends MenuPanel2 {
    public IconMenu(Panel parent, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey) {
        super(parent, leftSoftKey, rightSoftKey);
    }

    public final void onStart() {
        super.onStart();
        this.leftSoftKey.setMode(7, 0);
        this.rightSoftKey.setMode(1, 4);
    }

    public final void onCreate() {
        super.onCreate();
        this.resources = TileCache.acquireSlot(1736757);
    }

    private void applyIcon(int tag, byte category) {
        StatTable stats = AppContext.instance().getStatTable();
        ResourceAccess.getMessageView(this.resources.source, tag)
                .setText(NumericFormatter.createFormatted(stats.getStat(category), NumericFormatter.mapCode2(category)));
    }

    public final void onStep() {
        super.onStep();
        StatTable stats = AppContext.instance().getStatTable();
        Stats counters = AppContext.instance().getStats();
        StreamReader resource = this.resources.source;
        // Stats 0..13 go to views 8..21, each formatted with the code that mapCode2 gives for its
        // category.
        for (int i = 0; i <= 13; i++) {
            int value = stats.getStat((byte) i);
            ResourceAccess.getMessageView(resource, 8 + i)
                    .setText(NumericFormatter.createFormatted(value, NumericFormatter.mapCode2((byte) i)));
        }
        // Counters 0..7 fill views 22..29 after passing through checkFixed, Stats.adjust and
        // mixDigits with 16; they use mapCategory rather than mapCode2 for the format.
        for (int j = 0; j < 8; j++) {
            int value2 = counters.getValue((byte) j);
            value2 = FixedMath.checkFixed(value2);
            value2 = Stats.adjust(value2, (byte) j);
            int mapped = NumericFormatter.mixDigits(value2, 16);
            ResourceAccess.getMessageView(resource, 22 + j)
                    .setText(NumericFormatter.createFormatted(mapped, NumericFormatter.mapCategory((byte) j)));
        }
        // Views 30..37 take stats picked by category, not in index order.
        applyIcon(30, (byte) 18);
        applyIcon(31, (byte) 14);
        applyIcon(32, (byte) 17);
        applyIcon(33, (byte) 16);
        applyIcon(34, (byte) 21);
        applyIcon(35, (byte) 22);
        applyIcon(36, (byte) 24);
        applyIcon(37, (byte) 25);
        int combined = stats.getStat((byte) 26) + stats.getStat((byte) 19);
        ResourceAccess.getMessageView(resource, 38)
                .setText(NumericFormatter.createFormatted(combined, (byte) 0));
    }
}
