import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The Revolution modes (issue 14), each through GameField as GameScreen creates it (GameFieldTest's harness, a
 * Revolution game: SaveData2.state 1, level 1 of the mode's table in cells 19-29): the rule that makes each mode differ.
 * Modes 2 (cascade) and 11 (20G) are in GameFieldTest.
 */
public class ModesTest {
    GameFieldTest t = new GameFieldTest();

    GameField start(int mode) throws Exception {
        t.start(1, mode);
        return t.game;
    }

    int cellsIn(int row) {
        int n = 0;
        for (int x = 0; x < 10; x++) if (t.game.board.hasCell(x, row)) n++;
        return n;
    }

    int cellsBetween(int from, int to) {
        int n = 0;
        for (int row = from; row <= to; row++) n += cellsIn(row);
        return n;
    }

    void dropAt(int type, int x) {
        Piece p = t.give(type);
        // At most 10 presses each way, so a column the piece cannot reach does not loop forever.
        for (int i = 0; i < 10 && p.x > x; i++) t.key(3);
        for (int i = 0; i < 10 && p.x < x; i++) t.key(4);
        t.hardDrop();
    }

    @Test
    public void classicFortyCountsTheLinesToGoDownFrom40() throws Exception {
        GameField g = start(0);
        assertEquals(40, g.linesToGo);
        t.fillRow(39, 3);
        dropAt(3, 0);
        assertEquals(39, g.linesToGo);
        assertEquals(1, g.level); // no level up inside a Revolution level
    }

    @Test
    public void shiftTurnsTheStackSidewaysBeforeTheNextPiece() throws Exception {
        GameField g = start(1);
        Piece block = g.createPiece((byte) 8);
        block.setPosition(0, 39);
        g.board.placeBlock(39, 0, block.getHead());
        dropAt(3, 4);
        assertFalse(g.board.hasCell(0, 39));
        assertTrue(g.board.hasCell(1, 39) || g.board.hasCell(9, 39));
    }

    @Test
    public void risingTideAddsAGarbageRowWithAHoleWhenTheBarIsFull() throws Exception {
        GameField g = start(3);
        int before = cellsBetween(20, 39);
        // x runs 0, 2, 4, 6, 0, ..., so the O pieces cover columns 0 to 7. Columns 8 and 9 stay
        // empty and no line fills.
        for (int i = 0; i < 10; i++) dropAt(3, 2 * (i % 4)); // ten pieces fill the bar at level 1 (no line is full)
        t.tick(16);
        assertEquals(9, cellsIn(39)); // a new bottom row of garbage, one hole
        // Ten O pieces add 40 cells and the garbage row adds 9.
        assertEquals(before + 40 + 9, cellsBetween(20, 39));
    }

    @Test
    public void bottomlessScattersFixedBlocksAndLetsAMissedPieceFallOut() throws Exception {
        GameField g = start(4);
        assertEquals(4, cellsBetween(30, 36)); // level 1: four fixed blocks, one a column
        int free = 0;
        while (free < 10 && cellsColumn(free) > 0) free++;
        Piece i = t.give(0);
        t.key(12); // upright: one column
        // Upright, the I's head column is the column it falls in.
        for (int k = 0; k < 10 && i.getHead().boardX > free; k++) t.key(3);
        for (int k = 0; k < 10 && i.getHead().boardX < free; k++) t.key(4);
        t.hardDrop();
        // Only the four fixed blocks remain on the board.
        assertEquals(4, cellsBetween(20, 39)); // it fell out of the well
    }

    int cellsColumn(int x) {
        int n = 0;
        for (int row = 20; row < 40; row++) if (t.game.board.hasCell(x, row)) n++;
        return n;
    }

    @Test
    public void fallingLineComesDownWhileAPieceFallsAndGoesUpAtALock() throws Exception {
        RoundPlayer g = (RoundPlayer) start(5);
        assertEquals(20, g.currentRow);
        // 130 × 16 ms = 2080 ms.
        for (int i = 0; i < 130; i++) t.tick(16); // a bit over two seconds of falling
        int down = g.currentRow;
        assertTrue(down >= 22);
        t.hardDrop();
        assertTrue(g.currentRow < down);
    }

    @Test
    public void magnetPiecesComeInTheMagnetColours() throws Exception {
        GameField g = start(6);
        for (int i = 0; i < 8; i++) {
            byte code = g.activePiece.getHead().getBodyCode();
            assertTrue("code " + code, code == 1 || code == 6 || code == 3);
            t.hardDrop();
        }
    }

    @Test
    public void splitWellGivesEveryOtherPieceHalfTheWell() throws Exception {
        GameField g = start(8);
        assertEquals(10, g.getRightWall());
        t.hardDrop();
        // The right wall alternates between 10 and 5 with each piece.
        assertEquals(5, g.getRightWall());
        t.hardDrop();
        assertEquals(10, g.getRightWall());
    }
    @Test
    public void ageingBlocksChangeWhenTheBarIsFull() throws Exception {
        GameField g = start(9);
        assertEquals(1, g.activePiece.getHead().getBodyCode()); // new pieces are young
        for (int i = 0; i < 8; i++) dropAt(3, 2 * (i % 4)); // eight pieces fill the bar at level 1
        int aged = 0;
        for (Piece p = g.board.pendingCells.getHead(); p != null; p = p.next)
            if (p.getHead() != null && p.moving && p.getHead().getBodyCode() != 1) aged++;
        assertEquals(8, aged); // every landed piece grew a step older
    }
    @Test
    public void blindStackHidesTheStackAfterALock() throws Exception {
        GameField g = start(10);
        dropAt(3, 8); // the stack: an O at the right
        dropAt(3, 0); // after this lock the stack is hidden for a while (level 1: 500 ms)
        assertFalse(g.board.getRow(39).getSlot(8).sprite.visible);
        // 80 × 16 ms = 1280 ms, well past the 500 ms of level 1.
        for (int i = 0; i < 80; i++) t.tick(16);
        assertTrue(g.board.getRow(39).getSlot(8).sprite.visible); // not under the falling piece
    }

    @Test
    public void delayedClearKeepsAFullRowUntilTheBarIsFull() throws Exception {
        GameField g = start(7);
        t.give(0); // I, I and O side by side fill row 39
        for (int i = 0; i < 10; i++) t.key(3);
        t.hardDrop();
        t.give(0);
        t.key(4);
        t.hardDrop();
        dropAt(3, 8);
        assertEquals(10, cellsIn(39)); // full, not cleared yet: three pieces of the bar's four (level 1)
        assertEquals(40, g.linesToGo);
        // Row 39 clears only now: linesToGo drops from 40 to 39.
        dropAt(3, 0); // the fourth fills the bar: the full row clears
        assertEquals(39, g.linesToGo);
    }
}
