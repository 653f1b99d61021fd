/*
 * An abstract image source that carries a width, a height and a byte buffer; subclasses turn it
 * into an lcdui Image through createImage.
 */
import javax.microedition.lcdui.Image;

public abstract class Drawable 
{
    public short height;
    public byte data[] = null;
    public short width;

    public static Drawable cast(Object obj)
    {
        return (Drawable)obj;
    }

    public abstract Image createImage();
}
