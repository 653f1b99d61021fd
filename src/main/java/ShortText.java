/**
 * Mutable text stored as a zero-terminated array of 16-bit chars. Length comes from
 * TextUtil2.stringLength rather than the array size, so capacity can exceed length after appends.
 * Constructors copy their source through setData, which allocates exactly length plus one slots;
 * appends grow the array in steps of 16 through ensureCapacity. On top of copying and appending,
 * it offers substring, comparison, search, Latin-1 case mapping, trimming and in-place removal.
 */
public final class ShortText
{
    /**
     * Copies count chars of another text starting at start; substring calls this only after it has
     * clamped the range.
     */
    private ShortText(ShortText lft, int start, int count)
    {
        setData(lft.data, start, count);
    }

    public short[] data;

    public ShortText(String str) { this(); setFromString(str); }
    public ShortText(ShortText lft) { setData(lft.data, 0, lft.length()); }
    public ShortText(short[] data) { setData(data, 0, TextUtil2.stringLength(data)); }
    /**
     * The one-slot array holds only the terminator, which gives an empty text.
     */
    public ShortText() { setData(new short[] { 0 }, 0, 0); }
    public ShortText(byte v) { setFromInt(v); }
    public ShortText(short v) { setFromInt(v); }
    public ShortText(int v) { setFromInt(v); }

    public static ShortText ofChar(short ch)
    {
        short[] data = new short[] { ch, 0 };
        return TextUtil2.wrap(data);
    }

    public static ShortText cast(Object value)
    {
        return ((ShortText)value);
    }

    public final void readFrom(StreamReader reader)
    {
        short length = reader.nextShort();
        data = null;
        data = reader.readShortArray(length);
    }

    public final boolean equals(Object obj)
    {
        if (obj instanceof ShortText)
        {
            return contentEquals((ShortText)obj);
        }

        return false;
    }

    private void setData(short[] data, int offset, int length)
    {
        // Passing the current array makes this a no-op, so set(this) leaves the text as it is
        // rather than copying it over itself.
        if (this.data == data)
        {
            return;
        }

        this.data = null;
        this.data = new short[length + 1];

        TextUtil2.copyChars(this.data, data, 0, offset, length);
        // The last slot always receives the terminator, whatever the source held at that position.
        this.data[capacity() - 1] = 0;
    }

    private void setFromInt(int x)
    {
        short[] buffer = new short[16];
        int start = TextUtil2.writeIntDigits(buffer, x);
        // The digits fill the buffer from the returned start index to the end, so their count is
        // 16 minus start.
        int len = buffer.length - start;

        setData(buffer, start, len);
    }

    private ShortText setFromString(String str)
    {
        short[] buffer = TextUtil2.toBuffer(str).data;
        return appendArray(buffer);
    }

    private void setChar(int index, short c)
    {
        this.data[index] = c;
    }

    /**
     * Builds a copy and appends to it, leaving this text unchanged.
     */
    private ShortText concatArray(short[] data)
    {
        ShortText copy = new ShortText(this.data);
        return copy.appendArray(data);
    }

    private ShortText appendArray(short[] string)
    {
        // Appending the text's own array returns early, so s.appendAll(s) leaves s unchanged
        // rather than doubling it.
        if (this.data == string)
        {
            return this;
        }

        int index = length();
        int count = TextUtil2.stringLength(string);

        // Room is needed for index + count chars plus the terminator that the copy below includes.
        ensureCapacity(index + count);

        // + 1 copies the zero terminating char.
        TextUtil2.copyChars(this.data, string, index, 0, count + 1);

        return this;
    }

    public final ShortText appendString(String str)
    {
        short[] buffer = TextUtil2.toBuffer(str).data;
        appendArray(buffer);
        return this;
    }

    public final ShortText appendAll(ShortText rhs)
    {
        return appendArray(rhs.data);
    }

    public final ShortText set(ShortText text)
    {
        setData(text.data, 0, text.length());
        return this;
    }

    public final ShortText concat(ShortText lhs)
    {
        return concatArray(lhs.data);
    }

    /**
     * A start at or past the end gives an empty text, and a negative or oversized count takes the
     * rest. For "hello", substring(1, 10) clamps count to 4 and returns "ello".
     */
    public final ShortText substring(int start, int count)
    {
        int length = length();

        if (start >= length)
        {
            return new ShortText();
        }

        int remaining = length - start;

        if (count < 0 || count > remaining)
        {
            count = remaining;
        }

        return new ShortText(this, start, count);
    }

    public final boolean contentEquals(ShortText str)
    {
        int size = length();

        if (str.length() != size)
        {
            return false;
        }

        short[] data = str.data;

        for (int i = 0; i < size; ++i)
        {
            if (this.data[i] != data[i])
            {
                return false;
            }
        }

        return true;
    }

    public final short charAt(int index)
    {
        return data[index];
    }

    /**
     * Shifts the tail left by count chars and stops once the terminator has moved. index + count
     * must not pass the terminator, and the array's capacity is not reduced.
     */
    public final void removeAt(int index, int count)
    {
        for (;;)
        {
            data[index] = data[index + count];

            if (data[index] == 0)
            {
                break;
            }

            index += 1;
        }
    }

    public final int length()
    {
        return TextUtil2.stringLength(data);
    }

    public final boolean isEmpty()
    {
        if (data[0] == 0)
        {
            return true;
        }

        return false;
    }

    private int indexOfFrom(short value, int index)
    {
        int size = length();

        while (index < size)
        {
            if (data[index] == value)
            {
                return index;
            }

            index += 1;
        }

        return -1;
    }

    public final int indexOf(short value)
    {
        return indexOfFrom(value, 0);
    }

    /**
     * Converts a–z and the Latin-1 ranges à–ö and ø–þ to upper case. ÷ lies between those ranges
     * and is left alone, as are ß and ÿ.
     */
    public final void toUpperCase()
    {
        int count = length();

        for (int i = 0; i < count; ++i)
        {
            short c = charAt(i);

            if (c >= 'a' && c <= 'z')
            {
                c = (short)(c - 'a' + 'A');
                setChar(i, c);
            }
            else if (c >= 'à' && c <= 'ö')
            {
                c = (short)(c - 'à' + 'À');
                setChar(i, c);
            }
            else if (c >= 'ø' && c <= 'þ')
            {
                c = (short)(c - 'ø' + 'Ø');
                setChar(i, c);
            }
        }
    }

    /**
     * The inverse of toUpperCase over A–Z, À–Ö and Ø–Þ; ×, which lies between Ö and Ø, is skipped.
     */
    public final void toLowerCase()
    {
        int count = length();

        for (int i = 0; i < count; ++i)
        {
            short c = charAt(i);

            if (c >= 'A' && c <= 'Z')
            {
                c = (short)(c - 'A' + 'a');
                setChar(i, c);
            }
            else if (c >= 'À' && c <= 'Ö')
            {
                c = (short)(c - 'À' + 'à');
                setChar(i, c);
            }
            else if (c >= 'Ø' && c <= 'Þ')
            {
                c = (short)(c - 'Ø' + 'ø');
                setChar(i, c);
            }
        }
    }

    /**
     * Strips spaces, tabs, newlines and carriage returns from both ends. For an all-blank text,
     * start reaches length, so substring returns an empty text. When nothing needs stripping, the
     * array is left untouched.
     */
    public final void trim()
    {
        int length = length();
        int start = 0;
        int end = length - 1;

        while (start < length)
        {
            short c = charAt(start);

            if (c != ' ' && c != '\t' && c != '\n' && c != '\r')
            {
                break;
            }

            start += 1;
        }

        while (end > start)
        {
            short c = charAt(end);

            if (c != ' ' && c != '\t' && c != '\n' && c != '\r')
            {
                break;
            }

            end -= 1;
        }

        if (start > 0 || end < length - 1)
        {
            ShortText rhs = substring(start, end - start + 1);
            set(rhs);
        }
    }

    private int capacity()
    {
        return data.length;
    }

    /**
     * Grows in steps of 16 and copies the old content up to its terminator. Needing 20 chars
     * computes 21 >> 4 = 1 and allocates (1 + 1) << 4 = 32 slots, enough for the chars and the
     * terminator.
     */
    private void ensureCapacity(int size)
    {
        if (size + 1 > capacity())
        {
            short[] old = data;
            size = (size + 1) >> 4;
            data = new short[((size + 1) << 4)];
            TextUtil2.copyUntilZero(data, old);
        }
    }
}
