/**
 * Keeps a display mode and a widget whose first child is a slider. setMode returns early when mode
 * and pivot are both unchanged. Otherwise it hides the slider for mode 7 or shows it at frame
 * mode, and it enables and shows the widget only for a non-zero pivot.
 */
public final class AnimationSlot {
   public int mode;
   public FocusWidget animator;

   public final void clearAnimator() {
      this.animator = null;
   }

   public final void pauseAnimator(boolean highlighted) {
      if(this.animator != null && this.animator.enabled) {
         this.animator.setHighlighted(highlighted);
      }

   }

   public final void setEnabledAnim(boolean enabled) {
      this.animator.setEnabled(enabled);
      this.animator.setVisible(enabled);
   }

   public final void setMode(int mode, int pivot) {
      if(this.animator.pivot == pivot && this.mode == mode) {
         return;
      }

      SliderControl slider = (SliderControl)this.animator.childAt(0);
      boolean visible;
      if(mode != 7) {
         visible = true;
      } else {
         visible = false;
      }

      slider.setVisible(visible);
      if(visible) {
         slider.setFrame(mode);
      }

      this.mode = mode;
      boolean shown;
      if(pivot != 0) {
         shown = true;
      } else {
         shown = false;
      }

      this.setEnabledAnim(shown);
      // The byte cast wraps pivot into -128..127, so 200 is stored as -56.
      this.animator.pivot = (short)(byte)pivot;
   }
}
