public final class OptionScreen extends ListState {
   public final void onSelect(int value) {
      int mode = this.mode;
      AudioManager audio = AudioManager.current();
      if(mode == 14) {
         audio.setMusicLevel(value);
      } else if(mode == 15) {
         audio.setSoundLevel(value);
      } else if(mode == 16) {
         audio.setVibrationLevel(value);
      }

      AppContext context = AppContext.instance();
      AppSettings settings = context.getEffects();
      settings.dispatch(-16);
   }

   public final void clearDirty() {
   }
}
