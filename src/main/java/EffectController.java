/**
 * Turns key presses and releases into moves on a GameField, with auto-repeat for the sideways
 * keys. onKeyPressed records the held key and maps it to an action. tick counts repeatTimer down
 * from 300; once it drops below zero, tick repeats the move and adds 33. A held key therefore
 * fires after the initial delay and then roughly every 33 units of dt. Releasing the held key
 * stops repetition, and releasing a soft-drop key switches soft drop off.
 */
public final class EffectController {
    public EffectController(GameField game) {
        this.game = game;
        this.repeatTimer = 300;
        this.heldKey = 0;
    }

    public GameField game;
    public int heldKey, repeatTimer;

    public final void tick(int dt) {
        int pending = this.heldKey;
        if (pending != 0) {
            this.repeatTimer -= dt;
            // Only one repeat is issued per tick. With the timer at 10 and a dt of 100, it fires
            // once and is left at -57, so the next tick fires again.
            if (this.repeatTimer < 0) {
                repeatKey(pending);
                this.repeatTimer += 33;
            }
        }
    }

    private void repeatKey(int code) {
        if (!this.game.acceptsInput()) return;
        switch (code) {
            case 3:
            case 11:
                performAction((byte) 0, true);
                break;
            case 4:
            case 13:
                performAction((byte) 1, true);
                break;
            default:
                break;
        }
    }

    public final boolean onKeyReleased(int keyCode) {
        if (keyCode == this.heldKey) {
            this.heldKey = 0;
        }
        boolean result = false;
        switch (keyCode) {
            case 2:
            case 15:
                result = performAction((byte) 2, false);
                break;
            default:
                break;
        }
        return result;
    }

    private boolean performAction(byte action, boolean pressed) {
        GameField field = this.game;
        // Returns true for every known action, even when soft or hard drop is disabled and nothing
        // happens; only unknown action codes give false.
        boolean result = true;
        switch (action) {
            case 0:
                field.applyMove(0);
                break;
            case 1:
                field.applyMove(1);
                break;
            case 2:
                if (field.softDropEnabled) field.setSoftDrop(pressed);
                break;
            case 3:
                if (field.hardDropEnabled) field.hardDropPiece();
                break;
            case 4:
                field.applyMove(2);
                break;
            case 5:
                field.applyMove(3);
                break;
            case 6:
                field.holdActivePiece();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public final boolean onKeyPressed(int code) {
        // The key is recorded and the timer reset before the input check, so a key pressed while
        // input is refused still starts repeating later; repeatKey checks acceptsInput again on
        // each repeat.
        this.heldKey = code;
        this.repeatTimer = 300;
        if (!this.game.acceptsInput()) return false;
        boolean result = false;
        switch (code) {
            case 1:
            case 9:
                result = performAction((byte) 3, true);
                break;
            case 2:
            case 15:
                result = performAction((byte) 2, true);
                break;
            case 3:
            case 11:
                result = performAction((byte) 0, true);
                break;
            case 4:
            case 13:
                result = performAction((byte) 1, true);
                break;
            case 7:
                result = performAction((byte) 6, true);
                break;
            case 8:
            case 16:
            case 17:
                result = performAction((byte) 5, true);
                break;
            case 10:
            case 12:
            case 14:
            case 18:
            case 20:
                result = performAction((byte) 4, true);
                break;
            default:
                break;
        }
        return result;
    }

    public final void cancel() {
        this.heldKey = 0;
    }
}
