public final class RefereeMode extends GameField {
   public final int getChannelCount() {
      return 2;
   }

   public final int getBufferSize() {
      return 64;
   }

   public final int getMaxSize() {
      return 65;
   }

   public final boolean isSoftLocked() {
      return true;
   }

   public final int getOpcodeLimit() {
      return 67;
   }

   public RefereeMode(ValueSlots slots) {
      super(slots);
      this.snapshotId = 655380;
   }

   public final void onInit() {
      super.onInit();
      this.applyDelay(1);
   }
}
