/**
 * Holds tile-cache slot 0 and treats the first value of its stream as a sprite body. setActive
 * attaches that body to the AppContext root or detaches it, isOwnedByGame reports whether it is
 * attached there, and setPosition moves it. load must run before the other methods, since each of
 * them reads holder.
 */
public final class SpriteHolder 
{
    public ObjectHandle holder;

    public final void load()
    {
        holder = TileCache.acquireSlot(0);
    }

    public final void setActive(boolean flag)
    {
        Body body = SpriteItem.cast(holder.source.getValue(0));
        if(flag)
        {
            body.setParent(AppContext.instance());
        } else
        {
            body.setParent((DisplayGroup)null);
        }
    }

    public final boolean isOwnedByGame()
    {
        // Returns false while the slot is not ready, without reading its stream.
        if(!isLoaded())
        {
            return false;
        }
        Body body = SpriteItem.cast(holder.source.getValue(0));
        return body.parent == AppContext.instance();
    }

    public final boolean isLoaded()
    {
        return TileCache.isReady(holder);
    }

    public final void setPosition(short x, short y)
    {
        SpriteItem.cast(holder.source.getValue(0)).setPosition(x, y);
    }
}
