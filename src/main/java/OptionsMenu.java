/**
 * Shows a caption, then either a title or a footer, and a label, and plays a list timeline
 * depending on whether the bonus for its mode is unlocked. Resources come from slot 393228 in
 * onCreate and the views are bound by index in onStep, so onStart and later calls need both done
 * first. state 1 comes from the constructor without a mode (mode -1), and state 0 from the one
 * with a mode.
 */
public final class OptionsMenu extends GameScene {
    public MessageView title;
    public GroupData list;
    public byte mode;
    public MessageView footer;
    public MessageView label;
    public int state;

    @Override
    public final void onCreate() {
        super.onCreate();
        this.resources = TileCache.acquireSlot(393228);
    }

    public OptionsMenu(Panel inputState, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey) {
        super(inputState, leftSoftKey, rightSoftKey);
        this.mode = (byte) -1;
        this.state = 1;
    }

    @Override
    public final void onStep() {
        super.onStep();
        StreamReader res = this.resources.source;
        this.playfield = ResourceAccess.getDisplayGroup(res, 1);
        this.title = ResourceAccess.getMessageView(res, 4);
        this.footer = ResourceAccess.getMessageView(res, 5);
        this.list = ResourceAccess.getGroupData(res, 6);
        this.label = ResourceAccess.getMessageView(res, 3);
        ShortText caption = ResourceAccess.getShortText(res, 7 + this.mode);
        ResourceAccess.getMessageView(res, 2).setText(caption);
    }

    @Override
    public final void onDestroy() {
        this.label = null;
        this.title = null;
        this.footer = null;
        if (this.list != null) {
            this.list.unregister();
            this.list = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
        boolean bonus_enabled = Achievements.getInstance().isBonusUnlocked(this.mode);
        this.title.setVisible(bonus_enabled);
        this.footer.setVisible(!bonus_enabled);
        // tick is zeroed first, so the one-off event below counts from 0.
        this.list.tick = 0;
        if (bonus_enabled) {
            if (this.state == 0) {
                // Unlocked with state 0: the list is run at zero and then registered.
                this.list.onEvent(0, 0);
                this.list.register();
            } else {
                // Unlocked with state 1: the list advances straight by 467 ticks in one event, if
                // it is not stopped.
                this.list.onEvent(467, 467);
            }
            this.label.setText(TextUtil.bonusText(this.mode));
        } else {
            this.list.onEvent(0, 0);
            this.label.setText(ResourceAccess.getShortText(this.resources.source, 12 + this.mode));
        }
        // reset stops the list and zeroes tick after the one-off event.
        this.list.reset();
        // Centers the label vertically in its parent, using the height left after the text change
        // above.
        this.label.setPosition(this.label.x, (short) ((this.label.parent.height - this.label.height) / 2));
    }

    @Override
    public final void onFrame() {
        super.onFrame();
        // Reapplies the soft-key modes on every frame.
        onPause();
    }

    @Override
    public final void onPause() {
        if (this.state == 1) {
            this.leftSoftKey.setMode(7, 0);
            this.rightSoftKey.setMode(1, 4);
        } else if (this.state == 0) {
            this.leftSoftKey.setMode(0, 4);
        }
        super.onPause();
    }

    public OptionsMenu(Panel inputState, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey, byte mode) {
        super(inputState, leftSoftKey, rightSoftKey);
        this.mode = mode;
        this.state = 0;
    }
}
