/**
 * Thin ItemListScreen subclass whose lifecycle methods pass straight to the parent. Each update
 * runs the parent update, passes the items, 0 and selectedIndex to ScreenHelper.applyAt, then
 * calls the empty onDraw hook.
 */
public class BaseWidget extends ItemListScreen {
    public BaseWidget(int n, int n2) {
        super(n, n2);
    }

    public final void setItemsEnabled(boolean bl) {
        super.setItemsEnabled(bl);
    }

    public final void onEnter() {
        super.onEnter();
    }

    public void update() {
        super.update();
        ScreenHelper.applyAt(this.items, 0, this.selectedIndex);
        this.onDraw();
    }

    public final void onExit() {
        super.onExit();
    }

    public void dispose() {
        super.dispose();
    }

    public void onDraw() {
    }
}
