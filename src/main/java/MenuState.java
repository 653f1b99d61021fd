/**
 * Whatever index is selected, this disposes the current game, starts a new one through Launcher,
 * then saves.
 */
public final class MenuState extends ListState
{
    public final void onSelect(int index)
    {
        AppContext context = AppContext.instance();

        context.disposeGame();

        new Launcher();
        Launcher.startGame();

        context.saveGame();
    }

    public final void clearDirty()
    {
    }
}
