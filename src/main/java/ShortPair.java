/**
 * Static helpers that treat a two-element short array as a pair, with index 0 as first and index 1
 * as second. The setters take the value before the array, and copyPair overwrites the destination
 * in place and returns it.
 */
public final class ShortPair {
	public static short[] newPair() {
		return new short[2];
	}

	public static short getSecond(short[] pair) {
		return pair[1];
	}

	public static short[] makePair(short first, short second) {
		short[] pair = new short[2];
		pair[0] = first;
		pair[1] = second;
		return pair;
	}

	public static void setSecond(short second, short[] pair) {
		pair[1] = second;
	}

	public static short getFirst(short[] pair) {
		return pair[0];
	}

	public static void setFirst(short first, short[] pair)
	{
		pair[0] = first;
	}

	public static short[] copyPair(short[] source, short[] destination)
	{
		destination[0] = source[0];
		destination[1] = source[1];

		return destination;
	}
}
