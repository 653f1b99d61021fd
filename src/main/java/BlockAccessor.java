/**
 * Forwards calls to a handler object, passing the same cache object with each one. load must run
 * before the other methods, since they all dereference handler. The public read and write always
 * pass true as the last flag of the private helpers.
 */
public final class BlockAccessor
{
    public Action handler;
    public Callback cache;

    public BlockAccessor()
    {
    }

    private int readBlock(ShortText text, int offset, int length, boolean option, boolean strict)
    {
        // A zero length returns 0 without consulting the handler.
        if(length == 0)
            return 0;
        else
            return handler.find(cache, text, offset, length, option, strict);
    }

    public static BlockAccessor cast(Object obj)
    {
        return (BlockAccessor)obj;
    }

    public final int size()
    {
        return handler.priority();
    }

    private int writeBlock(short code, boolean wrap, boolean measure, boolean strict)
    {
        return handler.process(cache, code, wrap, measure, strict);
    }

    public final byte getFlags()
    {
        return handler.kind();
    }

    public final void update(ClipRegion clip, ShortText text, short x, short y, int width, int height)
    {
        handler.apply(cache, clip, text, x, y, width, height);
    }

    public final void load(StreamReader reader)
    {
        handler = Action.cast(reader.readAny((byte)112, true, false));
        cache = Callback.asTileSet(reader.readAny((byte)37, true, false));
        // For a KerningTable handler, the cache's cells are pointed at that table's keys.
        if(handler instanceof KerningTable)
            cache.cells = ((KerningTable)handler).keys;
    }

    public final int read(ShortText text, int offset, int length, boolean option)
    {
        return readBlock(text, offset, length, option, true);
    }

    public final int write(short code, boolean wrap, boolean measure)
    {
        return writeBlock(code, wrap, measure, true);
    }
}
