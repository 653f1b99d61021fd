/**
 * Keeps a running score for a GameField. award reads the last move's cleared lines and spin
 * result, picks a base value from one of two tables, multiplies it by the level, adds a
 * back-to-back bonus, reports it to PlayerStats and adds it to total. The streak counter chooses
 * between the tables and is handed to PlayerStats when reset or saved. checkThreshold compares
 * total against a stored stat and latches after the first crossing.
 */
public final class BonusCounter {
    public int total;
    public GameField game;
    public int streak;
    public PlayerStats stats;
    public boolean latched;

    public final void award() {
        int lines = this.game.linesCleared;
        boolean spin = this.game.spinCheck;
        // A move that cleared no lines and was not a spin scores nothing and is not reported.
        if (lines != 0 || spin) {
            int base;
            // The spin table is used only for a spin while the streak is zero; otherwise the line
            // table is used, so a spin with zero lines during a streak scores 0.
            if (this.streak != 0 || !spin) {
                base = scoreForLines();
            } else {
                base = scoreForSpin();
            }
            // Example: 2 lines at level 3 gives 300 * 3 = 900.
            int partial = base * this.game.level;
            // Back-to-back adds half, rounded down, for four-plus clears or spins that cleared
            // lines; 4 lines at level 1 gives 800 + 400 = 1200.
            if (this.game.backToBack && (lines >= 4 || (spin && lines > 0))) {
                partial += (partial * 1) / 2;
            }
            this.stats.recordProgress(partial, lines, spin, this.game.spinType, this.game.backToBack, this.streak);
            addTotal(partial);
        }
    }

    public final void commit() {
        this.stats.finishLevel(this.game.backToBackReady);
    }

    /**
     * Base values for 1 to 20 lines; 0, negative or more than 20 lines give 0.
     */
    private int scoreForLines() {
        switch (this.game.linesCleared) {
            case 1:
                return 100;
            case 2:
                return 300;
            case 3:
                return 500;
            case 4:
                return 800;
            case 5:
                return 1200;
            case 6:
                return 1700;
            case 7:
                return 2300;
            case 8:
                return 3000;
            case 9:
                return 3800;
            case 10:
                return 4700;
            case 11:
                return 5700;
            case 12:
                return 6800;
            case 13:
                return 8000;
            case 14:
                return 9300;
            case 15:
                return 10700;
            case 16:
                return 12200;
            case 17:
                return 13800;
            case 18:
                return 15500;
            case 19:
                return 17300;
            case 20:
                return 19200;
            default:
                return 0;
        }
    }

    /**
     * Spin types 2 to 5 share values with types 7 to 10; type 6 and any type outside 0 to 10 give
     * 0.
     */
    private int scoreForSpin() {
        switch (this.game.spinType) {
            case 0:
                return 100;
            case 1:
                return 400;
            case 2:
            case 7:
                return 200;
            case 3:
            case 8:
                return 800;
            case 4:
            case 9:
                return 1200;
            case 5:
            case 10:
                return 1600;
            default:
                return 0;
        }
    }

    public final void increaseStreak() {
        this.streak++;
    }

    public final void resetStreak() {
        // The streak is handed to stats before it is zeroed, so applyLevel sees the final count.
        this.stats.applyLevel(this.streak);
        this.streak = 0;
    }

    public final void saveProgress() {
        this.stats.initLevel(this.total, this.streak);
    }

    public final void addTotal(int v) {
        this.total += v;
    }

    public final boolean checkThreshold() {
        boolean threshold = false;
        int modeId = game.getModeId();
        boolean classicRules = game.classicRules;
        // Once latched, later calls return false even while total stays above the threshold, so
        // each crossing is reported a single time.
        if (!this.latched) {
            StatTable table = AppContext.instance().getStatTable();
            // Classic rules read stat 21; other rules read indexed entry 0 for the current mode
            // id.
            int rowThreshold = classicRules ? table.getStat((byte) 21) : table.getIndexed(modeId, (byte) 0);
            // A threshold of 0 never triggers, and total must exceed the threshold, not merely
            // equal it.
            if (rowThreshold != 0 && this.total > rowThreshold) {
                threshold = true;
                this.latched = true;
            }
        }
        return threshold;
    }

    public BonusCounter(GameField game, PlayerStats stats) {
        this.game = game;
        this.stats = stats;
    }
}
