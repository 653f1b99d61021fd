import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
    private ClipRenderer renderer;

    public GameCanvas()
    {
        setFullScreenMode(true);
        renderer = (ClipRenderer)ShapeHolder.getShape();
    }

    public final void hideNotify()
    {
        game.pauseGame();
        game.needsResume = true;
    }

    public final void keyPressed(int keyCode)
    {
        game.postEvent((short)1, keyCode);

        if (keyCode == KeyCodes.keyFor27())
        {
            game.postEvent((short)4, 27);
        }
        else if (keyCode == KeyCodes.keyFor26())
        {
            game.postEvent((short)4, 26);
        }
    }

    public final void keyReleased(int keyCode)
    {
        if (keyCode != KeyCodes.keyFor27() && keyCode != KeyCodes.keyFor26())
        {
            game.postEvent((short)2, keyCode);
        }
    }

    public final void paint(Graphics g)
    {
        synchronized (tetrisrevolution.lock)
        {
            drawFrame(g);
        }

        repaint = false;

        if (game.resumed)
        {
            repaint = true;
            tetrisrevolution.session.screen.refresh();
            game.resumed = false;
        }
    }

    public final void showNotify()
    {
        game.resumeGame();
        game.raiseEvent((short)7);
    }

    public final void sizeChanged(int w, int h)
    {
    }

    private void drawFrame(Graphics g)
    {
        if (!layoutReady)
        {
            short[] data = ShapeHolder.getShapeData();
            clipX = ShortArrays.getShort0(data);
            clipY = ShortArrays.getShort1(data);
            clipWidth = ShortArrays.getShort3(data);
            clipHeight = ShortArrays.getShort2(data);
            layoutReady = true;
        }

        renderer.fillClipped(clipX, clipY, clipWidth, clipHeight);
        renderer.graphics = g;
        ShapeHolder.drawShape();
    }

    public final void pressKey(int keyCode)
    {
        setState(mapKeyToAction(keyCode));
    }

    public final void releaseKey(int keyCode)
    {
        forceState(mapKeyToAction(keyCode));
    }

    public final void trackValue(int value)
    {
        AppHost.current().tickRepeat(value, value - lastValue);
        lastValue = value;
        repaint = true;
    }

    public static tetrisrevolution game;

    public int lastValue;
    public short clipX;
    public short clipY;
    public short clipHeight;
    public short clipWidth;
    public boolean layoutReady;

    public static boolean repaint = true;

    public static void setState(int state)
    {
        InputBase input = tetrisrevolution.core;

        if (input.state == state)
        {
            return;
        }

        input.changeState(state, false);
    }

    public static void forceState(int state)
    {
        InputBase input = tetrisrevolution.core;
        input.changeState(state, true);
    }

    private static int mapKeyToAction(int key)
    {
        if (key == KeyCodes.keyFor1())
        {
            return 1;
        }
        else if (key == KeyCodes.keyFor2())
        {
            return 2;
        }
        else if (key == KeyCodes.keyFor3())
        {
            return 3;
        }
        else if (key == KeyCodes.keyFor4())
        {
            return 4;
        }
        else if (key == KeyCodes.keyFor22())
        {
            return 22;
        }
        else if (key == KeyCodes.keyFor23())
        {
            return 23;
        }
        else if (key == KeyCodes.keyFor17())
        {
            return 17;
        }
        else if (key == KeyCodes.keyFor18())
        {
            return 18;
        }
        else if (key == KeyCodes.keyFor20())
        {
            return 20;
        }
        else if (key == KeyCodes.keyFor26())
        {
            return 26;
        }
        else
        {
            if (key == KeyCodes.keyFor27())
            {
                return 27;
            }
            else
            {
                if (key == KeyCodes.ignoredKey1())
                {
                    return 0;
                }
                else if (key == KeyCodes.ignoredKey2())
                {
                    return 0;
                }
                else if (key == KeyCodes.ignoredKey3())
                {
                    return 0;
                }
                else if (key == KeyCodes.ignoredKey4())
                {
                    return 0;
                }
                else if (key == KeyCodes.ignoredKey5())
                {
                    return 0;
                }
                else if (key == KeyCodes.ignoredKey6())
                {
                    return 0;
                }
            }
        }

        return KeyMapper.mapKeyCode(key);
    }
}
