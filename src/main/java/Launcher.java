/**
 * Queries the host clock once through AppHost and discards the value.
 */
public final class Launcher {
    public static void startGame() {
        AppHost.currentTimeMillisInt();
    }
}
