public final class NumericFormatter
{
	/**
	 * Builds a fresh formatted label, delegating to
	 * {@link #appendFormatted(ShortText, int, byte)} with a new empty
	 * buffer.
	 */
	public static ShortText createFormatted(int value, byte formatMode)
	{
		ShortText out = new ShortText();
		appendFormatted(out, value, formatMode);
		return out;
	}

	/**
	 * Appends a formatted representation of value onto out, dispatching
	 * by formatMode:
	 * <ul>
	 * <li>1, 2 — delegated to TextUtil</li>
	 * <li>3 — whole part of value/100, truncated</li>
	 * <li>4 — rounded whole part, a space for language 14, then the percent sign</li>
	 * <li>5 — raw value followed by the percent sign</li>
	 * <li>6 — rounded whole part followed by the percent sign</li>
	 * <li>7 — whole part, separator and rounded tenths digit</li>
	 * <li>8 — as 7, followed by a space and unit text</li>
	 * <li>other codes — raw integer text</li>
	 * </ul>
	 */
	public static void appendFormatted(ShortText out, int value, byte formatMode)
	{
		switch(formatMode)
		{
		case 3:
			appendNumber(out, value, false, false);
			break;
		case 7:
			appendNumber(out, value, true, true);
			break;
		case 1:
			TextUtil.appendMillis(out, value);
			break;
		case 2:
			TextUtil.appendHours(out, value);
			break;
		case 4:
			appendValue(out, value);
			if(AppContext.instance().getItemTable().getCurrent() == 14)
			{
				out.appendAll(TextUtil2.toBuffer(" "));
			}
			out.appendAll(suffixFor((byte)1));
			break;
		case 5:
			out.appendAll(new ShortText(value));
			out.appendAll(suffixFor((byte)1));
			break;
		case 6:
			appendValue(out, value);
			out.appendAll(suffixFor((byte)1));
			break;
		case 8:
			appendNumber(out, value, true, true);
			out.appendString(" ");
			out.appendAll(suffixFor((byte)2));
			break;
		default:
			out.appendAll(new ShortText(value));
			break;
		}
	}

	/**
	 * Only code 19 maps to 1; the other map methods return 0, or 9 for categories, on unlisted
	 * codes.
	 */
	public static byte mapFlagCode(byte code)
	{
		return (code == 19) ? (byte)1 : (byte)0;
	}

	public static byte mapCode1(byte code)
	{
		switch(code)
		{
		case 1:
			return 1;
		case 2:
			return 3;
		default:
			return 0;
		}
	}

	public static byte mapCode2(byte code)
	{
		switch(code)
		{
		case 16:
			return 2;
		case 18:
			return 3;
		default:
			return 0;
		}
	}

	public static byte mapCategory(byte code)
	{
		switch(code)
		{
		case 0:
		case 1:
		case 4:
		case 5:
		case 7:
			return 6;
		case 2:
		case 3:
			return 7;
		case 6:
			return 8;
		default:
			return 9;
		}
	}

	// Shared number-style formatter: whole part, then with fractional the
	// separator and the tenths digit. Rounding applies to the last part written; a tenth rounded up to 10 carries into the whole part.
	private static void appendNumber(ShortText out, int value, boolean fractional, boolean round)
	{
		// Example for mode 7: 1234 gives 12, then (34 + 5)/10 = 3, so "12.3". 1297 gives 13, and
		// the tenth becomes 10 % 10 = 0, so "13.0".
		out.appendAll(new ShortText(integerPart(value + (fractional && round ? 5 : 0), fractional ? false : round)));
		if(fractional)
		{
			out.appendAll(suffixFor((byte)0));
			out.appendAll(new ShortText(fractionPart(value, round)));
		}
	}

	private static int integerPart(int number, boolean round)
	{
		// Rounding adds half of 100, e.g. 1250 becomes 13 and 1249 becomes 12.
		return (number + (round ? 50 : 0))/100;
	}

	private static int fractionPart(int number, boolean round)
	{
		// Keep only the tenth's digit after applying optional half-step rounding.
		int remainder = number - integerPart(number, false)*100;
		return (remainder + (round ? 5 : 0))/10 % 10;
	}

	public static int mixDigits(int value, int base)
	{
		int accum = FixedMath.shiftRight(base, value);
		long mask = FixedMath.maskOf(base);
		value &= (int)mask;
		int denom = 1;
		// Runs exactly twice (denom 1, then 10). Each pass multiplies accum by 10 and adds the
		// next partial value.
		while(denom < 100)
		{
			int partial = FixedMath.fixedMultiply(10, value);
			accum = FixedMath.shiftRight(base, partial) + accum*10;
			value = partial & (int)mask;
			denom *= 10;
		}
		return accum;
	}

	private static void appendValue(ShortText out, int centiValue)
	{
		appendNumber(out, centiValue, false, true);
	}

	// Returns an empty ShortText for unhandled symbol codes
	private static ShortText suffixFor(byte suffixCode)
	{
		ShortText out = new ShortText();
		switch(suffixCode)
		{
		case 0:
			out.set(TextUtil.loadText(24, -2145451974));
			break;
		case 1:
			out.set(TextUtil2.toBuffer("%"));
			break;
		case 2:
			out.set(TextUtil.loadText(23, -2145451974));
			break;
		}
		return out;
	}
}
