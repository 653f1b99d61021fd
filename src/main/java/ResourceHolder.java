/**
 * Holds at most one handle from the tile cache, acquired on demand and returned on release, and
 * reads media entries through it.
 */
public final class ResourceHolder
{
    public ObjectHandle handle;

public ResourceHolder()
    {
        super();
    }

    public final MediaInfo getSound(int index)
    {
        StreamReader reader = null;

        // Only indexes 0 and 1 are read from the handle's source.
        if (isValidSlot(index)) reader = this.handle.source;

        return MediaInfo.cast(reader.getValue(index));
    }

    public final void loadHandle(int index)
    {
        // A handle already held is kept, so repeated loads acquire only once.
        if (this.handle == null) this.handle = TileCache.acquireSlot(index);
    }

    public final void release()
    {
        if (this.handle != null)
        {
            TileCache.releaseSlot(this.handle);
            // Clearing the field lets a later loadHandle acquire a handle again.
            this.handle = null;
        }
    }

    public final boolean isLoaded()
    {
        if (this.handle != null && this.handle.isValid()) return true;
        else return false;
    }

    private static boolean isValidSlot(int index)
    {
        if (index >= 0 && index < 2) return true;
        else return false;
    }
}
