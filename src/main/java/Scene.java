/**
 * Keeps a list of pieces, each holding units and a block list, and builds pieces from a type code.
 * create maps -2 and 0 to 6 to concrete piece classes, then selects the piece's kicks and updates
 * its edges. createAndAdd puts the new piece at the head, so walking from getHead meets the newest
 * piece first. updateAll gives every unit of every piece a body callback resolved from that unit's
 * body code and type. resetAll clears each piece's blocks but keeps the pieces themselves.
 */
public final class Scene 
{
    public NodeList3 list;

    private void addNode(Piece piece)
    {
        list.addFirst(piece);
    }

    public final void updateAll()
    {
        for(Piece piece = getHead(); piece != null; piece = piece.next)
        {
            for(Unit unit = piece.getHead(); unit != null; unit = unit.next)
            {
                byte code = unit.getBodyCode();
                byte i = unit.getBodyType();
                // The callback depends only on the unit's code and type, so running updateAll
                // again resolves the same callbacks.
                Callback resolved = PieceSelector.resolvePiece(code, i);
                unit.setBodyCallback(code, resolved);
            }

        }

    }

    public final void resetAll()
    {
        for(Piece piece = getHead(); piece != null; piece = piece.next)
        {
            piece.blocks.clearList();
        }

    }

    public final Piece getHead()
    {
        return list.head;
    }

    public static Piece create(byte type, Playfield field)
    {
        Piece piece = null;
        switch(type)
        {
        case -2: 
            piece = new ModeSprite(field);
            break;

        case 0: // '\0'
            piece = new PlacementRule(field);
            break;

        case 1: // '\001'
            piece = new ZigzagPiece(field);
            break;

        case 2: // '\002'
            piece = new PatrolWalker(field);
            break;

        case 3: // '\003'
            piece = new JumpPiece(field);
            break;

        case 4: // '\004'
            piece = new NeighborRule(field);
            break;

        case 5: // '\005'
            piece = new Walker(field);
            break;

        case 6: // '\006'
            piece = new SShapePiece(field);
            break;
        }
        // These two setup steps run for each piece made here, whichever class was chosen.
        piece.selectKicks();
        piece.updateEdges();
        return piece;
    }

    public final Piece createAndAdd(byte type, Playfield field)
    {
        Piece piece = create(type, field);
        addNode(piece);
        return piece;
    }

    public final void remove(Piece piece)
    {
        list.remove(piece);
    }

    public Scene()
    {
        list = new NodeList3();
    }
}
