/*
 * Static helpers over a Vector of StreamReader objects; get casts each element back to
 * StreamReader, and newList starts empty and grows 32 slots at a time.
 */
import java.util.Vector;

public final class BcListUtil {
  public static void remove(StreamReader removeable, Vector list) {
    list.removeElement(removeable);
  }

  public static void add(StreamReader sr, Vector list) {
    list.addElement(sr);
  }

  public static StreamReader get(int i, Vector list) {
    return (StreamReader) list.elementAt(i);
  }

  public static boolean isEmpty(Vector list) {
    return list.isEmpty();
  }
  
  public static Vector newList() {
    return newListWithCapacity(0, 32);
  }

  private static Vector newListWithCapacity(int itemCount, int increment) {
    return new Vector(itemCount, increment);
  }
  
}
