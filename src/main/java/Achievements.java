/**
 * Tracks six ranked categories with levels 0 to 3, twelve unlock slots and five bonuses, all
 * derived from game statistics. onPaint clears the per-pass flags and then re-evaluates
 * everything. It raises stored levels, sets unlock and bonus flags, and marks what changed in the
 * pending and newly arrays. Callers read those arrays with the next methods and drain them one
 * entry at a time with the consume methods. onTick resets to the fresh-start state, and onPress
 * and onRelease restore and save the persistent part in one fixed layout. Thresholds live twice:
 * thresholdFor serves getProgress, and bucket calls in the rank functions serve onPaint.
 */
public final class Achievements extends EventHandler
{
    /**
     * Highest level reached per category, 0 to 3, indexed by the same type codes as getProgress.
     * onPaint only ever raises an entry, and onTick zeroes it.
     */
    public byte[] scores = null;
    public boolean[] unlockedBonus = null;
    /**
     * Set by onPaint when a category rises to level 1 or 2. A rise straight to level 3 sets
     * newlyTier instead, so a single rise never sets both arrays.
     */
    public boolean[] pendingRank = null;
    /**
     * Set by onPaint when a category reaches level 3.
     */
    public boolean[] newlyTier = null;
    /**
     * Per-pass flags for bonuses earned in the latest onPaint. onRelease does not write them, so
     * they do not survive a save.
     */
    public boolean[] newlyBonus = null;

    /**
     * Persistent unlock flags for 12 slots. onTick leaves slots 0, 1 and 2 set, and onPaint only
     * sets further slots and never clears one.
     */
    public boolean[] unlocked = null;
    public boolean[] newlyUnlocked = null;

    /**
     * Set only by markDirty and cleared by onTick; onPress and onRelease carry it through a save,
     * and nothing else here reads it.
     */
    public boolean dirty;
    /**
     * Set by finish. While true, onPaint grants every allowed bonus that is still locked. onTick
     * does not clear it, and it is not saved.
     */
    public boolean completed;

    public Achievements()
    {
        scores = new byte[6];
        unlockedBonus = new boolean[5];
        pendingRank = new boolean[6];
        newlyTier = new boolean[6];
        newlyBonus = new boolean[5];
        unlocked = new boolean[12];
        newlyUnlocked = new boolean[12];
        // onTick must run after the arrays are allocated because it writes into them. It gives a
        // new instance the default state, with only slots 0 to 2 unlocked.
        onTick();
    }

    public static Achievements getInstance()
    {
        // Relies on layer 1 of the layer set being this object; the cast throws ClassCastException
        // if it is anything else.
        return ((Achievements)AppContext.instance().getLayerSet().getLayer((byte)1));
    }

    /**
     * Returns progress toward a category's level-3 threshold as a whole percentage capped at 100.
     * For example, for type 3 with stat 6 at 5, the threshold is 20, so 5 * 100 / 20 gives 25; a
     * stat of 20 or more returns 100.
     */
    public final int getProgress(byte type)
    {
        StatTable table = AppContext.instance().getStatTable();
        int progress = 0;

        switch (type)
        {
            case 0:
                progress = table.getStat((byte)1);
                break;
            case 1:
                progress = table.getStat((byte)0);
                break;
            case 2:
                progress = table.getStat((byte)24);
                break;
            case 3:
                progress = table.getStat((byte)6);
                break;
            case 4:
                progress = table.getStat((byte)16);
                break;
            case 5:
                // Category 5 scales totalScore by 100 here, the same scaling rankSix applies, so
                // the percentage matches the level logic.
                progress = ScoreKeeper.getInstance().totalScore * 100;
                break;
        }

        int maxTotal = thresholdFor(type, (byte)3);
        // Widening to long keeps progress * 100 from overflowing int once progress exceeds
        // Integer.MAX_VALUE / 100, about 21 million.
        int percentage = (int)(((long)progress * 100) / maxTotal);

        if (percentage < 100)
        {
            return percentage;
        }

        return 100;
    }

    /**
     * Returns the cut-off for a category at level 1, 2 or 3; any other type or level yields -1.
     * The values mirror the bucket arguments in rankOne to rankSix, so the two sets must change
     * together or progress and levels will disagree.
     */
    private static int thresholdFor(byte type, byte level)
    {
        int result = -1;

        switch (type)
        {
            case 5:
                if (level == 1)
                {
                    result = 2500;
                }
                else if (level == 2)
                {
                    result = 5000;
                }
                else if (level == 3)
                {
                    result = 10000;
                }
                else
                {
                    result = -1;
                }

                return result;

            case 4:
                if (level == 1)
                {
                    result = 1800000;
                }
                else if (level == 2)
                {
                    result = 3600000;
                }
                else if (level == 3)
                {
                    result = 5400000;
                }
                else
                {
                    result = -1;
                }

                return result;

            case 3:
                if (level == 1)
                {
                    result = 4;
                }
                else if (level == 2)
                {
                    result = 8;
                }
                else if (level == 3)
                {
                    result = 20;
                }
                else
                {
                    result = -1;
                }

                return result;

            case 2:
                if (level == 1)
                {
                    result = 8;
                }
                else if (level == 2)
                {
                    result = 20;
                }
                else if (level == 3)
                {
                    result = 40;
                }
                else
                {
                    result = -1;
                }

                return result;

            case 1:
                if (level == 1)
                {
                    result = 80;
                }
                else if (level == 2)
                {
                    result = 400;
                }
                else if (level == 3)
                {
                    result = 800;
                }
                else
                {
                    result = -1;
                }

                return result;

            case 0:
                if (level == 1)
                {
                    result = 20;
                }
                else if (level == 2)
                {
                    result = 40;
                }
                else if (level == 3)
                {
                    result = 80;
                }
                else
                {
                    result = -1;
                }

                return result;
        }

        return result;
    }

    public final boolean isUnlocked(int index)
    {
        return unlocked[index];
    }

    public final boolean isBonusUnlocked(byte index)
    {
        return unlockedBonus[index];
    }

    private boolean isPendingRank(byte index)
    {
        return pendingRank[index];
    }

    /**
     * Scans the six pending flags and stops at the first set one; it returns false when none is
     * set.
     */
    public final boolean hasPendingRank()
    {
        boolean hasRank = false;
        int index = 0;

        // The loop condition ends the scan as soon as a flag is found, so index never reaches past
        // the first hit.
        while (index < 6 && !hasRank)
        {
            hasRank = isPendingRank((byte)index);
            ++index;
        }

        return hasRank;
    }

    public final boolean hasNewTier()
    {
        boolean hasTier = false;
        int index = 0;

        while (index < 6 && !hasTier)
        {
            hasTier = newlyTier[index];
            ++index;
        }

        return hasTier;
    }

    public final boolean hasNewBonus()
    {
        boolean hasBonus = false;
        int index = 0;

        while (index < 5 && !hasBonus)
        {
            hasBonus = newlyBonus[index];
            ++index;
        }

        return hasBonus;
    }

    public final boolean hasNewUnlock()
    {
        boolean hasUnlock = false;
        int index = 0;

        while (index < 12 && !hasUnlock)
        {
            hasUnlock = newlyUnlocked[index];
            ++index;
        }

        return hasUnlock;
    }

    public final void markDirty()
    {
        dirty = true;
    }

    /**
     * Clears only the lowest-indexed pending rank and reports whether any others remain. This lets
     * a caller read nextRank, then clear that entry, and repeat until the result is false.
     */
    public final boolean consumeRank()
    {
        for (int index = 0; index < 6; ++index)
        {
            if (isPendingRank((byte)index))
            {
                pendingRank[index] = false;
                break;
            }
        }

        return hasPendingRank();
    }

    /**
     * Returns the lowest index with a pending rank, or 6 when none is pending; a result equal to
     * the array length means empty.
     */
    public final byte nextRank()
    {
        int index;

        for (index = 0; index < 6 && !isPendingRank((byte)index); ++index)
        {
        }

        return (byte)index;
    }

    /**
     * Same one-at-a-time draining as consumeRank, over the six level-3 flags.
     */
    public final boolean consumeTier()
    {
        for (int index = 0; index < 6; ++index)
        {
            if (newlyTier[index])
            {
                newlyTier[index] = false;
                break;
            }
        }

        return hasNewTier();
    }

    /**
     * Returns the lowest index whose newlyTier flag is set, or 6 when none is.
     */
    public final byte nextTier()
    {
        int index;

        for (index = 0; index < 6 && !newlyTier[index]; ++index)
        {
        }

        return (byte)index;
    }

    /**
     * Clears the lowest set bonus flag and reports whether more remain.
     */
    public final boolean consumeBonus()
    {
        for (int index = 0; index < 5; ++index)
        {
            if (newlyBonus[index])
            {
                newlyBonus[index] = false;
                break;
            }
        }

        return hasNewBonus();
    }

    /**
     * Returns the lowest index whose newlyBonus flag is set, or 5 when none is.
     */
    public final byte nextBonus()
    {
        int index;

        for (index = 0; index < 5 && !newlyBonus[index]; ++index)
        {
        }

        return (byte)index;
    }

    /**
     * Clears the lowest set unlock flag and reports whether more remain.
     */
    public final boolean consumeUnlock()
    {
        for (int index = 0; index < 12; ++index)
        {
            if (newlyUnlocked[index])
            {
                newlyUnlocked[index] = false;
                break;
            }
        }

        return hasNewUnlock();
    }

    /**
     * Returns the lowest newly unlocked slot, or 12 when there is none.
     */
    public final int nextUnlock()
    {
        int index;

        for (index = 0; index < 12 && !newlyUnlocked[index]; ++index)
        {
        }

        return index;
    }

    public final void finish()
    {
        completed = true;
    }

    /**
     * Sets every persistent unlock but leaves newlyUnlocked untouched, so none of these unlocks is
     * reported as new.
     */
    public final void unlockAll()
    {
        for (int i = 0; i < 12; ++i)
        {
            unlocked[i] = true;
        }
    }

    /**
     * Gate for the rank loop in onPaint; because it returns true, every category is evaluated.
     */
    private static boolean alwaysAllowed()
    {
        return true;
    }

    /**
     * In marathon mode only bonus 4 can be earned; in any other mode all five can.
     */
    private static boolean isBonusAllowed(int index)
    {
        if (AppContext.instance().getSettings().isMarathon() && index != 4)
        {
            return false;
        }

        return true;
    }

    /**
     * In marathon mode, onPaint skips unlock slots 3, 5, 6, 7, 8, 10 and 11. Slots that are
     * already set stay set.
     */
    private static boolean isUnlockAllowed(int index)
    {
        if (AppContext.instance().getSettings().isMarathon() && (
            index == 10 || index == 3 || index == 8 ||
            index == 5 || index == 6 || index == 11 || index == 7))
        {
            return false;
        }

        return true;
    }

    /**
     * These four clears reset only the per-pass flags. onPaint calls them first so each pass
     * reports just what it newly earned.
     */
    private void clearRanks()
    {
        for (int i = 0; i < pendingRank.length; ++i)
        {
            pendingRank[i] = false;
        }
    }

    private void clearTiers()
    {
        for (int i = 0; i < newlyTier.length; ++i)
        {
            newlyTier[i] = false;
        }
    }

    private void clearBonuses()
    {
        for (int i = 0; i < newlyBonus.length; ++i)
        {
            newlyBonus[i] = false;
        }
    }

    private void clearUnlocks()
    {
        for (int i = 0; i < newlyUnlocked.length; ++i)
        {
            newlyUnlocked[i] = false;
        }
    }

    /**
     * Restores the saved state in exactly the order onRelease writes it: six level bytes, the
     * dirty flag, 12 unlock flags, then 5 bonus flags. Per-pass flags and completed are not part
     * of the layout, so both methods must change together.
     */
    public final void onPress(Event buf)
    {
        for (int i = 0; i < 6; ++i)
        {
            scores[i] = buf.readByte();
        }

        dirty = buf.readBool();
        buf.readBools(unlocked, 12);
        buf.readBools(unlockedBonus, 5);
    }

    /**
     * Writes field for field the layout onPress reads; any change in order or count here must be
     * made there too.
     */
    public final void onRelease(Event buf)
    {
        for (int i = 0; i < 6; ++i)
        {
            buf.writeByte(scores[i]);
        }

        buf.writeBool(dirty);
        buf.writeBools(unlocked, 12);
        buf.writeBools(unlockedBonus, 5);
    }

    /**
     * Maps a value to level 0 to 3 using ascending cut-offs t1 <= t2 <= t3, each inclusive at its
     * lower end. With 20, 40 and 80, a value of 45 is below 80 but not below 40, so it gets 2; a
     * value of 80 or more gets 3.
     */
    private static byte bucket(int value, int t1, int t2, int t3)
    {
        if (value < t3)
        {
            if (value < t2)
            {
                if (value < t1)
                {
                    return 0;
                }

                return 1;
            }

            return 2;
        }

        return 3;
    }

    /**
     * Dispatches a category to its rank function. The stats parameter is not used, and a type
     * outside 0 to 5 yields level 0.
     */
    private static byte evaluateRank(byte type, PlayerStats stats, StatTable table)
    {
        byte rank = 0;

        switch (type)
        {
            case 5:
                rank = rankSix();
                break;

            case 4:
                rank = rankFive(table);
                break;

            case 3:
                rank = rankFour(table);
                break;

            case 2:
                rank = rankThree(table);
                break;

            case 1:
                rank = rankTwo(table);
                break;

            case 0:
                rank = rankOne(table);
                break;
        }

        return rank;
    }

    private static byte rankOne(StatTable table)
    {
        int score = table.getStat((byte)1);
        return bucket(score, 20, 40, 80);
    }

    private static byte rankTwo(StatTable table)
    {
        int score = table.getStat((byte)0);
        return bucket(score, 80, 400, 800);
    }

    private static byte rankThree(StatTable table)
    {
        int score = table.getStat((byte)24);
        return bucket(score, 8, 20, 40);
    }

    private static byte rankFour(StatTable table)
    {
        int score = table.getStat((byte)6);
        return bucket(score, 4, 8, 20);
    }

    private static byte rankFive(StatTable table)
    {
        int score = table.getStat((byte)16);
        return bucket(score, 1800000, 3600000, 5400000);
    }

    private static byte rankSix()
    {
        ScoreKeeper sk = ScoreKeeper.getInstance();
        // Uses the same scaling as getProgress, so a totalScore of 25 gives 2500, which is not
        // below the first cut-off and reaches level 1.
        int score = sk.totalScore * 100;
        return bucket(score, 2500, 5000, 10000);
    }

    /**
     * Resets every field except completed to the fresh-start state: all levels 0, no bonuses,
     * dirty cleared, only unlock slots 0 to 2 set, and no per-pass flags.
     */
    public final void onTick()
    {
        for (int i = 0; i < scores.length; ++i)
        {
            scores[i] = 0;
        }

        for (int i = 0; i < unlockedBonus.length; ++i)
        {
            unlockedBonus[i] = false;
        }

        dirty = false;

        for (int i = 0; i < unlocked.length; ++i)
        {
            unlocked[i] = false;
        }

        unlocked[0] = true;
        unlocked[1] = true;
        unlocked[2] = true;

        clearRanks();
        clearTiers();
        clearBonuses();
        clearUnlocks();
    }

    /**
     * Evaluates the categories, then the unlocks, then the bonuses against the given stats.
     * Afterwards the per-pass arrays hold exactly what this call newly earned.
     */
    public final void onPaint(PlayerStats player, StatTable stats)
    {
        clearRanks();
        clearTiers();
        clearBonuses();
        clearUnlocks();

        byte type;
        byte rank;
        byte lastRank;

        for (int type_ = 0; type_ < 6; ++type_)
        {
            type = (byte)type_;

            if (alwaysAllowed())
            {
                lastRank = scores[type];
                rank = evaluateRank(type, player, stats);

                // Levels only move upward; a lower evaluation keeps the stored level, so each rise
                // is reported once.
                if (rank > lastRank)
                {
                    scores[type] = rank;

                    // A jump from 0 straight to 3 sets only newlyTier, so the levels skipped in
                    // between are never reported as pending ranks.
                    if (rank == 3)
                    {
                        newlyTier[type] = true;
                    }
                    else
                    {
                        pendingRank[type] = true;
                    }
                }
            }
        }

        // This local shadows the unlocked field, which is why the array is reached through
        // this.unlocked below.
        boolean unlocked;

        for (int index = 0; index < 12; ++index)
        {
            if (isUnlockAllowed(index))
            {
                unlocked = this.unlocked[index];

                // The condition is tested only for slots not yet set, so an unlocked slot is never
                // reported again.
                if (!unlocked && checkCondition(index, player, stats))
                {
                    this.unlocked[index] = true;
                    newlyUnlocked[index] = true;
                }
            }
        }

        for (int index = 0; index < 5; ++index)
        {
            if (isBonusAllowed(index))
            {
                boolean bonus = unlockedBonus[index];

                // completed grants the bonus even when its own test fails, but only for bonuses
                // allowed in the current mode.
                if (!bonus && (checkBonus((byte)index, player, stats) || completed))
                {
                    unlockedBonus[index] = true;
                    newlyBonus[index] = true;
                }
            }
        }
    }

    /**
     * Selects the unlock test for a slot. Slots 1 and 2 always pass, while slot 0 and any index
     * outside 1 to 11 return false, so slot 0 is only ever set by onTick, onPress or unlockAll.
     */
    private static boolean checkCondition(int index, PlayerStats a, StatTable b)
    {
        boolean unlocked = false;

        switch (index)
        {
            case 1:
                unlocked = alwaysTrueOne();
                break;

            case 2:
                unlocked = alwaysTrueTwo();
                break;

            case 3:
                unlocked = checkLowCount(a);
                break;

            case 4:
                unlocked = checkScoreAtLeast320(b);
                break;

            case 5:
                unlocked = checkModeZero(a);
                break;

            case 6:
                unlocked = checkModeTwo(a);
                break;

            case 7:
                unlocked = checkThreeActive(a);
                break;

            case 8:
                unlocked = checkAtLeastFour(a);
                break;

            case 9:
                unlocked = checkModeSeven(a);
                break;

            case 10:
                unlocked = checkDepthFive(a);
                break;

            case 11:
                unlocked = checkAllPositive();
                break;
        }

        return unlocked;
    }

    private static boolean checkScoreAtLeast320(StatTable stats)
    {
        if (stats.getStat((byte)0) >= 320)
        {
            return true;
        }

        return false;
    }

    private static boolean checkAtLeastFour(PlayerStats stats)
    {
        if (stats.getStat((byte)2) >= 4)
        {
            return true;
        }

        return false;
    }

    /**
     * Passes only with flag 0 set and stat 19 strictly below 300000; the value 300000 itself
     * fails.
     */
    private static boolean checkLowCount(PlayerStats stats)
    {
        if (stats.hasFlag((byte)0) && stats.getStat((byte)19) < 300000)
        {
            return true;
        }

        return false;
    }

    /**
     * Selects the bonus test by index; an index outside 0 to 4 returns false.
     */
    private static boolean checkBonus(byte bonusIndex, PlayerStats playerStats, StatTable statValues)
    {
        boolean bonus = false;

        switch (bonusIndex)
        {
            case 0:
                bonus = checkAtLeast42(playerStats);
                break;

            case 1:
                bonus = checkModeEleven(playerStats);
                break;

            case 2:
                bonus = checkLevelTwelve(playerStats);
                break;

            case 3:
                bonus = checkBothFlags(playerStats);
                break;

            case 4:
                bonus = checkLargeScore(playerStats, statValues);
                break;
        }

        return bonus;
    }

    private static boolean checkAtLeast42(PlayerStats values)
    {
        if (values.getStat((byte)0) >= 42)
        {
            return true;
        }

        return false;
    }

    private static boolean checkLargeScore(PlayerStats playerStats, StatTable statValues)
    {
        if (playerStats.hasFlag((byte)0) && statValues.getStat((byte)18) >= 2500)
        {
            return true;
        }

        return false;
    }

    private static boolean checkModeEleven(PlayerStats playerStats)
    {
        if (playerStats.index == 11 && playerStats.hasFlag((byte)0))
        {
            return true;
        }

        return false;
    }

    private static boolean checkLevelTwelve(PlayerStats playerStats)
    {
        if (playerStats.getStat((byte)1) >= 12)
        {
            return true;
        }

        return false;
    }

    /**
     * All three parts must hold: index 2, flag 0, and stat 1 of at least 5.
     */
    private static boolean checkModeTwo(PlayerStats playerStats)
    {
        if (playerStats.index == 2 && playerStats.hasFlag((byte)0) && playerStats.getStat((byte)1) >= 5)
        {
            return true;
        }

        return false;
    }

    private static boolean checkModeZero(PlayerStats playerStats)
    {
        if (playerStats.index == 0 && playerStats.hasFlag((byte)0))
        {
            return true;
        }

        return false;
    }

    private static boolean checkModeSeven(PlayerStats playerStats)
    {
        if (playerStats.hasFlag((byte)0) && playerStats.getStat((byte)1) >= 6 && 7 == playerStats.index)
        {
            return true;
        }

        return false;
    }

    /**
     * Counts score slots above zero among the first 12, stopping at three. Without flag 0 the
     * count stays 0 and the result is false.
     */
    private static boolean checkThreeActive(PlayerStats a)
    {
        ScoreKeeper sk = ScoreKeeper.getInstance();
        int counter = 0;

        if (a.hasFlag((byte)0))
        {
            for (int index = 0; index < 12 && counter < 3; ++index)
            {
                if (sk.getScore(index) > 0)
                {
                    counter = counter + 1;
                }
            }
        }

        if (counter == 3)
        {
            return true;
        }

        return false;
    }

    private static boolean checkDepthFive(PlayerStats a)
    {
        if (a.hasFlag((byte)0) && a.level >= 5)
        {
            return true;
        }

        return false;
    }

    /**
     * Requires ScoreKeeper slots 0 to 10 to be above zero, and returns false at the first slot
     * that is zero or below.
     */
    private static boolean checkAllPositive()
    {
        ScoreKeeper sk = ScoreKeeper.getInstance();

        for (int index = 0; index < 11; ++index)
        {
            if (sk.getScore(index) <= 0)
            {
                return false;
            }
        }

        return true;
    }

    private static boolean checkBothFlags(PlayerStats a)
    {
        if (a.hasFlag((byte)0) && a.hasFlag((byte)2))
        {
            return true;
        }

        return false;
    }

    /**
     * Both always pass, so slots 1 and 2 become newly unlocked on the next onPaint whenever loaded
     * state has them clear.
     */
    private static boolean alwaysTrueOne()
    {
        return true;
    }

    private static boolean alwaysTrueTwo()
    {
        return true;
    }
}
