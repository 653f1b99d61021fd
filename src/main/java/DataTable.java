/*
 * Loads the "moregames" entry list into parallel arrays. Before parsing, it loads the text header
 * and a strings chunk for the chosen language, and it frees that chunk when done. Plain entries
 * (type 0) fill banded flat arrays. Entries of any other type fill per-entry jagged sub-lists. The
 * getters index the bands with count, so they are valid only between load and clear. hasItems runs
 * the same loading steps with language 0 only to test whether the list is empty.
 */
import java.io.IOException;
import java.io.InputStream;

public final class DataTable
{
    public short[] offsets;
    public short[] widths;
    /**
     * 0 marks a plain entry and 1 marks an entry with a sub-list; null until load runs.
     */
    public byte[] flags = null;
    /**
     * Two bands of count slots each, image then banner; entry i of band k is stored at k*count+i.
     */
    public ImageSprite[] items;
    /**
     * Six bands of count slots each: title, subtitle, hint, icon, preview, extra. For example,
     * with count 4, the hint of entry 1 is at 2*4+1 = 9.
     */
    public ShortText[] names;
    public ShortText[][] nameSets;
    public ShortText[][] labelSets;
    public ImageSprite[][] frameSets;
    /**
     * Sub-list length per entry; it stays 0 for plain entries, and clear relies on that.
     */
    public int[] counts;
    public int count;

    public DataTable()
    {
        names = null;
        items = null;
        offsets = null;
        widths = null;
        counts = null;
        frameSets = (ImageSprite[][])null;
        labelSets = (ShortText[][])null;
        nameSets = (ShortText[][])null;
    }

    public static boolean hasItems(int id)
    {
        // The header and strings chunk are loaded before parsing, and the chunk is freed only
        // after the entry count has been read.
        byte[] header = readBytes(TextUtil2.toBuffer("hdr"));
        ChunkedTextLoader.loadTextHeader(header);
        ChunkedTextLoader.setCurrentLanguage(0);
        ChunkedTextLoader.loadStringsChunk(id);
        MenuList list = new MenuList();
        byte[] data = readBytes(TextUtil2.toBuffer("moregames"));
        list.parse(data);
        list.prepare();
        boolean hasAny = list.entries.length > 0;
        ChunkedTextLoader.freeStringsChunk(id);
        return hasAny;
    }

    /**
     * Builds the two-letter locale name for the code and compares it with the first two characters
     * of each known ISO code. The first match wins, and -1 means no language matched.
     */
    public static int findIndex(short languageCode)
    {
        ShortText code = new ShortText(LocaleResolver.localeName(languageCode));
        for (int i = 0; i < ChunkedTextLoader.languageISOCodes.length; i++)
        {
            ShortText candidate = TextUtil2.toBuffer(ChunkedTextLoader.languageISOCodes[i]).substring(0, 2);
            if (code.contentEquals(candidate))
                return i;
        }
        return -1;
    }

    public final void load(short chunkId, int id)
    {
        byte[] header = readBytes(TextUtil2.toBuffer("hdr"));
        ChunkedTextLoader.loadTextHeader(header);
        int index = findIndex(chunkId);
        // An unknown language falls back to index 0 rather than failing the load.
        if (index >= 0)
            ChunkedTextLoader.setCurrentLanguage(index);
        else
            ChunkedTextLoader.setCurrentLanguage(0);
        ChunkedTextLoader.loadStringsChunk(id);
        MenuList list = new MenuList();
        byte[] data = readBytes(TextUtil2.toBuffer("moregames"));
        list.parse(data);
        list.prepare();
        count = list.entries.length;
        int itemCount = count;
        // Every array is sized from the entry count, so an empty list yields zero-length arrays.
        flags = new byte[count];
        names = new ShortText[itemCount * 6];
        items = new ImageSprite[itemCount * 2];
        offsets = new short[itemCount];
        widths = new short[itemCount];
        this.counts = new int[itemCount];
        frameSets = new ImageSprite[itemCount][];
        labelSets = new ShortText[itemCount][];
        nameSets = new ShortText[itemCount][];
        for (int i = 0; i < itemCount; i++)
        {
            list.select(i);
            if (list.entryType == 0)
            {
                flags[i] = (byte)0;
                // Bands are addressed with itemCount here, while the getters use count; both are
                // equal once load finishes.
                names[itemCount * 0 + i] = toName(list.title);
                names[itemCount * 1 + i] = toName(list.subtitle);
                names[itemCount * 2 + i] = toName(list.hint);
                names[itemCount * 3 + i] = toName(list.icons[i]);
                names[itemCount * 4 + i] = toName(list.previews[i]);
                items[itemCount * 0 + i] = loadImage(list.imageName);
                items[itemCount * 1 + i] = loadImage(list.bannerName);
                offsets[i] = list.offset;
                widths[i] = list.width;
                continue;
            } else
            {
                // For sub-list entries, name bands 0 to 4 and both image bands stay null; only
                // band 5 (extra) is filled.
                flags[i] = 1;
                frameSets[i] = new ImageSprite[list.subCount];
                labelSets[i] = new ShortText[list.subCount];
                nameSets[i] = new ShortText[list.subCount];
                counts[i] = list.subCount;
                for (int j = 0; j < list.subCount; j++)
                {
                    frameSets[i][j] = loadImage(list.frameNames[j]);
                    labelSets[i][j] = toName(list.labels[j]);
                    nameSets[i][j] = toName(list.subNames[j]);
                }

                names[itemCount * 5 + i] = toName(list.extra);
            }
        }

        // The chunk is freed only after every text has been converted by toName.
        ChunkedTextLoader.freeStringsChunk(id);
    }

    public final int getItemCount(int i)
    {
        return counts[i];
    }

    public final byte getFlag(int i)
    {
        return flags[i];
    }

    public final ImageSprite getImage(int i)
    {
        return items[count * 0 + i];
    }

    public final ShortText getTitle(int i)
    {
        return names[count * 0 + i];
    }

    public final ShortText getSubtitle(int i)
    {
        return names[count * 1 + i];
    }

    public final ShortText getHint(int i)
    {
        return names[count * 2 + i];
    }

    public final ShortText getIcon(int i)
    {
        return names[count * 3 + i];
    }

    public final ShortText getPreview(int i)
    {
        return names[count * 4 + i];
    }

    public final ShortText getExtra(int i)
    {
        return names[count * 5 + i];
    }

    /**
     * Nulls every held reference, then drops the arrays and resets count to 0. With count 0, for
     * example before any load, the loops do nothing.
     */
    public final void clear()
    {
        int nameCount = count * 6;
        int imageCount = count * 2;
        for (int i = 0; i < nameCount; i++)
            names[i] = null;

        for (int i = 0; i < imageCount; i++)
            items[i] = null;

        for (int i = 0; i < count; i++)
        {
            int sub = 0;
            // Plain entries have counts[i] equal to 0, so their null sub-arrays are never indexed.
            while (sub < this.counts[i])
            {
                frameSets[i][sub] = null;
                labelSets[i][sub] = null;
                nameSets[i][sub] = null;
                sub++;
            }
            frameSets[i] = null;
            labelSets[i] = null;
            nameSets[i] = null;
        }

        flags = null;
        names = null;
        items = null;
        frameSets = (ImageSprite[][])null;
        labelSets = (ShortText[][])null;
        nameSets = (ShortText[][])null;
        frameSets = (ImageSprite[][])null;
        offsets = null;
        widths = null;
        counts = null;
        count = 0;
    }

    public final ImageSprite getFrame(int i, int j)
    {
        return frameSets[i][j];
    }

    public final ShortText getLabelAt(int i, int j)
    {
        return labelSets[i][j];
    }

    public final ShortText getNameAt(int i, int j)
    {
        return nameSets[i][j];
    }

    /**
     * Returns null for null input; otherwise converts the packed text through its string form.
     */
    private static ShortText toName(PackedText packed)
    {
        ShortText buf = null;
        if (packed != null)
            buf = TextUtil2.toBuffer(packed.toString());

        return buf;
    }

    private static ShortText toNameOrNull(String s)
    {
        // The literal text "NULL" is treated the same as a missing value.
        if (s == null || s.equals("NULL"))
            return null;

        return TextUtil2.toBuffer(s);
    }

    private static ImageSprite loadImage(String s)
    {
        // Returns null both for a null name and when the sprite produced no image, so callers see
        // either a usable sprite or null.
        ImageSprite icon = null;
        if (s != null)
        {
            icon = new ImageSprite(TextUtil2.toBuffer(s));
            if (icon.image == null)
                icon = null;
        }
        return icon;
    }

    private static byte[] readBytes(ShortText path)
    {
        // Resource paths are absolute, so "/" is prefixed to the name.
        String name = "/" + TextUtil2.readString(path);
        InputStream stream = ResourceReader2.openResource(name);
        GrowableBuffer buf = new GrowableBuffer();
        int b;
        try
        {
            b = stream.read();
        }
        catch (IOException e)
        {
            // A read error is treated as end of stream, and the bytes read so far are kept.
            b = -1;
        }
        while (b != -1)
        {
            buf.appendByte((byte)b);
            try
            {
                b = stream.read();
            }
            catch (IOException e)
            {
                b = -1;
            }
        }
        try
        {
            stream.close();
        }
        catch (IOException e)
        {
        }

        // The result array is sized exactly to the number of bytes read.
        byte[] out = new byte[buf.size];
        buf.copyTo(out);
        return out;
    }
}
