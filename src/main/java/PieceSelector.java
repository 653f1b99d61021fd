public final class PieceSelector extends SliderControl {
    public byte selected = -1;
    public byte mode;
    public TileLayer bottomIcon;
    public TileLayer topIcon;

    public PieceSelector() {
        super();
        mode = 0;
        bottomIcon = new TileLayer();
        bottomIcon.attach(this, 7);
        topIcon = new TileLayer();
        topIcon.attach(this, 102);
        setSize((short)13, (short)13);
    }
    public final void onCommand(int cmd, boolean flag, AnimatedNode node) {
        if (cmd == 102) {
            if (flag) {
                byte v = (byte)node.getValue();
                setPiece(v, defaultPiece(v));
            } else {
                node.setOffsetX(selected);
            }
        } else
            super.onCommand(cmd, flag, node);
    }
    public final void setPiece(byte type, Callback s) {
        if (sprite != s || sprite == null) {
            selected = type;
            sprite = s;
            setFrame((int)((mode != 1) ? (byte)0 : type));
            if (posX != s.cellW(((mode != 1) ?
                        (byte)0 : type)))
                setSize(s.cellW(((mode != 1) ? (byte)0 : type)),
                          s.cellH(((mode != 1) ? (byte)0 : type)));
            else
                refreshBounds();
        }
    }
    public static Callback resolvePiece(byte piece, byte variant) {
        byte pol = 0;
        byte idx = 0;
        if (variant == 0)
            idx = piece;
        else
            idx = (byte)19;
        return ResourceAccess.getCallback(1081377, (int)(idx + pol));
    }
    public static boolean isPieceType(byte type) {
        return (type >= 7) && (type <= 15);
    }

    public final void clear() {
        setParent(null);
        sprite = null;
    }
    public final void setMode(byte newMode) {
        if (mode != newMode) {
            mode = newMode;
            setPiece(selected, resolvePiece(selected, newMode));
        }
    }

    public static Callback defaultPiece(byte type) {
        return resolvePiece(type, (byte)0);
    }
}
