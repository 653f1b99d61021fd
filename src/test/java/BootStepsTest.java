import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The boot steps (StateStack.process) run on the root timeline from AppContext: cell 0 first, then the save is read,
 * the language resolved, the licence state set and ScreenController.handleKey(-1) stacks the first screens.
 */
public class BootStepsTest {
    private PrintStream out;

    @Before
    public void archiveOnTheClasspath() throws Exception {
        out = System.out;
        System.setOut(new PrintStream(out) { });
        Phone.device(); // cell 0's image
    }

    @After
    public void restore() {
        System.setOut(out);
    }

    @Test
    public void theBootStepsRunFromTheTimelineUpToTheFirstScreens() {
        tetrisrevolution midlet = new tetrisrevolution();
        midlet.initGame();
        AppContext ctx = AppContext.instance();
        assertTrue(ctx.isRegistered());

        // the first tick asks for cell 0; the steps after it wait
        ctx.tickRepeat(0, 0);
        assertNotNull(ctx.gameHolder.camera);
        assertNotNull(ctx.getPlayer().nextSlot);
        assertNull(ctx.getEffects().currentScreen());

        for (int t = 1; t < 200 && ctx.gameHolder.camera != null; t++) {
            TaskQueues.drain(GameContext.getInstance().pendingTasks);
            ctx.tickRepeat(t * 40, 40);
        }
        assertNull(ctx.gameHolder.camera);
        assertFalse(ctx.isRegistered());
        assertNull(ctx.getPlayer().nextSlot); // the save was read: the newer slot kept

        // handleKey(-1): main menu at the bottom, then the three timed logo screens, the sound question,
        // and on top the language picker (no locale resolves here)
        WindowStack stack = ctx.getEffects().screenStack;
        StringBuffer pages = new StringBuffer();
        for (Panel p = stack.getCurrent(); p != null; p = stack.getCurrent()) {
            pages.append(p.pageId).append(' ');
            stack.pop();
        }
        assertEquals("8 7 4 2 5 9 ", pages.toString());
    }
}
