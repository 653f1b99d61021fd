/**
 * Reads a drawable and a byte array from the stream, copies the drawable's size, then loads the
 * image from both.
 */
public final class DataLoader extends ImageSprite
{
    public final void read(StreamReader reader)
    {
        Drawable drawable = Drawable.cast(reader.readAny((byte)21, true, false));
        copySize(drawable);
        applyData(drawable, ResourceReader.castBytes(reader.readAny((byte)33, false, false)));
    }

    private void applyData(Drawable drawable, byte[] data)
    {
        loadImage(drawable, data);
    }
}
