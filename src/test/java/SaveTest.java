/*
 * Checks the save round trip on in-memory record stores: settings, preferences, stats, scores and
 * medals written by saveGame come back through the slot pair's load on a later start. Corrupting
 * the newest record makes load fall back to the other store, and corrupting both leaves defaults.
 * Finished games pushed through StatTable.accumulate and the layer set's render raise records,
 * medal ranks and mode unlocks, the unlock only outside Marathon. Each test gets a fresh store
 * manager from the @Before proxy, so no save carries over between tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class SaveTest {
    private PrintStream out;

    @After
    public void restore() {
        System.setOut(out);
    }

    // MicroEmulator's RecordStore asks MIDletBridge for its manager: hand it a fresh in-memory one per test.
    @Before
    public void memoryRecordStores() {
        out = System.out;
        System.setOut(new PrintStream(out) { }); // ResourceReader2 finds /gamelib.0 through System.out's class
        final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        // The proxy answers only getRecordStoreManager; every other MicroEmulator method returns
        // null, so the tests stay on the record store path.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        return m.getName().equals("getRecordStoreManager") ? stores : null;
                    }
                }));
    }

    // A start of the game (the MIDlet's initGame, without its thread), then the boot step that reads the save
    // (StateStack -> SlotPair.commit).
    private static AppContext start() {
        new tetrisrevolution().initGame();
        AppContext app = AppContext.instance();
        // Load reports 3 on every start in these tests, with empty stores, saved ones and both
        // records corrupted alike.
        assertEquals(3, app.getSlotPair().load());
        return app;
    }

    private static void corrupt(String name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        // The last id handed out is the most recently added record; XOR with 0x55 changes its
        // final byte but keeps its length, so the loader must detect the damage from the content.
        int id = rs.getNextRecordID() - 1;
        byte[] b = rs.getRecord(id);
        b[b.length - 1] ^= 0x55;
        rs.setRecord(id, b, 0, b.length);
        rs.closeRecordStore();
    }

    @Test
    public void aSaveWrittenIsReadBackAtTheNextStart() {
        AppContext app = start();
        app.getSettings().showGhost = false;
        app.getSettings().lastMode = 7;
        PrefsCodec.setSoundEnabled(false);
        PrefsCodec.setLanguage((short) 28);
        PrefsCodec.setSecondaryShort((short) 28);
        app.getStats().counter = 11;
        app.getStats().values[3] = 0x18000;
        app.getStatTable().stats[29] = 12345;
        ScoreKeeper.getInstance().scores[4] = 6;
        Achievements.getInstance().unlocked[9] = true;
        Achievements.getInstance().scores[2] = 2;
        app.saveGame(); // what quit / quit to menu call
        app.getSettings().lastMode = 9;
        // lastMode is set to 9 after the save so that reading 7 proves load replaced the in-memory
        // settings with the stored ones.
        assertEquals(3, app.getSlotPair().load()); // read again in the same run: what was saved
        assertEquals(7, app.getSettings().lastMode);

        AppContext next = start();
        assertFalse(next.getSettings().showGhost);
        assertEquals(7, next.getSettings().lastMode);
        assertFalse(PrefsCodec.isSoundEnabled());
        assertEquals(28, PrefsCodec.getLanguage());
        assertEquals(28, next.getItemTable().mode);
        assertEquals(11, next.getStats().counter);
        assertEquals(0x18000, next.getStats().values[3]);
        assertEquals(12345, next.getStatTable().stats[29]);
        assertEquals(6, ScoreKeeper.getInstance().scores[4]);
        assertTrue(Achievements.getInstance().isUnlocked(9));
        assertEquals(2, Achievements.getInstance().scores[2]);
    }

    @Test
    public void aCorruptRecordFallsBackToTheOtherStoreThenToDefaults() throws Exception {
        AppContext app = start();
        app.getSettings().lastMode = 3;
        app.saveGame();
        app = start();
        app.getSettings().lastMode = 5;
        app.saveGame();
        // Two saves give two stores: a1 holds 5, the newer; once it is corrupted, the older 3 from
        // a2 is read.
        assertEquals(5, start().getSettings().lastMode);

        corrupt("a1"); // the newer save
        assertEquals(3, start().getSettings().lastMode);
        corrupt("a2");
        AppContext fresh = start();
        // With both records unreadable the settings keep their defaults: lastMode 0 and the ghost
        // piece on.
        assertEquals(0, fresh.getSettings().lastMode);
        assertTrue(fresh.getSettings().showGhost);
    }

    // One finished game as GameField.saveResults hands it on: records, then medals/unlocks.
    private static PlayerStats play(AppContext app, int mode, int score) {
        PlayerStats game = new PlayerStats(mode, 1);
        for (int i = 0; i < 20; i++) {
            // Twenty rounds, each recorded with the same progress and bonus, are what the first
            // rank of medal 0 counts below.
            game.startRound();
            game.recordProgress(800, 4, false, -1, false, 0);
            game.awardBonus();
        }
        game.initLevel(score, 0);
        game.setFlag((byte) 0, true);
        game.addStat((byte) 19, 120000);
        // accumulate is told whether the game is Marathon, which is why the tests set gameType
        // before calling play; render then raises medals from the updated table.
        app.getStatTable().accumulate(game, app.getSettings().isMarathon());
        app.getLayerSet().render(game, app.getStatTable());
        return game;
    }

    @Test
    public void aWonGameRaisesARecordAndAMedalRank() {
        AppContext app = start();
        app.getSettings().gameType = 1; // a Revolution mode
        play(app, 0, 16000);
        StatTable table = app.getStatTable();
        assertEquals(16000, table.getIndexed(0, (byte) 0));
        assertTrue(table.anyFlag());
        Achievements medals = Achievements.getInstance();
        assertEquals(1, medals.scores[0]); // 20 Tetrises: first rank of medal 0
        assertTrue(medals.hasPendingRank());
        assertTrue(medals.isUnlocked(5)); // mode 0 won
    }

    @Test
    public void longPlayTimeShowsTheTimeMedalFull() {
        // 8 × 3,600,000 = 28,800,000 ms in stat 16 is enough for the Play Time medal to show 100.
        start().getStatTable().stats[16] = 8 * 3600000; // eight hours of play, in ms
        assertEquals(100, Achievements.getInstance().getProgress((byte) 4)); // the Medals page's Play Time
    }

    @Test
    public void marathonDoesNotUnlockModes() {
        AppContext app = start();
        app.getSettings().gameType = 0; // Marathon
        play(app, 0, 16000);
        // In Marathon the score still reaches stat 21 and medal 0 still ranks up, but mode 0's
        // unlock (5) stays locked.
        assertEquals(16000, app.getStatTable().getStat((byte) 21));
        assertFalse(Achievements.getInstance().isUnlocked(5));
        assertEquals(1, Achievements.getInstance().scores[0]);
    }
}
