/**
 * Info scene for a game mode. It binds its views from resource slot 262152. Each frame it sets the
 * label to "_" plus the mode's name and fills the panel with a heading, a line chosen by mode, and
 * the stored stat for this mode. The text is then laid out and the left soft key set to (0,4).
 */
public final class NextPieceView extends GameScene {
    public byte mode;
    public MessageView infoLabel;

    public NextPieceView(Panel pan0, AnimationSlot first, AnimationSlot second, byte mode) {
        super(pan0, first, second);
        this.mode = mode;
    }
    public final void onCreate() {
        super.onCreate();
        resources = TileCache.acquireSlot(262152);
    }
    public final void finishRound() {
        panel.alignTarget();
        super.finishRound();
    }
    public final void onStep() {
        super.onStep();
        StreamReader s = resources.source;
        playfield = ResourceAccess.getDisplayGroup(s, 1);
        infoLabel = ResourceAccess.getMessageView(s, 0);
        ResourceAccess.getMessageView(s, 2);
        panel = ResourceAccess.getScrollLayer(s, 3);
        stage = ResourceAccess.getDisplayGroup(s, 4);
    }
    public final void onFrame() {
        GameField x = ((GameScreen)host).game;
        ShortText lft = new ShortText("_");
        lft.appendAll(TextUtil.modeName(x.getModeId()));
        infoLabel.setText(lft);
        lft = new ShortText(TextUtil.loadText(5, 262152));
        // Mode 1 uses text 8 and mode 2 uses text 7. Any other mode adds no second line.
        if (mode == 0)
            lft.appendAll(TextUtil.loadText(6, 262152));
        else if (mode == 1)
            lft.appendAll(TextUtil.loadText(8, 262152));
        else if (mode == 2)
            lft.appendAll(TextUtil.loadText(7, 262152));
        lft.appendString("\n");
        // The stat is looked up by the game's mode id and this view's mode, and the mode also
        // picks the number format.
        NumericFormatter.appendFormatted(lft, AppContext.instance().getStatTable().getIndexed(x.getModeId(), mode), NumericFormatter.mapCode1(mode));
        LayoutHelper.layoutRow(panel, lft);
        onPause();
        super.onFrame();
    }
    public final void onPause() {
        leftSoftKey.setMode(0, 4);
        super.onPause();
    }
}
