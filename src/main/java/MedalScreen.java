/**
 * Shows whether a mode is unlocked. The level constructor sets kind 0, while the other leaves
 * level at -1 and sets kind 1; kind picks the title text in onStep and the soft key layout in
 * onFrame. onStart asks Achievements.isUnlocked about the level. It then fills the views with
 * either the mode name and unlocked text, or a locked label and a hint.
 */
public final class MedalScreen extends GameScene {
    public int level, kind;
    public MessageView medalA, medalB, labelBox;

    public MedalScreen(Panel parent, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey) {
        super(parent, leftSoftKey, rightSoftKey);
        this.level = -1;
        this.kind = 1;
    }

    public MedalScreen(Panel parent, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey, int level) {
        super(parent, leftSoftKey, rightSoftKey);
        this.level = level;
        this.kind = 0;
    }

    public final void onCreate() {
        super.onCreate();
        this.resources = TileCache.acquireSlot(294921);
    }

    public final void onStep() {
        super.onStep();
        StreamReader resource = this.resources.source;
        this.playfield = ResourceAccess.getDisplayGroup(resource, 1);
        this.medalB = ResourceAccess.getMessageView(resource, 2);
        this.labelBox = ResourceAccess.getMessageView(resource, 3);
        this.medalA = ResourceAccess.getMessageView(resource, 4);
        MessageView title = ResourceAccess.getMessageView(resource, 0);
        ShortText txt = null;
        // Kind 0 uses text 6 and kind 1 uses text 5; any other kind leaves txt null.
        if (this.kind == 0) {
            txt = ResourceAccess.getShortText(resource, 6);
        } else if (this.kind == 1) {
            txt = ResourceAccess.getShortText(resource, 5);
        }
        title.setText(txt);
    }

    public final void onStart() {
        boolean unlocked = Achievements.getInstance().isUnlocked(this.level);
        if (unlocked) {
            this.medalB.setText(TextUtil.modeName(this.level));
            this.labelBox.setText(TextUtil.modeUnlockedText(this.level));
        } else {
            ShortText lockedText = ResourceAccess.getShortTextAt(-2145451974, 92);
            this.medalB.setText(lockedText);
            this.labelBox.setText(TextUtil.unlockHintText(this.level));
        }
        // Text 64 is used when the mode is unlocked and 65 when locked, both loaded from the same
        // resource as the mode names.
        int textId = unlocked ? 64 : 65;
        this.medalA.setText(TextUtil.loadText(textId, -2145451974));
        // center the label vertically inside its parent
        short labelY = (short) ((this.labelBox.parent.height - this.labelBox.height) / 2);
        this.labelBox.setPosition(this.labelBox.x, labelY);
        // The superclass start runs only after all texts and the label position are set.
        super.onStart();
    }

    public final void onFrame() {
        super.onFrame();
        // Soft keys are set after the superclass frame runs.
        if (this.kind == 0) {
            this.leftSoftKey.setMode(0, 4);
        } else if (this.kind == 1) {
            this.leftSoftKey.setMode(7, 0);
            this.rightSoftKey.setMode(1, 4);
        }
    }

    public final void onDestroy() {
        this.medalA = null;
        this.medalB = null;
        this.labelBox = null;
        this.medalA = null;
        super.onDestroy();
    }

    public final void finishRound() {
        super.finishRound();
    }
}
