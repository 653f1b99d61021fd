public final class StageScreen extends TimedStage {
   public StageScreen(Panel host, AnimationSlot first, AnimationSlot second) {
      super(host, first, second);
      this.counter = 0;
   }

   public final void onCreate() {
      super.onCreate();
      TileEntry slot = TileCache.acquireSlot(32769);
      this.entry = slot;
   }

   public final void onStep() {
      super.onStep();
      StreamReader data = this.entry.cells;
      this.playfield = ResourceAccess.getGroup(data, 1);
      this.timerRef = ResourceAccess.getMenu(data, 2);
      this.panel = ResourceAccess.getPanel(data, 4);
      this.stage = ResourceAccess.getGroup(data, 5);
   }

   public final void onStart() {
      super.onStart();
      StreamReader data = this.entry.cells;
      if(this.host.hasFlag(16)) {
         ResourceAccess.getVoiceArray(data, 3).pivot = -18;
      }

      Body body = ResourceAccess.getBody(data, 6);
      this.timerRef.setItemRange(this.timerRef.firstItem, (short)(body.getLength() + 1));
   }

   public final void updateFrame() {
      this.onPause();
      super.updateFrame();
   }

   public final void onPause() {
      this.firstBox.setMode(0, -10);
      if(this.host.pageId == 9) {
         this.secondBox.setMode(1, 4);
      } else if(this.host.pageId == 39) {
         this.secondBox.setMode(1, -18);
      }

      super.onPause();
   }
}
