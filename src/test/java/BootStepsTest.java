import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * The boot steps (StateStack.process) run on the root timeline from AppContext: cell 0 first, then the save is read,
 * the language resolved, the licence state set and ScreenController.handleKey(-1) stacks the first screens.
 */
public class BootStepsTest {
    private PrintStream out;

    @Before
    public void archiveOnTheClasspath() throws Exception {
        out = System.out;
        // An anonymous subclass lives in the test's class loader, through which ResourceReader2
        // finds gamelib.0 on the classpath.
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
        // initGame has put the context on the root timeline.
        assertTrue(ctx.isRegistered());

        // the first tick asks for cell 0; the steps after it wait
        ctx.tickRepeat(0, 0);
        assertNotNull(ctx.gameHolder.stateStack);
        assertNotNull(ctx.getSlotPair().nextSlot);
        assertNull(ctx.getScreenController().currentScreen());

        String pages = firstPages(ctx);
        assertNull(ctx.gameHolder.stateStack);
        assertFalse(ctx.isRegistered());
        assertNull(ctx.getSlotPair().nextSlot); // the save was read: the newer slot kept

        // handleKey(-1): main menu at the bottom, then the three timed logo screens, the sound question,
        // and on top the language picker (no locale resolves here)
        assertEquals("8 7 4 2 5 9 ", pages);
    }

    // The boot steps ticked to their end, then the pages they stacked, top first.
    private static String firstPages(AppContext ctx) {
        // At most 199 ticks of 40 ms, stopping once the boot steps are gone. Tasks queued by a
        // step are drained before the next tick.
        for (int t = 1; t < 200 && ctx.gameHolder.stateStack != null; t++) {
            TaskQueues.drain(GameContext.getInstance().pendingTasks);
            ctx.tickRepeat(t * 40, 40);
        }
        WindowStack stack = ctx.getScreenController().screenStack;
        StringBuffer pages = new StringBuffer();
        // Pops until empty, so the pages read top first.
        for (Panel p = stack.getCurrent(); p != null; p = stack.getCurrent()) {
            pages.append(p.pageId).append(' ');
            stack.pop();
        }
        return pages.toString();
    }

    // Force-Locale "auto-pl" (the JAD's key, read by LocaleResolver in the language step): Polish, no picker.
    @Test
    public void anAutoForcedLocaleSetsItsLanguageWithoutThePicker() {
        MicroEmulator phone = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        // Every other property is null, so Force-Locale is the only one set.
                        return m.getName().equals("getAppProperty") && "Force-Locale".equals(a[0]) ? "auto-pl" : null;
                    }
                }));
        try {
            LocaleResolver.currentLocale = 0; // resolved once per run
            new tetrisrevolution().initGame();
            // The same pages as the first test without 8, the top one: the picker is skipped.
            assertEquals("7 4 2 5 9 ", firstPages(AppContext.instance()));
            assertEquals(28, PrefsCodec.getLanguage());
        } finally {
            MIDletBridge.setMicroEmulator(phone);
            // Reset again so the forced locale does not reach later tests.
            LocaleResolver.currentLocale = 0;
        }
    }
}
