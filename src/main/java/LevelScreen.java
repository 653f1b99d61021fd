/**
 * A game screen that binds its widgets from resource slot 196614. onCreate acquires the slot.
 * onStep takes the display groups, message view and scroll layer out of the slot's stream by
 * index. Each frame, onFrame fills the background text and the panel row from the running game's
 * labels. onFrame therefore depends on onStep having run first.
 */
public final class LevelScreen extends GameScene {

    public LevelScreen(Panel parent, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey) {
        super(parent, leftSoftKey, rightSoftKey);
        nextTimer = 0;
    }

    public final void onCreate() {
        super.onCreate();
        resources = TileCache.acquireSlot(196614);
    }

    public final void finishRound() {
        // The panel is aligned before the base class finishes the round.
        panel.alignTarget();
        super.finishRound();
    }

    public final void onStep() {
        super.onStep();
        StreamReader h = resources.source;
        playfield = ResourceAccess.getDisplayGroup(h, 1);
        background = ResourceAccess.getMessageView(h, 0);
        ResourceAccess.getMessageView(h, 2);
        panel = ResourceAccess.getScrollLayer(h, 3);
        stage = ResourceAccess.getDisplayGroup(h, 4);
    }

    public final void onFrame() {
        GameField field = ((GameScreen)host).game;
        background.setText(field.createLabel());
        ShortText text = new ShortText();
        text.appendAll(field.createPreviewLabel());
        // The preview label is copied into a fresh ShortText before being laid out as a row in the
        // panel.
        LayoutHelper.layoutRow(panel, text);
        leftSoftKey.setMode(0, 4);
        super.onFrame();
    }

    public final void onPause() {
        super.onPause();
    }

    public MessageView background;
}
