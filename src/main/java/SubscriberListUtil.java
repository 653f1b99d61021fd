/*
 * Static helpers over a Vector of Subscriber objects; fillFrom rebuilds a list from a StreamReader
 * by reading a count, emptying the list, reserving that capacity and appending that many entries,
 * each read and cast in order.
 */
import java.util.Vector;

public final class SubscriberListUtil {
  public static void set(Subscriber subscriber, int newIdx, Vector list) {
    list.setElementAt(subscriber, newIdx);
  }

  public static int size(Vector list) {
    return list.size();
  }

  public static void fillFrom(StreamReader reader, Vector list){
    final int listSize = reader.nextInt();
    SubscriberListUtil.clear(list);
    ensureCapacity(listSize, list);
    for (int i = 0; i < listSize; i++) {
      add(Subscriber.cast(reader.readAny((byte)0, true, false)), list);
    }
  }

  public static Vector newList() {
    // Starts empty and grows 32 slots at a time.
    return newListWithCapacity(0, 32);
  }

  public static void add(Subscriber subscriber, Vector list) {
    list.addElement(subscriber);
  }

  public static Subscriber get(int currentIndex, Vector list) {
    return (Subscriber) list.elementAt(currentIndex);
  }

  public static int initialIndex() {
    return 0;
  }

  public static void removeAt(int index, Vector list) {
    list.removeElementAt(index);
  }

  public static int indexOf(Subscriber subscriber, Vector list) {
    // Vector.indexOf compares with equals and returns -1 when the subscriber is absent.
    return list.indexOf(subscriber);
  }

  public static void setSize(int newSize, Vector list) {
    // Growing pads the list with nulls; shrinking drops the tail.
    list.setSize(newSize);
  }
  
  private static Vector newListWithCapacity(int initialCapacity, int capacityIncrement) {
    return new Vector(initialCapacity, capacityIncrement);
  }
  
  private static void clear(Vector list) {
    list.removeAllElements();
  }
  
  private static void ensureCapacity(int minCapacity, Vector list) {
    list.ensureCapacity(minCapacity);
  }
}
