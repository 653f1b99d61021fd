import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules the menus rest on: the screen stack, the soft keys a sub-screen owns, a greyed-out option refused. */
public class ScreenNavigationTest {

    @Before
    public void session() {
        // as tetrisrevolution.initGame does, short of the resources (no gamelib here)
        tetrisrevolution.session = new GameContext();
        ShapeHolder.setShape(IntTriple.create(240, 320, 24));
    }

    /**
     * Gives the soft key the same widget with a SliderControl child that the archive's soft-key
     * bar has.
     */
    private static void bindKey(AnimationSlot slot) {
        slot.animator = new FocusWidget();
        new SliderControl().setParent(slot.animator);
    }

    @Test
    public void backClosesTheTopScreenAndClearEmptiesTheStack() {
        WindowStack stack = new WindowStack();
        Panel menu = new StateScreen(9, 1277991);
        Panel levels = new TurnScreen(11, 1310760);
        stack.push(menu);
        stack.push(levels);
        assertSame(levels, stack.getCurrent());
        // pop shows the screen below; clear leaves no current screen at all.
        stack.pop();
        assertSame(menu, stack.getCurrent());
        stack.clear();
        assertNull(stack.getCurrent());
    }

    @Test
    public void greyedOutSoftKeyIsRefused() {
        Panel menu = new StateScreen(9, 1277991);
        AnimationSlot key = menu.rightSoftKey;
        bindKey(key);
        // The pivot is set before setMode, so the test shows that the greyed mode clears what was
        // there.
        key.animator.pivot = -2;
        key.setMode(7, 0); // greyed out: no icon, no command
        assertFalse(key.animator.visible);
        assertFalse(menu.handleAction(key.animator, 0));
    }

    @Test
    public void hostRefreshGivesTheSoftKeysBackToItsSubScreen() {
        InputStateScreen options = new InputStateScreen(17, 1540143);
        options.items = new Menu();
        bindKey(options.leftSoftKey);
        bindKey(options.rightSoftKey);
        // The sub-screen receives both keys so that it can set them on refresh.
        options.currentState = new LevelScreen3(options, options.leftSoftKey, options.rightSoftKey);
        AppHost host = new AppHost();
        // The sub-screen's focus goes back through the session's screens.
        tetrisrevolution.session.screens = host;
        options.currentState.playfield = new DisplayGroup(); // the sub-scene's widget that takes the focus back
        options.currentState.playfield.setParent(host);
        host.screen = host;
        options.stage = 2;
        options.refresh();
        assertEquals(7, options.leftSoftKey.mode); // the level screen's keys: no left key, right key "back" (4)
        assertEquals(0, options.leftSoftKey.animator.pivot);
        assertEquals(4, options.rightSoftKey.animator.pivot);
    }

    @Test
    public void aPageThatClosesItselfGivesTheMainMenuBack() {
        MarathonGameTest game = new MarathonGameTest(); // its start of the game on the built archive, and its tick
        StateScreen main = OptionsCommandsTest.openOptions(game);
        main.currentView.restart(); // the page closes itself (as a timed page when its time is up)
        main.refresh();
        // System.out is put back before the asserts, so a failure leaves the run as it found it.
        game.restore();
        assertNull(main.currentView);
        assertTrue(main.items.itemAt(0).enabled); // the menu's items are live again
    }

    @Test
    public void aFullMedalsGaugeRunsTheLengthOfItsTrack() {
        MarathonGameTest game = new MarathonGameTest(); // the game on the built archive, and its tick
        game.openTheBuiltArchive();
        game.tick(100); // the boot steps
        // With every medal at 100%, the gauge should fill its whole track.
        AppContext.instance().getStatTable().setDefaults(); // every medal at gold: 100%
        ScreenController screens = AppContext.instance().getScreenController();
        screens.handleKey(15); // Statistics & Awards
        game.tick(20);
        InputStateScreen awards = (InputStateScreen) screens.currentScreen();
        awards.checkAvailable(65); // Medals & Bonuses
        game.tick(20);
        awards.checkAvailable(66); // the first medal's page
        game.tick(2);
        game.restore();
        LevelScreen3 medal = (LevelScreen3) awards.currentState;
        // the gauge's last key (ArrayCodec: keys from 7, their values from 9): its length
        assertEquals(medal.footer.width, medal.ranking.tileIndices[11]);
    }
}
