import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: starts the real MIDlet in MicroEmulator's headless host, in this JVM, and sends
 * keys the way the host does. The MIDlet's state is static, so one JVM holds one game.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    static NineBall midlet;

    /** Starts NineBall and waits for its title screen. */
    static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "NineBall"});
        waitFor("the MIDlet", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() instanceof NineBall;
            }
        });
        midlet = (NineBall) MIDletBridge.getCurrentMIDlet();
        waitForMode(1);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        DisplayAccess display = display();
        return display == null ? null : display.getCurrent();
    }

    /** Presses and releases a key, then gives the game loop a few frames to read it. */
    static void press(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        Thread.sleep(150);
    }

    static void press(char key) throws Exception {
        press((int) key);
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static void waitForMode(final int mode) throws Exception {
        waitFor("game mode " + mode, new Condition() {
            public boolean holds() throws Exception {
                return current() instanceof JNineBallMain && intOf("gameMode") == mode
                        && intOf("nextMode") == mode;
            }
        });
    }

    static Field field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A static field of JNineBallMain. */
    static Object get(String name) throws Exception {
        return field(JNineBallMain.class, name).get(null);
    }

    static int intOf(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    static void set(String name, Object value) throws Exception {
        field(JNineBallMain.class, name).set(null, value);
    }

    static int[] balls(String name) throws Exception {
        return (int[]) get(name);
    }

    /** Waits for the shooter's table, then leaves on it only the cue ball and the given balls. */
    static int layOut(int target, int[] onTable) throws Exception {
        waitFor("a shot to take", new Condition() {
            public boolean holds() throws Exception {
                int mode = intOf("gameMode");
                if (mode == 31) {
                    press(FIRE);
                }
                return (mode == 21 || mode == 24) && intOf("nextMode") == mode;
            }
        });
        int player = JNineBallMain.currentPlayer;
        int[] alive = balls("ballAlive");
        for (int i = 1; i < 10; i++) {
            alive[i] = 0;
        }
        for (int i = 0; i < onTable.length; i++) {
            alive[onTable[i]] = 65535;
        }
        alive[0] = 65535;
        JNineBallMain.targetBall = target;
        return player;
    }

    static void place(int ball, int x, int y) throws Exception {
        balls("ballX")[ball] = x << 16;
        balls("ballY")[ball] = y << 16;
    }

    /** Aims at a ball at the given power (percent), shoots and waits for the balls to stop. */
    static void shootAt(int ball, int power) throws Exception {
        int player = JNineBallMain.currentPlayer;
        ((int[][]) get("aimX"))[player][0] = balls("ballX")[ball];
        ((int[][]) get("aimY"))[player][0] = balls("ballY")[ball];
        ((int[][]) get("aimY"))[player][1] = power << 16;
        press(FIRE);
        waitForMode(26);
        waitFor("the balls to stop", new Condition() {
            public boolean holds() throws Exception {
                int mode = intOf("gameMode");
                return mode != 26 && intOf("nextMode") == mode;
            }
        });
    }

    /** Pockets the 9-ball cleanly, the only object ball left on the table; returns the shooter. */
    static int pocketNineCleanly() throws Exception {
        int shooter = layOut(9, new int[] {9});
        place(9, 8, 8);
        place(0, 20, 20);
        shootAt(9, 30);
        return shooter;
    }

    /** Starts a couple game (no computer turns) and waits for the break shot's cue-ball placement. */
    static void startCoupleGame() throws Exception {
        start();
        press('2');
        waitForMode(2);
        press(DOWN);
        press(FIRE);
        waitForMode(14);
        press(FIRE);
        waitForMode(20);
        press(FIRE);
        waitForMode(24);
    }

    /** Starts a single game at stage 1 and waits for its start screen. */
    static void startSingleGame() throws Exception {
        start();
        press('2');
        waitForMode(2);
        press('5');
        waitForMode(13);
        press('5');
        waitForMode(20);
    }

    /** Shoots as aimed, ten shots at most, until the other side has the turn. */
    static void shootUntilTheTurnPasses() throws Exception {
        int player = JNineBallMain.currentPlayer;
        for (int shot = 0; shot < 10 && JNineBallMain.currentPlayer == player; shot++) {
            press(FIRE);
            waitForMode(26);
            waitFor("the balls to stop", new Condition() {
                public boolean holds() throws Exception {
                    int mode = intOf("gameMode");
                    return (mode == 21 || mode == 24 || mode == 25) && intOf("nextMode") == mode;
                }
            });
        }
    }
}
