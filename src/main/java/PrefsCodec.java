/**
 * Saves and restores the sound switch, the selected language and a second short from the item
 * table through an Event, and offers static accessors for each of these.
 */
public final class PrefsCodec {

    public static void setSecondaryShort(short value) {
        AppContext.instance().getItemTable().mode = value;
    }

    private static short getSecondaryShort() {
        return AppContext.instance().getItemTable().mode;
    }

    public static void resetSound() {
        AppContext.instance().getSoundPlayer().reset();
    }

    public final void readState(Event event) {
        // Fields are read only when the flag that writeState sets is on, and the order bool,
        // short, short must match writeState.
        if (event.flag) {
            boolean soundOn = event.readBool();
            short language = event.readShort();
            short secondary = event.readShort();
            AppContext.instance().getSoundPlayer().setEnabled(soundOn);
            setLanguage(language);
            setSecondaryShort(secondary);
        }
    }

    public final void writeState(Event event) {
        boolean soundOn = AppContext.instance().getSoundPlayer().enabled;
        short language = getLanguage();
        short secondary = getSecondaryShort();
        event.writeBool(soundOn);
        event.writeShort(language);
        event.writeShort(secondary);
        event.setFlag(true);
    }

    public static void setSoundEnabled(boolean enabled) {
        AppContext.instance().getSoundPlayer().setEnabled(enabled);
    }

    public static boolean isSoundEnabled() {
        return AppContext.instance().getSoundPlayer().enabled;
    }

    public static void setLanguage(short value) {
        // The language is stored as the item table's selection, so setting it goes through select
        // rather than a direct field write.
        AppContext.instance().getItemTable().select(value);
    }

    public static short getLanguage() {
        return AppContext.instance().getItemTable().selected;
    }
}
