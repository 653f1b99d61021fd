/**
 * The More Games catalogue: the parser of the resource /moregames (DataTable.load and DataTable.hasItems).
 *
 * The catalogue holds no text itself: every text is a string id of the text chunk DataTable loads before parsing
 * (ChunkedTextLoader.loadStringsChunk, /hdr and /t_&lt;iso&gt;), read with ChunkedTextLoader.getString. A string id of
 * -1 means "none" (the text is null). All numbers are big-endian.
 *
 * <pre>
 * short entryCount
 * entryCount entries, each starting with a byte type:
 *   type 0, one game:
 *     short title, short subtitle, short hint      string ids of the texts shown for the game
 *     short trialLink, short buyLink              string ids of the two links (-1 when the game has none)
 *     short imageName, short bannerName           string ids of the image resource names
 *     short offset, short width                   layout values
 *   type 1, a group of games:
 *     byte subCount
 *     subCount x (short frameName, short label, short link)   string ids: image name, label, link of each game
 *     short extra                                 string id of the group's caption
 * </pre>
 */
public final class MenuList {
    public byte[] data;
    // offset of each entry in data
    public int[] entries;
    // the links of the entries (trial and buy), by entry index (null for groups and for missing links)
    public PackedText[] icons;
    public PackedText[] previews;

    // the entry chosen by select(i)
    public byte entryType;
    public PackedText title;
    public PackedText subtitle;
    public PackedText hint;
    public String imageName;
    public String bannerName;
    public short offset;
    public short width;
    public int subCount;
    public String[] frameNames;
    public PackedText[] labels;
    public PackedText[] subNames;
    public PackedText extra;

    public final void parse(byte[] bytes) {
        data = bytes;
        int count = ChunkedTextLoader.readShort(bytes, 0);
        entries = new int[count];
        int pos = 2;
        for (int i = 0; i < count; i++) {
            entries[i] = pos;
            if (bytes[pos] == 0) {
                pos += 1 + 9 * 2;
            } else {
                pos += 2 + (bytes[pos + 1] & 0xFF) * 6 + 2;
            }
        }
    }

    public final void prepare() {
        int count = entries.length;
        icons = new PackedText[count];
        previews = new PackedText[count];
        for (int i = 0; i < count; i++) {
            int pos = entries[i];
            if (data[pos] == 0) {
                icons[i] = text(pos + 7);
                previews[i] = text(pos + 9);
            }
        }
    }

    public final void select(int i) {
        int pos = entries[i];
        entryType = data[pos];
        if (entryType == 0) {
            title = text(pos + 1);
            subtitle = text(pos + 3);
            hint = text(pos + 5);
            imageName = name(pos + 11);
            bannerName = name(pos + 13);
            offset = ChunkedTextLoader.readShort(data, pos + 15);
            width = ChunkedTextLoader.readShort(data, pos + 17);
        } else {
            subCount = data[pos + 1] & 0xFF;
            frameNames = new String[subCount];
            labels = new PackedText[subCount];
            subNames = new PackedText[subCount];
            pos += 2;
            for (int j = 0; j < subCount; j++, pos += 6) {
                frameNames[j] = name(pos);
                labels[j] = text(pos + 2);
                subNames[j] = text(pos + 4);
            }
            extra = text(pos);
        }
    }

    private PackedText text(int pos) {
        short id = ChunkedTextLoader.readShort(data, pos);
        if (id < 0) {
            return null;
        }
        return ChunkedTextLoader.getString(id, null);
    }

    private String name(int pos) {
        PackedText t = text(pos);
        return t == null ? null : t.toString();
    }
}
