/**
 * Tracks one loaded resource stream together with a packed flags word. The word holds a reference
 * count in bits 0-13, a per-language bit and a locale in bits 16-23. bind attaches the stream and
 * records the locale, and sets the per-language bit when TileCache reports that for the id.
 * release unloads the stream if it has finished or is still pending, then zeroes every flag, which
 * also clears the count.
 */
public final class ObjectHandle {

    public final void release() {
        StreamReader holder = source;
        if(holder != null) {
            if(holder.isDone() || holder.isPending())
                holder.unload();
            source = null;
        }
        flags = 0;
    }

    public final int getCount() {
        return BitOps.getField(flags, 0x3fff, 0);
    }

    private void setLocale(short locale) {
        flags = BitOps.setField(flags, locale, 0xff0000, 16);
    }

    public final boolean isPerLanguage() {
        return BitOps.isSet(flags, 0x4000);
    }

    public final boolean isValid() {
        // A handle is valid only once its stream has finished loading; a pending stream does not
        // count.
        if(source != null && source.isDone())
            return true;
        return false;
    }

    public final void setPerLanguage() {
        flags = BitOps.setBits(flags, 0x4000);
    }

    public final boolean hasSource() {
        if(source == null)
            return false;
        return true;
    }

    public final short getLocale() {
        return (short)BitOps.getField(flags, 0xff0000, 16);
    }

    public final void increment() {
        // The count is adjusted only within the 14-bit field (mask 16383), so the locale and
        // per-language bits are left untouched.
        flags = BitOps.addToField(flags, 1, 16383, 0);
    }

    public final void decrement() {
        flags = BitOps.addToField(flags, -1, 16383, 0);
    }

    public final void bind(StreamReader source, int resId, short locale) {
        this.source = source;
        this.resId = resId;
        setLocale(locale);
        if(TileCache.isPerLanguage(resId))
            setPerLanguage();
    }

    public ObjectHandle() {
        // resId holds 61 until bind replaces it.
        resId = 61;
        flags = 0;
    }

    public StreamReader source;
    public int resId;
    // bits 0-13: reference count, bit 14: per-language, bits 16-23: locale
    public int flags;
}
