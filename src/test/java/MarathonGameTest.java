import static org.junit.Assert.*;

import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;


// Issue 13: a Marathon game on GameScreen as ScreenController creates it (cmd -28 after the start level), on the built
// archive (target/classes/gamelib.0): a hard drop scores on the HUD, the pause list opens and resumes, and a stack
// topped out ends in the game-over page, the result pages and the retry list, then the main menu.
public class MarathonGameTest {
    PrintStream out;

    @Before
    public void openTheBuiltArchive() {
        out = System.out;
        // An anonymous subclass lives in the test's class loader, which sees
        // target/classes/gamelib.0.
        System.setOut(new PrintStream(out) { }); // ResourceReader2 finds /gamelib.0 through System.out's class loader
        Phone.device();
        new tetrisrevolution().initGame();
        AppContext.instance().getTileCache().loadAtOnce = true; // cells load at once instead of on the main loop
    }

    @After
    public void restore() {
        System.setOut(out);
    }

    static String text(MessageView view) {
        return TextUtil2.readString(view.text);
    }

    int time;

    void tick(int times) { // the main loop's tick of the root timeline (Display2, the screen's dialog, the timelines)
        // Each tick passes an absolute time 50 ms on from the last one, and a 50 ms step.
        for (int i = 0; i < times; i++) AppContext.instance().tickRepeat(time += 50, 50);
    }

    void keys(GameScreen screen, int action) { // a key pressed and released in play
        screen.canHandleKey(action);
        screen.canHandleTouch(action);
    }

    @Test
    public void marathonScoresPausesAndEndsInGameOverThenTheMenu() {
        SaveData2 save = AppContext.instance().getSettings(); // as StateScreen.handleSelect: Marathon, start level 1
        save.setGameType((byte) 0);
        save.mode = 0;
        save.startLevel = 0;
        save.showInstructions = true; // instructions seen: straight into play (no intro page)
        tick(100);                                         // the boot steps, up to the first start-up screen
        AppContext.instance().getScreenController().handleKey(-30); // StateScreen after the level picker: ScreenController -28
        GameScreen screen = (GameScreen) AppContext.instance().getScreenController().currentScreen();
        tick(60);
        assertTrue(screen.game instanceof GameState);
        assertTrue(screen.game.classicRules);
        // This label can be read only after the ticks that set up the screen.
        assertEquals("5", text(screen.linesLabel.label2)); // lines to the level goal: 5 x level 1
        tick(40);                                   // the wait before the first piece
        assertEquals(4, screen.game.getState());   // a piece falls

        keys(screen, 1);                            // Up: hard drop, 2 points a row
        // The hard drop scores at once, before any tick.
        assertTrue(screen.game.scoreCounter.total > 0);
        // The HUD label shows the new score only after ticks.
        tick(10);
        assertEquals(String.valueOf(screen.game.scoreCounter.total), text(screen.scoreDisplay.valueLabel));

        screen.checkAvailable(-18);                 // right soft key: the pause list
        tick(20);
        assertTrue(screen.currentPanel instanceof ListScreen);
        assertEquals(6, screen.state2);             // paused
        screen.checkAvailable(7);                   // Resume
        tick(10);

        // At most 60 drops, so a stack that never tops out fails rather than looping.
        for (int i = 0; i < 60 && screen.game.getState() != 10; i++) { // drop pieces until the stack tops out
            keys(screen, 1);
            tick(20);
        }
        assertEquals(10, screen.game.getState());  // AttackState: the end of the game
        tick(2);
        assertTrue(screen.currentPanel instanceof MenuScreen4); // the game-over page
        ScreenController screens = AppContext.instance().getScreenController();
        // At most 10 pages; the loop stops as soon as the screen changes.
        for (int i = 0; i < 10 && screens.currentScreen() == screen; i++) {
            tick(20);
            screen.checkAvailable(4);               // Select: the next result page; on the retry list: Main Menu
        }
        assertTrue(screens.currentScreen() instanceof StateScreen); // back in the main menu
    }
}
