// End of the game (state 10): records the results and starts the result screens.
public final class AttackState extends Task {
    public AttackState(GameField field) {
        super(field);
    }

    public final byte getId() {
        return 10;
    }

    public final void reset() {
        super.reset();
        owner.saveResults();
        owner.screen.finishLevel();
    }
}
