/*
 * Wraps MIDP record stores, each used as a single-record store. A write deletes the whole store
 * and adds one new record. A read fetches the record with the highest id, found as the next id
 * minus one. Errors are swallowed: a failed write returns -1, a failed read returns null, and a
 * failed size query returns 0.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil
{
  public static int writeRecord(ShortText name, byte[] data, int length)
  {
    data = transfer(name, data, length, true);
    if (data == null)
      return -1;
    return data.length;
  }

  public static byte[] readRecord(ShortText name)
  {
    return transfer(name, null, 0, false);
  }

  public static int getRecordSize(ShortText recordName)
  {
    int result = 0;
    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore(TextUtil2.readString(recordName), true);
      result = store.getRecordSize(store.getNextRecordID() - 1);
    }
    catch (Exception ex)
    {
    }
    try
    {
      if (store != null)
        store.closeRecordStore();
    }
    catch (Exception ex)
    {
    }
    return result;
  }

  public static boolean exists(ShortText recordName)
  {
    RecordStore store = null;
    // Opening without create fails for a missing store, which is reported as not existing.
    boolean result = true;
    try
    {
      store = RecordStore.openRecordStore(TextUtil2.readString(recordName), false);
    }
    catch (Exception ex)
    {
      result = false;
    }
    try
    {
      if (store != null)
        store.closeRecordStore();
    }
    catch (Exception ex)
    {
      result = false;
    }
    return result;
  }

  private static byte[] transfer(ShortText recName, byte[] data, int length, boolean write)
  {
    String name = TextUtil2.readString(recName);
    RecordStore store = null;
    if (write)
    {
      try
      {
        // Deleting first leaves the new record as the only one in the store, so the
        // next-id-minus-one lookup finds it.
        RecordStore.deleteRecordStore(name);
      }
      catch (Exception ex)
      {
      }
    }
    try
    {
      store = RecordStore.openRecordStore(name, write);
      if (write)
      {
        // A length of -1 means the whole array.
        if (length == -1)
          length = data.length;
        store.addRecord(data, 0, length);
      }
      else
        data = store.getRecord(store.getNextRecordID() - 1);
    }
    catch (Exception ex)
    {
      if (write)
        data = null;
    }
    try
    {
      if (store != null)
        store.closeRecordStore();
    }
    catch (Exception ex)
    {
    }
    return data;
  }
}
