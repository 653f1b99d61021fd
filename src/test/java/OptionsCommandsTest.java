import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;

import org.junit.Test;

/** Options: the items' commands 60, 61, 62 (ScreenController.handleKey) change the settings that the save blocks carry. */
public class OptionsCommandsTest {
    @Test
    public void optionCommandsToggleSettingsAndTheSaveCarriesThem() {
        if (tetrisrevolution.instance == null) {
            new tetrisrevolution();
        }
        tetrisrevolution.session = new GameContext();
        ShapeHolder.setShape(IntTriple.create(240, 320, 24));
        PrintStream out = System.out;
        // Only building AppContext opens the archive, so System.out is put back right after.
        System.setOut(new PrintStream(out) { }); // the game opens /gamelib.0 through System.out's class (as MoreGamesTest)
        AppContext ctx = new AppContext();
        System.setOut(out);
        ScreenController commands = ctx.getScreenController();
        // The sound setting starts from whatever a save left. The test checks only that command 62
        // flips it.
        boolean sound = PrefsCodec.isSoundEnabled();

        assertTrue(commands.handleKey(60)); // instructions: off -> on
        assertTrue(commands.handleKey(61)); // ghost piece: on -> off
        assertTrue(commands.handleKey(62)); // sound
        assertTrue(ctx.getSettings().showInstructions);
        assertFalse(ctx.getSettings().showGhost);
        assertEquals(!sound, PrefsCodec.isSoundEnabled());

        // The blocks read below hold only what writeAll last put into them.
        ctx.getSlotPair().writeAll(); // what AppContext.onStart writes to the record store (quitGame, -15)
        SaveData2 options = new SaveData2();
        // Block 1 carries the options; block 0 carries the prefs, whose first boolean is sound.
        options.load(ctx.getSlotPair().getBlock(1));
        assertTrue(options.showInstructions);
        assertFalse(options.showGhost);
        Event prefs = ctx.getSlotPair().getBlock(0);
        assertEquals(!sound, prefs.readBool());
    }

    /**
     * Returns the main menu with Options as its current view. The caller must call game.restore()
     * afterwards.
     */
    static StateScreen openOptions(MarathonGameTest game) { // the main menu, then Options over it
        game.openTheBuiltArchive();
        game.tick(100); // the boot steps
        ScreenController screens = AppContext.instance().getScreenController();
        screens.handleKey(-16); // the main menu
        StateScreen main = (StateScreen) screens.currentScreen();
        game.tick(20);
        main.checkAvailable(-19); // Options
        game.tick(20);
        return main;
    }

    @Test
    public void afterTheSaveQuestionOnlyTheSelectedItemIsHighlighted() {
        MarathonGameTest game = new MarathonGameTest(); // its start of the game on the built archive, and its tick
        StateScreen main = openOptions(game);
        Menu options = ((OptionsScreen) main.currentView).menu;
        // moveToItem without wrap flag 2 stops at the last item instead of wrapping.
        for (int i = 0; i < 4; i++) options.moveToItem(1, true); // Down four times: Save Game
        main.checkAvailable(-27); // the question (cell 2)
        game.tick(20);
        main.checkAvailable(4); // No: back to Options
        game.tick(20);
        game.restore();
        options = ((OptionsScreen) main.currentView).menu;
        assertEquals(0, options.selectedIndex); // the page opens on its first item, as the pause list after its question
        // All unfocused items should share this one accessor, so the check compares by identity.
        BlockAccessor plain = ResourceAccess.getBlockAccessorAt(1867833, 2); // EntityDispatcher: the font of an item not focused
        // The selected item is skipped because its font differs; every other item must use the
        // plain one.
        for (int i = 0; i < options.itemCount(); i++)
            if (i != options.selectedIndex)
                assertSame("item " + i, plain, ((MessageView) options.itemAt(i).childAt(0)).layout);
    }
}
