import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The node tree the screens rest on: events bubble to the widget that takes them, a menu's selection moves and wraps, dirty rectangles merge. */
public class NodeTreeTest {
    private AppHost root;
    private ClipRegion shape;
    private Menu menu;

    @Before
    public void boot() {
        tetrisrevolution.session = new GameContext();
        ShapeHolder.setShape(IntTriple.create(240, 320, 24));
        shape = ShapeHolder.getShape();
        root = new AppHost();
        menu = new Menu();
        // 60 by 30 holds all three 10-high items, so nothing is clipped.
        menu.setBounds((short) 0, (short) 0, (short) 60, (short) 30);
        menu.setParent(root);
        DisplayGroup content = new DisplayGroup();
        content.setSize((short) 60, (short) 30);
        content.setParent(menu);
        menu.target = content;
        menu.setCapacity(3);
        for (int i = 0; i < 3; i++) {
            FocusWidget item = new FocusWidget();
            item.setEnabled(true);
            item.setBounds((short) 0, (short) (i * 10), (short) 60, (short) 10);
            item.setParent(content);
            menu.setItem(i, item);
        }
        // The count is set after the items, so selectIndex sees all three.
        menu.count = 3;
        menu.selectIndex(0);
        // Starts each test with no dirty rectangles, so counts in the tests begin at 0.
        shape.clearRects();
    }

    @Test
    public void eventBubblesUpToTheMenuThatTakesIt() {
        FocusWidget third = menu.itemAt(2);
        // "selected" (-124) from the third item passes its group and reaches the menu, which selects it
        third.setFocused(true, true, false);
        assertEquals(2, menu.selectedIndex);
        // a key nobody handles climbs to the root and is refused
        assertFalse(third.dispatch(third, -119, 9));
        // "down" is taken by the menu: the selection moves and the focus follows it
        menu.itemAt(0).requestFocus();
        // The first step left item 2 selected; "down" is measured from 0.
        menu.selectIndex(0);
        // The event starts at root.screen, the widget holding the focus.
        assertTrue(root.screen.dispatch(root.screen, -119, 4));
        assertEquals(1, menu.selectedIndex);
        assertSame(menu.itemAt(1), root.screen);
    }

    @Test
    public void selectionStopsAtTheEndOrWrapsAndSkipsDisabledItems() {
        // With item 1 disabled, a step down from 0 lands on 2.
        menu.itemAt(1).setEnabled(false);
        menu.moveToItem(1, true);
        assertEquals(2, menu.selectedIndex);
        // Without flag 2 the selection stops at the last item.
        menu.moveToItem(1, true);
        assertEquals(2, menu.selectedIndex);
        // Flag 2 turns on wrapping: down from the last goes to 0, and up from 0 goes to the last.
        menu.menuFlags |= 2;
        menu.moveToItem(1, true);
        assertEquals(0, menu.selectedIndex);
        menu.moveToItem(-1, true);
        assertEquals(2, menu.selectedIndex);
    }

    @Test
    public void movingANodeMergesItsOldAndNewAreaIntoOneDirtyRect() {
        ColorSprite box = new ColorSprite(root);
        box.setBounds((short) 100, (short) 100, (short) 10, (short) 10);
        shape.clearRects();
        // Old area x 100..110 and new area 112..122 touch closely enough to merge: x 100, width
        // 122 - 100 = 22.
        box.setPosition((short) 112, (short) 100);
        assertEquals(1, shape.count);
        assertEquals(100, shape.xs[0]);
        assertEquals(22, shape.widths[0]);
        // A box far from the first one adds a second rectangle instead of merging.
        new ColorSprite(root).setBounds((short) 0, (short) 300, (short) 5, (short) 5);
        assertEquals(2, shape.count);
    }

    @Test
    public void aFrameAroundAGroupWithoutParentComesOffAndGivesItsPlaceBack() {
        DisplayGroup content = new DisplayGroup();
        content.setBounds((short) 20, (short) 30, (short) 60, (short) 40);
        DisplayGroup frame = new DisplayGroup();
        SpriteLinks.relink(frame, content); // as NineSliceFrame.attachTo: the frame takes the group's place and holds it
        assertSame(frame, content.parent);
        SpriteLinks.unlink(frame);          // as NineSliceFrame.release: the group back where the frame was, here nowhere
        assertNull(content.parent);
        assertEquals(20, content.x);
        assertEquals(30, content.y);
    }

    @Test
    public void aNodeReportsItsBoxAgainWhenItsPhaseChanges() {
        DisplayGroup box = new DisplayGroup();
        TileLayer node = new TileLayer();
        node.attach(box, 14); // DisplayGroup.onChanged 14: the group takes the node's box
        node.setPhase(true);  // absolute: the base values
        // Absolute phase: the box takes 1, 2, 3, 4. Relative phase: the base values are added to
        // that box, so x = 1 + 1 = 2 and height = 4 + 4 = 8.
        node.vals[0] = 1; node.vals[1] = 2; node.vals[2] = 3; node.vals[3] = 4;
        node.update();
        node.setPhase(false); // relative: the base values on top of the group's box at the change
        node.update();
        assertEquals(2, box.x);
        assertEquals(8, box.height);
    }

    @Test
    public void aVerticalLayerEnablesTheArrowTowardsItsClippedRows() {
        ScrollLayer layer = new ScrollLayer();
        layer.target = new DisplayGroup();
        // Three rows of 10 need 30, but the target is 20 high, so the third row is clipped.
        layer.target.setSize((short) 60, (short) 20);
        layer.target.setParent(layer);
        layer.nextArrow = new FocusWidget(); // the arrow down (ListLayout)
        layer.prevArrow = new FocusWidget();
        layer.setCapacity(3);
        for (int i = 0; i < 3; i++) {
            FocusWidget row = new FocusWidget();
            row.setBounds((short) 0, (short) (i * 10), (short) 60, (short) 10);
            row.setParent(layer.target);
            layer.setItem(i, row);
        }
        layer.count = 3;
        layer.alignTarget(); // the top rows shown, the third clipped below
        assertTrue(layer.nextArrow.enabled);
        // Shown from the top, there is nothing above, so the up arrow stays disabled.
        assertFalse(layer.prevArrow.enabled);
    }
}
