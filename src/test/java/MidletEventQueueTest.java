import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The MIDlet's event queue: postEvent queues, processEvents hands the events to the host in order.
 * Events 3/4 press and release an action on AppHost; its focused body records the presses.
 */
public class MidletEventQueueTest {
    private tetrisrevolution midlet;
    private final Vector presses = new Vector();

    @Before
    public void setUp() {
        midlet = new tetrisrevolution();
        tetrisrevolution.session = new GameContext();
        tetrisrevolution.session.app = midlet;
        ShapeHolder.setShape(IntTriple.create(240, 320, 24));
        tetrisrevolution.core = new AppHost();
        tetrisrevolution.core.screen = new Body() {
            public boolean handleEvent(Body src, int type, int param) {
                // Only presses are recorded, one entry for each press and release pair.
                if (type == -120) {
                    presses.addElement(new Integer(param));
                }
                return true;
            }
        };
    }

    private void pressAndRelease(int action) {
        midlet.postEvent((short) 3, action);
        midlet.postEvent((short) 4, action);
    }

    @Test
    public void aFullQueueDropsTheNewEventsAndKeepsTheOldInOrder() {
        // Eight events for six places: the queue keeps the first three pairs.
        for (int action = 1; action <= 4; action++) {
            pressAndRelease(action);
        }
        midlet.processEvents();
        // six places for these events: the fourth press/release pair is dropped
        assertEquals("[1, 2, 3]", presses.toString());

        // processEvents emptied the queue, so there is room again.
        pressAndRelease(4);
        midlet.processEvents();
        assertEquals("[1, 2, 3, 4]", presses.toString());
    }

    @Test
    public void whilePausedOnlyTheResumeEventIsAccepted() {
        pressAndRelease(1);
        midlet.postEvent((short) 5);   // pause: the queued events are dropped
        pressAndRelease(2);             // refused while paused
        midlet.postEvent((short) 6);   // resume is accepted
        midlet.processEvents();

        assertTrue(presses.isEmpty());
        assertTrue(midlet.resumed);
        // The resume reached the host and cleared its pause.
        assertFalse(tetrisrevolution.core.paused);

        pressAndRelease(3);
        midlet.processEvents();
        assertEquals("[3]", presses.toString());
    }
}
