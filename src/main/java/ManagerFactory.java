/**
 * Returns a new AppContext on each call; nothing is cached here.
 */
public final class ManagerFactory {
    public static AppHost createManager() {
        return new AppContext();
    }
}
