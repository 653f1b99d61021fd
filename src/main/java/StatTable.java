/**
 * Keeps 65 int counters and three new-record flags built up from finished games. accumulate with
 * flag true updates slots 18 to 23; with flag false it updates the per-mode records at 29 + mode *
 * 3 and slots 18 and 24 to 28. Both paths then add to the shared totals in slots 0 to 17. The
 * flags are read one at a time through firstFlag and consumeFlag. writeTo and readFrom store all
 * 65 slots as ints, and readFrom reads only when the event's flag is set.
 */
public final class StatTable 
{
    public int stats[];
    public boolean flags[] = null;

    public final int getIndexed(int i, byte offset)
    {
        return stats[indexOf(i, offset)];
    }

    public StatTable()
    {
        stats = null;
        stats = new int[65];
        flags = new boolean[3];
    }

    public final void accumulate(PlayerStats record, boolean flag)
    {
        int i = record.index;
        int j = record.getStat((byte)20);
        int l = record.computeRate();
        int i1 = record.getStat((byte)19);
        if(flag)
        {
            if(stats[21] < j)
            {
                stats[21] = j;
            }
            if(record.hasFlag((byte)1) || record.hasFlag((byte)0))
            {
                // Slot 22 keeps the highest level reached, with level - 1 for flag 1 and a fixed
                // 15 whenever flag 0 is set.
                int k1 = record.level - 1;
                if(record.hasFlag((byte)0))
                {
                    k1 = 15;
                }
                if(stats[22] < k1)
                {
                    stats[22] = k1;
                }
            }
            stats[19]++;
            if(record.hasFlag((byte)0))
            {
                stats[20]++;
                if(stats[18] < l)
                {
                    stats[18] = l;
                }
            }
            int l1 = stats[23];
            // Slot 23 keeps the smallest stat-19 value, where 0 means unset, so the first game
            // always fills it.
            if(l1 == 0 || l1 > i1)
            {
                stats[23] = i1;
            }
        } else
        {
            // Each flag is tested against the stored record before that record is updated below,
            // so a flag marks a record that this game beat.
            if(stats[indexOf(i, (byte)0)] < j)
            {
                flags[0] = true;
            }
            if(record.hasFlag((byte)0))
            {
                int j1 = stats[indexOf(i, (byte)1)];
                // A stored 0 means no record yet, so the first game with flag 0 always sets flag
                // 1.
                if(j1 == 0 || j1 > i1)
                {
                    flags[1] = true;
                }
                if(stats[indexOf(i, (byte)2)] < l)
                {
                    flags[2] = true;
                }
            }
            stats[26]++;
            stats[24] += record.getStat((byte)15);
            stats[25] = PlayerStats.max(stats[25], record.getStat((byte)16));
            int k = indexOf(i, (byte)0);
            stats[k] = PlayerStats.max(stats[k], j);
            if(record.hasFlag((byte)0))
            {
                stats[27]++;
                stats[18] = PlayerStats.max(stats[18], l);
                int i2 = indexOf(i, (byte)1);
                // Same convention as above: 0 means empty, and after that the smaller value wins.
                if(stats[i2] == 0)
                {
                    stats[i2] = i1;
                } else
                {
                    stats[i2] = PlayerStats.min(stats[i2], i1);
                }
                i2 = indexOf(i, (byte)2);
                stats[i2] = PlayerStats.max(stats[i2], l);
            }
            stats[28] = PlayerStats.max(stats[28], record.getPercent());
        }
        // These shared totals are updated whichever branch ran.
        stats[0] += record.getStat((byte)0);
        stats[1] += record.getStat((byte)2);
        stats[2] += record.getStat((byte)3);
        stats[3] += record.getStat((byte)4);
        stats[4] += record.getStat((byte)5);
        stats[5] += record.getStat((byte)6);
        stats[6] += record.getStat((byte)7);
        stats[7] += record.getStat((byte)8);
        stats[8] += record.getStat((byte)9);
        stats[9] += record.getStat((byte)10);
        stats[10] += record.getStat((byte)11);
        stats[11] += record.getStat((byte)12);
        stats[12] += record.getStat((byte)13);
        stats[13] = PlayerStats.max(stats[13], record.getStat((byte)14));
        stats[14] = PlayerStats.max(stats[14], record.getStat((byte)17));
        stats[15] += record.getStat((byte)18);
        stats[16] += record.getStat((byte)19);
        stats[17] += record.getStat((byte)20);
    }

    public final boolean anyFlag()
    {
        boolean flag = false;
        for(int i = 0; i < 3; i++)
        {
            if(flags[i])
            {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * Clears the lowest set flag and reports whether any are left. Example: for {true, false,
     * true} the first call clears index 0 and returns true, and the second clears index 2 and
     * returns false.
     */
    public final boolean consumeFlag()
    {
        for(int i = 0; i < 3; i++)
        {
            if(flags[i])
            {
                flags[i] = false;
                break;
            }
        }

        return anyFlag();
    }

    public final byte firstFlag()
    {
        int i;
        // Gives the index of the first set flag, or 3 when none is set.
        for(i = 0; i < 3 && !flags[i]; i++) { }
        return (byte)i;
    }

    public final void setDefaults()
    {
        // Only these five slots are written, and every other slot keeps its value.
        stats[0] = 800;
        stats[1] = 80;
        stats[24] = 40;
        stats[6] = 20;
        stats[16] = 5400000;
    }

    // per-mode records start at slot 29, three slots per mode
    private static int indexOf(int i, byte offset)
    {
        // Example: mode 2 with offset 1 gives 29 + 6 + 1 = 36; 65 slots leave room for modes 0 to
        // 11.
        return 29 + i * 3 + offset;
    }

    public final void clear()
    {
        for(int i = 0; i < stats.length; i++)
        {
            stats[i] = 0;
        }

        for(int i = 0; i < flags.length; i++)
        {
            flags[i] = false;
        }

    }

    public final void readFrom(Event save)
    {
        // When the event's flag is not set, current values are left as they are.
        if(save.flag)
        {
            for(int i = 0; i < 65; i++)
            {
                stats[i] = save.readInt();
            }

        }
    }

    public final void writeTo(Event save)
    {
        for(int i = 0; i < 65; i++)
        {
            save.writeInt(stats[i]);
        }

        // The flag is set after the ints are written, which lets readFrom accept this event.
        save.setFlag(true);
    }

    public final int getStat(byte index)
    {
        return stats[index];
    }
}
