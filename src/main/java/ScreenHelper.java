/**
 * Static wrappers that either lay out a menu for a step and select an item without opening it, or
 * strip its separators.
 */
public final class ScreenHelper {

    private static void apply(Menu menu, int step, int focusIndex)
    {
        ItemLayout.layout(menu, step);
        boolean open = false;
        menu.selectIndex(focusIndex, open);
    }

    public static void clear(Menu menu)
    {
        ItemLayout.removeSeparators(menu);
    }

    public static void applyAt(Menu menu, int step, int focusIndex)
    {
        apply(menu, step, focusIndex);
    }
}
