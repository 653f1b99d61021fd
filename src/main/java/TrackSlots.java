/**
 * Tracks up to ten units, one per column index, with two bitmasks. Frozen units set their bit in
 * secondaryMask and the rest in primaryMask; releasing a slot clears both bits and the reference.
 * updateSlots releases each slot except frozen units the field refuses to place. moveSlot records
 * a unit at its column and may free its previous column in another tracker, and rotateSlots shifts
 * units one column left with wrap-around.
 */
public final class TrackSlots {
   /**
    * The ten low bits are set, one per slot.
    */
   private static final short FULL_MASK = 1023;
   public Unit[] slots = null;
   public short primaryMask;
   public short secondaryMask;
   public boolean enabled = true;

   public TrackSlots() {
      this.slots = new Unit[10];

      for(int i = 0; i < 10; ++i) {
         this.slots[i] = null;
      }

   }

   public final void updateSlots(GameField field, byte step) {
      for(int i = 0; i < 10; ++i) {
         boolean release = true;
         // Empty and non-frozen slots are always released; a frozen unit stays only when
         // canPlaceBlock returns false.
         if(this.slots[i] != null && this.slots[i].context.isFrozen()) {
            release = field.canPlaceBlock(this.slots[i]);
         }

         if(release) {
            this.releaseSlot(i, step);
         }
      }

   }

   public final void copyFrom(TrackSlots other) {
      this.primaryMask = other.primaryMask;
      this.secondaryMask = other.secondaryMask;

      // Copies unit references, so both trackers share the same units.
      System.arraycopy(other.slots, 0, this.slots, 0, 10);

   }

   public final void moveSlot(TrackSlots target, Unit unit, int dx, int dy) {
      int column = unit.boardX;
      this.setSlot(column, unit);
      if(unit.context.isClear(unit.index, -dx, -dy)) {
         int released = column;
         if(dx != 0) {
            // The freed column is the one behind the move. A unit now at column 4 after dx 1 frees
            // column 3, and dx 0 frees column 4 itself.
            released = dx > 0?column - 1:column + 1;
         }

         target.releaseSlotAt(released);
      }

   }

   public final boolean hasSlot(int slot) {
      return ((this.primaryMask | this.secondaryMask) & 1 << slot) != 0;
   }

   public final boolean isSlotUsed(int mask) {
      return (this.primaryMask & mask) != 0 || (this.secondaryMask & mask) != 0;
   }

   public final boolean isFull() {
      return (this.primaryMask | this.secondaryMask) == FULL_MASK && this.enabled;
   }

   public final void clearFlags() {
      for(int i = 0; i < 10; ++i) {
         if(this.hasSlot(i)) {
            this.slots[i].context.locked = false;
         }
      }

   }

   public final void setSlot(int slot, Unit unit) {
      this.slots[slot] = unit;
      if(unit.context.isFrozen()) {
         this.secondaryMask = (short)(this.secondaryMask | 1 << slot);
      } else {
         this.primaryMask = (short)(this.primaryMask | 1 << slot);
      }

   }

   private void releaseSlotAt(int slot) {
      this.releaseSlot(slot, (byte)-1);
   }

   public final boolean promoteSlot(int slot) {
      // Returns true only when the bit moved from secondary to primary.
      boolean wasSecondary = BitOps.isSet(this.secondaryMask, 1 << slot);
      if(wasSecondary) {
         this.secondaryMask = (short)(this.secondaryMask & ~(1 << slot));
         this.primaryMask = (short)(this.primaryMask | 1 << slot);
      }

      return wasSecondary;
   }

   public final void releaseSlot(int slot, byte step) {
      if(this.slots[slot] != null) {
         // A step of -1 releases without calling applyStep.
         if(step != -1) {
            this.slots[slot].applyStep(step, true);
         }

         this.secondaryMask = (short)(this.secondaryMask & ~(1 << slot));
         this.primaryMask = (short)(this.primaryMask & ~(1 << slot));
         this.slots[slot] = null;
      }

   }

   public final Unit getSlot(int slot) {
      return this.slots[slot];
   }

   public final boolean hasPrimary() {
      return this.primaryMask != 0;
   }

   public final boolean hasAny() {
      return this.primaryMask != 0 || this.secondaryMask != 0;
   }

   public final void updateSlots(GameField field) {
      this.updateSlots(field, (byte)-1);
   }

   public final void rotateSlots() {
      // primaryMask is rebuilt from the occupied slots after the shift; secondaryMask is left as
      // it was.
      this.primaryMask = 0;
      Unit first = this.slots[0];

      int i;
      for(i = 1; i < 10; ++i) {
         this.slots[i - 1] = this.slots[i];
      }

      this.slots[9] = first;

      for(i = 0; i < 10; ++i) {
         if(this.slots[i] != null) {
            this.slots[i].setPosition(i, this.slots[i].boardY);
            this.primaryMask = (short)(this.primaryMask | 1 << i);
         }
      }

   }
}
