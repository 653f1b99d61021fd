public final class MenuState extends ListState
{
    public final void onSelect(int index)
    {
        AppContext context = AppContext.instance();

        Renderer renderer = context.getPlayer().getRenderer(0);
        renderer.reset();

        new Launcher();
        Launcher.startGame();

        context.onStart();
    }

    public final void clearDirty()
    {
    }
}
