/**
 * Supplies pieces to a circular preview list from a shuffled bag of the seven types 0 to 6, and
 * refills the bag after every seven draws. Each piece is obtained from the owning GameField
 * through takePiece.
 */
public final class ShuffleDeck extends CircularList
{
    public int index;
    public byte[] order = new byte[7];

    public ShuffleDeck(GameField owner)
    {
        super(owner);
    }

    private Piece next()
    {
        Piece domino = lookup(order[index]);
        index += 1;

        if (index == 7)
        {
            shuffle();
            index = 0;
        }

        return domino;
    }

    public final void allocate(int size)
    {
        super.allocate(size);

        shuffle();

        for (int i = 0; i < size; ++i)
        {
            slots[i] = next();
        }
    }

    private Piece lookup(byte type)
    {
        return owner.takePiece(type);
    }

    public final Piece newItem()
    {
        Piece domino;

        if (state == 2)
        {
            domino = slots[wrap(head)];
            // In state 2 the head slot is handed out and the slot capacity ahead is refilled,
            // which keeps the list full. Other states bypass the bag and use the fixed types 0 or
            // 3.
            slots[wrap(head + capacity)] = next();
            head += 1;
        }
        else if (state == 0)
        {
            domino = lookup((byte)0);
        }
        else
        {
            domino = lookup((byte)3);
        }

        return domino;
    }

    private void shuffle()
    {
        for (int i = 0; i < 7; ++i)
        {
            order[i] = (byte)(i % 7);
        }

        int offset = 0;

        for (int k = 0; k < 1; ++k)
        {
            for (int i = 0; i < 7; ++i)
            {
                // Swaps each position with one chosen by ConfigUtil.randomBetween(0, 6).
                int index = offset + randomIndex();
                byte tmp = order[offset + i];
                order[offset + i] = order[index];
                order[index] = tmp;
            }

            offset += 7;
        }
    }

    private static int randomIndex()
    {
        return ConfigUtil.randomBetween(0, 6);
    }
}
