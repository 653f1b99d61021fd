/**
 * Loads one archive entry's table of values from a compact stream, either at once or as a queued
 * task. load advances a state byte: state 1 reads a flag choosing 2 or 3, state 3 reads the header
 * and allocates values and a temporary stack, state 4 fills each value through readValue, and
 * state 6 marks completion. Each value either creates a new object through ObjectFactory, also
 * kept on the stack, or refers back to children's values and earlier stack entries.
 */
public final class StreamReader {
   public static boolean gcEnabled;
   public Object[] stack;
   public Object[] values;
   public int position;
   public int offset;
   public StreamReader[] children;
   public int childCount;
   public int childSize;
   public byte state;
   public ResourceReader2 source;
   public short entry;
   public int stackSize;
   public int index;
   public AssetArchive archive;

   static {
      FixedMath.zeroValue();
      gcEnabled = true;
   }

   public StreamReader() {
      this.state = 0;
   }

   public final void run() {
      AssetArchive archive = this.archive;
      archive.ensureLoaded();
      ResourceReader2 reader = archive.reader;
      if(this.state == 1) {
         // Seeks only on a fresh start; other states keep the reader where it is.
         reader.seek(archive.offsets[this.entry]);
      }

      this.load(reader);
      if(gcEnabled) {
         Runtime.getRuntime().gc();
      }

   }

   private Object readValue(byte type, boolean readType, boolean readRef) {
      short ref = this.nextShort();
      // Code 0 reads a new object, and code 1 stands for null.
      if(ref == 0) {
         return this.readObject(type, readType);
      }

      if(ref == 1) {
         return null;
      }

      // remaining references point into the children's values, then into the local stack
      ref = (short)(ref - 2);
      int count = this.childCount;

      // Each non-null child consumes childSize codes in turn. With sizes 3 and 5, ref 6 becomes 4
      // and then 1, giving the second child's values[1]. Null children consume none.
      for(int i = 0; i < count; ++i) {
         StreamReader child = this.children[i];
         if(child != null) {
            if(ref < child.childSize) {
               return child.values[ref];
            }

            ref = (short)(ref - child.childSize);
         }
      }

      if(ref < this.stackSize) {
         return this.stack[ref];
      }

      return null;
   }

   private Object readObject(byte type, boolean readType) {
      if(readType) {
         type = this.nextByte();
      }

      // The stack slot is claimed before create runs, so any objects read during creation take
      // later slots.
      int slot = this.offset;
      this.offset = slot + 1;
      Object[] objArr = this.stack;
      Object obj = ObjectFactory.create(this, type);
      objArr[slot] = obj;
      return obj;
   }

   private void allocValues(int n) {
      this.childSize = n;
      this.values = new Object[n];
   }

   public final byte nextByte() {
      // Each public read bumps CallCounter twice, and compact shorts add two more per byte through
      // nextByte.
      CallCounter.increment();
      return this.nextByteRaw();
   }

   private byte nextByteRaw() {
      CallCounter.increment();
      return this.readByte();
   }

   private byte readByte() {
      return this.source.readByte();
   }

   public final short nextShort() {
      CallCounter.increment();
      return this.nextShortRaw();
   }

   private short nextShortRaw() {
      CallCounter.increment();
      return this.readCompact();
   }

   // variable-length value: the low bit of each byte marks a following byte
   private short readCompact() {
      byte b = this.nextByte();
      int value = b >> 1;
      if((b & 1) != 0) {
         byte b2 = this.nextByte();
         // Bytes 3 then 4 give 1 from the first and 256 from the second, so the result is 257. A
         // third byte fills bits 14 and up.
         value = value & 127 | b2 << 6 & -128;
         if((b2 & 1) != 0) {
            value = value & 16383 | this.nextByte() << 13 & -16384;
         }
      }

      return (short)value;
   }

   public final int nextInt() {
      CallCounter.increment();
      return this.nextIntRaw();
   }

   private int nextIntRaw() {
      CallCounter.increment();
      return this.readRawInt();
   }

   private int readRawInt() {
      return this.source.readInt();
   }

   public final boolean readBoolean() {
      CallCounter.increment();
      return this.readFlag();
   }

   private boolean readFlag() {
      CallCounter.increment();
      return this.readByte() != 0;
   }

   public final byte[] readByteArray(int length) {
      CallCounter.increment();
      return this.readByteArrayRaw(length);
   }

   public final short[] readShortArray(int length) {
      CallCounter.increment();
      return this.readShortArrayRaw(length);
   }

   private byte[] readByteArrayRaw(int length) {
      ResourceReader2 reader = this.source;
      byte[] bytes = new byte[length];
      reader.readFully(bytes, 0, length);
      return bytes;
   }

   private short[] readShortArrayRaw(int length) {
      short[] shorts = new short[length];

      for(int i = 0; i < length; ++i) {
         shorts[i] = this.readCompact();
      }

      return shorts;
   }

   public final void markStarted() {
      this.state = 1;
   }

   public final void startLoad(boolean queued) {
      if(gcEnabled) {
         Runtime.getRuntime().gc();
      }

      if(queued) {
         // Queued loads are pushed onto the game's pending task list instead of running here.
         TaskQueues.push(this, GameContext.getInstance().pendingTasks);
      } else {
         this.state = 1;
         this.run();
      }

   }

   public final void unload() {
      // A pending load is taken off the queue and keeps its values array. A finished or idle one
      // drops its values.
      if(this.isPending()) {
         TaskQueues.remove(this, GameContext.getInstance().pendingTasks);
         this.state = 0;
      } else {
         this.values = null;
         this.state = 0;
      }

   }

   public final boolean isDone() {
      return this.state == 6;
   }

   public final boolean isPending() {
      return this.state != 6 && this.state != 0;
   }

   public static boolean isEnabled() {
      return true;
   }

   public final int readBytes(byte[] buffer, int offset, int length) {
      return this.source.readFully(buffer, offset, length);
   }

   public final void setChildCount(int count) {
      this.childCount = count;
      this.children = new StreamReader[this.childCount];
   }

   public final void setChild(int index, StreamReader reader) {
      this.children[index] = reader;
   }

   public final Object getValue(int index) {
      // -1 reads the next value in order; index restarts at 0 after each load.
      if(index == -1) {
         index = this.index++;
      }

      return this.values[index];
   }

   public final int getInt(int index) {
      // The stored value must be an Integer, or the cast throws.
      return ((Integer)this.getValue(index)).intValue();
   }

   public final int readInt() {
      return FixedMath.asRaw(this.readRawInt());
   }

   public final Object readAny(byte typeHint, boolean readValue, boolean readRef) {
      return this.readValue(typeHint, readValue, readRef);
   }

   private void load(ResourceReader2 reader) {
      this.source = reader;
      if(this.state == 1) {
         byte next;
         // The first flag picks state 2 or 3; only state 3 goes on to read the header in this
         // method.
         if(this.readBoolean()) {
            next = 2;
         } else {
            next = 3;
         }

         this.state = next;
      }

      int count = 0;
      if(this.state == 3) {
         // Header: a count of shorts to skip, the value count, then the stack size.
         int skip = this.nextInt();

         for(int i = 0; i < skip; ++i) {
            this.nextShort();
         }

         count = this.nextInt();
         this.allocValues(count);
         this.stackSize = this.nextInt();
         this.stack = new Object[this.stackSize];
         this.offset = 0;
         this.position = 0;
         this.state = 4;
      }

      if(this.state == 4) {
         while(this.position < count) {
            this.values[this.position] = this.readValue((byte)0, true, true);
            ++this.position;
         }

         this.index = 0;
         // Children are referenced through their values, never their stack, so the stack is freed
         // here.
         this.stack = null;
         this.state = 6;
      }

      // source is cleared after each load, so reads are only possible during load or run.
      this.source = null;
   }
}
