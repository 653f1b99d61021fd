import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

/**
 * The gameplay core as GameScreen joins it: the screen loads its cell (46), builds the field with EngineFactory,
 * wires it (onInit, initGame, setScreen) and starts it; keys go in as EffectController gets them from the screen
 * (onKeyPressed on press, onKeyReleased on release), time goes in as GameScreen.applyCommand passes it (handleEvent(0, dt)).
 * Codes: 3 left, 4 right, 2 soft drop, 1 hard drop, 12 rotate clockwise, 8 counter-clockwise, 7 hold.
 */
public class GameFieldTest {
    GameScreen screen;
    GameField game;

    private static byte[] archive;

    /** The MIDlet jar's class: ResourceReader2 reads /gamelib.N through System.out's class, as on the phone. */
    @Before
    public void startMarathon() throws Exception {
        start(0, 0);
    }

    /** Once: MicroEmulator's device (MIDP images) and the archive served as the phone serves it. */
    static void installPhone() throws Exception {
        // Runs only once: System.out is wrapped a single time, however many tests call start.
        if (archive != null) {
            return;
        }
        Phone.device();
        InputStream in = GameFieldTest.class.getResourceAsStream("/gamelib.0"); // written by the build
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Reads byte by byte until read returns -1.
        for (int b = in.read(); b >= 0; b = in.read()) file.write(b);
        archive = file.toByteArray();
        // Out is defined again by a Jar loader, so resource lookups through System.out's class
        // reach this archive.
        System.setOut((PrintStream) new GamelibArchiveTest.Jar(archive).define(GamelibArchiveTest.Out.class).getConstructor(OutputStream.class)
                .newInstance(System.out));
    }

    /** Boots the application and opens a game: SaveData2.state (0 Marathon, 1 line goal, 2 Revolution) and mode. */
    void start(int saveState, int mode) throws Exception {
        installPhone();
        // The MIDlet is built only once; later starts reuse the instance.
        if (tetrisrevolution.instance == null) {
            new tetrisrevolution();
        }
        tetrisrevolution.session = new GameContext(); // as tetrisrevolution.initGame
        GameContext.getInstance().app = tetrisrevolution.instance;
        ShapeHolder.setShape(IntTriple.create(Constants.getScreenWidth(), Constants.getScreenHeight(),
                GameConstants.getRowCount()));
        tetrisrevolution.core = ManagerFactory.createManager();
        SaveData2 save = AppContext.instance().getSettings();
        save.gameType = (byte) saveState;
        save.mode = mode;
        save.startLevel = 0; // start level 1
        screen = new GameScreen(39, 1507374); // as ScreenController.createScreen
        screen.loadResource(); // as Display2.show, then its tick once the cells are in
        // Bounded at 1000 drains so a cell that never loads cannot hang the test.
        for (int i = 0; i < 1000 && !screen.isCacheValid(); i++) {
            TaskQueues.drain(GameContext.getInstance().pendingTasks);
        }
        screen.update();
        game = screen.game;
        game.switchToHold(); // what GameScreen.beginPlay does on the first start
        // State 4 means a piece is falling; every test starts from there.
        tickUntil(4);
    }

    /** A frame: the root timeline (the animations the states wait for), then GameScreen.applyCommand's tick. */
    void tick(int ms) {
        // The root timeline goes first, so the animations a state waits for have advanced before
        // the field's own tick.
        AppHost.currentTimer().onEvent(0, ms);
        game.handleEvent(0, ms);
    }

    void tickUntil(int state) {
        // At most 2000 frames of 16 ms (32 s of game time); after that the assertion fails instead
        // of looping.
        for (int i = 0; i < 2000 && game.getState() != state; i++) {
            tick(16);
        }
        assertEquals(state, game.getState());
    }

    void key(int code) {
        // Press and release in the same frame make one tap, with no auto-repeat.
        screen.controls.onKeyPressed(code);
        screen.controls.onKeyReleased(code);
    }

    /** Hard drop; the lock happens on the next tick, then the next piece falls. */
    void hardDrop() {
        key(1);
        tick(16);
        tickUntil(4);
    }

    /** Replaces the falling piece by one of the given type, as the queue would hand it over. */
    Piece give(int type) {
        // The old piece's ghost and the piece itself are given back before the new piece is taken.
        game.releaseShadow();
        game.recyclePiece(game.activePiece);
        game.activePiece = game.takePiece((byte) type);
        game.activePiece.applyShape((byte) 0);
        screen.slots.applySlot(game.activePiece, (byte) 2);
        game.activePiece.resetToSpawn();
        // Restarts the drop timer for the new piece.
        game.restartDrop();
        return game.activePiece;
    }

    /**
     * Bit x of holesMask set means column x stays open. For example, 3 leaves columns 0 and 1
     * open, and 0x387 fills only columns 3 to 6.
     */
    void fillRow(int row, int holesMask) {
        for (int x = 0; x < 10; x++) {
            if ((holesMask & (1 << x)) == 0) {
                Piece block = game.createPiece((byte) 8);
                block.setPosition(x, row);
                // placeBlock takes (row, x), the reverse of setPosition and hasCell.
                game.board.placeBlock(row, x, block.getHead());
            }
        }
    }

    @Test
    public void pieceMovesRotatesWithAWallKickAndLocksOnHardDrop() throws Exception {
        Piece t = give(5);
        key(12); // T points right, occupies x..x+1
        // Ten presses are more than enough to reach the wall; presses against it do not move the
        // piece.
        for (int i = 0; i < 10; i++) {
            key(3);
        }
        assertEquals(0, t.x);
        key(12); // pointing down needs x-1: the kick moves it right
        assertEquals(2, t.rotation);
        assertEquals(1, t.x);
        assertEquals(1, t.kickIndex);
        hardDrop();
        assertTrue(game.board.hasCell(0, 38));
        assertTrue(game.board.hasCell(1, 39));
        assertTrue(game.board.hasCell(2, 38));
        assertNotEquals(t, game.activePiece);
    }

    @Test
    public void anEffectWithAllTenChannelsTakenIsLeftOut() {
        SoundBank bank = screen.effects; // the screen's bank, as RoundPlayer.setScreen plays on it
        // Eleven plays on ten channels: only the eleventh is dropped.
        for (int i = 0; i < 11; i++) bank.play((byte) 12, 1950, 200);
        assertEquals(10, bank.count);
    }

    @Test
    public void aLineIsClearedAndScored() throws Exception {
        fillRow(39, 3); // columns 0 and 1 open
        Piece o = give(3);
        while (o.x > 0) {
            key(3);
        }
        int before = game.scoreCounter.total;
        // A hard drop scores 2 a row and a single line scores 100 × level. For example, 20 rows at
        // level 1 give 40 + 100 = 140.
        int dropped = 39 - o.y;
        hardDrop();
        assertEquals(before + 2 * dropped + 100 * game.level, game.scoreCounter.total);
        assertTrue(game.board.hasCell(0, 39));
        // The O's lower half cleared with row 39 and its upper half fell into row 39.
        assertFalse(game.board.hasCell(2, 39));
        assertFalse(game.board.hasCell(0, 38));
    }

    @Test
    public void fourLinesScore800AndBackToBackHalfAsMuchAgain() throws Exception {
        for (int round = 0; round < 2; round++) {
            for (int row = 36; row < 40; row++) {
                fillRow(row, 1);
            }
            Piece i = give(0);
            key(12);
            while (i.x > 0) {
                key(3);
            }
            int before = game.scoreCounter.total;
            int dropped = 37 - i.y;
            int level = game.level;
            hardDrop();
            // Four lines score 800 × level; back to back they score 1.5 times that, 1200 × level.
            assertEquals(before + 2 * dropped + (round == 0 ? 800 : 1200) * level, game.scoreCounter.total);
            assertFalse(game.board.hasCell(5, 39));
        }
    }

    @Test
    public void aTSpinDoubleScores1200() throws Exception {
        fillRow(37, 0x3FE);   // an overhang at column 0
        fillRow(38, 0x007);   // columns 0 to 2 open
        fillRow(39, 0x002);   // column 1 open
        Piece t = give(5);
        key(12);              // pointing right
        while (t.x > 1) {
            key(3);
        }
        // State 5: landed but not locked yet, so the rotation still counts as a spin.
        tickUntil(5);         // landed on column 2 of row 39
        key(12);              // turns into the slot: three corners taken
        assertTrue(game.spinCheck);
        int before = game.scoreCounter.total;
        int level = game.level;
        hardDrop();
        // No drop points are expected, since the piece already lies on the stack and the hard drop
        // moves it no rows.
        assertEquals(before + 1200 * level, game.scoreCounter.total);
        assertTrue(game.board.hasCell(0, 39));
        assertFalse(game.board.hasCell(1, 39));
    }

    @Test
    public void aLineGoalEndsTheGame() throws Exception {
        start(1, 0); // a 40-line goal
        // One line to go, so a single clear reaches the goal.
        game.linesToGo = 1;
        fillRow(39, 3);
        Piece o = give(3);
        while (o.x > 0) {
            key(3);
        }
        key(1);
        // State 10 is the end of the game.
        tickUntil(10);
        assertEquals(7, game.phase);
        assertTrue(game.shouldLock()); // the result screens show a win
    }

    @Test
    public void theCascadeModeLetsBlocksFallIntoTheGaps() throws Exception {
        start(2, 2); // RefereeMode
        fillRow(39, 1);
        // Kind 2 is a loose block, which falls in this mode.
        Piece block = game.createPiece((byte) 2); // a loose block (garbage, kind 8, never falls)
        block.setPosition(9, 37);
        game.board.placeBlock(37, 9, block.getHead());
        Piece i = give(0);
        key(12);
        while (i.x > 0) {
            key(3);
        }
        hardDrop();
        assertTrue(game.board.hasCell(9, 39)); // a plain clear would leave it on row 38
        assertTrue(game.board.hasCell(0, 39));
        assertFalse(game.board.hasCell(9, 38));
    }

    @Test
    public void classicModeDropsThePieceToTheFloorAtOnce() throws Exception {
        start(2, 11); // 20G
        tick(16);
        tick(16);
        // After two frames the piece cannot move down even one row.
        assertFalse(game.activePiece.isFree(0, 1));
    }

    @Test
    public void holdWorksOncePerPiece() throws Exception {
        byte first = game.activePiece.getType();
        key(7);
        assertNotNull(game.holdPiece);
        assertEquals(first, game.holdPiece.getType());
        Piece second = game.activePiece;
        // A second hold on the same piece is refused.
        key(7);
        assertEquals(second, game.activePiece);
        hardDrop();
        // After a lock, hold is allowed again and brings the first piece back.
        key(7);
        assertEquals(first, game.activePiece.getType());
    }

    @Test
    public void piecesComeInBagsOfSeven() throws Exception {
        ShuffleDeck deck = new ShuffleDeck(game);
        deck.allocate(5);
        for (int bag = 0; bag < 3; bag++) {
            boolean[] seen = new boolean[7];
            for (int i = 0; i < 7; i++) {
                int type = deck.newItem().getType();
                // Each of the seven types comes out once in every seven draws.
                assertFalse(seen[type]);
                seen[type] = true;
            }
        }
    }

    @Test
    public void theLineGoalRaisesTheLevel() throws Exception {
        game.linesToGo = 1;
        fillRow(39, 3);
        Piece o = give(3);
        while (o.x > 0) {
            key(3);
        }
        hardDrop();
        // The next goal is 5 × level 2 = 10 lines.
        assertEquals(2, game.level);
        assertEquals(10, game.linesToGo);
        assertEquals(GameField.levelToTicks(2), game.dropInterval);
    }

    @Test
    public void aToppedOutStackEndsTheGameThroughAttackState() throws Exception {
        key(1); // the piece goes to the floor; then the spawn rows fill up
        for (int row = 18; row <= 20; row++) {
            // Only columns 3 to 6 are filled, in the rows where pieces spawn.
            fillRow(row, 0x387); // columns 3 to 6
        }
        tickUntil(10);
        assertTrue(game.currentState instanceof AttackState);
        assertTrue(game.hasPhase());
        assertEquals(4, screen.state2); // finishLevel: the result screens follow
    }

    /** The HUD rate (pieces a minute) counts the pieces as they lock, not at the end of the game. */
    @Test
    public void theRateCountsThePiecesLockedInPlay() throws Exception {
        for (int i = 0; i < 2; i++) {
            // A second of play before each drop, so time has passed when the rate is read.
            tick(1000);
            hardDrop();
        }
        assertEquals(2, game.stats.getStat((byte) 18));
        assertTrue(game.stats.computeRateFor(game.progress) > 0);
    }

    /** The dirty rectangles of a move repaint all the ghost covered: a partial repaint equals a full one. */
    @Test
    public void aMovedGhostLeavesNoTraceOnScreen() throws Exception {
        screen.dialog.setParent(AppContext.instance()); // on screen, as Display2 shows it
        Image frame = Image.createImage(240, 320);
        // The renderer installed by start draws into an offscreen 240 × 320 frame.
        ClipRenderer clip = (ClipRenderer) ShapeHolder.getShape();
        clip.graphics = frame.getGraphics();
        int[] partial = new int[240 * 320];
        int[] full = new int[240 * 320];
        give(3);
        // A full repaint first, so the frame matches the board before the move.
        repaint(clip, true);
        for (int i = 0; i < 3; i++) {
            key(3); // the piece and its ghost move left
        }
        repaint(clip, false);
        frame.getRGB(partial, 0, 240, 0, 0, 240, 320);
        // A full repaint into the same image gives the reference frame.
        repaint(clip, true);
        frame.getRGB(full, 0, 240, 0, 0, 240, 320);
        assertArrayEquals(full, partial);
    }

    /** A frame as GameCanvas.drawFrame paints it: the dirty rectangles (all of the screen when asked) are flushed. */
    static void repaint(ClipRenderer clip, boolean all) {
        if (all) {
            AppContext.instance().invalidate();
        }
        clip.setBounds((short) 0, (short) 0, (short) 240, (short) 320);
        clip.flush();
    }
}
