/*
 * A full-screen canvas turns platform key and visibility callbacks into game events and key-state
 * changes, and draws each frame through a shared ClipRenderer. A pressed key posts event 1 with
 * its raw code, and back and left soft also post event 4. Releases post event 2 for every key
 * except those two. paint draws while holding the shared lock and uses the static repaint flag to
 * request a full redraw after a resume.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
    private ClipRenderer renderer;

    public GameCanvas()
    {
        setFullScreenMode(true);
        // The renderer comes from ShapeHolder and is reused for every frame; drawFrame only
        // rebinds its Graphics and bounds.
        renderer = (ClipRenderer)ShapeHolder.getShape();
    }

    public final void hideNotify()
    {
        game.pauseGame();
        // Marks needsResume after pausing; showNotify resumes unconditionally.
        game.needsResume = true;
    }

    public final void keyPressed(int keyCode)
    {
        game.postEvent((short)1, keyCode);

        if (keyCode == Constants.getKeyBack())
        {
            // Back and left soft also post event 4 with 27 and 26, the same codes mapKeyToAction
            // assigns to those keys.
            game.postEvent((short)4, 27);
        }
        else if (keyCode == Constants.getKeyLeftSoft())
        {
            game.postEvent((short)4, 26);
        }
    }

    public final void keyReleased(int keyCode)
    {
        // Back and left soft get no release event, matching their press-only event 4.
        if (keyCode != Constants.getKeyBack() && keyCode != Constants.getKeyLeftSoft())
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

        // Cleared after each draw. If a resume has happened since the last draw, the flag is set
        // again and the screens are invalidated, so the next frame is redrawn.
        repaint = false;

        if (game.resumed)
        {
            repaint = true;
            tetrisrevolution.session.screens.invalidate();
            game.resumed = false;
        }
    }

    public final void showNotify()
    {
        game.resumeGame();
        game.postEvent((short)7);
    }

    public final void sizeChanged(int w, int h)
    {
    }

    private void drawFrame(Graphics g)
    {
        // The clip rectangle is read from shape data once and cached in fields for later frames.
        if (!layoutReady)
        {
            short[] data = ShapeHolder.getShapeData();
            clipX = ShortArrays.getShort0(data);
            clipY = ShortArrays.getShort1(data);
            clipWidth = ShortArrays.getShort2(data);
            clipHeight = ShortArrays.getShort3(data);
            layoutReady = true;
        }

        renderer.setBounds(clipX, clipY, clipWidth, clipHeight);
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
        // Passes the new value together with its change since the last call. lastValue starts at
        // 0, so the first delta equals the value itself.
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

    /**
     * Skips the press when the same action is already pending, unlike forceState, which always
     * passes forced as true.
     */
    public static void setState(int state)
    {
        AppHost input = tetrisrevolution.core;

        if (input.pendingAction == state)
        {
            return;
        }

        input.pressKey(state, false);
    }

    public static void forceState(int state)
    {
        AppHost input = tetrisrevolution.core;
        input.pressKey(state, true);
    }

    /**
     * Checks named keys in a fixed order, so the first match wins if two constants share a code.
     * Six ignored keys map to 0, and any other key falls through to KeyMapper.
     */
    private static int mapKeyToAction(int key)
    {
        if (key == Constants.getKeyUp())
        {
            return 1;
        }
        else if (key == Constants.getKeyDown())
        {
            return 2;
        }
        else if (key == Constants.getKeyLeft())
        {
            return 3;
        }
        else if (key == Constants.getKeyRight())
        {
            return 4;
        }
        else if (key == Constants.getKeyRightSoft())
        {
            return 22;
        }
        else if (key == Constants.getKeyClear())
        {
            return 23;
        }
        else if (key == Constants.getKeyStar())
        {
            return 17;
        }
        else if (key == Constants.getKeyPound())
        {
            return 18;
        }
        else if (key == Constants.getKeyFire())
        {
            return 20;
        }
        else if (key == Constants.getKeyLeftSoft())
        {
            return 26;
        }
        else
        {
            if (key == Constants.getKeyBack())
            {
                return 27;
            }
            else
            {
                if (key == Constants.getIgnoredKey1())
                {
                    return 0;
                }
                else if (key == Constants.getIgnoredKey2())
                {
                    return 0;
                }
                else if (key == Constants.getIgnoredKey3())
                {
                    return 0;
                }
                else if (key == Constants.getIgnoredKey4())
                {
                    return 0;
                }
                else if (key == Constants.getIgnoredKey5())
                {
                    return 0;
                }
                else if (key == Constants.getIgnoredKey6())
                {
                    return 0;
                }
            }
        }

        return KeyMapper.mapKeyCode(key);
    }
}
