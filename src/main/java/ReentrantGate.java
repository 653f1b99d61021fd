/**
 * A reentrant lock shared by two sides. The app's main thread uses slot 1 and every other thread
 * uses slot 0, so all other threads share one count. acquire hands the turn to the other side and
 * polls every 10 ms until it may enter. release must pair with each acquire.
 */
public final class ReentrantGate {
    public static int owner;
    public static int[] locks;

    static {
        owner = 1;
        locks = new int[2];
    }

    private static int slotOf(Thread t) {
        return (t == tetrisrevolution.instance.thread) ? 1 : 0;
    }

    private static int otherSlot(Thread t) {
        return (t == tetrisrevolution.instance.thread) ? 0 : 1;
    }

    public static void release() {
        Thread t = Thread.currentThread();
        locks[slotOf(t)]--;
    }

    public static void acquire() {
        Thread t = Thread.currentThread();
        int slot = slotOf(t);
        if (locks[slot] > 0) {
            locks[slot]++;
            return;
        }
        int other = otherSlot(t);
        locks[slot] = 1;
        // Handing the turn to the other side before waiting means that when both sides enter at
        // once, the one that wrote owner last is the one that waits.
        owner = other;
        // wait while the other thread holds the gate and the turn is not ours
        while (locks[other] > 0 && owner != slot) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException ex) {
            }
        }
    }
}
