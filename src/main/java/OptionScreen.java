/**
 * Sends the chosen value to one of three audio manager setters for modes 14 to 16, then sends key
 * -16 to the screen controller in every case.
 */
public final class OptionScreen extends ListState {
   public final void onSelect(int value) {
      int mode = this.mode;
      AudioManager audio = AudioManager.current();
      if(mode == 14) {
         audio.applyLicenseCode(value);
      } else if(mode == 15) {
         audio.setFullDays(value);
      } else if(mode == 16) {
         audio.setTrialDays(value);
      }

      AppContext context = AppContext.instance();
      ScreenController settings = context.getScreenController();
      settings.handleKey(-16);
   }

   public final void clearDirty() {
   }
}
