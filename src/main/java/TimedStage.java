/**
 * Scene built around a Menu. handleEvent remembers the selected index when event -127 of type 1
 * comes from the menu's target, onTick moves back to it, and onDestroy drops the menu before the
 * base teardown.
 */
public class TimedStage extends GameScene {
    public int lastValue;
    public Menu menu;

    public final boolean handleEvent(Body route, int eventCode, int eventType) {
        boolean handled = false;
        // A matching event is consumed and never reaches the base; any other event falls through
        // to the base handler.
        if (eventCode == -127 && eventType == 1 && this.menu.target == route.parent) {
            int value = this.menu.selectedIndex;
            if (value != this.lastValue) {
                this.lastValue = value;
            }
            handled = true;
        }
        if (handled || super.handleEvent(route, eventCode, eventType)) {
            return true;
        }
        return false;
    }

    public final void onDestroy() {
        this.menu = null;
        super.onDestroy();
    }

    public void onStart() {
        super.onStart();
        ListLayout.layoutMenu(this.menu, 0);
    }

    public final int getValue() {
        return this.menu.selectedIndex;
    }

    public final void onTick() {
        // Moves back to the remembered index, which is 0 until a selection event arrives.
        this.menu.moveToItem(lastValue, true);
    }

    public final void onSelect(int index) {
        this.menu.selectIndex(index);
    }

    public TimedStage(Panel menuHost, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey) {
        super(menuHost, leftSoftKey, rightSoftKey);
    }

    public final int getCurrentValue() {
        int index = this.menu.selectedIndex;
        // Returns the selected item's pivot, whereas getValue returns the index itself.
        return this.menu.itemAt(index).pivot;
    }
}
