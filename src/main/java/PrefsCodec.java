public final class PrefsCodec {

    public static void setSecondaryShort(short value) {
        AppContext.instance().getSettings().secondaryShort = value;
    }

    private static short getSecondaryShort() {
        return AppContext.instance().getSettings().secondaryShort;
    }

    public static void resetAudio() {
        AppContext.instance().getTimers().reset();
    }

    public final void readState(Event event) {
        if (event.flag) {
            boolean flag = event.readBool();
            int primary = event.readInt();
            int secondary = event.readInt();
            AppContext.instance().getTimers().setFlag( flag);
            setPrimaryShort((short) primary);
            setSecondaryShort((short) secondary);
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
        AppContext.instance().getTimers().setFlag(flag);
    }

    /**
     * Returns whether the flag is set.
     */
    public static boolean isFlagSet() {
        return AppContext.instance().getTimers().enabled;
    }

    public static void setPrimaryShort(short value) {
        AppContext.instance().getSettings().setPrimaryShort(value);
    }

    public static short getPrimaryShort() {
        return AppContext.instance().getSettings().primaryShort;
    }
}
