/**
 * Holds one static counter that each increment call raises by one.
 */
public final class CallCounter {
    public static int count = 0;

    public static void increment() {
        count++;
    }
}
