/**
 * Stage screen bound to resource slot 32769. onStep binds widgets from stream indices 1, 2, 4 and
 * 5, and onStart adjusts widget 3 and sizes the menu. onFrame reapplies the soft key modes through
 * onPause before the parent's frame.
 */
public final class StageScreen extends TimedStage {
   public StageScreen(Panel host, AnimationSlot first, AnimationSlot second) {
      super(host, first, second);
      this.nextTimer = 0;
   }

   public final void onCreate() {
      super.onCreate();
      this.resources = TileCache.acquireSlot(32769);
   }

   public final void onStep() {
      super.onStep();
      StreamReader data = this.resources.source;
      this.playfield = ResourceAccess.getDisplayGroup(data, 1);
      this.menu = ResourceAccess.getMenu(data, 2);
      this.panel = ResourceAccess.getScrollLayer(data, 4);
      this.stage = ResourceAccess.getDisplayGroup(data, 5);
   }

   public final void onStart() {
      super.onStart();
      StreamReader data = this.resources.source;
      if(this.host.hasFlag(16)) {
         ResourceAccess.getFocusWidget(data, 3).pivot = -18;
      }

      MessageView body = ResourceAccess.getMessageView(data, 6);
      // The menu keeps its width and becomes one unit taller than a line of the message view at
      // index 6.
      this.menu.setSize(this.menu.width, (short)(body.getLineHeight() + 1));
   }

   public final void onFrame() {
      this.onPause();
      super.onFrame();
   }

   public final void onPause() {
      this.leftSoftKey.setMode(0, -10);
      // Pages other than 9 and 39 leave the right soft key unchanged.
      if(this.host.pageId == 9) {
         this.rightSoftKey.setMode(1, 4);
      } else if(this.host.pageId == 39) {
         this.rightSoftKey.setMode(1, -18);
      }

      super.onPause();
   }
}
