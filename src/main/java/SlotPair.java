/**
 * Keeps two save records, each holding five items that program state is written into. The first
 * load syncs both records, keeps the one with the higher version and discards the other, so later
 * loads skip that step; every item is then read into its subsystem. writeAll does the reverse, and
 * store syncs the kept record.
 */
public final class SlotPair
{
  public SaveData currentSlot;
  public SaveData nextSlot;

  public SlotPair()
  {
    ShortText slotPrefixBase = new ShortText(AppHost.newTextBuffer().concat(TextUtil2.toBuffer("a")));
    currentSlot = new SaveData(slotPrefixBase.concat(new ShortText(1)), createBlocks(), 5);
    nextSlot = new SaveData(slotPrefixBase.concat(new ShortText(2)), createBlocks(), 5);
  }

  public final boolean store()
  {
    return currentSlot.sync(1);
  }

  private void keepNewer()
  {
    // Ties keep currentSlot.
    if(nextSlot.version > currentSlot.version)
    {
      nextSlot.setStorage(currentSlot.storage);
      currentSlot = null;
      currentSlot = nextSlot;
      nextSlot = null;
    } else
    {
      // In either branch, the surviving record adopts the other record's storage.
      currentSlot.setStorage(nextSlot.storage);
      nextSlot = null;
    }
  }

  private Event[] createBlocks()
  {
    Event[] arrs = new Event[5];
    arrs[1] = new Event(8);
    arrs[0] = new Event(18);
    arrs[2] = new Event(40);
    arrs[3] = new Event(260);
    arrs[4] = new Event(38);
    return arrs;
  }

  public final int load()
  {
    if(nextSlot != null)
    {
      currentSlot.sync(0);
      nextSlot.sync(0);
      keepNewer();
    }
    readAll();
    return 3;
  }

  private void readAll()
  {
    for(int i = 0; i < 5; ++i)
    {
      readSlot(i);
    }
  }

  private void readSlot(int i)
  {
    SaveData slot = currentSlot;
    AppContext context = AppContext.instance();
    // This index-to-subsystem mapping must match writeSlot's so each item round-trips.
    switch(i)
    {
    case 0:
      context.getPrefs().readState(slot.getItem(0));
      return;
    case 1:
      context.getSettings().load(slot.getItem(1));
      return;
    case 2:
      context.getStats().readState(slot.getItem(2));
      return;
    case 3:
      context.getStatTable().readFrom(slot.getItem(3));
      return;
    case 4:
      context.getLayerSet().onInput(slot.getItem(4));
    }
  }

  public final void writeSlot(int i)
  {
    SaveData slot = currentSlot;
    AppContext context = AppContext.instance();
    switch(i)
    {
    case 0:
      context.getPrefs().writeState(slot.getItem(0));
      return;
    case 1:
      context.getSettings().save(slot.getItem(1));
      return;
    case 2:
      context.getStats().writeState(slot.getItem(2));
      return;
    case 3:
      context.getStatTable().writeTo(slot.getItem(3));
      return;
    case 4:
      context.getLayerSet().onEvent(slot.getItem(4));
    }
  }

  public final void writeAll()
  {
    for(int i = 0; i < 5; ++i)
    {
      writeSlot(i);
    }
  }

  public final Event getBlock(int index)
  {
    return currentSlot.getItem(index);
  }

  public final void release()
  {
    currentSlot.resetAll();
  }
}
