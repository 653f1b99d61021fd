/**
 * Keeps only the bits of value selected by a fixed mask, and counts each call.
 */
public final class BitUtil {
	public static int maskLayer(int value) {
		CallCounter.increment();
		return value & 0x70000;
	}
}
