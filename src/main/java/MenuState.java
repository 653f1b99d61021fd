public final class MenuState extends ListState
{
    public final void onSelect(int index)
    {
        AppContext context = AppContext.instance();

        context.gameHolder.updateAll();

        new Launcher();
        Launcher.startGame();

        context.onStart();
    }

    public final void clearDirty()
    {
    }
}
