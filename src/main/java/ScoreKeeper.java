/**
 * Holds one best value for each index 0 to 11, where -1 means none, plus a derived totalScore.
 * onPress reads the 12 values and an extra byte from an Event, and onRelease writes them back in
 * the same order. Outside marathon mode, onPaint raises one entry from a PlayerStats. The total
 * weights the sum of non-negative entries by 85, converts it through FixedMath using 180, and adds
 * stat 22.
 */
public final class ScoreKeeper extends EventHandler {
    public int[] scores = null;
    public int extra;
    public int totalScore;

    public final void onTick() {
        // Every entry returns to -1, and both extra and totalScore to 0.
        for (int i = 0; i < this.scores.length; i++) {
            this.scores[i] = -1;
        }
        this.extra = 0;
        this.totalScore = 0;
    }

    public final void onPress(Event pItem) {
        for (int i = 0; i < 12; i++) {
            // Values arrive as bytes and are written back with a byte cast, so only byte-range
            // entries survive a round trip.
            this.scores[i] = pItem.readByte();
        }
        this.totalScore = computeTotal();
        this.extra = pItem.readByte();
    }

    public final void onRelease(Event pItem) {
        for (int i = 0; i < 12; i++) {
            pItem.writeByte((byte) this.scores[i]);
        }
        pItem.writeByte((byte) this.extra);
    }

    public static ScoreKeeper getInstance() {
        // The cast throws ClassCastException if layer 0 is not a ScoreKeeper.
        return (ScoreKeeper) AppContext.instance().getLayerSet().getLayer((byte) 0);
    }

    public final void onPaint(PlayerStats pUnit, StatTable t) {
        if (!AppContext.instance().getSettings().isMarathon()) {
            int handle = pUnit.index;
            int index = pUnit.level;
            // An entry is raised only when flag 0 is set and the level is at least the stored one:
            // stored 3 with level 5 stores 5.
            if (pUnit.hasFlag((byte) 0) && this.scores[handle] <= index) {
                this.scores[handle] = index;
                this.totalScore = computeTotal();
                return;
            }
            return;
        }
        this.totalScore = computeTotal();
    }

    public final int getScore(int type) {
        return this.scores[type];
    }

    private int computeTotal() {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += MathUtil.maxInt(this.scores[i], 0);
        }
        int rawSum = sum * 85;
        int score = FixedMath.shiftRight(16, FixedMath.roundToShift(16, FixedMath.invScale(FixedMath.fixedOf(180), 16, FixedMath.fixedOf(rawSum))));
        int bonus = AppContext.instance().getStatTable().getStat((byte) 22);
        // With no bonus, a nonzero sum that rounds to 0 is raised to 1, so any recorded progress
        // shows at least 1.
        if (bonus == 0 && score == 0 && rawSum != 0) {
            score = 1;
        }
        return score + bonus;
    }

    public ScoreKeeper() {
        this.extra = 0;
        this.scores = new int[12];
        for (int i = 0; i < this.scores.length; i++) {
            this.scores[i] = -1;
        }
    }
}
