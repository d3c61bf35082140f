/*
 * Starts the game on its own thread. run shows a loading canvas and blocks in loadResources until
 * a loading pass succeeds. It then drops that canvas, shows the main canvas and starts the main
 * canvas's thread. Pause and resume pass through to the main canvas once it exists, and the paused
 * flag makes startApp restart it only after a pause.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NineBall extends MIDlet implements Runnable {

    private JNineBallRes loadingCanvas = null;
    private JNineBallMain mainCanvas = null;
    private Canvas currentCanvas;
    private boolean paused = false;

    public NineBall() {
        final Thread thread = new Thread(this);
        thread.start();
    }

    public void run() {
        /* ロード画面の表示と、リソースのロード */
        currentCanvas = loadingCanvas = new JNineBallRes();
        Display.getDisplay(this).setCurrent(currentCanvas);
        loadingCanvas.loadResources();
        // Clearing the reference before building the main canvas lets the loading canvas be
        // garbage collected.
        loadingCanvas = null;
        System.gc();
        /* メイン画面表示、処理のスレッド化 */
        currentCanvas = mainCanvas = new JNineBallMain(this, PlatformJ.screenWidth, PlatformJ.screenHeight);
        Display.getDisplay(this).setCurrent(currentCanvas);
        new Thread(mainCanvas).start();
    }

    public void startApp() {
        GmodeLogo.resume();
        if (paused) {
            paused = false;
            if (mainCanvas != null) {
                mainCanvas.restartApp();
            }
        }
    }

    public void pauseApp() {
        GmodeLogo.resume();
        if (mainCanvas != null) {
            mainCanvas.interruptApp();
        }
        paused = true;
    }

    public void destroyApp(final boolean unconditional) {
    }

    public void quit() {
        destroyApp(false);
        notifyDestroyed();
    }
}
