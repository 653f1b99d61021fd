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
 * Description (tokens split by white space, # starts a comment, strings in double quotes):
 *   type NAME ID          a name for an ObjectFactory type id
 *   entry E [deps A B..]  starts entry E (or goes on with it, in another file); deps are the entries its references
 *                         reach, in TileCache.fillDependencies order
 *   at N                  the next value is value N of the entry (the values between stay null)
 *   same E F              entry E is a copy of entry F (the languages that carry the English text)
 *   value ITEM            the next value of the entry (read with its type byte)
 * ITEM:  null | ref @label | ref E:V (value V of dependency E) | new TYPE [@label] { FIELDS } (type byte written)
 *        | obj [@label] { FIELDS } (the reader passes the type: no type byte)
 * FIELDS: c N.. (compact shorts) | i N.. (ints) | b N.. (bytes) | z N.. (booleans) | s "text" (compact length + chars)
 *        | item ITEM (a nested value) | rgb W H RRGGBB (a plain one-colour palette image, as ImageSprite reads it)
 */
public class Gamelib {
    static Map<String, Integer> types = new HashMap<>();
    static TreeMap<Integer, Entry> entries = new TreeMap<>();
    static Map<Integer, Integer> copies = new TreeMap<>();

    static class Entry {
        int id;
        int[] deps = new int[0];
        TreeMap<Integer, Object[]> values = new TreeMap<>(); // parsed items by value index
        int at;
        Map<String, Integer> labels = new HashMap<>();
        int stack;
        byte[] bytes;
        int valueCount() { return values.isEmpty() ? 0 : values.lastKey() + 1; }
    }

    // ---- tokenizer
    static List<String> toks = new ArrayList<>();
    static int pos;
    static String file;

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
            if (ch == '{' || ch == '}') { toks.add(String.valueOf(ch)); i++; continue; }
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
        return t.matches("-?(0x[0-9a-fA-F]+|[0-9]+)");
    }

    static long num(String t) {
        boolean neg = t.startsWith("-");
        String s = neg ? t.substring(1) : t;
        long v = s.startsWith("0x") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
        return neg ? -v : v;
    }

    static int typeId(String t) {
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
                Integer type = "new".equals(t) ? typeId(next()) : null;
                String label = null;
                String open = next();
                if (open.startsWith("@")) { label = open; open = next(); }
                if (!"{".equals(open)) throw new IllegalStateException("expected { after " + t + " near token " + pos);
                List<Object[]> fields = new ArrayList<>();
                for (String f = next(); !"}".equals(f); f = next()) {
                    if ("item".equals(f)) { fields.add(new Object[] {"item", parseItem()}); continue; }
                    if ("s".equals(f)) { fields.add(new Object[] {"s", next()}); continue; }
                    if ("rgb".equals(f)) {
                        fields.add(new Object[] {"rgb", num(next()), num(next()), Long.parseLong(next(), 16)});
                        continue;
                    }
                    List<Long> nums = new ArrayList<>();
                    while (isNumber(toks.get(pos))) nums.add(num(next()));
                    fields.add(new Object[] {f, nums});
                }
                return new Object[] {"obj", type, label, fields};
            }
            default: throw new IllegalStateException("unknown item " + t + " near token " + pos);
        }
    }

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

    static void writeInt(ByteArrayOutputStream o, long v) {
        o.write((int) (v >>> 24) & 0xff);
        o.write((int) (v >>> 16) & 0xff);
        o.write((int) (v >>> 8) & 0xff);
        o.write((int) v & 0xff);
    }

    // first pass: number the stack slots in creation order
    static void label(Entry e, Object[] item) {
        if (!"obj".equals(item[0])) return;
        int slot = e.stack++;
        if (item[2] != null) e.labels.put((String) item[2], slot);
        for (Object f : (List<?>) item[3]) {
            Object[] field = (Object[]) f;
            if ("item".equals(field[0])) label(e, (Object[]) field[1]);
            if ("rgb".equals(field[0])) e.stack++; // the palette object
        }
    }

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
            int dep = Integer.parseInt(r.substring(0, r.indexOf(':')));
            int v = Integer.parseInt(r.substring(r.indexOf(':') + 1));
            for (int d : e.deps) {
                if (d == dep) { compact(o, base + v); return; }
                base += entry(d).valueCount();
            }
            throw new IllegalStateException("entry " + e.id + " does not depend on " + dep);
        }
        compact(o, 0);
        if (item[1] != null) o.write((Integer) item[1]);
        for (Object f : (List<?>) item[3]) {
            Object[] field = (Object[]) f;
            String op = (String) field[0];
            switch (op) {
                case "item": writeItem(o, e, (Object[]) field[1]); break;
                case "s": {
                    String s = ((String) field[1]).substring(1);
                    compact(o, s.length());
                    for (int i = 0; i < s.length(); i++) compact(o, s.charAt(i));
                    break;
                }
                case "rgb": image(o, (int) (long) (Long) field[1], (int) (long) (Long) field[2], (int) (long) (Long) field[3]); break;
                default:
                    for (Object n : (List<?>) field[1]) {
                        long v = (Long) n;
                        switch (op) {
                            case "c": compact(o, v); break;
                            case "i": writeInt(o, v); break;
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
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.write(8); // bit depth
        ihdr.write(3); // palette colour
        ihdr.write(0);
        ihdr.write(0);
        ihdr.write(0);
        byte[] raw = new byte[(w + 1) * h];
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] idat = Arrays.copyOf(buf, deflater.deflate(buf));
        byte[] ihdrData = ihdr.toByteArray();
        compactless(o, 17 + 4 + idat.length + 4);
        compact(o, 1);
        compact(o, 0);
        o.write(0);
        o.write(ihdrData, 0, ihdrData.length);
        writeInt(o, crc("IHDR", ihdrData));
        writeInt(o, idat.length);
        o.write(idat, 0, idat.length);
        writeInt(o, crc("IDAT", idat));
        byte[] plte = {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb};
        compact(o, 0);
        compact(o, 1);
        o.write(plte, 0, 3);
        writeInt(o, crc("PLTE", plte));
    }

    static void compactless(ByteArrayOutputStream o, long v) {
        writeInt(o, v);
    }

    static long crc(String type, byte[] data) {
        java.util.zip.CRC32 c = new java.util.zip.CRC32();
        c.update(type.getBytes(StandardCharsets.US_ASCII));
        c.update(data);
        return c.getValue();
    }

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
        File[] files = new File(args[0]).listFiles((d, n) -> n.endsWith(".gl"));
        Arrays.sort(files);
        for (File f : files) {
            file = f.getName();
            toks.clear();
            pos = 0;
            tokenize(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            parse();
        }
        int count = Math.max(entries.isEmpty() ? 0 : entries.lastKey(), copies.isEmpty() ? 0 : ((TreeMap<Integer, Integer>) copies).lastKey()) + 1;
        for (Entry e : entries.values()) {
            for (Object[] v : e.values.values()) label(e, v);
        }
        for (Entry e : entries.values()) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write(0);
            writeInt(o, 0);
            writeInt(o, e.valueCount());
            writeInt(o, e.stack);
            for (int i = 0; i < e.valueCount(); i++) writeItem(o, e, e.values.containsKey(i) ? e.values.get(i) : new Object[] {"null"});
            e.bytes = o.toByteArray();
        }
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        compact(head, count);
        int headerSize = 8 + head.size() + 4 * count;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int[] offsets = new int[count];
        Map<Integer, Integer> written = new HashMap<>();
        for (int id = 0; id < count; id++) {
            Entry e = entries.containsKey(id) || copies.containsKey(id) ? entry(id) : null;
            if (e == null) { offsets[id] = headerSize + body.size(); continue; }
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
