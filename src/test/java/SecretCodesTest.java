import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

/**
 * The secret codes: hold 0 for 3 s, then type the digits of a code GameContext2.registerSprites registers.
 * Keys reach BattlePasscode as the program hands them on: Panel.onKey (-120 pressed, -121 released), the time
 * through the root timeline the run loop ticks (AppHost.tickRepeat).
 */
public class SecretCodesTest {
    private AppContext ctx;
    private Panel screen;
    private int now;

    @Before
    public void session() {
        PrintStream out = System.out;
        // Only initGame reads the archive, so System.out is put back right after.
        System.setOut(new PrintStream(out) { }); // ResourceReader2 finds /gamelib.0 through System.out's class
        new tetrisrevolution().initGame();
        System.setOut(out);
        ctx = AppContext.instance();
        screen = new Panel(9, 1277991);
        PlaceholderScreen dialog = new PlaceholderScreen(); // as Panel.update joins a screen to the focus
        dialog.target = screen;
        ctx.screen = dialog;
    }

    /**
     * Time moves in 100 ms steps, rounded up: tick(3100) is 31 steps. now only grows across calls,
     * so the timeline never sees time run backwards.
     */
    private void tick(int ms) {
        for (int t = 0; t < ms; t += 100) {
            ctx.tickRepeat(now += 100, 100);
        }
    }

    private void holdZero() {
        screen.onKey(null, -120, 7); // digit d is action d + 7 (KeyMapper)
        // 3100 ms is just over the 3 s hold.
        tick(3100);
        screen.onKey(null, -121, 7);
    }

    private void type(int... digits) {
        for (int d : digits) {
            screen.onKey(null, -120, d + 7);
            screen.onKey(null, -121, d + 7);
        }
    }

    private boolean allModesUnlocked() {
        for (int i = 0; i < 12; i++) {
            if (!Achievements.getInstance().isUnlocked(i)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void unlockAllCodeOpensEveryMode() {
        holdZero();
        type(5, 3, 9, 7);
        assertTrue(allModesUnlocked());
        assertEquals(3, ctx.getInputModes().mode); // the game's key map is back
    }

    @Test
    public void wrongCodeIsRefused() {
        // Without the hold, the digits are ordinary keys.
        type(5, 3, 9, 7); // without holding 0 first
        assertFalse(allModesUnlocked());
        holdZero();
        type(5, 3, 9, 8);
        // 5398 is not a registered code, and another digit does not turn the entry into one.
        type(7); // the entry ended at the wrong digit
        assertFalse(allModesUnlocked());
        assertEquals(3, ctx.getInputModes().mode);
    }

    @Test
    public void autoTesterCodeTurnsTheTesterOnAndOff() {
        holdZero();
        type(8, 7, 9, 9);
        assertTrue(ctx.getRepeatTimer().running);
        // While running, the tester keys the screen by itself, so the second hold and code have to
        // get through it.
        tick(3000); // it keys the screen on its own meanwhile, and goes on while 0 is held
        holdZero();
        type(8, 7, 9, 9);
        assertFalse(ctx.getRepeatTimer().running);
    }
}
