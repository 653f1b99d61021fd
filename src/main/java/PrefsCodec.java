public final class PrefsCodec {

    public static void setSecondaryShort(short value) {
        AppContext.instance().getTiles().mode = value;
    }

    private static short getSecondaryShort() {
        return AppContext.instance().getTiles().mode;
    }

    public static void resetAudio() {
        AppContext.instance().getTimers().reset();
    }

    public final void readState(Event event) {
        if (event.flag) {
            boolean flag = event.readBool();
            short primary = event.readShort();
            short secondary = event.readShort();
            AppContext.instance().getTimers().setEnabled(flag);
            setPrimaryShort(primary);
            setSecondaryShort(secondary);
        }
    }

    public final void writeState(Event event) {
        boolean flag = AppContext.instance().getTimers().enabled;
        short primary = getPrimaryShort();
        short secondary = getSecondaryShort();
        event.writeBool(flag);
        event.writeShort(primary);
        event.writeShort(secondary);
        event.setFlag(true);
    }

    public static void setFlag(boolean flag) {
        AppContext.instance().getTimers().setEnabled(flag);
    }

    /**
     * Returns whether the flag is set.
     */
    public static boolean isFlagSet() {
        return AppContext.instance().getTimers().enabled;
    }

    public static void setPrimaryShort(short value) {
        AppContext.instance().getTiles().select(value);
    }

    public static short getPrimaryShort() {
        return AppContext.instance().getTiles().selected;
    }
}
