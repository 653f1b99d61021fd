import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes the gamelib archive (/gamelib.0) from the readable description files (*.gl) of a folder, in the format
 * that AssetArchive, ResourceReader2 and StreamReader read. Run by the build: java Gamelib.java DESCRIPTION_DIR OUT_DIR.
 *
 * Archive: int blockSize (0: one block), int totalSize (header included), compact entryCount, entryCount x int offset.
 * Entry: bool 0, int 0 (no skipped shorts), int valueCount, int stackSize, then the values.
 * Compact short: one byte v<<1 for -64..63, else (v<<1|1) low bits then the next bytes (see StreamReader.readCompact).
 *
 * Description (files read in name order, 00-types.gl first; tokens split by white space, # starts a comment, strings in
 * double quotes):
 *   type NAME ID          a name for an ObjectFactory type id
 *   entry E [deps A B..]  starts entry E (or goes on with it, in another file); deps are the entries its references
 *                         reach, in TileCache.fillDependencies order
 *   at N                  the next value is value N of the entry (the values between stay null)
 *   same E F              entry E is a copy of entry F (the languages that carry the English text)
 *   value ITEM            the next value of the entry (read with its type byte)
 * ITEM:  null | ref @label | ref E:V (value V of dependency E) | new TYPE [@label] { FIELDS } (type byte written)
 *        | obj [@label] { FIELDS } (the reader passes the type: no type byte)
 * FIELDS: c N.. (compact shorts) | i N.. (ints) | b N.. (bytes) | z N.. (booleans) | s "text" (compact length + chars + the 0 end)
 *        | item ITEM (a nested value) | rgb W H RRGGBB (a plain one-colour palette image, as ImageSprite reads it)
 *        | font SIZE plain|bold RRGGBB (the two values of a BlockAccessor: a KerningTable of glyph records and a Callback
 *          with the glyph sheet, drawn with the JDK's sans-serif font in one colour on transparent; see font())
 *        | labels SIZE plain|bold RRGGBB WIDTH ALIGN "word".. (the body of a Callback: one cell per word, drawn like a font
 *          into one sheet, each cell WIDTH wide with the word at the left (ALIGN 0), centre (1) or right (2); see labels())
 *        | strip W H RRGGBB.. (the body of a Callback: one W x H cell of one colour per RRGGBB, side by side in one sheet)
 */
public class Gamelib {
    /**
     * Type names from "type" statements. typeId reads them while parsing, so a name must be
     * declared in an earlier file or earlier in the same file.
     */
    static Map<String, Integer> types = new HashMap<>();
    /**
     * Sorted by id, so labels are numbered and entries are written in id order.
     */
    static TreeMap<Integer, Entry> entries = new TreeMap<>();
    /**
     * Copy id to source id, from "same". entry() follows chains of them.
     */
    static Map<Integer, Integer> copies = new TreeMap<>();

    static class Entry {
        int id;
        int[] deps = new int[0];
        TreeMap<Integer, Object[]> values = new TreeMap<>(); // parsed items by value index
        /**
         * Index the next "value" goes to. "at" moves it, and "entry" sets it past the last value.
         */
        int at;
        /**
         * Label to stack slot, all filled by label() before anything is written.
         */
        Map<String, Integer> labels = new HashMap<>();
        int stack;
        byte[] bytes;
        /**
         * Gaps count: values at 0 and 3 give 4, and 1 and 2 are written as null.
         */
        int valueCount() { return values.isEmpty() ? 0 : values.lastKey() + 1; }
    }

    // ---- tokenizer
    static List<String> toks = new ArrayList<>();
    static int pos;
    static String file;

    /**
     * String tokens keep their opening quote as a marker, so a quoted "12" never reads as a number
     * and the labels field can tell words from other tokens. A backslash takes the next char as it
     * is, except n, which gives a newline. An unclosed quote runs past the end and throws.
     */
    static void tokenize(String text) {
        int i = 0, n = text.length();
        while (i < n) {
            char ch = text.charAt(i);
            if (Character.isWhitespace(ch)) { i++; continue; }
            if (ch == '#') { while (i < n && text.charAt(i) != '\n') i++; continue; }
            if (ch == '"') {
                StringBuilder sb = new StringBuilder("\"");
                i++;
                while (text.charAt(i) != '"') {
                    char c = text.charAt(i++);
                    if (c == '\\') {
                        char e = text.charAt(i++);
                        sb.append(e == 'n' ? '\n' : e);
                    } else sb.append(c);
                }
                i++;
                toks.add(sb.toString());
                continue;
            }
            // Braces are tokens even when they touch a word.
            if (ch == '{' || ch == '}') { toks.add(String.valueOf(ch)); i++; continue; }
            // A bare token also stops at a brace, a quote or #.
            int j = i;
            while (j < n && !Character.isWhitespace(text.charAt(j)) && "{}\"#".indexOf(text.charAt(j)) < 0) j++;
            toks.add(text.substring(i, j));
            i = j;
        }
    }

    static String next() {
        if (pos >= toks.size()) throw new IllegalStateException("unexpected end of description");
        return toks.get(pos++);
    }

    static boolean isNumber(String t) {
        // Decimal, or hex after 0x, with an optional minus. Colours are hex without 0x and are
        // parsed apart.
        return t.matches("-?(0x[0-9a-fA-F]+|[0-9]+)");
    }

    static long num(String t) {
        boolean neg = t.startsWith("-");
        String s = neg ? t.substring(1) : t;
        // -0x10 gives -16.
        long v = s.startsWith("0x") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
        return neg ? -v : v;
    }

    static int typeId(String t) {
        // A number is taken as the type id itself.
        if (isNumber(t)) return (int) num(t);
        Integer id = types.get(t);
        if (id == null) throw new IllegalStateException("unknown type " + t);
        return id;
    }

    // ---- parsing into a tree of items: Object[] {kind, ...}
    static Object[] parseItem() {
        String t = next();
        switch (t) {
            case "null": return new Object[] {"null"};
            case "ref": return new Object[] {"ref", next()};
            case "new":
            case "obj": {
                // Only new carries a type. obj keeps null, and writeItem then writes no type byte.
                Integer type = "new".equals(t) ? typeId(next()) : null;
                String label = null;
                String open = next();
                // The optional label sits between the type and the brace.
                if (open.startsWith("@")) { label = open; open = next(); }
                if (!"{".equals(open)) throw new IllegalStateException("expected { after " + t + " near token " + pos);
                List<Object[]> fields = new ArrayList<>();
                for (String f = next(); !"}".equals(f); f = next()) {
                    if ("item".equals(f)) { fields.add(new Object[] {"item", parseItem()}); continue; }
                    if ("s".equals(f)) { fields.add(new Object[] {"s", next()}); continue; }
                    if ("strip".equals(f)) {
                        List<Long> colours = new ArrayList<>();
                        // Java evaluates array elements left to right, so W is read before H.
                        // Colours then run while the tokens are six hex digits, and the closing
                        // brace ends them.
                        fields.add(new Object[] {"strip", num(next()), num(next()), colours});
                        while (toks.get(pos).matches("[0-9a-fA-F]{6}")) colours.add(Long.parseLong(next(), 16));
                        continue;
                    }
                    if ("labels".equals(f)) {
                        List<String> words = new ArrayList<>();
                        // Tokens are taken in the order SIZE, style, RRGGBB, WIDTH, ALIGN. Every
                        // quoted token after them is a word, with its marker cut off.
                        Object[] fl = {"labels", num(next()), next(), Long.parseLong(next(), 16), num(next()), num(next()), words};
                        while (pos < toks.size() && toks.get(pos).startsWith("\"")) words.add(next().substring(1));
                        fields.add(fl);
                        continue;
                    }
                    if ("font".equals(f)) {
                        fields.add(new Object[] {"font", num(next()), next(), Long.parseLong(next(), 16)});
                        continue;
                    }
                    if ("rgb".equals(f)) {
                        fields.add(new Object[] {"rgb", num(next()), num(next()), Long.parseLong(next(), 16)});
                        continue;
                    }
                    // Numbers run up to the next non-number, which is read as the next field name
                    // or as the closing brace. A field with no numbers writes nothing.
                    List<Long> nums = new ArrayList<>();
                    while (isNumber(toks.get(pos))) nums.add(num(next()));
                    fields.add(new Object[] {f, nums});
                }
                return new Object[] {"obj", type, label, fields};
            }
            default: throw new IllegalStateException("unknown item " + t + " near token " + pos);
        }
    }

    /**
     * cur is local, so each file must start an entry before its at or value statements, or they
     * throw.
     */
    static void parse() {
        Entry cur = null;
        while (pos < toks.size()) {
            String t = next();
            switch (t) {
                case "type": { String n = next(); types.put(n, (int) num(next())); break; }
                case "entry": {
                    int id = (int) num(next());
                    cur = entries.get(id);
                    if (cur == null) {
                        cur = new Entry();
                        cur.id = id;
                        entries.put(id, cur);
                    }
                    // Going on with an entry appends after its last value. A repeated deps list
                    // replaces the old one, and without one the old list stays.
                    cur.at = cur.valueCount();
                    if (pos < toks.size() && "deps".equals(toks.get(pos))) {
                        next();
                        List<Integer> d = new ArrayList<>();
                        while (pos < toks.size() && isNumber(toks.get(pos))) d.add((int) num(next()));
                        cur.deps = d.stream().mapToInt(Integer::intValue).toArray();
                    }
                    break;
                }
                case "same": { int e = (int) num(next()); copies.put(e, (int) num(next())); break; }
                case "at": cur.at = (int) num(next()); break;
                case "value": {
                    // Each index takes one value only, also across files.
                    if (cur.values.containsKey(cur.at)) throw new IllegalStateException("entry " + cur.id + " value " + cur.at + " twice");
                    cur.values.put(cur.at++, parseItem());
                    break;
                }
                default: throw new IllegalStateException(file + ": unknown statement " + t);
            }
        }
    }

    // ---- writing
    static void compact(ByteArrayOutputStream o, long value) {
        // Worked: 5 gives 0x0A, 300 gives 0x59 0x04, -1 gives 0xFE. The first byte's low bit marks
        // a longer form, and the second byte's low bit marks a third byte. Only the low 32 bits of
        // value are used.
        int v = (int) value;
        if (v >= -64 && v <= 63) { o.write((v << 1) & 0xff); return; }
        if (v >= -8192 && v <= 8191) {
            o.write(((v & 127) << 1 | 1) & 0xff);
            o.write(((v >> 6) & ~1) & 0xff);
            return;
        }
        o.write(((v & 127) << 1 | 1) & 0xff);
        o.write((((v >> 6) & 0xfe) | 1) & 0xff);
        o.write((v >> 13) & 0xff);
    }

    /**
     * Big-endian, the low 32 bits of v. CRCs held unsigned in a long keep all 32 bits.
     */
    static void writeInt(ByteArrayOutputStream o, long v) {
        o.write((int) (v >>> 24) & 0xff);
        o.write((int) (v >>> 16) & 0xff);
        o.write((int) (v >>> 8) & 0xff);
        o.write((int) v & 0xff);
    }

    // first pass: number the stack slots in creation order
    static void label(Entry e, Object[] item) {
        // Each obj takes the next slot before its nested items, so slots follow the order the
        // objects are made. The extra counts below must match the objects the writers emit, or
        // every later label points at the wrong object.
        if (!"obj".equals(item[0])) return;
        int slot = e.stack++;
        if (item[2] != null) e.labels.put((String) item[2], slot);
        for (Object f : (List<?>) item[3]) {
            Object[] field = (Object[]) f;
            if ("item".equals(field[0])) label(e, (Object[]) field[1]);
            if ("rgb".equals(field[0])) e.stack++; // the palette object
            if ("labels".equals(field[0]) || "strip".equals(field[0])) e.stack += 3; // the records, the image, its palette
            if ("font".equals(field[0])) e.stack += 6; // KerningTable, its records, Callback, its records, image, palette
        }
    }

    /**
     * Reference codes: 0 starts a new object and 1 is null. From 2 up they index the dependencies'
     * values in deps order, then this entry's stack slots. With deps 4 and 7 holding 3 and 5
     * values, ref 7:1 writes 2+3+1 = 6, and a label in slot 2 writes 2+3+5+2 = 12.
     */
    static void writeItem(ByteArrayOutputStream o, Entry e, Object[] item) {
        String kind = (String) item[0];
        if ("null".equals(kind)) { compact(o, 1); return; }
        if ("ref".equals(kind)) {
            String r = (String) item[1];
            int base = 2;
            if (r.startsWith("@")) {
                for (int d : e.deps) base += entry(d).valueCount();
                Integer slot = e.labels.get(r);
                if (slot == null) throw new IllegalStateException("entry " + e.id + ": no label " + r);
                compact(o, base + slot);
                return;
            }
            // E:V must name a listed dependency. A copy's value count comes from its source
            // through entry().
            int dep = Integer.parseInt(r.substring(0, r.indexOf(':')));
            int v = Integer.parseInt(r.substring(r.indexOf(':') + 1));
            for (int d : e.deps) {
                if (d == dep) { compact(o, base + v); return; }
                base += entry(d).valueCount();
            }
            throw new IllegalStateException("entry " + e.id + " does not depend on " + dep);
        }
        compact(o, 0);
        // One byte only: a type id above 255 loses its high bits.
        if (item[1] != null) o.write((Integer) item[1]);
        for (Object f : (List<?>) item[3]) {
            Object[] field = (Object[]) f;
            String op = (String) field[0];
            switch (op) {
                case "item": writeItem(o, e, (Object[]) field[1]); break;
                case "s": {
                    // Cut the quote marker. "Hi" writes 3, 'H', 'i', 0, each as a compact short.
                    String s = ((String) field[1]).substring(1);
                    compact(o, s.length() + 1); // ShortText ends with a 0 char (TextUtil2.stringLength)
                    for (int i = 0; i < s.length(); i++) compact(o, s.charAt(i));
                    compact(o, 0);
                    break;
                }
                case "labels": labels(o, (int) (long) (Long) field[1], (String) field[2], (int) (long) (Long) field[3],
                        (int) (long) (Long) field[4], (int) (long) (Long) field[5], (List<?>) field[6]); break;
                case "strip": strip(o, (int) (long) (Long) field[1], (int) (long) (Long) field[2], (List<?>) field[3]); break;
                case "font": font(o, (int) (long) (Long) field[1], (String) field[2], (int) (long) (Long) field[3]); break;
                case "rgb": image(o, (int) (long) (Long) field[1], (int) (long) (Long) field[2], (int) (long) (Long) field[3]); break;
                default:
                    for (Object n : (List<?>) field[1]) {
                        long v = (Long) n;
                        switch (op) {
                            case "c": compact(o, v); break;
                            case "i": writeInt(o, v); break;
                            // One byte per number. z is not held to 0 or 1.
                            case "b": case "z": o.write((int) v & 0xff); break;
                            default: throw new IllegalStateException("unknown field " + op);
                        }
                    }
            }
        }
    }

    /**
     * A plain image of one colour, as ImageSprite.read takes it: int dataLen, compact palette size, compact tRNS size (0),
     * bool keep (0), the IHDR data and CRC, the IDAT length, data and CRC, then the palette value (hint 33: compact n,
     * n x RGB and the PLTE CRC). ImageSprite puts back the PNG signature, chunk names and IEND.
     */
    static void image(ByteArrayOutputStream o, int w, int h, int rgb) {
        // Every pixel is index 0 of a one-colour palette, and none is see-through.
        paletteImage(o, w, h, new byte[w * h], new int[] {rgb}, 0);
    }

    /**
     * A font as BlockAccessor.load reads it (written inside `new BlockAccessor { font .. }`): a new KerningTable (type 112:
     * glyph records (hint 52), int 0, 17 header bytes: 0 = no kerning pairs, line height (BlockAccessor.size), 0 = no gap
     * under the last line (getFlags)), then a new Callback (type 37: the same records, a new ImageSprite glyph sheet).
     * Glyph record (8 shorts, sorted by char; KerningTable.drawGlyph, Callback.drawCell): sheet x, sheet y, width, height,
     * x offset, y offset, advance, char. Chars 32-126, 160-0x17F and 0x400-0x45F, each in a cell as wide as its advance and a line high.
     */
    static void font(ByteArrayOutputStream o, int size, String style, int rgb) {
        java.awt.FontMetrics fm = metrics(size, style);
        // Both the cell height and the KerningTable's line height.
        int line = fm.getAscent() + fm.getDescent();
        List<Integer> chars = new ArrayList<>();
        // 95 + 224 + 96 = 415 glyphs, in char order, as the records must be.
        for (int c = 32; c < 0x460; c++) // ASCII, Latin-1, Latin Extended-A (cs, pl, tr), Cyrillic (ru)
            if (c < 127 || c >= 160 && c < 0x180 || c >= 0x400) chars.add(c);
        int sheetW = 256, x = 0, y = 0;
        short[] rec = new short[chars.size() * 8];
        for (int i = 0; i < chars.size(); i++) {
            int adv = fm.charWidth(chars.get(i));
            // A glyph wraps once the 256 px row is full. Rows are 1.5 lines apart, e.g. 21 px for
            // a 14 px line.
            if (x + adv > sheetW) { x = 0; y += line + line / 2; } // a gap between the rows: accents reach above a line
            short[] r = {(short) x, (short) y, (short) adv, (short) line, 0, 0, (short) adv, (short) (int) chars.get(i)};
            System.arraycopy(r, 0, rec, i * 8, 8);
            x += adv + size / 4; // a gap between the glyphs: some reach into their neighbours' cells
        }
        int sheetH = y + line;
        java.awt.image.BufferedImage sheet = new java.awt.image.BufferedImage(sheetW, sheetH, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = sheet.createGraphics();
        // Without anti-aliasing each pixel is either drawn or not, and glyphSheet keeps only alpha
        // above 127.
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(fm.getFont());
        // White only marks pixels; the palette gives the colour.
        g.setColor(java.awt.Color.WHITE);
        // drawString takes the baseline, so adding the ascent puts the glyph's top at the cell's
        // top.
        for (int i = 0; i < chars.size(); i++)
            g.drawString(String.valueOf((char) (int) chars.get(i)), rec[i * 8], rec[i * 8 + 1] + fm.getAscent());
        // The same records are written twice: first in the KerningTable (112) with its int 0 and
        // header, then in the Callback (37), whose sheet glyphSheet writes last. Each record array
        // is a new object with no type byte (the second 0).
        for (int copy = 0; copy < 2; copy++) {
            compact(o, 0);
            o.write(copy == 0 ? 112 : 37);
            compact(o, 0);
            compact(o, chars.size());
            for (short v : rec) compact(o, v);
            if (copy == 0) {
                writeInt(o, 0);
                byte[] header = new byte[17];
                // Only byte 1 is set, and it keeps the low 8 bits of the line height.
                header[1] = (byte) line;
                o.write(header, 0, 17);
            }
        }
        glyphSheet(o, sheet, rgb);
    }

    /**
     * A Callback's body (written inside `new Callback { labels .. }`) whose cells are words, e.g. the soft keys' labels
     * (SliderControl.setFrame picks cell n). Cell record (Callback.drawCell, SliderControl.setFrame): sheet x, sheet y,
     * width, height, x offset (the alignment in WIDTH), y offset 0, frame width WIDTH, frame height (a line).
     */
    static void labels(ByteArrayOutputStream o, int size, String style, int rgb, int width, int align, List<?> words) {
        java.awt.FontMetrics fm = metrics(size, style);
        int line = fm.getAscent() + fm.getDescent();
        // At least 1 px wide, even for empty words. The word list must not be empty, since a
        // 0-high BufferedImage throws.
        int sheetW = 1;
        for (Object w : words) sheetW = Math.max(sheetW, fm.stringWidth((String) w));
        int sheetH = line * words.size();
        java.awt.image.BufferedImage sheet = new java.awt.image.BufferedImage(sheetW, sheetH, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = sheet.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(fm.getFont());
        g.setColor(java.awt.Color.WHITE);
        compact(o, 0);
        compact(o, words.size());
        for (int i = 0; i < words.size(); i++) {
            String w = (String) words.get(i);
            int ww = fm.stringWidth(w);
            g.drawString(w, 0, i * line + fm.getAscent());
            // For WIDTH 60 and a 20 px word the offset is 0, 20 or 40. Any ALIGN but 0 and 1 acts
            // as right, and a word wider than WIDTH gets a negative offset.
            int[] r = {0, i * line, Math.max(ww, 1), line, align == 0 ? 0 : align == 1 ? (width - ww) / 2 : width - ww, 0, width, line};
            for (int v : r) compact(o, v);
        }
        glyphSheet(o, sheet, rgb);
    }

    static java.awt.FontMetrics metrics(int size, String style) {
        java.awt.Font f = new java.awt.Font(java.awt.Font.SANS_SERIF, "bold".equals(style) ? java.awt.Font.BOLD : java.awt.Font.PLAIN, size);
        // A 1x1 image's graphics, used only to measure. This works headless.
        return new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(f);
    }

    /** A new ImageSprite of a drawn sheet: its opaque pixels in the colour rgb, the rest see-through. */
    static void glyphSheet(ByteArrayOutputStream o, java.awt.image.BufferedImage sheet, int rgb) {
        int w = sheet.getWidth(), h = sheet.getHeight();
        byte[] pixels = new byte[w * h];
        // Index 1 (rgb) where alpha is above 127, and index 0 (see-through) elsewhere.
        for (int py = 0; py < h; py++)
            for (int px = 0; px < w; px++) pixels[py * w + px] = (byte) ((sheet.getRGB(px, py) >>> 24) > 127 ? 1 : 0);
        compact(o, 0);
        // The type byte of the new ImageSprite.
        o.write(21);
        paletteImage(o, w, h, pixels, new int[] {0, rgb}, 1);
    }

    /** The body of a Callback (cell records, then a new ImageSprite): one w x h cell of one colour per colour, left to right. */
    static void strip(ByteArrayOutputStream o, int w, int h, List<?> colours) {
        int n = colours.size();
        compact(o, 0);
        compact(o, n);
        // Cell i sits at x = i*w, and its frame is the cell itself.
        for (int i = 0; i < n; i++) for (int v : new int[] {i * w, 0, w, h, 0, 0, w, h}) compact(o, v);
        byte[] pixels = new byte[w * n * h];
        // Each pixel takes its column's cell number: with w 4 and n 3, pixel 9 of a 12 px row is
        // in cell 2. More than 256 colours do not fit the byte.
        for (int i = 0; i < pixels.length; i++) pixels[i] = (byte) (i % (w * n) / w);
        int[] rgb = new int[n];
        for (int i = 0; i < n; i++) rgb[i] = (int) (long) (Long) colours.get(i);
        compact(o, 0);
        o.write(21);
        paletteImage(o, w * n, h, pixels, rgb, 0);
    }

    /** A palette image as ImageSprite.read takes it (see image()), with the first `transparent` colours see-through (tRNS). */
    static void paletteImage(ByteArrayOutputStream o, int w, int h, byte[] pixels, int[] colours, int transparent) {
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.write(8); // bit depth
        ihdr.write(3); // palette colour
        ihdr.write(0);
        ihdr.write(0);
        ihdr.write(0);
        // Each row starts with a 0 byte, PNG filter type None.
        byte[] raw = new byte[(w + 1) * h];
        for (int y = 0; y < h; y++) System.arraycopy(pixels, y * w, raw, y * (w + 1) + 1, w);
        // Deflater writes the zlib format by default, which is what IDAT holds.
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] idat = Arrays.copyOf(buf, deflater.deflate(buf));
        deflater.end();
        byte[] ihdrData = ihdr.toByteArray();
        // Zero alpha: the first `transparent` palette colours are fully see-through.
        byte[] trns = new byte[transparent];
        // IHDR 13 + CRC 4 = 17, then the tRNS bytes and CRC if any, then the IDAT length, data and
        // CRC. No tRNS and 20 IDAT bytes give 45. The palette after them is not counted.
        writeInt(o, 17 + (transparent > 0 ? transparent + 4 : 0) + 4 + idat.length + 4);
        compact(o, colours.length);
        compact(o, transparent);
        o.write(0);
        o.write(ihdrData, 0, ihdrData.length);
        // PNG CRCs cover the chunk type, then its data.
        writeInt(o, crc("IHDR", ihdrData));
        if (transparent > 0) {
            o.write(trns, 0, transparent);
            writeInt(o, crc("tRNS", trns));
        }
        writeInt(o, idat.length);
        o.write(idat, 0, idat.length);
        writeInt(o, crc("IDAT", idat));
        byte[] plte = new byte[colours.length * 3];
        for (int i = 0; i < colours.length; i++) {
            // The byte casts keep the low 8 bits of each channel, and any alpha bits are dropped.
            plte[i * 3] = (byte) (colours[i] >> 16);
            plte[i * 3 + 1] = (byte) (colours[i] >> 8);
            plte[i * 3 + 2] = (byte) colours[i];
        }
        // The palette is its own new value whose type the reader supplies, so no type byte is
        // written.
        compact(o, 0);
        compact(o, colours.length);
        o.write(plte, 0, plte.length);
        writeInt(o, crc("PLTE", plte));
    }

    static long crc(String type, byte[] data) {
        java.util.zip.CRC32 c = new java.util.zip.CRC32();
        c.update(type.getBytes(StandardCharsets.US_ASCII));
        c.update(data);
        return c.getValue();
    }

    /**
     * A real entry wins over a copy with the same id. A cycle of same statements recurses until
     * the stack overflows.
     */
    static Entry entry(int id) {
        Entry e = entries.get(id);
        if (e == null) {
            Integer src = copies.get(id);
            if (src != null) return entry(src);
            throw new IllegalStateException("no entry " + id);
        }
        return e;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true"); // the font sheets are drawn without a screen
        File[] files = new File(args[0]).listFiles((d, n) -> n.endsWith(".gl"));
        // Name order, with 00-types.gl compared as "" so it comes first, even before a name like
        // 0.gl.
        Arrays.sort(files, (a, b) -> (a.getName().equals("00-types.gl") ? "" : a.getName()).compareTo(b.getName().equals("00-types.gl") ? "" : b.getName())); // the type names first
        for (File f : files) {
            file = f.getName();
            // Tokens and position are per file, and file names the file in errors.
            toks.clear();
            pos = 0;
            tokenize(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            parse();
        }
        // The highest id among entries and copies, + 1. Ids with neither still get an offset.
        int count = Math.max(entries.isEmpty() ? 0 : entries.lastKey(), copies.isEmpty() ? 0 : ((TreeMap<Integer, Integer>) copies).lastKey()) + 1;
        // All labels are numbered before any entry is written, so a ref can name a label that
        // comes later or sits in another value.
        for (Entry e : entries.values()) {
            for (Object[] v : e.values.values()) label(e, v);
        }
        for (Entry e : entries.values()) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            // bool 0, int 0 skipped shorts, the value count, the stack size.
            o.write(0);
            writeInt(o, 0);
            writeInt(o, e.valueCount());
            writeInt(o, e.stack);
            // Gaps are written as null.
            for (int i = 0; i < e.valueCount(); i++) writeItem(o, e, e.values.containsKey(i) ? e.values.get(i) : new Object[] {"null"});
            e.bytes = o.toByteArray();
        }
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        compact(head, count);
        // 8 for blockSize and totalSize, then the compact count, then 4 per offset: 100 ids give 8
        // + 2 + 400 = 410.
        int headerSize = 8 + head.size() + 4 * count;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int[] offsets = new int[count];
        Map<Integer, Integer> written = new HashMap<>();
        for (int id = 0; id < count; id++) {
            Entry e = entries.containsKey(id) || copies.containsKey(id) ? entry(id) : null;
            // An id with no entry points at where the next bytes start.
            if (e == null) { offsets[id] = headerSize + body.size(); continue; }
            // Copies share their source's bytes, written once and keyed by the resolved id.
            Integer at = written.get(e.id);
            if (at == null) {
                at = headerSize + body.size();
                written.put(e.id, at);
                body.write(e.bytes);
            }
            offsets[id] = at;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, 0);
        // blockSize 0 means one block. totalSize includes the header.
        writeInt(out, headerSize + body.size());
        head.writeTo(out);
        for (int off : offsets) writeInt(out, off);
        body.writeTo(out);
        new File(args[1]).mkdirs();
        try (FileOutputStream f = new FileOutputStream(new File(args[1], "gamelib.0"))) {
            out.writeTo(f);
        }
        System.out.println("gamelib.0: " + entries.size() + " entries, " + out.size() + " bytes");
    }
}
