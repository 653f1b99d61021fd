import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;


// A gamelib archive of two entries, written in the format the game reads, loaded through TileCache.loadCell
// (what TileCache.acquireSlot runs) -> AssetArchive -> ResourceReader2 -> StreamReader -> ObjectFactory.
public class GamelibArchiveTest {
    /**
     * The cell index sits both above bit 15 and in the low bits: 30 << 15 | 30 = 983070.
     */
    static final int CELL_30 = (30 << 15) | 30; // no dependencies
    static final int CELL_21 = (21 << 15) | 21; // depends on cell 30 (TileCache.fillDependencies)

    PrintStream out;

    // ResourceReader2.openResource asks System.out's class for "/gamelib.N": System.out becomes a PrintStream
    // of a class loader that serves the archive, as the phone serves it from the MIDlet jar.
    @Before
    public void feedArchive() throws Exception {
        ByteArrayOutputStream e30 = new ByteArrayOutputStream();
        e30.write(0);                        // bool: not skipped
        writeInt(e30, 0);                    // no compacts to skip
        writeInt(e30, 3);                    // values
        writeInt(e30, 4);                    // stack (the image's palette is an object too)
        e30.write(compact(0)); e30.write(1); writeInt(e30, 1234);          // new Integer
        e30.write(compact(0)); e30.write(35);                                // new ShortText "Hi"
        e30.write(compact(3)); e30.write(compact('H')); e30.write(compact('i')); e30.write(compact(0));
        e30.write(compact(0)); e30.write(21); e30.write(strippedPng());      // new ImageSprite

        ByteArrayOutputStream e21 = new ByteArrayOutputStream();
        e21.write(0);
        // -300 lies outside -64..63, so it takes the two-byte compact form.
        writeInt(e21, 2); e21.write(compact(5)); e21.write(compact(-300));   // two compacts skipped
        writeInt(e21, 5);
        writeInt(e21, 2);
        e21.write(compact(0)); e21.write(1); writeInt(e21, 7);             // value 0: new Integer -> stack 0
        // Reference codes are 2 + index: cell 30's three values come first, then this entry's
        // stack. Code 1 is null and code 0 starts a new object.
        e21.write(compact(2 + 3 + 0));                                       // value 1: this entry's stack 0
        e21.write(compact(2 + 1));                                           // value 2: cell 30's value 1
        e21.write(compact(1));                                               // value 3: null
        // The shorts sit at the edges of each compact form: -64 and 63 take one byte, -8192 and
        // 8191 take two, and 20000 and -32768 take three.
        short[] shorts = {-64, 63, 100, -300, 8191, -8192, 20000, -32768};
        e21.write(compact(0)); e21.write(89); e21.write(compact(shorts.length)); // value 4: new short[]
        for (short s : shorts) e21.write(compact(s));

        int count = 31;
        // Two ints, then compact(31) in one byte (31 ≤ 63), then one offset per cell: 8 + 1 + 124
        // = 133.
        int header = 8 + 1 + 4 * count;
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        writeInt(file, 0);
        writeInt(file, header + e30.size() + e21.size());
        file.write(compact(count));
        for (int i = 0; i < count; i++)
            writeInt(file, i == 30 ? header : i == 21 ? header + e30.size() : 0);
        e30.writeTo(file);
        e21.writeTo(file);

        // MIDP's Image.createImage (ImageSprite) needs MicroEmulator's device
        Phone.device();
        out = System.out;
        System.setOut((PrintStream) new Jar(file.toByteArray()).define(Out.class)
                .getConstructor(OutputStream.class).newInstance(out));
    }

    /**
     * Public, with an OutputStream constructor, so reflection can build it once a Jar has
     * redefined it.
     */
    public static class Out extends PrintStream {
        public Out(OutputStream o) { super(o); }
    }

    // the MIDlet jar: a class of it reads /gamelib.0 with getResourceAsStream
    static class Jar extends ClassLoader {
        byte[] archive;
        /**
         * The test's loader is the parent, so every other class resolves as usual.
         */
        Jar(byte[] archive) { super(GamelibArchiveTest.class.getClassLoader()); this.archive = archive; }
        public InputStream getResourceAsStream(String name) {
            // The name has no leading slash: Class.getResourceAsStream strips it from an absolute
            // name before asking the loader.
            return name.equals("gamelib.0") ? new ByteArrayInputStream(archive) : super.getResourceAsStream(name);
        }
        Class<?> define(Class<?> c) throws Exception {
            InputStream in = super.getResourceAsStream(c.getName() + ".class");
            ByteArrayOutputStream code = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) code.write(b);
            // The class now belongs to this loader. Defining the same name twice in one Jar throws
            // LinkageError, so each use takes a new Jar.
            return defineClass(c.getName(), code.toByteArray(), 0, code.size());
        }
    }

    @After
    public void restore() {
        // Puts the original stream back, so later tests do not read this archive.
        System.setOut(out);
    }

    @Test
    public void readsEntriesWithDependencyStackReferencesNullAndCompactShorts() {
        TileCache cache = new TileCache();
        cache.loadAtOnce = true; // load at once instead of queueing on the main loop
        ObjectHandle handle = cache.loadCell(CELL_21, (short) 0, 0);
        StreamReader r = handle.source;
        assertTrue(handle.isValid());
        assertEquals(7, r.getInt(0));
        // Value 1 refers to this entry's stack 0: the very object of value 0.
        assertSame(r.getValue(0), r.getValue(1));
        StreamReader dep = cache.cells[30].source;
        assertEquals(1234, dep.getInt(0));
        assertSame(dep.getValue(1), r.getValue(2));
        assertEquals("Hi", TextUtil2.readString(ShortText.cast(r.getValue(2))));
        assertNull(r.getValue(3));
        assertArrayEquals(new short[] {-64, 63, 100, -300, 8191, -8192, 20000, -32768},
                ArrayCodec.asShortArray(r.getValue(4)));
    }

    @Test
    public void rebuildsAPalettePngThatMidpDecodes() throws Exception {
        TileCache cache = new TileCache();
        cache.loadAtOnce = true;
        Image image = ((ImageSprite) cache.loadCell(CELL_30, (short) 0, 0).source.getValue(2)).createImage();
        assertEquals(3, image.getWidth());
        assertEquals(2, image.getHeight());
        int[] rgb = new int[6];
        image.getRGB(rgb, 0, 3, 0, 0, 3, 2);
        // The samples 0, 1, 2, 2, 1, 2 give pixel 0 red, pixel 1 green and pixel 5 colour 2. The
        // mask drops alpha, because colour 2 is transparent.
        assertEquals(0xFF0000, rgb[0] & 0xFFFFFF);
        assertEquals(0x00FF00, rgb[1] & 0xFFFFFF);
        assertEquals(0x0000FF, rgb[5] & 0xFFFFFF);
    }

    // ImageSprite.read's format: a palette PNG without its signature, chunk names, PLTE and IEND
    static byte[] strippedPng() throws Exception {
        byte[] r = {(byte) 255, 0, 0}, g = {0, (byte) 255, 0}, b = {0, 0, (byte) 255};
        BufferedImage source = new BufferedImage(3, 2, BufferedImage.TYPE_BYTE_INDEXED,
                new IndexColorModel(2, 3, r, g, b, 2)); // colour 2 transparent: a tRNS chunk
        source.getRaster().setSamples(0, 0, 3, 2, 0, new int[] {0, 1, 2, 2, 1, 2});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(source, "png", png);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(png.toByteArray()));
        // Skips the 8-byte signature.
        in.skipBytes(8);
        ByteArrayOutputStream pieces = new ByteArrayOutputStream();
        byte[] palette = null;
        int transparency = 0;
        for (String name = ""; !name.equals("IEND"); ) {
            int length = in.readInt();
            byte[] type = new byte[4];
            in.readFully(type);
            name = new String(type, "ISO-8859-1");
            // A chunk is length, type, data and a 4-byte CRC; the CRC is kept with the data.
            byte[] dataAndCrc = new byte[length + 4];
            in.readFully(dataAndCrc);
            if (name.equals("PLTE")) palette = dataAndCrc;
            // The length of tRNS is the number of alpha entries.
            if (name.equals("tRNS")) transparency = length;
            // Only IDAT keeps its length; IHDR and tRNS are written as data and CRC alone.
            if (name.equals("IDAT")) writeInt(pieces, length);
            if (!name.equals("PLTE") && !name.equals("IEND")) pieces.write(dataAndCrc);
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        writeInt(o, pieces.size());
        // The palette array holds its CRC: 3 colours give 9 + 4 = 13 bytes, and (13 - 4) / 3 = 3.
        o.write(compact((palette.length - 4) / 3));
        o.write(compact(transparency));
        o.write(0);                               // keep: false
        pieces.writeTo(o);
        o.write(compact(0));                      // new palette (hint 33): compact n, n * RGB, CRC
        o.write(compact((palette.length - 4) / 3));
        o.write(palette);
        return o.toByteArray();
    }

    static void writeInt(ByteArrayOutputStream o, int v) {
        // Big-endian; write keeps only the low 8 bits of each shift.
        o.write(v >>> 24); o.write(v >>> 16); o.write(v >>> 8); o.write(v);
    }

    // StreamReader.readCompact: low bit of a byte = another byte follows
    static byte[] compact(int v) {
        // One byte: the value in bits 1-7, with low bit 0 marking the last byte.
        if (v >= -64 && v <= 63) return new byte[] {(byte) (v << 1)};
        // For example, compact(-300) = {0xA9, 0xFA}: -599 in the first byte, then -300 >> 6 = -5
        // with its low bit cleared.
        if (v >= -8192 && v <= 8191) return new byte[] {(byte) (v << 1 | 1), (byte) ((v >> 6) & ~1)};
        return new byte[] {(byte) (v << 1 | 1), (byte) ((v >> 6) | 1), (byte) (v >> 13)};
    }
}
