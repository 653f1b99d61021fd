/*
 * Holds the session-wide objects (app, screens, sound, vibration, key mapping, pending task
 * queue); getInstance returns tetrisrevolution.session.
 */
import java.util.Vector;

public final class GameContext {
    public tetrisrevolution app;
    public int randomSeed;
    public AppHost screens;
    public BrowserLauncher gameState;
    public VibrationManager vibration;
    public Brightness sound;
    public KeyMapper keyMapper;
    public Vector pendingTasks = TaskQueues.createQueue();

    public static GameContext getInstance() {
        return tetrisrevolution.session;
    }
}
