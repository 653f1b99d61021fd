/**
 * Time display fed with milliseconds of progress. It shows time elapsed, or time remaining when
 * the view has a limit. The label is refreshed only when progress moves a whole second past the
 * last shown value.
 */
public final class TimeCounter extends ScreenBase {
    public int displayedValue;
    public MessageView valueLabel;

    public final void loadResources() {
        super.loadResources();
        listener = ResourceAccess.getDisplayGroup(resources, 30);
        valueLabel = ResourceAccess.getMessageView(resources, 31);
    }
    public final void setValue(int val) {
        // The shown value is kept in whole seconds, so 12345 is stored as 12000.
        displayedValue = val / 1000 * 1000;
        if (activeView.hasTimeLimit())
            val = activeView.getTimeLimit() - val;
        if (val < 0)
            val = 0;
        // The display is clamped to 0 through 5,999,000 ms, which is 99 minutes 59 seconds.
        if (val > 5999000)
            val = 5999000;
        valueLabel.setText(TextUtil.formatMillis(val));
    }
    public final void onAttach(GameScreen c) {
        super.onAttach(c);
        setValue(0);
    }
    public final void onEvent(int type, int param) {
        int dc = activeView.progress;
        if (dc - displayedValue > 999)
            setValue(dc);
    }
    public final void unload() {
        if (valueLabel != null)
            valueLabel = null;
        if (listener != null)
            listener = null;
        super.unload();
    }
    public final void reset() {
        // Starting at -1000 makes the next check see a gap of at least 1000, so the label
        // refreshes at once.
        displayedValue = -1000;
        onEvent(0, 0);
    }
}
