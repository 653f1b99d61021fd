public final class EffectController {
    public EffectController(GameField game) {
        this.game = game;
        this.timer = 300;
        this.pendingAction = 0;
    }

    public GameField game;
    public int pendingAction, timer;

    public final void tick(int dt) {
        int pending = this.pendingAction;
        if (pending != 0) {
            this.timer -= dt;
            if (this.timer < 0) {
                retriggerEffect(pending);
                this.timer += 33;
            }
        }
    }

    private void retriggerEffect(int code) {
        if (!this.game.canMoveDown()) return;
        switch (code) {
            case 3:
            case 11:
                dispatchAction((byte) 0, true);
                break;
            case 4:
            case 13:
                dispatchAction((byte) 1, true);
                break;
            default:
                break;
        }
    }

    public final boolean handleKey(int keyCode) {
        if (keyCode == this.pendingAction) {
            this.pendingAction = 0;
        }
        boolean result = false;
        switch (keyCode) {
            case 2:
            case 15:
                result = dispatchAction((byte) 2, false);
                break;
            default:
                break;
        }
        return result;
    }

    private boolean dispatchAction(byte action, boolean state) {
        GameField field = this.game;
        boolean result = true;
        switch (action) {
            case 0:
                field.applyMove(0);
                break;
            case 1:
                field.applyMove(1);
                break;
            case 2:
                if (field.softDropEnabled) field.setSoftDrop(state);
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
                field.updateRow();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public final boolean playEffect(int code) {
        this.pendingAction = code;
        this.timer = 300;
        if (!this.game.canMoveDown()) return false;
        boolean result = false;
        switch (code) {
            case 1:
            case 9:
                result = dispatchAction((byte) 3, true);
                break;
            case 2:
            case 15:
                result = dispatchAction((byte) 2, true);
                break;
            case 3:
            case 11:
                result = dispatchAction((byte) 0, true);
                break;
            case 4:
            case 13:
                result = dispatchAction((byte) 1, true);
                break;
            case 7:
                result = dispatchAction((byte) 6, true);
                break;
            case 8:
            case 16:
            case 17:
                result = dispatchAction((byte) 5, true);
                break;
            case 10:
            case 12:
            case 14:
            case 18:
            case 20:
                result = dispatchAction((byte) 4, true);
                break;
            default:
                break;
        }
        return result;
    }

    public final void cancel() {
        this.pendingAction = 0;
    }
}
