/**
 * Game field variant with mode id 2, bonus ids 64, 65 and 67, and soft lock on. It sets snapshotId
 * when built and selects speed 1 after init.
 */
public final class RefereeMode extends GameField {
   public final int getModeId() {
      return 2;
   }

   public final int getBonusA() {
      return 64;
   }

   public final int getBonusB() {
      return 65;
   }

   public final boolean isSoftLocked() {
      return true;
   }

   public final int getBonusC() {
      return 67;
   }

   public RefereeMode(ValueSlots slots) {
      super(slots);
      this.snapshotId = 655380;
   }

   public final void onInit() {
      super.onInit();
      this.selectSpeed(1);
   }
}
