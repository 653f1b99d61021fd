/**
 * Panel whose update first runs the base update, then sets the text of resource entry 3 from
 * resource entry bonusE and configures both soft keys from the other four stored values.
 */
public final class InfoPanel extends Panel {
    public int bonusA;
    public int bonusB;
    public int bonusC;
    public int bonusD;
    public int bonusE;

    public final void startMusic() {
    }

    public final void update() {
        super.update();
        MessageView.from(this.resource.getValue(3)).setText(ShortText.cast(this.resource.getValue(this.bonusE)));
        this.leftSoftKey.setMode(this.bonusB, this.bonusD);
        this.rightSoftKey.setMode(this.bonusA, this.bonusC);
    }

    /**
     * Arguments are stored under other names: confirmAction in bonusE, cancelAction in bonusD,
     * lineA in bonusB, lineB in bonusC and lineF in bonusA; dismissAction goes to the base panel.
     */
    public InfoPanel(int dismissAction, int confirmAction, int cancelAction, int lineA, int lineB, int lineF) {
        super(dismissAction, 1441836);
        this.bonusE = confirmAction;
        this.bonusD = cancelAction;
        this.bonusC = lineB;
        this.bonusB = lineA;
        this.bonusA = lineF;
        this.flags = 4;
    }
}
