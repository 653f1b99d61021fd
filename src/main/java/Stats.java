public final class Stats 
{
    public int[] values = null;
    public int counter;

    private void refresh(GameRecord record, boolean flag)
    {
        int i = record.getStat((byte)28);
        FixedPoint.checkFixed(FixedPoint.shiftLeft(i, 16));
        int k = FixedPoint.checkFixed(MathUtil.fixedDivide(record.getStat((byte)27), i, 16));
        update((byte)7, FixedPoint.checkFixed(FixedPoint.invScale(FixedPoint.checkFixed(FixedPoint.shiftLeft(200, 16)), 16, k)), flag);
    }

    public Stats()
    {
        values = FixedPoint.randomArray(8);
        reset();
    }

    public final int getValue(byte index)
    {
        return values[index];
    }

    public static int adjust(int j, byte kind)
    {
        int i = FixedPoint.checkFixed(FixedPoint.fixedDivide(10, FixedPoint.shiftLeft(99, 16)));
        switch(kind)
        {
        default:
            break;

        case 0: // '\0'
        case 1: // '\001'
        case 4: // '\004'
        case 5: // '\005'
        case 7: // '\007'
            j = FixedPoint.fixedMultiply(100, j);
            break;

        case 2: // '\002'
        case 3: // '\003'
        case 6: // '\006'
            if(FixedPoint.isGreater(i, j))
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
        int i = FixedPoint.checkFixed(FixedPoint.shiftLeft(counter, 16));
        int k = FixedPoint.checkFixed(FixedPoint.fixedMultiply(counter - 1, values[index]));
        values[index] = FixedPoint.invScale(i, 16, FixedPoint.addFixed(j, k));
    }

    private void apply(byte index, int i)
    {
        int j = FixedPoint.checkFixed(values[index]);
        int k = FixedPoint.powerOfTwo(16);
        int l = FixedPoint.checkFixed(FixedPoint.addFixed(FixedPoint.shiftLeft(10, 16), k));
        values[index] = FixedPoint.fixedDiff(j, i);
        values[index] = FixedPoint.invScale(l, 16, FixedPoint.fixedMultiply(2, values[index]));
        values[index] = FixedPoint.addFixed(j, values[index]);
    }

    public final void reset()
    {
        for(int i = 0; i < 8; i++)
        {
            values[i] = FixedPoint.zeroFixed();
        }

        counter = 0;
    }

    public final void step(GameRecord record)
    {
        counter++;
        boolean flag = counter > 10;
        int i = FixedPoint.checkFixed(FixedPoint.shiftLeft(record.getStat((byte)28), 16));
        FixedPoint.checkFixed(FixedPoint.zeroFixed());
        FixedPoint.checkFixed(FixedPoint.zeroFixed());
        for(int i1 = 0; i1 < 4; i1++)
        {
            int j = FixedPoint.shiftLeft(record.getStat((byte)(i1 + 22)), 16);
            update((byte)i1, FixedPoint.invScale(i, 16, j), flag);
        }

        updateSpeed(record, flag);
        updateAttack(record, flag);
        updateDefense(record, flag);
        refresh(record, flag);
    }

    public final void readState(SaveBlock save)
    {
        if(save.hasData)
        {
            counter = save.readInt();
            save.readInts(values, 8);
        }
    }

    public final void writeState(SaveBlock save)
    {
        save.writeInt(counter);
        save.writeInts(values, 8);
        save.setFlag(true);
    }

    private void updateSpeed(GameRecord record, boolean flag)
    {
        int i = record.getStat((byte)0);
        int j = FixedPoint.checkFixed(FixedPoint.zeroFixed());
        if(i > 0)
        {
            int k = FixedPoint.checkFixed(FixedPoint.shiftLeft(i, 16));
            int l = FixedPoint.checkFixed(FixedPoint.shiftLeft(4 * record.getStat((byte)2) + record.getStat((byte)15) + record.getStat((byte)9) + record.getStat((byte)10) * 2 + record.getStat((byte)11) * 3, 16));
            j = FixedPoint.invScale(k, 16, l);
        }
        update((byte)4, j, flag);
    }

    private void updateAttack(GameRecord record, boolean flag)
    {
        int i = record.getStat((byte)0);
        int j = FixedPoint.checkFixed(FixedPoint.zeroFixed());
        if(i > 0)
        {
            int k = FixedPoint.checkFixed(FixedPoint.shiftLeft(i, 16));
            int l = FixedPoint.checkFixed(FixedPoint.shiftLeft(record.getStat((byte)5), 16));
            j = FixedPoint.invScale(k, 16, l);
        }
        update((byte)5, j, flag);
    }

    private void updateDefense(GameRecord record, boolean flag)
    {
        int i = FixedPoint.checkFixed(FixedPoint.shiftLeft(record.getStat((byte)28), 16));
        int j = record.getStat((byte)26);
        FixedPoint.zeroValue();
        int k;
        if(j >= 32768)
        {
            k = FixedPoint.shiftLeft(j / 1000, 16);
        } else
        {
            j = FixedPoint.shiftLeft(j, 16);
            k = FixedPoint.invScale(FixedPoint.shiftLeft(1000, 16), 16, j);
        }
        int l = FixedPoint.checkFixed(FixedPoint.invScale(i, 16, k));
        update((byte)6, l, flag);
    }
}
