/**
 * Score list screen filled from resource slot 1802295. onStep writes twelve rows of lock text,
 * score and numbered label and then makes the menu the scroll panel. running is false, so onFrame
 * never fits the frame around the panel.
 */
public final class StageScreen2 extends GameScene {

    public final void onSelect(int index) {
        ((Menu) panel).moveToItem(index, true);
        // After moving to the item, flash sends event -111 to the controls.
        flash();
    }

    public final int getCurrentValue() {
        return ((Menu) panel).selectedIndex;
    }

    public final boolean isSupported(int command) {
        // Adds no commands of its own; the base returns false for every command.
        if (super.isSupported(command)) {
            return true;
        }
        return false;
    }

    public final void onStep() {
        StreamReader stream = this.resources.source;
        Achievements achievements = Achievements.getInstance();
        ScoreKeeper scores = ScoreKeeper.getInstance();
        playfield = ResourceAccess.getDisplayGroup(stream, 1);
        Menu menu = ResourceAccess.getMenu(stream, 2);
        stage = ResourceAccess.getDisplayGroup(stream, 3);
        ShortText s = new ShortText(ResourceAccess.getShortText(stream, 4));
        ScreenHelper.applyAt(menu, 0, 0);
        // For row i, view 5 + i shows the placeholder text only while that entry is locked, view
        // 17 + i shows the score with negatives clamped to 0, and view 29 + i shows the numeral
        // TextUtil.appendRoman builds for i + 1 followed by a period.
        for (int i = 0; i < 12; ++i) {
            if (!achievements.isUnlocked(i)) {
                // A fresh copy of the placeholder is made for each view.
                ResourceAccess.getMessageView(stream, 5 + i).setText(new ShortText(s));
            }
            int score = scores.getScore(i);
            ResourceAccess.getMessageView(stream, 17 + i).setText(new ShortText(MathUtil.maxInt(score, 0)));
            ShortText label = new ShortText();
            MessageView lineLabel = ResourceAccess.getMessageView(stream, 29 + i);
            TextUtil.appendRoman(i + 1, label);
            label.appendString(".");
            lineLabel.setText(label);
        }
        // panel is set last, so onTick and the base event handling see the menu only after the
        // rows are filled.
        this.panel = menu;
    }

    public final void onDestroy() {
        if (panel != null) {
            // The menu is cleared before the base releases the rest of the scene.
            ScreenHelper.clear((Menu) panel);
        }
        super.onDestroy();
    }

    public final void onStart() {
        super.onStart();
        leftSoftKey.setMode(0, -10);
        rightSoftKey.setMode(1, 4);
    }

    public final void onTick() {
        this.panel.requestFocus();
    }

    public StageScreen2(Panel menuHost, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey) {
        super(menuHost, leftSoftKey, rightSoftKey);
        running = false;
    }

    public final void onCreate() {
        super.onCreate();
        this.resources = TileCache.acquireSlot(1802295);
    }
}
