import java.util.Vector;

public final class GameContext {
    public tetrisrevolution app;
    public int score;
    public AppHost screens;
    public BrowserLauncher gameState;
    public VibrationManager renderer;
    public Brightness sound;
    public KeyMapper keyMapper;
    public Vector pendingTasks = TaskQueues.createQueue();

    public static GameContext getInstance() {
        return tetrisrevolution.session;
    }
}
