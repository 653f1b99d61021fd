/**
 * Shows one level's name, progress and title, with a progress gauge. The four-argument constructor
 * picks a level and sets mode 0, which sets only the left soft key. The three-argument constructor
 * leaves levelIndex at -1 with mode 1, which sets both soft keys. onStep binds views from the
 * resource slot and builds the two frames, and onStart fills them and draws the gauge. onDestroy
 * releases the frames and the list before the superclass cleans up.
 */
public final class LevelScreen3 extends GameScene {
    public DisplayGroup footer, header;
    public TileLayer ranking;
    public RangeList list;
    public NineSliceFrame leftBox, rightBox;
    public MessageView titleText;
    public byte levelIndex;
    public int mode;

    public LevelScreen3(Panel parent, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey) {
        super(parent, leftSoftKey, rightSoftKey);
        this.levelIndex = (byte) -1;
        this.mode = 1;
    }

    public LevelScreen3(Panel parent, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey, byte levelIndex) {
        super(parent, leftSoftKey, rightSoftKey);
        this.levelIndex = levelIndex;
        this.mode = 0;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.resources = TileCache.acquireSlot(360459);
    }

    private void refreshGauge() {
        int progress = Achievements.getInstance().getProgress(this.levelIndex);
        short maxWidth = this.footer.width;
        this.rightBox.setVisible(progress > 0);
        this.ranking.attachDefault(this.rightBox);
        int currentWidth;
        if (progress > 0) {
            this.header.setPosition((short) 4, this.header.height);
            this.rightBox.attachTo(this.header);
            // A progress above 3 gives a proportional width: 50 with a footer 120 wide gives 60.
            // Progress values of 1 to 3 get the minimum width of 4.
            if (progress > 3) {
                currentWidth = progress * maxWidth / 100;
            } else {
                currentWidth = 4;
            }
            short[] tiles = this.ranking.tileIndices;
            int rectIndex1 = 0;
            short tile1 = 0;
            int rectIndex2 = 1;
            short tile2 = 300;
            int[] size = new int[2];
            // Rectangle 0 takes tile 0 at 4 by the frame height, and rectangle 1 takes tile 300 at
            // the computed width; the size array is reused between the two calls.
            size[0] = 4;
            size[1] = this.rightBox.height;
            ArrayCodec.applyShift(rectIndex1, tile1, size, tiles);
            size[0] = currentWidth;
            ArrayCodec.applyShift(rectIndex2, tile2, size, tiles);
        }
    }

    @Override
    public final void onStep() {
        super.onStep();
        StreamReader resource = this.resources.source;
        this.playfield = ResourceAccess.getDisplayGroup(resource, 1);
        this.footer = ResourceAccess.getDisplayGroup(resource, 5);
        this.header = ResourceAccess.getDisplayGroup(resource, 6);
        this.list = ResourceAccess.getRangeList(resource, 9);
        this.ranking = ResourceAccess.getTileLayer(resource, 10);
        this.titleText = ResourceAccess.getMessageView(resource, 3);
        MessageView progressText = ResourceAccess.getMessageView(resource, 4);
        // Level names sit at text ids starting at 11, one per levelIndex.
        ShortText levelName = ResourceAccess.getShortText(resource, 11 + this.levelIndex);
        ResourceAccess.getMessageView(resource, 2).setText(levelName);
        int achProgress = Achievements.getInstance().getProgress(this.levelIndex);
        progressText.setText(NumericFormatter.createFormatted(achProgress, (byte) 5));
        Callback leftSource = ResourceAccess.getCallback(resource, 7);
        Callback rightSource = ResourceAccess.getCallback(resource, 8);
        this.leftBox = new NineSliceFrame(5, leftSource);
        this.rightBox = new NineSliceFrame(5, rightSource);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Only a progress of exactly 100 counts as unlocked.
        boolean unlocked = Achievements.getInstance().getProgress(this.levelIndex) == 100;
        this.leftBox.attachTo(this.footer);
        GroupData entry = (GroupData) this.list.get(0);
        entry.tick = 0;
        this.list.register();
        // The first list entry is reset to tick 0 and registered. It gets event 467 when unlocked
        // in mode 1; otherwise it gets event 0 with a list reset, and it is stopped when still
        // locked.
        if (unlocked && this.mode == 1) {
            entry.onEvent(467, 467);
        } else {
            entry.onEvent(0, 0);
            this.list.reset();
            if (!unlocked) {
                entry.stop();
            }
        }
        // Locked levels take their title from ids starting at 17; unlocked ones show the medal
        // text instead.
        int tNameId = 17 + this.levelIndex;
        ShortText tName;
        if (unlocked) {
            tName = TextUtil.medalText(this.levelIndex);
        } else {
            tName = ResourceAccess.getShortText(this.resources.source, tNameId);
        }
        this.titleText.setText(tName);
        // center the title vertically inside its parent
        short titleY = (short) ((this.titleText.parent.height - this.titleText.height) / 2);
        // With a parent 40 high and a title 16 high, the title lands at y 12.
        this.titleText.setPosition(this.titleText.x, titleY);
        this.list.clearMarked();
        refreshGauge();
    }

    @Override
    public final void onFrame() {
        // onPause runs first so the soft keys match the current mode before the superclass handles
        // the frame.
        onPause();
        super.onFrame();
    }

    @Override
    public final void onPause() {
        if (this.mode == 0) {
            this.leftSoftKey.setMode(0, 4);
        } else if (this.mode == 1) {
            this.leftSoftKey.setMode(7, 0);
            this.rightSoftKey.setMode(1, 4);
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        this.titleText = null;
        if (this.leftBox != null) {
            this.leftBox.release();
            this.leftBox = null;
        }
        if (this.rightBox != null) {
            this.rightBox.release();
            this.rightBox = null;
        }
        if (this.list != null) {
            this.list.unregister();
            this.list.resetAll();
            this.list = null;
        }
        this.ranking = null;
        this.footer = null;
        this.header = null;
        super.onDestroy();
    }

    @Override
    public final void finishRound() {
        this.list.startAll();
        super.finishRound();
    }
}
