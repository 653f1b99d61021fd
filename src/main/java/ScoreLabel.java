/**
 * A screen with two message views taken from resource entries 28 and 29. On attach, the first view
 * shows a string chosen by the active view's base lock delay, and refresh runs before the base
 * attach. refresh writes the lines-to-go count into the second view and rebuilds that text only
 * when the count differs from lastValue.
 */
public final class ScoreLabel extends ScreenBase
{
    public MessageView label2;
    public int lastValue;

    public final void refresh()
    {
        int linesToGo = activeView.linesToGo;
        if(linesToGo != lastValue)
        {
            label2.setText(new ShortText(linesToGo));
            lastValue = linesToGo;
        }
    }

    public final void loadResources()
    {
        super.loadResources();
        label2 = ResourceAccess.getMessageView(resources, 29);
        label = ResourceAccess.getMessageView(resources, 28);
    }

    public final void onAttach(GameScreen screen)
    {
        ShortText text = ResourceAccess.getShortTextAt(-2145189828, activeView.getBaseLockDelay());
        label.setText(text);
        refresh();
        super.onAttach(screen);
    }
}
