/**
 * Result screen for one level. onCreate acquires a cache slot; onStep binds display groups and
 * labels from it by index; onStart fills the header with the mode name, a rule text chosen by
 * level, and the best time and best score from the stat table. Both value labels are centred
 * vertically in their row. The panel then takes the top layout and switches to the bottom layout
 * when the list does not fit.
 */
public final class ResultScreen extends GameScene {
    public int level;
    public MessageView headerLabel;
    public MessageView bestTimeLabel;
    public MessageView bestScoreLabel;
    public MessageView ruleLabel;
    public DisplayGroup listBox;

    private boolean isOverflowing() {
        // Content height plus one must fit in the panel: 208 of content in a 208-high panel counts
        // as overflowing.
        if (this.listBox.contentHeight() + 1 > this.panel.height) {
            return true;
        }
        return false;
    }

    private void layoutTop() {
        // The list sits 8 below the rule label's height; the panel and its target are sized
        // together so they stay equal.
        this.listBox.setPosition(this.listBox.x, (short) (8 + this.ruleLabel.height));
        this.panel.setPosition(this.panel.x, (short) 47);
        this.panel.setSize(this.panel.width, (short) 208);
        this.panel.target.setSize(this.panel.width, (short) 208);
    }

    private void layoutBottom() {
        // Compared with layoutTop, the list moves up 8 and the panel grows from y 39 to 263
        // instead of 47 to 255.
        this.listBox.setPosition(this.listBox.x, this.ruleLabel.height);
        this.panel.setPosition(this.panel.x, (short) 39);
        this.panel.setSize(this.panel.width, (short) 224);
        this.panel.target.setSize(this.panel.width, (short) 224);
    }

    public final void onStep() {
        // onStart dereferences every field bound here, so this binding must run first.
        super.onStep();
        StreamReader data = this.resources.source;
        this.playfield = ResourceAccess.getDisplayGroup(data, 1);
        this.headerLabel = ResourceAccess.getMessageView(data, 0);
        this.panel = ResourceAccess.getScrollLayer(data, 3);
        this.stage = ResourceAccess.getDisplayGroup(data, 4);
        this.bestTimeLabel = ResourceAccess.getMessageView(data, 5);
        this.bestScoreLabel = ResourceAccess.getMessageView(data, 6);
        this.listBox = ResourceAccess.getDisplayGroup(data, 7);
        this.ruleLabel = ResourceAccess.getMessageView(data, 2);
    }

    public final void onStart() {
        super.onStart();
        ShortText header = new ShortText("_");
        header.appendAll(TextUtil.modeName(this.level));
        this.headerLabel.setText(header);
        // Rule text ids step by 4 per level from 57, so level 2 uses text 65.
        this.ruleLabel.setText(new ShortText(TextUtil.textById((this.level * 4) + 57)));
        this.ruleLabel.setPosition(this.ruleLabel.x, (short) 0);
        short rowHeight = this.bestTimeLabel.parent.height;
        short lineHeight = this.bestTimeLabel.getLineHeight();
        this.bestTimeLabel.setText(TextUtil.formatMillis(AppContext.instance().getStatTable().getIndexed(this.level, (byte) 1)));
        this.bestTimeLabel.setSize(this.bestTimeLabel.width, lineHeight);
        // Centres one line in the row: a row of 30 and a line of 14 put the label at y 8.
        this.bestTimeLabel.setPosition(this.bestTimeLabel.x, (short) ((rowHeight - lineHeight) / 2));
        this.bestScoreLabel.setText(new ShortText(AppContext.instance().getStatTable().getIndexed(this.level, (byte) 0)));
        this.bestScoreLabel.setSize(this.bestScoreLabel.width, lineHeight);
        this.bestScoreLabel.setPosition(this.bestScoreLabel.x, (short) ((rowHeight - lineHeight) / 2));
        layoutTop();
        // The top layout is tried first, and the bottom layout is used only when the list
        // overflows it.
        if (isOverflowing()) {
            layoutBottom();
        }
        this.leftSoftKey.setMode(3, 34);
        this.rightSoftKey.setMode(1, 4);
    }

    public ResultScreen(Panel host, int level, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey) {
        super(host, leftSoftKey, rightSoftKey);
        this.level = level;
    }

    public final void onCreate() {
        super.onCreate();
        // resources must be set here before onStep reads resources.source.
        this.resources = TileCache.acquireSlot(1605681);
    }
}
