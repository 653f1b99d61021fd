/**
 * Scene with a selector menu and one scroll layer per selector item, showing only the layer that
 * matches the current selection. onStep loads the layers from slots 4 onward and makes the first
 * one current. changeSelection swaps the visible layer and points the input controls at it, and
 * handleEvent triggers that swap when the selector's target reports an event.
 */
public class MenuPanel2 extends GameScene {

    public ScrollLayer[] entries;
    public int entryCount;
    public Menu selector;

    public void onStep() {
        super.onStep();

        StreamReader reader = resources.source;

        playfield = ResourceAccess.getDisplayGroup(reader,
                1);
        stage = ResourceAccess.getDisplayGroup(reader, 2);
        selector = ResourceAccess.getMenu(reader,
                3);
        // There is one layer per selector item, read from slots 4, 5 and onward, so an item count
        // of 3 uses slots 4 to 6. With no items, entries[0] below throws
        // ArrayIndexOutOfBoundsException.
        entryCount = selector.itemCount();
        entries = new ScrollLayer[entryCount];

        int index = 0;
        while (index < entryCount) {
            entries[index] = ResourceAccess.getScrollLayer(reader,
                    4 + index);
            entries[index].setVisible(false);
            ++index;
        }

        panel = entries[0];
    }

    public void onDestroy() {
        if (entries != null) {

            for (int i = 0; i < entryCount; ++i) {
                ItemLayout.removeSeparators(entries[i]);
                entries[i] = null;
            }

            entries = null;
        }

        stage = null;
        selector = null;
        selector = null;

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        int index = 0;

        // Every layer is laid out and hidden, Menus through ScreenHelper and the others through
        // ItemLayout, before the current panel alone is shown again.
        while (index < entryCount) {

            if (entries[index] instanceof Menu) {
                ScreenHelper.applyAt((Menu) entries[index], 0, 0);
            } else {
                ItemLayout.layout(entries[index], 0);
            }

            entries[index].setVisible(false);
            ++index;
        }

        panel.setVisible(true);
        ListLayout.layoutMenu(selector, 0);
        leftSoftKey.setMode(0, -10);
        rightSoftKey.setMode(1, 4);
    }

    public final int getSelectedIndex() {
        return selector.selectedIndex;
    }

    public final void selectIndex(int index) {
        selector.selectIndex(index);
    }

    public final void changeSelection() {
        int subIndex = selector.selectedIndex;
        panel.setVisible(false);
        panel = entries[subIndex];
        panel.setVisible(true);

        if (panel instanceof Menu) {
            Menu menu = (Menu) panel;
            // A Menu layer gets its first item selected, and the selector's item is linked to that
            // item through owner.
            menu.selectIndex(0, true);
            selector.itemAt(subIndex).owner = menu.itemAt(0);
        } else {
            panel.requestFocus();
        }

        controls.bind(panel);
    }

    public final void refreshSelection() {
        if (panel instanceof Menu) {
            Menu menu = (Menu) panel;
            FocusWidget item = menu.itemAt(menu.selectedIndex);
            item.requestFocus();
        } else {
            selector.alignTarget();
        }

    }

    public final boolean handleEvent(Body source, int event, int action) {
        // Code -127 with action 1 from a child of the selector's target switches layers. The event
        // still goes on to the selector, and to the superclass if the selector is null or does not
        // handle it.
        if (event == -127 && action == 1) {
            if (selector.target == source.parent) {
                changeSelection();
            }
        }

        if ((selector != null) && selector.handleEvent(source, event, action)
                || super.handleEvent(source, event, action)) {
            return true;
        }

        return false;
    }

    public MenuPanel2(Panel page, AnimationSlot cmdLeft,
               AnimationSlot cmdRight) {
        super(page, cmdLeft, cmdRight);
        running = false;
    }
}
