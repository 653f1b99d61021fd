public final class InfoPanel extends Panel {
    public int bonusA;
    public int bonusB;
    public int bonusC;
    public int bonusD;
    public int bonusE;

    public final void onHide() {
    }

    public final void update() {
        super.update();
        MessageView.of(ResourceTable.get(3)).setText(ShortText.ofChar(ResourceTable.get(this.bonusE)));
        this.thirdBox.setPosition(this.bonusB, this.bonusD);
        this.secondBox.setPosition(this.bonusA, this.bonusC);
    }

    public InfoPanel(int dismissAction, int confirmAction, int cancelAction, int lineA, int lineB, int lineF) {
        super(dismissAction, 1441836);
        this.bonusE = confirmAction;
        this.bonusD = cancelAction;
        this.bonusC = lineB;
        this.bonusB = lineA;
        this.bonusA = lineF;
        this.layoutMode = 4;
    }
}
