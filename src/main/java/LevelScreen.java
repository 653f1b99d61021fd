public final class LevelScreen extends GameScene {

    public LevelScreen(Panel parent, AnimationSlot cache, AnimationSlot cache1) {
        super(parent, cache, cache1);
        nextTimer = 0;
    }

    public final void onCreate() {
        super.onCreate();
        resources = TileCache.acquireSlot(196614);
    }

    public final void finishRound() {
        panel.onUpdate();
        super.finishRound();
    }

    public final void onStep() {
        super.onStep();
        ResourceHolder h = resources.holder;
        playfield = ResourceAccess.getDisplayGroup(h, 1);
        background = ResourceAccess.getMessageView(h, 0);
        ResourceAccess.getMessageView(h, 2);
        panel = ResourceAccess.getPanel(h, 3);
        stage = ResourceAccess.getDisplayGroup(h, 4);
    }

    public final void updateFrame() {
        GameField field = ((GameScreen)host).level;
        background.getLineStart(field.createLabel());
        ShortText text = new ShortText();
        text.setFromInt(field.createPreviewLabel());
        LayoutHelper.layoutRow(panel, text);
        firstBox.setRange(0, 4);
        super.updateFrame();
    }

    public final void onLeave() {
        super.onLeave();
    }

    public MessageView background;
}
