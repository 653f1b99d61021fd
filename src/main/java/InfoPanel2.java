/**
 * Screen that shows a header, a text list and a menu whose selection starts from a stored score,
 * inside a box sized from the loaded list height. onCreate acquires the resource slot that onStep
 * then reads its widgets from. onStart positions those widgets and fills the header and soft keys,
 * and onFrame shrinks the scrolled target to fit its content.
 */
public final class InfoPanel2 extends TimedStage {

    public MessageView headerList;
    public MessageView panelList;
    public byte mode;
    public int index;

    @Override
    public final void onStep() {
        super.onStep();
        StreamReader reader = resources.source;

        playfield = ResourceAccess.getDisplayGroup(reader, 1);
        headerList = ResourceAccess.getMessageView(reader, 0);
        menu = ResourceAccess.getMenu(reader, 3);

        panelList = ResourceAccess.getMessageView(reader,
                2);
        panel = ResourceAccess.getScrollLayer(reader,
                4);
        stage = ResourceAccess.getDisplayGroup(reader, 5);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // onStep reads resources.source, so this slot must be acquired before onStep runs.
        resources = TileCache.acquireSlot(1638450);
    }

    private void positionSlots() {
        Body list = panelList;
        list.setPosition((short) 0, (short) 0);
        final int HEADER_GAP = 8;
        // The menu goes 8 units below the list, which positionSlots first moves to the origin.
        short listBottom = (short) (list.y + list.height + HEADER_GAP);
        menu.setPosition(menu.x, listBottom);
    }

    /**
     * Computes the bounds from the loaded item height, rounded up to a multiple of 8.
     */
    public static short[] computeBounds() {
        // Example: a list height of 30 gives 76, rounded up to 80, so total is 123 and y = (251 -
        // 123) / 2 + 24 = 88. Heights that are already a multiple of 8 are kept as they are.
        short height = (short) (ResourceAccess.getMessageViewAt(1638450, 2).height + 46);
        short rounded = (short) (height / 8 * 8);
        short aligned;
        if (height != rounded) {
            aligned = (short) (rounded + 8);
        } else {
            aligned = height;
        }
        short total = (short) (aligned + 43);
        return ShortArrays.makeShorts((short) 11, (short) ((251 - total) / 2 + 24), (short) 218, total);
    }

    @Override
    public final void onFrame() {
        super.onFrame();

        Body sprite = panel.target;
        short bestHeight = ItemLayout.getContentBottom(panel);
        // Only ever shrinks: the target takes the content height and is centred vertically within
        // the panel.
        if (bestHeight < sprite.height) {
            sprite.setSize(sprite.width, bestHeight);
            sprite.setPosition(sprite.x, (short) ((panel.height - sprite.height) / 2));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        positionSlots();

        ScoreKeeper scoreKeeper = ScoreKeeper.getInstance();
        ShortText buffer = new ShortText("_");
        if (mode == 0) {
            // The selection is the stored score minus one, clamped at 0, so a score of 0 or 1 both
            // select the first entry.
            lastValue = MathUtil.maxInt(scoreKeeper.getScore(index) - 1, 0);
            menu.selectIndex(lastValue);
            buffer.appendAll(TextUtil.modeName(index));
            leftSoftKey.setMode(3, 35);
            rightSoftKey.setMode(1, 33);
        } else {
            lastValue = MathUtil.maxInt(scoreKeeper.extra - 1, 0);
            menu.selectIndex(lastValue);
            buffer.appendAll(ResourceAccess.getShortTextAt(-2145451974,
                    10));
            rightSoftKey.setMode(1, 4);
        }
        headerList.setText(buffer);
    }

    public InfoPanel2(byte mode, Panel page, int arg, AnimationSlot cmdLeft,
               AnimationSlot cmdRight) {
        super(page, cmdLeft, cmdRight);
        this.mode = mode;
        index = arg;
    }
}
