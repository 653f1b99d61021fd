/**
 * Abstract base whose subclasses report a kind and a priority and implement find, process and
 * apply against a Callback. cast throws ClassCastException for a non-Action.
 */
public abstract class Action
{
    public static Action cast(Object value)
    {
        return ((Action)value);
    }

    public abstract byte kind();
    public abstract byte priority();

    public abstract int find(Callback callback, ShortText filename, int offset, int limit, boolean exact, boolean notify);
    public abstract int process(Callback callback, short id, boolean enabled, boolean visible, boolean forced);
    public abstract void apply(Callback callback, ClipRegion region, ShortText text, short x, short y, int anchor, int color);
}
