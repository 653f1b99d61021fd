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
        ShortText text = ResourceAccess.getShortTextAt(-2145189828, activeView.getBaseLockDelay());
        label.setText(text);
        refresh();
        super.onAttach(screen);
    }
}
