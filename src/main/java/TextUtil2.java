/**
 * Converts between Java Strings and zero-terminated short[] text held by ShortText, and writes
 * decimal digits into a buffer of at least 16 slots.
 */
public final class TextUtil2
{
	public static int writeIntDigits(short[] out, int n)
	{
		// Digits are written right to left before a terminator at index 15, and the start index is
		// returned. For example, -42 puts '-', '4', '2' at 12..14 and returns 12.
		int pos = 15;
		int source = n;
		boolean negative = source < 0;
		if(negative)
		{
			source = -source;
		}
		out[pos] = (short)0;
		do
		{
			pos--;
			out[pos] = (short)(48 + source % 10);
			source = source / 10;
		} while(source != 0);
		if(negative)
		{
			pos--;
			out[pos] = (short)45;
		}
		return pos;
	}

	public static ShortText wrap(short[] chars)
	{
		return new ShortText(chars);
	}

	public static int stringLength(short[] arr)
	{
		int i = 0;
		while(arr[i] != 0)
		{
			i++;
		}
		return i;
	}

	public static void copyChars(short[] dest, short[] src, int destOffset, int srcOffset, int count)
	{
		for(int i = 0; i < count; i++)
		{
			dest[destOffset + i] = src[srcOffset + i];
			// The terminator is copied too, so copying stops at the first zero within count.
			if(src[srcOffset + i] == 0)
			{
				return;
			}
		}
	}

	public static void copyUntilZero(short[] dest, short[] src)
	{
		int i = 0;
		while(true)
		{
			dest[i] = src[i];
			if(dest[i] == 0)
			{
				return;
			}
			i++;
		}
	}

	public static String readString(ShortText text)
	{
		int length = text.length();
		return readChars(text, 0, length);
	}

	private static String readChars(ShortText text, int offset, int length)
	{
		char[] chars = new char[length];
		for(int i = 0; i < length; i++)
		{
			// Each short is narrowed to a char; length comes from ShortText.length.
			chars[i] = (char)text.charAt(offset++);
		}
		return new String(chars);
	}

	public static int writeString(String str, byte[] dest, int offset)
	{
		char[] chars = str.toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			char c = chars[i];
			// Each char takes two bytes, high byte first, so dest needs twice the length from
			// offset. The next free offset is returned.
			dest[offset++] = (byte)(c>>>8);
			dest[offset++] = (byte)(c&255);
		}
		return offset;
	}

	public static ShortText toBuffer(String str)
	{
		char[] chars = str.toCharArray();
		short[] shorts = new short[chars.length + 1];
		for(int i = 0; i < chars.length; i++)
		{
			shorts[i] = (short)chars[i];
		}
		// A zero terminator is added, the form that stringLength and copyUntilZero expect.
		shorts[shorts.length - 1] = 0;
		return new ShortText(shorts);
	}
}
