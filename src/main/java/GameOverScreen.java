/**
 * Timed notice panel whose soft keys are set to mode 7. When a limit is given, it registers its
 * dialog and, once more than limit time units of frame deltas have passed, unregisters it and
 * requests command -2. Only pages 5 and 2 send a message, and page 2 stretches its label to
 * 240×320.
 */
public final class GameOverScreen extends Panel {
    public int elapsed;
    public int limit;

    public GameOverScreen(int id, int color, int time) {
        super(id, color);
        this.limit = time;
        this.flags = 1;
    }
    public final void startMusic() { }
    public final boolean canHandleTouch(int type) {
        return super.canHandleTouch(type);
    }
    public final void sendMessage() {
        if (pageId == 5 || pageId == 2)
            super.sendMessage();
    }
    public final void update() {
        super.update();
        leftSoftKey.setMode(7, 0);
        rightSoftKey.setMode(7, 0);
        getTarget().setClipped(false);
        if (limit != 0)
            dialog.register();
        if (pageId == 2) {
            MessageView label = MessageView.from(resource.getValue(2));
            label.setBounds((short)0, (short)0, (short)240, (short)320);
        }
    }
    public final void onChange(int totalTime, int dt) {
        // Example: limit 3000 with 40-unit steps fires on the step that takes elapsed from 3000 to
        // 3040. dispose zeroes elapsed so a reused panel counts again from the start.
        elapsed += dt;
        if (elapsed > limit) {
            dialog.unregister();
            checkAvailable(-2);
        }
    }
    public final void dispose() {
        elapsed = 0;
        super.dispose();
    }
}
