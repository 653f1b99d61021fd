/**
 * Steps a small state machine that returns an action code on each selectAction call, chosen from
 * the current state and from pending values read from Achievements and the app's StatTable. start
 * moves it from the inactive state -1 to 0. The first call then goes to state 1 or 2, depending on
 * whether the engine's field should lock, and then tries to enter 4. States 4 to 9 run a chain of
 * checks until nothing new is pending. Each sync method consumes at most one pending value and
 * remembers it, so a value it records is not reported again. When no check yields a code, the
 * machine either resets (field locking) or parks in state 10.
 */
public final class ActionSelector {
    /**
     * -1 means inactive (see isActive). selectAction often overwrites the value that tryState set
     * a moment earlier.
     */
    public int state = -1;
    /**
     * Mode last taken from the stat table. It starts at 3 and reset puts it back to 3, while the
     * other saved values keep theirs across a reset.
     */
    public byte savedMode = 3;
    public byte savedFlagA;
    public byte savedFlagF;
    public byte savedFlagD;
    public int savedFlagC;
    public int result;

    public ActionSelector() {
        savedFlagF = -1;
        savedFlagA = -1;
        savedFlagD = -1;
        savedFlagC = -1;
    }

    /**
     * Returns true only when an unlock is pending and differs from the one last recorded; it then
     * records and consumes it. A pending unlock equal to savedFlagC is left unconsumed and counts
     * as nothing new.
     */
    private boolean syncFlagC() {
        Achievements ach = Achievements.getInstance();
        if (ach.hasNewUnlock() && ach.nextUnlock() != savedFlagC) {
            savedFlagC = ach.nextUnlock();
            ach.consumeUnlock();
            return true;
        }
        return false;
    }

    /**
     * Same pattern as syncFlagC, applied to tiers and savedFlagF.
     */
    private boolean syncFlagF() {
        Achievements ach = Achievements.getInstance();
        if (ach.hasNewTier() && ach.nextTier() != savedFlagF) {
            savedFlagF = ach.nextTier();
            ach.consumeTier();
            return true;
        }
        return false;
    }

    private boolean syncMode() {
        StatTable table = AppContext.instance().getStatTable();
        if (table.anyFlag() && table.firstFlag() != savedMode) {
            savedMode = table.firstFlag();
            table.consumeFlag();
            return true;
        }
        return false;
    }

    /**
     * Same pattern as syncFlagC, applied to ranks and savedFlagA.
     */
    private boolean syncFlagA() {
        Achievements ach = Achievements.getInstance();
        if (ach.hasPendingRank() && ach.nextRank() != savedFlagA) {
            savedFlagA = ach.nextRank();
            ach.consumeRank();
            return true;
        }
        return false;
    }

    /**
     * Same pattern as syncFlagC, applied to bonuses and savedFlagD.
     */
    private boolean syncFlagD() {
        Achievements ach = Achievements.getInstance();
        if (ach.hasNewBonus() && ach.nextBonus() != savedFlagD) {
            savedFlagD = ach.nextBonus();
            ach.consumeBonus();
            return true;
        }
        return false;
    }

    /**
     * Returns whether state next may be entered and, if so, makes it the current state. For 4, 5,
     * 6, 8 and 9, entry is refused when the matching sync finds a new value, so a refusal both
     * reports and consumes that value. Because || stops at the first sync that fires, at most one
     * pending value is consumed per call. States 1, 2, 3 and 7 always enter, and unlisted numbers
     * never do.
     */
    private boolean tryState(int next) {
        boolean enter;
        switch (next) {
            case 4:
                enter = !syncMode();
                break;
            case 5:
                enter = !syncFlagA();
                break;
            case 6:
                enter = !syncFlagF();
                break;
            case 8:
                enter = !(syncFlagC() || syncFlagD() || syncMode());
                break;
            case 9:
                enter = !(syncFlagD() || syncMode());
                break;
            case 10:
                // Entry to 10 is refused outright when the score is exactly 100 and achievements
                // are not dirty; otherwise it behaves like state 8.
                enter = (ScoreKeeper.getInstance().totalScore != 100
                         || Achievements.getInstance().dirty)
                        ? !(syncFlagC() || syncFlagD() || syncMode())
                        : false;
                break;
            case 3:
            case 1:
            case 2:
            case 7:
                enter = true;
                break;
            default:
                enter = false;
                break;
        }
        if (enter && this.state != next) {
            this.state = next;
        }
        return enter;
    }

    public final void reset() {
        savedMode = (byte) 3;
        state = -1;
    }

    public final boolean isActive() {
        return state != -1;
    }

    public final void start() {
        state = 0;
    }

    /**
     * Example: from state 4 with a new rank pending, tryState(5) refuses, so the call returns 25
     * and leaves state at 7. The next call starts from 7 and tries state 5 again.
     */
    public final int selectAction() {
        int code = 0;
        GameField grid = EngineFactory.currentEngine();
        switch (state) {
            case 0:
                if (grid.shouldLock()) { tryState(1); code = 19; }
                else { tryState(2); code = 20; }
                break;
            case 1:
            case 2:
            case 3:
                if (tryState(4)) { code = 23; }
                else { code = 18; state = 3; }
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // The explicit state assignments after each refusal override whatever tryState set
                // earlier in this chain.
                if (!tryState(5)) { code = 25; state = 7; }
                else if (!tryState(6)) { code = 26; state = 5; }
                else if (!tryState(9)) { code = 27; state = 9; }
                else if (!tryState(8)) { code = 28; state = 9; }
                else if (!tryState(10)) { code = 24; state = 8; }
                break;
        }
        // Code 0 means every check entered, or the state had no case, such as 10 or -1.
        if (code == 0) {
            if (grid.shouldLock()) {
                // Locking returns to the inactive state; the marathon setting picks code 17 or 30.
                reset();
                if (AppContext.instance().getSettings().isMarathon()) code = 17;
                else code = 30;
            } else {
                state = 10;
                code = 21;
            }
        }
        // result keeps the last code returned.
        if (result != code) result = code;
        return code;
    }
}
