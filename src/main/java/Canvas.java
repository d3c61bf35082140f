/*
 * Wraps the Nokia full-screen canvas so that subclasses paint through paint3 and can track which
 * keys are held. Each keyPressed2, keyReleased2 and keyRepeated2 call first sets or clears one bit
 * of the static keyStates mask, at the index chosen by convertKeyCode. It then forwards to the
 * matching overridable hook, and getKeypadState reads the mask back. paint records the Graphics it
 * receives, which repaint2 polls to learn that painting has begun.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Canvas extends FullCanvas {
    public DeviceControl deviceControl;
    Graphics currentGraphics;
    /**
     * Static, so every instance shares one mask. Bit n is set while the key that convertKeyCode
     * maps to n is down.
     */
    static int keyStates = 0;

    Canvas() {
    }

    protected abstract void paint3(Graphics g);

    protected void paint(Graphics g) {
        // Kept so that repaint2 can tell that at least one paint call has happened.
        this.currentGraphics = g;
        paint3(g);
    }

    public static int getKeypadState() {
        return keyStates;
    }

    protected synchronized void keyPressed2(int code) {
        keyStates |= 1 << convertKeyCode(code);
        keyPressed(code);
    }

    protected synchronized void keyReleased2(int code) {
        keyStates &= ~(1 << convertKeyCode(code));
        keyReleased(code);
    }

    protected synchronized void keyRepeated2(int code) {
        keyStates |= 1 << convertKeyCode(code);
        keyRepeated(code);
    }

    protected synchronized void keyPressed(int code) {
    }

    protected synchronized void keyReleased(int code) {
    }

    protected synchronized void keyRepeated(int code) {
    }

    // Maps a device key code to a bit index in the keypad state mask
    protected synchronized int convertKeyCode(int keyCode) {
        // Digits map to bits 0 to 9, and star and hash map to 10 and 11. The codes -6, -7 and -5
        // map to 17, 18 and 19, and code 0 maps to 22. Other codes fall back to their game action:
        // UP, LEFT, RIGHT and DOWN give 12 to 15, while FIRE, code -10 or no action give 16.
        int key = -1;
        if (keyCode == 0) {
            key = 22;
        } else if (keyCode == '0') {
            key = 0;
        } else if (keyCode == '1') {
            key = 1;
        } else if (keyCode == '2') {
            key = 2;
        } else if (keyCode == '3') {
            key = 3;
        } else if (keyCode == '4') {
            key = 4;
        } else if (keyCode == '5') {
            key = 5;
        } else if (keyCode == '6') {
            key = 6;
        } else if (keyCode == '7') {
            key = 7;
        } else if (keyCode == '8') {
            key = 8;
        } else if (keyCode == '9') {
            key = 9;
        } else if (keyCode == '*') {
            key = 10;
        } else if (keyCode == '#') {
            key = 11;
        } else if (keyCode == -6) {
            key = 17;
        } else if (keyCode == -7) {
            key = 18;
        } else if (keyCode == -5) {
            key = 19;
        } else if (keyCode == -10) {
            key = 16;
        } else {
            // 0 is a key with no game action.
            int gameAction = getGameAction(keyCode);
            if (gameAction == FIRE) {
                key = 16;
            } else if (gameAction == 0) {
                key = 16;
            } else if (gameAction == UP) {
                key = 12;
            } else if (gameAction == DOWN) {
                key = 15;
            } else if (gameAction == LEFT) {
                key = 13;
            } else if (gameAction == RIGHT) {
                key = 14;
            }
        }
        return key;
    }

    public void startVibration(long duration) {
        try {
            DeviceControl.startVibra(100, duration);
        } catch (Exception ex) {
        }
    }

    public void stopVibration() {
        DeviceControl.stopVibra();
    }

    public void setBackLight(int level) {
        try {
            DeviceControl.setLights(0, level);
        } catch (Exception ex) {
        }
    }

    static void drawString(Graphics g, String text, int px, int py, int align) {
        int x = 0;
        int y = 0;
        Font font = g.getFont();
        // Bit 1 of align centers the text on px and bit 2 centers it on py. For a 40-pixel-wide
        // string with bit 1 set and px 60, drawing starts at x 40.
        if ((align & 1) != 0) {
            x = font.stringWidth(text) / 2;
        }
        if ((align & 2) != 0) {
            y = font.getHeight() / 2;
        }
        g.drawString(text, px - x, py - y, Graphics.LEFT | Graphics.TOP);
    }

    public void repaint2() {
        try {
            // Requests a repaint every 100 ms until paint has stored a Graphics; once one is
            // stored, a single request returns at once. Any exception, including an interrupted
            // sleep, simply ends the wait.
            while (true) {
                repaint();
                if (this.currentGraphics != null) {
                    break;
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
        }
    }
}
