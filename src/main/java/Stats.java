/**
 * Keeps eight 16.16 fixed-point averages built from PlayerStats records, one record per step.
 * Slots 0 to 3 are stats 22 to 25 over stat 28, slot 4 a weighted count sum over stat 0, slot 5
 * stat 5 over stat 0, slot 6 stat 28 over stat 26 / 1000, and slot 7 stat 27 / stat 28 over 200.
 * During the first ten steps update uses smooth, a running mean; after that it uses apply.
 * readState and writeState save the counter and the eight values.
 */
public final class Stats 
{
    public int[] values = null;
    public int counter;

    private void refresh(PlayerStats record, boolean flag)
    {
        int i = record.getStat((byte)28);
        FixedMath.checkFixed(FixedMath.shiftLeft(i, 16));
        int k = FixedMath.checkFixed(TextUtil.fixedDivide(record.getStat((byte)27), i, 16));
        update((byte)7, FixedMath.checkFixed(FixedMath.invScale(FixedMath.checkFixed(FixedMath.shiftLeft(200, 16)), 16, k)), flag);
    }

    public Stats()
    {
        values = FixedMath.zeroArray(8);
        reset();
    }

    public final int getValue(byte index)
    {
        return values[index];
    }

    public static int adjust(int j, byte kind)
    {
        // Kinds 2, 3 and 6 are capped at this constant, and kinds 0, 1, 4, 5 and 7 are multiplied
        // by 100.
        int i = FixedMath.checkFixed(FixedMath.fixedDivide(10, FixedMath.shiftLeft(99, 16)));
        switch(kind)
        {
        default:
            break;

        case 0: // '\0'
        case 1: // '\001'
        case 4: // '\004'
        case 5: // '\005'
        case 7: // '\007'
            j = FixedMath.fixedMultiply(100, j);
            break;

        case 2: // '\002'
        case 3: // '\003'
        case 6: // '\006'
            if(FixedMath.isLess(i, j))
            {
                j = i;
            }
            break;
        }
        return j;
    }

    // flag selects the weighted update over the plain running average
    private void update(byte index, int i, boolean flag)
    {
        if(flag)
        {
            apply(index, i);
            return;
        } else
        {
            smooth(index, i);
            return;
        }
    }

    private void smooth(byte index, int j)
    {
        int i = FixedMath.checkFixed(FixedMath.shiftLeft(counter, 16));
        int k = FixedMath.checkFixed(FixedMath.fixedMultiply(counter - 1, values[index]));
        // The new value is (sample + (n - 1) × old) / n, the mean of all n samples. With n = 1 it
        // equals the first sample, so the zeroed start has no effect.
        values[index] = FixedMath.invScale(i, 16, FixedMath.addFixed(j, k));
    }

    private void apply(byte index, int i)
    {
        int j = FixedMath.checkFixed(values[index]);
        int k = FixedMath.powerOfTwo(16);
        // The divisor is 10 + 1 = 11 in fixed point, so apply changes the value by 2 ×
        // fixedDiff(old, sample) / 11.
        int l = FixedMath.checkFixed(FixedMath.addFixed(FixedMath.shiftLeft(10, 16), k));
        values[index] = FixedMath.fixedDiff(j, i);
        values[index] = FixedMath.invScale(l, 16, FixedMath.fixedMultiply(2, values[index]));
        values[index] = FixedMath.addFixed(j, values[index]);
    }

    public final void reset()
    {
        for(int i = 0; i < 8; i++)
        {
            values[i] = FixedMath.zeroFixed();
        }

        counter = 0;
    }

    public final void step(PlayerStats record)
    {
        counter++;
        // counter is raised first, so steps 1 to 10 use smooth and step 11 onward uses apply.
        boolean flag = counter > 10;
        int i = FixedMath.checkFixed(FixedMath.shiftLeft(record.getStat((byte)28), 16));
        FixedMath.checkFixed(FixedMath.zeroFixed());
        FixedMath.checkFixed(FixedMath.zeroFixed());
        for(int i1 = 0; i1 < 4; i1++)
        {
            int j = FixedMath.shiftLeft(record.getStat((byte)(i1 + 22)), 16);
            update((byte)i1, FixedMath.invScale(i, 16, j), flag);
        }

        updateSpeed(record, flag);
        updateAttack(record, flag);
        updateDefense(record, flag);
        refresh(record, flag);
    }

    public final void readState(Event save)
    {
        if(save.flag)
        {
            counter = save.readInt();
            save.readInts(values, 8);
        }
    }

    public final void writeState(Event save)
    {
        save.writeInt(counter);
        save.writeInts(values, 8);
        save.setFlag(true);
    }

    private void updateSpeed(PlayerStats record, boolean flag)
    {
        int i = record.getStat((byte)0);
        int j = FixedMath.checkFixed(FixedMath.zeroFixed());
        // With stat 0 at zero, the value stays fixed zero instead of dividing by zero.
        if(i > 0)
        {
            int k = FixedMath.checkFixed(FixedMath.shiftLeft(i, 16));
            // Stats 2, 15, 9, 10 and 11 are weighted 4, 1, 1, 2 and 3 before being divided by stat
            // 0.
            int l = FixedMath.checkFixed(FixedMath.shiftLeft(4 * record.getStat((byte)2) + record.getStat((byte)15) + record.getStat((byte)9) + record.getStat((byte)10) * 2 + record.getStat((byte)11) * 3, 16));
            j = FixedMath.invScale(k, 16, l);
        }
        update((byte)4, j, flag);
    }

    private void updateAttack(PlayerStats record, boolean flag)
    {
        int i = record.getStat((byte)0);
        int j = FixedMath.checkFixed(FixedMath.zeroFixed());
        if(i > 0)
        {
            int k = FixedMath.checkFixed(FixedMath.shiftLeft(i, 16));
            int l = FixedMath.checkFixed(FixedMath.shiftLeft(record.getStat((byte)5), 16));
            j = FixedMath.invScale(k, 16, l);
        }
        update((byte)5, j, flag);
    }

    private void updateDefense(PlayerStats record, boolean flag)
    {
        int i = FixedMath.checkFixed(FixedMath.shiftLeft(record.getStat((byte)28), 16));
        int j = record.getStat((byte)26);
        FixedMath.zeroValue();
        int k;
        // Both branches give stat 26 / 1000 in fixed point. From 32768 on, j << 16 would reach
        // 2^31 and exceed int, so the division happens first, dropping the fraction.
        if(j >= 32768)
        {
            k = FixedMath.shiftLeft(j / 1000, 16);
        } else
        {
            j = FixedMath.shiftLeft(j, 16);
            k = FixedMath.invScale(FixedMath.shiftLeft(1000, 16), 16, j);
        }
        int l = FixedMath.checkFixed(FixedMath.invScale(i, 16, k));
        update((byte)6, l, flag);
    }
}
