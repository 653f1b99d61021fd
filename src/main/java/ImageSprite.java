/*
 * Sprite holding a MIDP Image and its size. It is built either from a resource path or by read().
 * read() rebuilds an image byte buffer from stream fields and leaves a gap at offset 33.
 * decodeImage then fills that gap with a separate data block and passes the whole buffer to
 * Image.createImage. If the buffer is kept on data, other sprites reuse it through loadImage, and
 * every decode rewrites that shared buffer in place.
 */
import javax.microedition.lcdui.Image;

public class ImageSprite extends Drawable {

    public Image image;

    /**
     * Copies only the dimensions; image is left as it is.
     */
    public final void copySize(Drawable src)
    {
        width = src.width;
        height = src.height;
    }

    public final Image createImage()
    {
        return image;
    }

    /**
     * Returns the offset just past the copied bytes so calls can be chained.
     */
    public static int readInto(StreamReader in, int len, byte[] buf, int dest)
    {
        in.readBytes(buf, dest, len);
        return dest + len;
    }

    // Stores the chunk length at offset 33, appends the data at 41 and decodes the whole buffer.
    public final void decodeImage(byte[] src, byte[] data)
    {
        // Bytes 35 and 36 hold size big-endian, so only its low 16 bits are stored; src must have
        // room for data from offset 41.
        int size = data.length - 4;
        src[33] = 0;
        src[34] = 0;
        src[35] = (byte) (size >>> 8);
        src[36] = (byte) (size & 0xff);
        TextUtil2.writeString("\u504C\u5445", src, 37);
        System.arraycopy(data, 0, src, 41, data.length);
        Image img = Image.createImage(src, 0, src.length);
        width = (short) img.getWidth();
        height = (short) img.getHeight();
        image = img;
    }

    /**
     * Uses src's retained buffer, so src must have been read with keep set; this call overwrites
     * that buffer.
     */
    public final void loadImage(Drawable src, byte[] data)
    {
        byte[] imgBytes = ResourceReader.identity(data);
        decodeImage(src.data, imgBytes);
        this.data = null;
    }

    public void read(StreamReader reader)
    {
        int dataLen = reader.nextInt();
        short widthHint = reader.nextShort();
        short heightHint = reader.nextShort();
        boolean keep = reader.readBoolean();
        int size = 33;
        // With a positive widthHint the gap at offset 33 is widthHint * 3 + 12 bytes. decodeImage
        // writes 8 header bytes plus the data block into it, so that block must be widthHint * 3 +
        // 4 bytes long.
        int colourTable = widthHint * 3;
        if (widthHint > 0)
        {
            colourTable += 12;
            size = 33 + colourTable;
        }
        if (heightHint > 0)
        {
            size += heightHint + 12;
            // The heightHint block comes out of the stream's data count, so dataLen shrinks by the
            // heightHint + 4 bytes copied below.
            dataLen -= heightHint + 4;
        }
        byte[] buf = new byte[size + (4 + dataLen - 21 + 12 + 4)];
        String tag = "\u8950\u4E47\u0D0A\u1A0A\0\r\u4948\u4452";
        int off = TextUtil2.writeString(tag, buf, 0);
        off = readInto(reader, 17, buf, off);
        off += colourTable;
        if (heightHint > 0)
        {
            buf[off++] = 0;
            buf[off++] = 0;
            buf[off++] = (byte) (heightHint >>> 8);
            buf[off++] = (byte) (heightHint & 0xff);
            off = TextUtil2.writeString("\u7452\u4E53", buf, off);
            off = readInto(reader, heightHint + 4, buf, off);
        }
        off = readInto(reader, 4, buf, off);
        off = TextUtil2.writeString("\u4944\u4154", buf, off);
        off = readInto(reader, dataLen - 21, buf, off);
        TextUtil2.writeString("\0\0\u4945\u4E44\uAE42\u6082", buf, off);
        byte tag2 = 33;
        Object val = reader.readAny(tag2, false, false);
        byte[] bytes = ResourceReader.castBytes(val);
        byte[] srcFrame = ResourceReader.identity(bytes);
        decodeImage(buf, srcFrame);
        // Without keep, data ends up null and loadImage cannot reuse this buffer.
        if (!keep)
        {
            buf = null;
        }
        data = buf;
    }

    public ImageSprite(ShortText sbPath)
    {
        String src = TextUtil2.readString(sbPath);
        String path = src;
        // A leading slash is added when missing; an empty string throws here.
        char first = src.charAt(0);
        if (first != '/')
        {
            StringBuffer buf = new StringBuffer();
            buf.append('/');
            buf.append(src);
            path = buf.toString();
        }
        try
        {
            Image img = Image.createImage(path);
            image = img;
        }
        catch (Exception e)
        { }
        // Load failures are swallowed, leaving image null and the size unchanged.
        if (image != null)
        {
            width = (short) image.getWidth();
            height = (short) image.getHeight();
        }
    }

    public ImageSprite() { }
}
