public class TimedStage extends GameScene {
    public int lastValue;
    public Menu timerRef;

    public final boolean handleEvent(Body route, int eventCode, int eventType) {
        boolean handled = false;
        if (eventCode == -127 && eventType == 1 && this.timerRef.target == route.parent) {
            int value = this.timerRef.selectedIndex;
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
        this.timerRef = null;
        super.onDestroy();
    }

    public void onStart() {
        super.onStart();
        ListLayout.layoutMenu(this.timerRef, 0);
    }

    public final int getValue() {
        return this.timerRef.selectedIndex;
    }

    public final void onTick() {
        this.timerRef.moveToItem(lastValue, true);
    }

    public final void onSelect(int index) {
        this.timerRef.selectIndex(index);
    }

    public TimedStage(Panel menuHost, AnimationSlot leftSoftKey, AnimationSlot rightSoftKey) {
        super(menuHost, leftSoftKey, rightSoftKey);
    }

    public final int getCurrentValue() {
        int index = this.timerRef.selectedIndex;
        return this.timerRef.itemAt(index).pivot;
    }
}
