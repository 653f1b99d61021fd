public final class ResultScreen extends GameScene {
    public int level;
    public MessageView headerLabel;
    public MessageView valueLabel;
    public MessageView subtitleLabel;
    public MessageView titleLabel;
    public DisplayGroup listBox;

    private boolean isOverflowing() {
        if (this.listBox.contentHeight() + 1 > this.panel.height) {
            return true;
        }
        return false;
    }

    private void layoutTop() {
        this.listBox.setPosition(this.listBox.x, (short) (8 + this.titleLabel.height));
        this.panel.setPosition(this.panel.x, (short) 47);
        this.panel.setSize(this.panel.width, (short) 208);
        this.panel.target.setSize(this.panel.width, (short) 208);
    }

    private void layoutBottom() {
        this.listBox.setPosition(this.listBox.x, this.titleLabel.height);
        this.panel.setPosition(this.panel.x, (short) 39);
        this.panel.setSize(this.panel.width, (short) 224);
        this.panel.target.setSize(this.panel.width, (short) 224);
    }

    public final void onStep() {
        super.onStep();
        StreamReader data = this.resources.source;
        this.playfield = ResourceAccess.getDisplayGroup(data, 1);
        this.headerLabel = ResourceAccess.getMessageView(data, 0);
        this.panel = ResourceAccess.getScrollLayer(data, 3);
        this.stage = ResourceAccess.getDisplayGroup(data, 4);
        this.valueLabel = ResourceAccess.getMessageView(data, 5);
        this.subtitleLabel = ResourceAccess.getMessageView(data, 6);
        this.listBox = ResourceAccess.getDisplayGroup(data, 7);
        this.titleLabel = ResourceAccess.getMessageView(data, 2);
    }

    public final void onStart() {
        super.onStart();
        ShortText header = new ShortText("_");
        header.appendAll(TextUtil.iconFor(this.level));
        this.headerLabel.setText(header);
        int level2 = this.level;
        this.titleLabel.setText(new ShortText(TextUtil.textById((level2 * 4) + 57)));
        MessageView titleLabel2 = this.titleLabel;
        MessageView messageView = this.titleLabel;
        titleLabel2.setPosition(messageView.x, (short) 0);
        short backWidth = this.valueLabel.parent.height;
        short width = this.valueLabel.getLineHeight();
        int level3 = this.level;
        this.valueLabel.setText(TextUtil.formatMillis(AppContext.instance().getRenderer().getIndexed(level3, (byte) 1)));
        this.valueLabel.setSize(this.valueLabel.width, (short) width);
        this.valueLabel.setPosition(this.valueLabel.x, (short) ((backWidth - width) / 2));
        int level4 = this.level;
        this.subtitleLabel.setText(new ShortText(AppContext.instance().getRenderer().getIndexed(level4, (byte) 0)));
        this.subtitleLabel.setSize(this.subtitleLabel.width, (short) width);
        this.subtitleLabel.setPosition(this.subtitleLabel.x, (short) ((backWidth - width) / 2));
        layoutTop();
        if (isOverflowing()) {
            layoutBottom();
        }
        this.leftSoftKey.setMode(3, 34);
        this.rightSoftKey.setMode(1, 4);
    }

    public ResultScreen(Panel panel2, int level2, AnimationSlot box, AnimationSlot box2) {
        super(panel2, box, box2);
        this.level = level2;
    }

    public final void onCreate() {
        super.onCreate();
        this.resources = TileCache.acquireSlot(1605681);
    }
}
