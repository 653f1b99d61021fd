import javax.microedition.lcdui.Canvas;

/**
 * Turns device key codes into the program's key numbers. It tries fixed codes first, then a
 * fallback table, then the canvas game action. One shared instance is kept in the game context,
 * and its constructor registers key bindings with the host.
 */
public final class KeyMapper
{
    public static KeyMapper getInstance()
    {
        GameContext context = GameContext.getInstance();

        if (context.keyMapper == null) context.keyMapper = new KeyMapper();

        return context.keyMapper;
    }

    public static int mapKeyCode(int keyCode)
    {
        // Digit keys 48 to 57 become 7 to 16, so key 53, the '5', gives 12. '#' gives 18 and '*'
        // gives 17.
        if (keyCode >= 48 && keyCode <= 57) return keyCode - 48 + 7;

        switch (keyCode)
        {
            case 0:
                return 0;

            case 35:
                return 18;

            case 42:
                return 17;
        }

        int mapped = mapFallbackKey(keyCode);

        if (mapped != 0)
        {
            return mapped;
        }
        else
        {
            try
            {
                // Canvas game actions UP, LEFT, RIGHT, DOWN and FIRE map to 1, 3, 4, 2 and 20. Any
                // other action, or an exception from the canvas, leaves the result at 0.
                switch (((Canvas)tetrisrevolution.getCanvas()).getGameAction(keyCode))
                {
                    case 1:
                        mapped = 1;

                        break;

                    case 2:
                        mapped = 3;

                        break;

                    case 5:
                        mapped = 4;

                        break;

                    case 6:
                        mapped = 2;

                        break;

                    case 8:
                        mapped = 20;

                        break;
                }
            }
            catch (Exception ex) {}

            return mapped;
        }
    }

    private static int mapFallbackKey(int keyCode)
    {
        if (keyCode >= 48 && keyCode <= 57) return keyCode - 48 + 7;

        switch (keyCode)
        {
            // Key code 8 is recognised only in this table, where it maps to 23.
            case 8:
                return 23;

            case 35:
                return 18;

            case 42:
                return 17;

            default:
                return 0;
        }
    }

public KeyMapper()
    {
        super();
        AppHost.current().bindKey(20, 5);
        AppHost.current().bindKey(26, 5);
        AppHost.current().bindKey(22, 6);
        AppHost.current().bindKey(23, 6);
        AppHost.current().bindKey(27, 6);
    }
}
