import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 13: an interruption during a game stops the play-time clock and brings up the menu. */
public class InterruptionTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Phone.startCoupleGame();
    }

    private static long elapsedBase() throws Exception {
        return ((Long) Phone.get("elapsedBase")).longValue();
    }

    /**
     * Runs an interruption of a second during the game and checks what comes after it. The host
     * hides and shows the canvas on its own thread, so the game may time a few ms less.
     */
    private static void interrupt(Runnable away, Runnable back) throws Exception {
        if (Phone.intOf("gameMode") == 35) {
            Phone.press(Phone.FIRE);
        }
        Phone.waitForMode(24);
        long before = elapsedBase();
        away.run();
        Thread.sleep(1000);
        back.run();
        Phone.waitForMode(35);
        long skipped = elapsedBase() - before;
        assertTrue("the pause is left out of the play time: " + skipped, skipped >= 900 && skipped < 1900);
    }

    @Test
    public void pauseAppThenStartApp() throws Exception {
        final MIDletAccess host = MIDletBridge.getMIDletAccess(Phone.midlet);
        interrupt(new Runnable() {
            public void run() {
                host.pauseApp();
            }
        }, new Runnable() {
            public void run() {
                try {
                    host.startApp();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Test
    public void canvasHiddenThenShown() throws Exception {
        final Displayable game = Phone.current();
        final Canvas other = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        interrupt(new Runnable() {
            public void run() {
                Phone.display().setCurrent(other);
            }
        }, new Runnable() {
            public void run() {
                Phone.display().setCurrent(game);
            }
        });
    }
}
