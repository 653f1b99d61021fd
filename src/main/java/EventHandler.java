/**
 * Abstract callbacks for painting stats, press and release events, and ticks.
 */
public abstract class EventHandler {

    public abstract void onPaint(PlayerStats s, StatTable t);

    public abstract void onPress(Event e);

    public abstract void onTick();

    public abstract void onRelease(Event e);
}
