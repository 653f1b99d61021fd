/**
 * Opens a resource reader for the given name during construction and, since the format version is
 * fixed at 0, parses an offset table from it: two leading ints are skipped, then a short entry
 * count is read, then one int offset per entry. openEntry reads nothing; it only returns a
 * StreamReader pointing back at this archive and an entry index.
 */
public final class AssetArchive {
    public int[] offsets = null;
    public ShortText name;
    public ResourceReader2 reader;

    public AssetArchive(ShortText data) {
        this.name = new ShortText(data);
        this.ensureLoaded();
    }

    public void ensureLoaded() {
        if (this.reader == null) {
            this.reader = new ResourceReader2(this.name);
            this.loadOnce();
        }
    }

    private void loadOnce() {
        switch (getFormatVersion()) {
            case 0: {
                this.readOffsets();
                break;
            }
            default: {
                break;
            }
        }
    }

    private static byte getFormatVersion() {
        return 0;
    }

    private void readOffsets() {
        StreamReader src = new StreamReader();
        src.source = this.reader;
        src.nextInt();
        src.nextInt();
        short entryCount = src.nextShort();
        // The array holds one slot more than there are entries, and the loop leaves that last slot
        // at 0.
        this.offsets = new int[entryCount + 1];
        for (int i = 0; i < entryCount; ++i) {
            int offset = src.nextInt();
            this.offsets[i] = offset;
        }
    }

    public StreamReader openEntry(int index) {
        StreamReader src = new StreamReader();
        src.archive = this;
        src.entry = (short) index;
        return src;
    }
}
