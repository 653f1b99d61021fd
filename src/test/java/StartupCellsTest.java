import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;


// Issue 11: the built archive (target/classes/gamelib.0, written by src/main/gamelib) read back through TileCache for
// every cell the start-up reads, each value of the type its reader casts to.
public class StartupCellsTest {
    PrintStream out;
    TileCache cache;

    @Before
    public void openTheBuiltArchive() throws Exception {
        // GamelibArchiveTest writes an archive of its own into the test classes: it would hide the built one
        // ResourceReader2 asks System.out's class for "/gamelib.0": a PrintStream of the test's class loader finds it
        out = System.out;
        System.setOut(new PrintStream(out) { });
        // ImageSprite decodes its PNG with MIDP's Image: MicroEmulator's device
        Phone.device();
        new tetrisrevolution().initGame(); // AppContext: the language of the per-language cells
        cache = AppContext.instance().getTileCache();
        cache.loadAtOnce = true; // load at once instead of on the main loop
    }

    @After
    public void restore() {
        System.setOut(out);
    }

    StreamReader cell(int n) {
        // the per-language cells 58-60 come in as dependencies, in the language of the save (PrefsCodec)
        ObjectHandle handle = cache.loadCell((n << 15) | n, PrefsCodec.getLanguage(), 0);
        assertTrue("cell " + n, handle.isValid());
        return handle.source;
    }

    void is(Class<?> type, StreamReader r, int... values) {
        // isInstance is false for null, so a missing value fails as well as one of the wrong type.
        for (int v : values) assertTrue(type.getName() + " at " + v, type.isInstance(r.getValue(v)));
    }

    // ItemListScreen / Panel: root, soft-key bar (children 2, 3: FocusWidgets showing a SliderControl), menu
    void screen(StreamReader r, boolean menu) {
        is(DisplayGroup.class, r, 0, 1);
        DisplayGroup bar = ResourceAccess.getDisplayGroup(r, 1);
        // Children 2 and 3 of the bar are the two soft keys.
        for (int key = 2; key <= 3; key++)
            assertTrue(((FocusWidget) bar.childAt(key)).childAt(0) instanceof SliderControl);
        if (menu) is(Menu.class, r, 2);
    }

    short[] pivots(Menu menu) {
        short[] p = new short[menu.itemCount()];
        for (int i = 0; i < p.length; i++) {
            p[i] = menu.itemAt(i).pivot;
            // Items of kind -1 show text, so their first child must be a MessageView.
            if (menu.itemAt(i).kind == -1) assertTrue(menu.itemAt(i).childAt(0) instanceof MessageView);
        }
        return p;
    }

    @Test
    public void theStartUpCellsHoldWhatTheirReadersCast() {
        is(SpriteItem.class, cell(0), 0);                                   // SpriteHolder
        is(MediaInfo.class, cell(16), 0, 1);                                // ResourceHolder (sounds)
        StreamReader shared = cell(34);
        is(Body.class, shared, 103);                                        // Panel.sendMessage
        is(RangeList.class, shared, 117);                                   // AssetLoader.loadAndShow
        is(Integer.class, shared, 118);
        is(BlockAccessor.class, cell(57), 2, 3, 8);                         // EntityDispatcher, MenuPanel

        screen(cell(38), true);                                             // language picker
        // The pivots are the items' commands in menu order; reordering the cell changes what each
        // item does.
        assertArrayEquals(new short[] {-92, -93, -95, -96}, pivots(ResourceAccess.getMenu(cell(38), 2)));
        StreamReader prompt = cell(45);                                     // sound prompt (GameLayoutScreen)
        screen(prompt, true);
        is(ScrollLayer.class, prompt, 3);
        is(FocusWidget.class, prompt, 5, 6);
        is(Body.class, prompt, 7);
        is(ShortText.class, prompt, 16);
        assertTrue(ResourceAccess.getScrollLayer(prompt, 3).getItem(0) instanceof MessageView);
        screen(cell(35), false);                                            // logos (GameOverScreen)
        screen(cell(36), false);
        is(MessageView.class, cell(36), 2);
        screen(cell(37), false);
        screen(cell(39), true);                                             // main menu (StateScreen)
        assertArrayEquals(new short[] {34, 30, 15, -19, -20, -42, -11}, pivots(ResourceAccess.getMenu(cell(39), 2)));
    }

    @Test
    public void theFontMeasuresAndFindsItsGlyphs() {
        BlockAccessor font = BlockAccessor.cast(cell(57).getValue(2));
        ShortText text = new ShortText("Marathon");
        assertTrue(font.size() > 8);                                        // a line's height
        int width = font.read(text, 0, text.length(), false);
        // Eight characters at between 4 and 14 pixels each: 32 < width < 112.
        assertTrue(width > 8 * 4 && width < 8 * 14);
        // The call must return without throwing; an empty text draws nothing.
        font.update(ShapeHolder.getShape(), new ShortText(), (short) 0, (short) 0, 0, -1); // an empty text to its end: nothing drawn
    }
}
