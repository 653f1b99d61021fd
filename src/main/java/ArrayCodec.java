/**
 * Packs keyed channel values into one short array and reads them back, optionally blending
 * neighbouring keys. Slots 0 to 6 hold the key count, channels per key, value width, a shift, a
 * blend flag, a period and a cached segment index. Key positions follow from slot 7, then the
 * values, one per short at width 2 or two bytes per short otherwise. interpolate finds a segment
 * with findSegment, reads it with readValues and blends it with the next key.
 */
public final class ArrayCodec
{
    public static int[] scratch = new int[8];

    private static void writeValues(int index, int[] values, short[] data)
    {
        int base = 7 + data[0];
        int width = data[2];
        // The key index becomes a value offset: with 2 channels and width 2, key 3 gives 12, which
        // is halved to 6 and added to base.
        index *= data[1] * width;
        if(width > 1)
            index = (index >> 1) + base;
        for(int n = 0; n < data[1]; n++)
        {
            int value = values[n];
            if(width == 2)
            {
                data[index] = (short)value;
            } else
            {
                // two byte-sized values share one short
                int pos = base + (index >> 1);
                // The & keeps the other byte of the short. Even offsets write the high byte and
                // odd offsets the low byte, which matches readValues.
                data[pos] = (short)(data[pos] & 255 << ((index & 1) << 3) | (value & 255) << ((~index & 1) << 3));
            }
            index++;
        }

    }

    private static int clampIndex(int index, short[] data)
    {
        int count = data[0];
        // Out-of-range indexes wrap when a period is set and clamp otherwise. With 4 keys, -1
        // gives 3 or 0, and 4 gives 0 or 3.
        if(index < 0)
            index = data[5] != 0 ? count - 1 : 0;
        else
        if(index >= count)
            index = data[5] != 0 ? 0 : count - 1;
        return index;
    }

    public static void applyShift(int index, short key, int[] values, short[] data)
    {
        data[7 + index] = key;
        // Shifts the caller's values in place by -data[3]. Java uses only the low five bits of a
        // shift count.
        for(int n = 0; n < data[1]; n++)
            values[n] >>= -data[3];

        writeValues(index, values, data);
    }

    public static void interpolate(int position, int[] out, short[] data)
    {
        int channels = data[1];
        int period = data[5];
        int[] buffer = scratch;
        if(period != 0)
            position = MathUtil.mod(position, period);
        int segIndex = findSegment(position, data);
        readValues(segIndex, buffer, 0, data);
        if(data[4] == 1)
        {
            readValues(++segIndex, buffer, 4, data);
            int from = clampIndex(segIndex - 1, data);
            int to = clampIndex(segIndex, data);
            int start = data[7 + from];
            int end = data[7 + to];
            // When the last key wraps round to the first, the end moves one period ahead, and so
            // does the position if it lies before the end.
            if(from > to)
            {
                if(position < end)
                    position += period;
                end += period;
            }
            int span = end - start;
            if(span != 0)
            {
                int half = MathUtil.abs(span >> 1);
                // blend the two neighbouring keys by distance
                for(int n = 0; n < channels; n++)
                {
                    int weighted = (end - position) * buffer[n] + (position - start) * buffer[4 + n];
                    // Adding half the span before the truncating division rounds to nearest. Start
                    // 10, end 20, position 15 and values 0 and 100 give (500+5)/10 = 50.
                    buffer[n] = (weighted + (weighted < 0 ? -half + 1 : half)) / span;
                }

            }
        }
        for(int n = 0; n < channels; n++)
            out[n] = buffer[n];

    }

    public static short[] asShortArray(Object obj)
    {
        return (short[])obj;
    }

    public static short[] readShortArray(StreamReader reader)
    {
        return reader.readShortArray(reader.nextShort());
    }

    private static int findSegment(int value, short[] control)
    {
        // The cached segment is tried first, then the one after it, which suits positions that
        // advance steadily.
        if(control[6] != (short)-1)
        {
            short cursor = control[6];
            short next = cursor < control[0] - 1 ? (short)(cursor + 1) : 0;
            short prev = next;
            if(control[7 + cursor] <= value && (next == 0 || control[7 + next] > value))
                return cursor;
            if(prev < control[0] - 1)
                next = (short)(prev + 1);
            else
                next = 0;
            if(control[7 + prev] <= value && (next == 0 || control[7 + next] > value))
            {
                control[6] = prev;
                return prev;
            }
        }
        // Binary search for the last key at or below value. An exact match returns at once and is
        // cached.
        int lo = 0;
        int hi = control[0] - 1;
        int cursor = control[0] >> 1;
        while(hi != lo)
        {
            short val = control[7 + cursor];
            if(val < value)
            {
                lo = cursor;
                int dist = hi - cursor >> 1;
                if(dist <= 0)
                    dist = 1;
                cursor += dist;
                continue;
            }
            if(val <= value)
            {
                control[6] = (short)cursor;
                return cursor;
            }
            hi = cursor - 1;
            cursor = hi - (hi - lo >> 1);
        }

        // The value lies before the first key. With no period the result is -1; otherwise the
        // lookup repeats at the period value and lands on the last key's segment.
        if(lo == 0 && control[7] > value)
        {
            control[6] = -1;
            if(control[5] == 0 || control[5] == value)
                return -1;
            return findSegment(control[5], control);
        }
        control[6] = (short)lo;
        return lo;
    }

    private static void readValues(int index, int[] out, int offset, short[] data)
    {
        int count = data[0];
        int width = data[2];
        int channels = data[1];
        int base = 7 + count;
        int pos = clampIndex(index, data) * width * channels;
        if(width > 1)
            pos = (pos >> 1) + base;
        for(int n = 0; n < channels; n++)
        {
            short value;
            if(width == 2)
                value = data[pos];
            else
                value = (short)(byte)(data[base + (pos >> 1)] >> ((~pos & 1) << 3));
            pos++;
            out[n + offset] = value;
        }

    }

}
