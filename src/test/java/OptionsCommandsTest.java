import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        System.setOut(new PrintStream(out) { }); // the game opens /gamelib.0 through System.out's class (as MoreGamesTest)
        AppContext ctx = new AppContext();
        System.setOut(out);
        ScreenController commands = ctx.getEffects();
        boolean sound = PrefsCodec.isFlagSet();

        assertTrue(commands.handleKey(60)); // instructions: off -> on
        assertTrue(commands.handleKey(61)); // ghost piece: on -> off
        assertTrue(commands.handleKey(62)); // sound
        assertTrue(ctx.getStats().active);
        assertFalse(ctx.getStats().visible);
        assertEquals(!sound, PrefsCodec.isFlagSet());

        ctx.getPlayer().applyAll(); // what AppContext.onStart writes to the record store (quitGame, -15)
        SaveData2 options = new SaveData2();
        options.load(ctx.getPlayer().getPiece(1));
        assertTrue(options.active);
        assertFalse(options.visible);
        Event prefs = ctx.getPlayer().getPiece(0);
        assertEquals(!sound, prefs.readBool());
    }
}
