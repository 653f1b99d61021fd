/**
 * After the parent's handling, starts the shared repeat timer at 0 on each selection and stops it
 * on clearDirty.
 */
public final class FrameOverlay extends ListState {
   public final void onSelect(int index) {
      super.onSelect(index);
      AppContext context = AppContext.instance();
      context.getRepeatTimer().start(0);
   }

   public final void clearDirty() {
      super.clearDirty();
      AppContext context = AppContext.instance();
      context.getRepeatTimer().stop();
   }
}
