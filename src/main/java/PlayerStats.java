/**
 * Per-game statistics for one player: a 29-entry stats array, two running counters and four flags.
 * BonusCounter reports each move through recordProgress, ends a level through finishLevel and
 * starts one through initLevel. Running counters are folded into stats as maxima and then cleared.
 * The round methods track whether a round is active and whether a save count is still owed. Arrays
 * are allocated in init and dropped by release, after which any accessor throws
 * NullPointerException.
 */
public final class PlayerStats {
    public byte mode;
    public boolean active;
    /**
     * Counter 0 sums lines since the last finishLevel; counter 1 counts moves reported with move
     * set since it was last cleared.
     */
    public int[] counters = null;
    public boolean[] flags = null;
    public boolean flagged;
    public int[] stats = null;
    public int index;
    public int level;
    public int counter;
    public int score;
    public boolean needsSave;

    public final int getStat(byte stat) {
        return this.stats[stat];
    }

    public final int getPercent() {
        // Returns -1 when stat 0 is zero, which avoids dividing by zero; stat 20 of 50 and stat 0
        // of 200 give 25.
        if (this.stats[0] == 0) {
            return -1;
        }
        return (this.stats[20] * 100) / this.stats[0];
    }

    /**
     * Divides pieces times 6000 by whole seconds and caps the result at 9900; under 1000 ms gives
     * -1. Example: 30 pieces in 60500 ms gives 60 s and 180000 / 60 = 3000.
     */
    private static int computeSpeed(int pieces, int ms) {
        int seconds = ms / 1000;
        int i = -1;
        if (seconds != 0) {
            i = (pieces * 100 * 60) / seconds;
            if (i > 9900) {
                i = 9900;
            }
        }
        return i;
    }

    public final void penalize(int lines) {
        // Only mode 0 is affected: 3 lines subtract 30 from both stat 27 and counter.
        if (this.mode == 0) {
            int s = lines * 10;
            subStat((byte) 27, s);
            this.counter -= s;
        }
    }

    public PlayerStats(int index2, int param2) {
        SaveData2 config = AppContext.instance().getSettings();
        this.mode = config.gameType;
        this.index = index2;
        this.level = param2;
        // score is set to -1 here, but init then overwrites it with 100.
        this.score = -1;
        init();
    }

    private void init() {
        // These sizes fix the valid ids: stats 0 to 28, flags 0 to 3, counters 0 to 1; larger ids
        // throw ArrayIndexOutOfBoundsException.
        this.stats = new int[29];
        this.flags = new boolean[4];
        this.counters = new int[2];
        this.score = 100;
        setFlag((byte) 2, true);
        this.needsSave = false;
        this.active = false;
        this.counter = 0;
    }

    private void capStat(byte stat, int value) {
        // Keeps the larger value, so a stat updated this way never decreases.
        this.stats[stat] = max(this.stats[stat], value);
    }

    private void capStatToCounter(byte param, byte param2) {
        this.stats[param] = max(this.stats[param], this.counters[param2]);
    }

    private void subStat(byte b, int v) {
        int[] iArr = this.stats;
        iArr[b] = iArr[b] - v;
    }

    public final void stop() {
        if (this.needsSave) {
            addCounter((byte) 23);
            this.needsSave = false;
        }
        this.active = false;
    }

    private void setCapped(int param) {
        // Nonzero values drop by one before stat 16 is capped: a streak of 3 records 2, and 0
        // stays 0.
        if (param != 0) {
            param--;
        }
        capStat((byte) 16, param);
    }

    public final void applyLevel(int param) {
        setCapped(param);
    }

    public static int max(int i, int i2) {
        if (i <= i2) {
            return i2;
        }
        return i;
    }

    public static int min(int i, int i2) {
        if (i < i2) {
            return i;
        }
        return i2;
    }

    private void handleUnlock(boolean unlock) {
        // When not unlocked, a nonzero counter 1 is folded into stat 14 as a maximum and then
        // restarts at zero.
        if (!unlock && getCounter((byte) 1) != 0) {
            capStatToCounter((byte) 14, (byte) 1);
            clearCounter((byte) 1);
        }
    }

    private void checkBonus() {
        // Flag 2 is cleared when the level cleared lines without any flagged move.
        if (getCounter((byte) 0) > 0 && !this.flagged) {
            setFlag((byte) 2, false);
        }
    }

    public final void addCounter(byte id) {
        addStat(id, 1);
    }

    private void bumpCounter(byte id) {
        addToCounter(id, 1);
    }

    public final void recordEvent(int param) {
        if (this.active) {
            addStat((byte) 26, param);
        }
    }

    public final void onFinish() {
        addCounter((byte) 22);
        this.active = false;
    }

    public final void startRound() {
        addCounter((byte) 28);
        // needsSave makes the next stop add one to stat 23, a single time.
        this.needsSave = true;
        this.active = true;
    }

    public final void endRound() {
        this.active = false;
    }

    public final void abortRound() {
        this.active = false;
    }

    public final void awardBonus() {
        if (this.mode == 0) {
            // counter grows by 4 on each call, and the new counter is added to stat 27; starting
            // from 0, successive calls add 4, 8, 12.
            int pc = this.counter + 4;
            this.counter = pc;
            addStat((byte) 27, pc);
        }
    }

    public final int computeRate() {
        return computeSpeed(this.stats[18], this.stats[19]);
    }

    public final int computeRateFor(int pieces) {
        // The argument is used as the time in milliseconds, with stat 18 supplying the count.
        return computeSpeed(this.stats[18], pieces);
    }

    public final void initLevel(int score2, int capped) {
        addStat((byte) 20, score2);
        addStat((byte) 21, this.level);
        handleUnlock(false);
        setCapped(capped);
    }

    public final void recordProgress(int score2, int lines, boolean spin, int spinCount, boolean move, int combo) {
        // Stat 17 keeps the largest single score reported.
        capStat((byte) 17, score2);
        addToCounter((byte) 0, lines);
        addStat((byte) 0, lines);
        // Line-count stats: 1 line adds to stat 5, 2 to stat 4, 3 to stat 3, and 4 or more (or a
        // negative count) to stat 2; 0 lines count only spins.
        switch (lines) {
            case 0:
                if (spin) {
                    // With no lines, spin type 1 counts under stat 7 and any other type under stat
                    // 6.
                    if (spinCount == 1) {
                        addCounter((byte) 7);
                        break;
                    } else {
                        addCounter((byte) 6);
                        break;
                    }
                }
                break;
            case 1:
                addCounter((byte) 5);
                if (spin) {
                    // A single with spin type 3 or 8 adds stats 7 and 9; other types add stats 6
                    // and 8.
                    if (spinCount == 3 || spinCount == 8) {
                        addCounter((byte) 7);
                        addCounter((byte) 9);
                        break;
                    } else {
                        addCounter((byte) 6);
                        addCounter((byte) 8);
                        break;
                    }
                }
                break;
            case 2:
                addCounter((byte) 4);
                if (spin) {
                    addCounter((byte) 7);
                    addCounter((byte) 10);
                    break;
                }
                break;
            case 3:
                addCounter((byte) 3);
                if (spin) {
                    addCounter((byte) 7);
                    addCounter((byte) 11);
                    break;
                }
                break;
            default:
                addCounter((byte) 2);
                break;
        }
        if (move) {
            bumpCounter((byte) 1);
            addCounter((byte) 13);
        }
        if (combo > 0) {
            addStat((byte) 15, lines);
        }
        // flagged records a spin, a combo clear or a four-plus clear in this level; checkBonus
        // reads it and finishLevel resets it.
        if (spin || (combo > 0 && lines > 0) || lines >= 4) {
            this.flagged = true;
        }
    }

    public final void release() {
        this.stats = null;
        this.counters = null;
        this.flags = null;
    }

    private void addToCounter(byte b, int v) {
        int[] iArr = this.counters;
        iArr[b] = iArr[b] + v;
    }

    public final boolean hasFlag(byte id) {
        return this.flags[id];
    }

    public final void setLevel(int param) {
        setFlag((byte) 1, true);
        this.level = param;
    }

    private void clearCounter(byte b) {
        this.counters[b] = 0;
    }

    public final void addStat(byte b, int v) {
        int[] iArr = this.stats;
        iArr[b] = iArr[b] + v;
    }

    public final void setFlag(byte id, boolean mode2) {
        this.flags[id] = mode2;
    }

    private int getCounter(byte b) {
        return this.counters[b];
    }

    public final void finishLevel(boolean unlocked) {
        // Counters 1 and 0 are folded into stats 14 and 1 before counter 0 is cleared, and
        // checkBonus reads flagged before it is reset.
        handleUnlock(unlocked);
        capStatToCounter((byte) 1, (byte) 0);
        checkBonus();
        this.flagged = false;
        clearCounter((byte) 0);
        addCounter((byte) 18);
    }

    public final void updateTier(boolean hard) {
        // Applies only with hard set, mode 1 and a score other than 330: stat 2 of 0 gives 130, 1
        // or more gives 330, and a negative value gives 100.
        if (hard && this.score != 330 && this.mode == 1) {
            int stat = getStat((byte) 2);
            int next = 100;
            if (stat == 0) {
                next = 130;
            } else if (stat >= 1) {
                next = 330;
            }
            this.score = next;
        }
    }
}
