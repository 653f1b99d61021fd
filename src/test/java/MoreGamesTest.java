import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** More Games: the /moregames catalogue (format in MenuList) loaded by DataTable into titles and links, and a link's URL. */
public class MoreGamesTest {
    /**
     * The moregames file points into this table by position: 0 title, 1 subtitle, 2 hint, 3 trial
     * link, 4 group label, 5 group link, 6 caption. Reordering it changes what every assertion
     * reads.
     */
    private static final String[] TEXTS = { "Tetris", "Puzzle", "Try it", "http://t.example/trial", "Block Pack",
            "http://t.example/blocks?id=5", "MORE" };
    private File root;
    private PrintStream out;

    @Before
    public void writeResources() throws Exception {
        // The test classes' own directory. Files written here sit on the same class path the game
        // reads its resources from.
        root = new File(MoreGamesTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ByteArrayOutputStream offsets = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(offsets);
        // One short per text gives its start in the data. The extra one after the loop gives the
        // end, so text i spans offsets[i] to offsets[i+1]. "Tetris" is 6 chars, or 12 bytes of
        // UTF-16BE, so the table begins 0, 12, 24.
        for (int i = 0; i < TEXTS.length; i++) {
            o.writeShort(data.size());
            data.write(TEXTS[i].getBytes("UTF-16BE"));
        }
        o.writeShort(data.size());
        ByteArrayOutputStream hdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(hdr);
        h.write(new byte[] { 1, 0, 0, 0, 0, 0, 0, 2, 1, 1 }); // format, one file per language, encodings, no header strings, 2 langs, 1 group, 1 chunk
        h.write("en   ".getBytes()); h.write(new byte[] { 0, 0 }); // raw (UTF-16) texts
        h.write("cs   ".getBytes()); h.write(new byte[] { 0, 0 });
        h.writeByte(1); h.writeShort(TEXTS.length); h.writeShort(data.size()); h.writeShort(data.size());
        // t_en is the offset table followed directly by the text bytes.
        offsets.write(data.toByteArray());
        write("hdr", hdr.toByteArray());
        write("t_en", offsets.toByteArray());
        // the game opens its files through System.out's class: a PrintStream class of the test's loader finds them
        out = System.out;
        System.setOut(new PrintStream(out) { });
        // The first short is the number of entries, which table.count reports as 2.
        write("moregames", new short[] { 2,
                0, 0, 1, 2, 3, -1, -1, -1, 5, 40, // a game: title, subtitle, hint, trial link, no buy link, no images, offset, width
                1, 1, -1, 4, 5, 6 }); // a group of one game: no image, label, link; caption
    }

    @After
    public void removeResources() {
        // System.out is shared by the whole run, so it is put back for the tests that follow.
        System.setOut(out);
        // Without deleting these, the written catalogue would stay on the class path for later
        // tests.
        new File(root, "hdr").delete();
        new File(root, "t_en").delete();
        new File(root, "moregames").delete();
    }

    @Test
    public void catalogueIsLoadedIntoTitlesAndLinks() {
        DataTable table = new DataTable();
        table.load((short) 0, 1);
        assertEquals(2, table.count);
        assertEquals(0, table.getFlag(0));
        assertEquals("Tetris", TextUtil2.readString(table.getTitle(0)));
        assertEquals("Try it", TextUtil2.readString(table.getHint(0)));
        assertEquals("http://t.example/trial", TextUtil2.readString(table.getIcon(0)));
        // The entry's image indices are -1, so it has no preview.
        assertNull(table.getPreview(0));
        assertEquals(1, table.getFlag(1));
        assertEquals(1, table.getItemCount(1));
        assertEquals("Block Pack", TextUtil2.readString(table.getLabelAt(1, 0)));
        assertEquals("http://t.example/blocks?id=5", TextUtil2.readString(table.getNameAt(1, 0)));
        assertEquals("MORE", TextUtil2.readString(table.getExtra(1)));
    }

    @Test
    public void linkUrlCarriesContextAndLanguage() throws Exception {
        // The MIDlet is built only once per run; later tests reuse it.
        if (tetrisrevolution.instance == null) {
            new tetrisrevolution();
        }
        tetrisrevolution.session = new GameContext();
        ShapeHolder.setShape(IntTriple.create(240, 320, 24));
        new AppContext(); // the language setting starts at 7 (cs)
        new DataTable().load((short) 0, 1);
        AudioManager.current().appendTitleKey(0); // More Games opened from the main menu
        // buildUrl is private, so it is reached by reflection.
        Method buildUrl = BattleScene.class.getDeclaredMethod("buildUrl", ShortText.class);
        buildUrl.setAccessible(true);
        BattleScene scene = new BattleScene(21, 1835064);
        // A link without a query gets "?" before the context; one that already has a query gets
        // "&".
        assertEquals("http://t.example/trial?ctx=mnu&lng=cs", TextUtil2.readString(
                (ShortText) buildUrl.invoke(scene, TextUtil2.toBuffer("http://t.example/trial"))));
        assertEquals("http://t.example/blocks?id=5&ctx=mnu&lng=cs", TextUtil2.readString(
                (ShortText) buildUrl.invoke(scene, TextUtil2.toBuffer("http://t.example/blocks?id=5"))));
    }

    private void write(String name, short[] values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(values[0]);
        for (int i = 1; i < values.length; i++) {
            // The indices follow the short[] layout in writeResources: 1 and 11 are the entry
            // types, 12 is the group's count. Moving a value in that array means moving these too.
            boolean typeByte = i == 1 || i == 11 || i == 12; // entry types and the group's count are bytes
            if (typeByte) out.writeByte(values[i]); else out.writeShort(values[i]);
        }
        write(name, bytes.toByteArray());
    }

    private void write(String name, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(root, name));
        out.write(bytes);
        out.close();
    }
}
