import javax.microedition.lcdui.Image;

public abstract class Drawable 
{
    public short width;
    public byte data[] = null;
    public short height;

    public static Drawable cast(Object obj)
    {
        return (Drawable)obj;
    }

    public abstract Image createImage();
}
