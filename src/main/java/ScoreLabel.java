public final class ScoreLabel extends ScreenBase
{
    public MessageView label2;
    public int lastValue;

    public final void refresh()
    {
        int newScore = activeView.lockTimer;
        if(newScore != lastValue)
        {
            label2.setText(new ShortText(newScore));
            lastValue = newScore;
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
        ShortText text = ResourceAccess.getTextAt(-2145189828, activeView.getLockTicks());
        label.setText(text);
        refresh();
        super.onAttach(screen);
    }
}
