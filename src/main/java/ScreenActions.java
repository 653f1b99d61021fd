/**
 * Static helpers that pass registration checks, registration and unregistration straight to the
 * given Subscriber.
 */
public final class ScreenActions {

    public static boolean isReady(Subscriber action) {
        return action.isRegistered();
    }

    public static void begin(Subscriber action) {
        action.register();
    }

    public static void end(Subscriber action) {
        action.unregister();
    }
}
