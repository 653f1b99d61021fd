/**
 * A 13×13 piece icon with two tile layers. setPiece stores the piece type and its sprite, then
 * sets the frame and size from the sprite's cells. In mode 1 the frame and cell index is the piece
 * type, and in other modes it is 0. setMode re-resolves the sprite for the current piece, and
 * slider changes on command 102 either choose a piece or restore the current offset.
 */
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
    public final void onChanged(int cmd, boolean flag, AnimatedNode node) {
        if (cmd == 102) {
            if (flag) {
                byte v = (byte)node.getPosition();
                // A chosen position is taken as a piece type and always resolved with variant 0.
                setPiece(v, defaultPiece(v));
            } else {
                // On a non-confirming change, the node's offset is reset to the selected piece.
                node.setOffsetX(selected);
            }
        } else
            super.onChanged(cmd, flag, node);
    }
    public final void setPiece(byte type, Callback s) {
        // Nothing changes when the same non-null sprite is passed again.
        if (sprite != s || sprite == null) {
            selected = type;
            sprite = s;
            setFrame((int)((mode != 1) ? (byte)0 : type));
            // The icon is resized only when the cell width differs; otherwise it is only redrawn.
            if (width != s.cellW(((mode != 1) ?
                        (byte)0 : type)))
                setSize(s.cellW(((mode != 1) ? (byte)0 : type)),
                          s.cellH(((mode != 1) ? (byte)0 : type)));
            else
                invalidate();
        }
    }
    public static Callback resolvePiece(byte piece, byte variant) {
        byte pol = 0;
        byte idx = 0;
        // Variant 0 uses the piece type as the callback index, and any other variant uses index
        // 19. pol stays 0.
        if (variant == 0)
            idx = piece;
        else
            idx = (byte)19;
        return ResourceAccess.getCallbackAt(1081377, idx + pol);
    }
    public static boolean isPieceType(byte type) {
        // Types 7 through 15 inclusive count as pieces.
        return (type >= 7) && (type <= 15);
    }

    public final void clear() {
        setParent(null);
        sprite = null;
    }
    public final void setMode(byte newMode) {
        if (mode != newMode) {
            mode = newMode;
            // The new mode is passed as the variant, so switching to mode 1 resolves index 19.
            setPiece(selected, resolvePiece(selected, newMode));
        }
    }

    public static Callback defaultPiece(byte type) {
        return resolvePiece(type, (byte)0);
    }
}
