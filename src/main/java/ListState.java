/**
 * Holds a mode, a private copy of the first size values and an index. onSelect marks the state
 * dirty and subclasses clear the flag after acting. The default mode is 26.
 */
public class ListState
{
  public int size;
  public int[] values;
  public int mode;
  public boolean dirty;
  public int index;

  public ListState()
  {
    values = null;
    mode = 26;
  }

  public final void setValues(int mode, int[] values, int size, int index)
  {
    this.mode = mode;
    this.values = new int[size];
    this.size = size;
    this.index = index;
    for (int i = 0; i < size; i++)
    {
      this.values[i] = values[i];
    }
  }

  public void onSelect(int value)
  {
    dirty = true;
  }

  public void clearDirty()
  {
    dirty = false;
  }
}
