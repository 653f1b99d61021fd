public final class PrefsCodec {

    public static void setSecondaryShort(short value) {
        AppContext.instance().getItemTable().mode = value;
    }

    private static short getSecondaryShort() {
        return AppContext.instance().getItemTable().mode;
    }

    public static void resetAudio() {
        AppContext.instance().getSoundPlayer().reset();
    }

    public final void readState(Event event) {
        if (event.flag) {
            boolean flag = event.readBool();
            short primary = event.readShort();
            short secondary = event.readShort();
            AppContext.instance().getSoundPlayer().setEnabled(flag);
            setPrimaryShort(primary);
            setSecondaryShort(secondary);
        }
    }

    public final void writeState(Event event) {
        boolean flag = AppContext.instance().getSoundPlayer().enabled;
        short primary = getPrimaryShort();
        short secondary = getSecondaryShort();
        event.writeBool(flag);
        event.writeShort(primary);
        event.writeShort(secondary);
        event.setFlag(true);
    }

    public static void setFlag(boolean flag) {
        AppContext.instance().getSoundPlayer().setEnabled(flag);
    }

    /**
     * Returns whether the flag is set.
     */
    public static boolean isFlagSet() {
        return AppContext.instance().getSoundPlayer().enabled;
    }

    public static void setPrimaryShort(short value) {
        AppContext.instance().getItemTable().select(value);
    }

    public static short getPrimaryShort() {
        return AppContext.instance().getItemTable().selected;
    }
}
