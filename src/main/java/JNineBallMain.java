/*
 * Runs a nine-ball pool game on a 120×125 logical screen. mainProgram loops forever: each frame it
 * reads keys, advances a numbered game mode and that mode's sub-step, repaints at once and sleeps
 * out a 40 ms frame. A mode change is only a request written to nextMode. It takes effect at the
 * end of the frame, which resets step, timer, drawStep and blinkTick. Opening the menu also saves
 * the current mode so it can be resumed exactly. Ball and aim state lives in static arrays in
 * 16.16 fixed point and is stepped by moveBalls, and the computer picks shots by replaying
 * candidates through the same physics from a saved snapshot, while paint3 dispatches on the same
 * mode number and settings, play time and records persist in one record-store record.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Subclass of GmodeSystemJC. The frame loop reads its pressedKey for one-shot actions, its
 * currentKey for adjustments that repeat every frame while a key is held, and its keyState bit
 * mask and repeatCount for cursor movement. It also calls its clearKey, repaint2, setBackLight and
 * startVibration.
 */
class JNineBallMain extends GmodeSystemJC implements JNineBallDefine {

    /**
     * Owning MIDlet, kept in a static so the menu's quit entry can call quit on it.
     */
    private static NineBall nineBall;

    private final int tableX;
    private final int zeroIdx;
    private final int baseRow;
    private final int baseCol;
    private static int spareCounter;
    private final int modeA;
    private final int modeB;
    private final int modeC;
    private final int modeD;
    /**
     * Persisted settings toggled from the menu. When soundOn is false, playSound stops the device
     * sound instead of playing, and pocketBall tests vibrationOn before each vibration.
     */
    private static boolean soundOn;
    private static boolean vibrationOn;
    private static boolean optionFlag;
    /**
     * True while the computer owns the turn. Mode 25 sets it, and modes 21 to 24 then replay the
     * computed settings on frame timers instead of reading keys. Step 9 of the moving-balls mode
     * clears it before the next turn is chosen.
     */
    private static boolean thinking;
    /**
     * Re-entrancy guard: paint3 returns at once while a paint is already running.
     */
    private static boolean painting;
    /**
     * Tells the active painter to go back to drawStep 0 and draw its whole screen. It is set on
     * resume, after a menu return and at each shot, and cleared by whichever painter uses it. The
     * check that reopens the menu also waits for it to be cleared.
     */
    private static boolean needRedraw;
    /**
     * The very first paint only blacks the screen and selects the font, then returns.
     */
    private static boolean firstPaint;
    private static int unusedA;
    private static int unusedB;
    /**
     * Blink countdown per numbered ball, index ball − 1. While it runs, drawBallList hides that
     * ball's icon on every third paint.
     */
    private static int[] ballBlink;
    /**
     * Blink countdown per point slot, used the same way by drawPointSignal.
     */
    private static int[] pointBlink;
    private static int nowPlayerBlink;
    /**
     * Counts candidate shots while the computer searches. drawAnnounceWindow toggles a sprite on
     * its low bit, so the thinking message animates between trials.
     */
    private static int animFrame;
    /**
     * Choice on the after-match screen: 0 starts another round, 1 goes back to game-type
     * selection.
     */
    private static int menuChoice;
    final int modeMenu;
    /**
     * Index, 0 or 1, of the player whose turn it is. It indexes aimX, aimY, pointOwned and
     * pointCount. pocketBall stores it into ballAlive, so it also records who pocketed each ball.
     */
    static int currentPlayer;
    /**
     * Mode requested for the next frame. gameMode takes this value only when changeGameMode runs
     * at the end of the loop.
     */
    private static int nextMode;
    private static int prevMode;
    /**
     * Current mode, dispatched by both mainProgram and paint3. moveBalls and pocketBall also test
     * it for 26, so sounds, vibration and announcements belong to a real shot and not to the
     * computer's trial runs, which happen in mode 25.
     */
    private static int gameMode;
    /**
     * Mode captured by changeGameMode when the menu is queued. restoreSaved returns to it,
     * together with the four counters saved below.
     */
    private static int savedMode;
    /**
     * Sub-step within the current mode. Many cases fall through from step 0 into step 1, so set-up
     * and the first key poll happen in the same frame.
     */
    private static int step;
    /**
     * Frame counter for waits inside a mode. It is reset on every mode change, so each wait starts
     * from zero.
     */
    private static int timer;
    /**
     * Painter progress: 0 draws the full screen; the painters that advance it then redraw only the
     * moving parts while it is 1.
     */
    private static int drawStep;
    /**
     * Incremented once per frame. Its bits drive blinking: bit 3 flips every 8 frames, about 320
     * ms at the 40 ms frame, and bits 0 to 2 flip faster.
     */
    private static int blinkTick;
    /**
     * Selects the message drawn by drawAnnounceWindow and, through copyArea2, the image number its
     * sprites come from.
     */
    private static int announceType;
    /**
     * Set whenever announceType is changed for display. The moving-balls painter then redraws the
     * message once, and types 3 and 6 play their sound once.
     */
    private static boolean announceDirty;
    /**
     * Frames the foul message is held before the moving-balls mode picks the next target ball.
     */
    private static int announceCount;
    /**
     * Centre positions of balls 0 to 9 in 16.16 fixed point, one unit per pixel of the table
     * sprite; ball 0 is the cue ball. The table spans 0..55 by 0..111 units, and the cushion lines
     * are 2.5 units in from each edge.
     */
    private static int[] ballX;
    private static int[] ballY;
    /**
     * Per-frame velocity of each ball in 16.16 units; moveBalls adds it to the position once per
     * frame.
     */
    private static int[] ballVX;
    private static int[] ballVY;
    /**
     * Snapshot of positions taken when a turn is set up. The computer's trial shots restart from
     * it, the thinking screen draws it, and computeAim copies it back onto the table when it
     * finishes.
     */
    private static int[] startX;
    private static int[] startY;
    /**
     * Side spin. It bends velocities at ball contacts and cushions, and loses 6/256 of its value
     * each frame.
     */
    private static int[] ballSpin;
    /**
     * Follow or draw push. Each frame one ninth of it enters the velocity and the rest decays by
     * 8/9. At a ball contact, six times its value is added to the new velocity.
     */
    private static int[] ballAX;
    private static int[] ballAY;
    /**
     * Ball overlapping this one during the current frame, or −1.
     */
    private static int[] partner;
    /**
     * The previous frame's partner. A pair that still touches from the last frame is not collided
     * again, so balls that separate slowly do not bounce off each other every frame.
     */
    private static int[] lastPartner;
    /**
     * Per-player shot settings indexed [player][slot]. Slot 0 is the aim point on the table. Slot
     * 1 (Y only) is the power, 0..100 units. Slot 2 is the cue-tip offset, 0..4 units on each axis
     * with 2 as centre. Slot 3 is the cue-ball placement for ball in hand.
     */
    private static int[][] aimX;
    private static int[][] aimY;
    /**
     * The ball the cue ball must touch first: set to the 1-ball on a fresh rack, and after each
     * shot to the lowest-numbered ball left on the table.
     */
    static int targetBall;
    /**
     * The ball the cue ball touched first during the shot, or −1 before any contact.
     */
    static int firstHit;
    /**
     * Number of numbered balls pocketed by the current shot, cleared by initShot.
     */
    static int pocketedCount;
    /**
     * Set by a wrong first contact, a shot that touches nothing or a pocketed cue ball. It gives
     * the next player ball in hand and makes a pocketed 9-ball go back on the table.
     */
    static boolean foul;
    /**
     * True from a fresh rack until the first shot ends. It keeps cue placement in the lower area
     * and turns off the follow/draw push in initShot.
     */
    static boolean breakShot;
    static int roundShots;
    /**
     * Next of the three point slots to fill. Modes 31 and 32 advance it as they start.
     */
    static int pointIdx;
    /**
     * Points won, as [player][slot]. A match ends as soon as either pointCount reaches two.
     */
    static boolean[][] pointOwned;
    static int[] pointCount;
    /**
     * 65535 while a ball is on the table. Otherwise it holds the index of the player whose shot
     * pocketed it, which drawBallList uses to colour the pocketed-ball icons.
     */
    static int[] ballAlive;
    /**
     * ballAlive at the time of the snapshot, paired with startX and startY.
     */
    static int[] savedAlive;
    /**
     * Trial level 0 to 3. It selects the difficulty in initRound and the play and win counters
     * that are updated.
     */
    private static int trialIdx;
    /**
     * Per-level persisted win counters, capped at 9999 so the four-digit display can hold them;
     * trialPlays below counts games started.
     */
    private static int[] trialWins;
    private static int[] trialPlays;
    /**
     * Opponent level in single mode, 1..99. It is also used directly as the difficulty.
     */
    private static int singleCount;
    /**
     * Highest level unlocked, persisted as a byte. Clearing level 99 sets it to 100.
     */
    private static int maxCount;
    /**
     * 0..99. A higher value widens the computer's search for offsets, makes it simulate more
     * frames and be pickier, and shrinks its random power and aim error.
     */
    private static int difficulty;
    /**
     * 0 and 2 give player 1's turns to the computer; 1 leaves both players on the keys. Type 2
     * also counts trial plays and wins, and type 0 raises singleCount after a win.
     */
    private static int gameType;
    /**
     * Time origin for total play time. Paused time and time between sessions are added to it, so
     * they do not count.
     */
    private static long elapsedBase;
    /**
     * System time at which the app was last hidden, used to shift elapsedBase on resume.
     */
    private static long pauseStart;
    private static long playSeconds;
    private static int hours;
    private static int minutes;
    private static int seconds;
    private static Menu menu;
    private static final MenuItem backItem;
    private static final MenuItem recordItem;
    private static final MenuItem soundOnItem;
    private static final MenuItem soundOffItem;
    private static final MenuItem vibrateOnItem;
    private static final MenuItem vibrateOffItem;
    private static final MenuItem helpItem;
    private static final MenuItem quitItem;
    private static final MenuItem titleItem;
    /**
     * Entries shown by the menu. Slots 2 and 3 hold whichever sound and vibration item matches the
     * current setting and are swapped when a setting changes.
     */
    private static MenuItem[] menuItems;
    /**
     * Asks the loop to open the menu once the current screen has been painted and no menu is
     * active.
     */
    private static boolean pendingReturn;
    /**
     * True while the menu or one of its record and help screens is shown. Several sounds are
     * skipped while it is set, and menu entry keeps the previous selection only if it is already
     * set.
     */
    private static boolean inMenu;
    /**
     * Makes the end of the frame restore the state saved when the menu opened, instead of applying
     * nextMode.
     */
    private static boolean menuExit;
    /**
     * Makes the next changeGameMode save the mode being left before it switches.
     */
    private static boolean savePending;
    private static int savedStep;
    private static int savedTimer;
    private static int savedDrawStep;
    private static int savedBlink;
    private static Random random;
    /**
     * Set while hidden; the frame loop then only sleeps.
     */
    private boolean paused;
    /**
     * Tells drawHelp to draw the help page on the next paint, so the page is not redrawn every
     * frame.
     */
    boolean showHelp;
    private static final byte[] sndClick;
    private static final byte[] sndPoint;
    private static final byte[] sndShot;
    private static final byte[] sndAnnounce;
    private static final byte[] sndBlinkEnd;
    private static final byte[] sndHit;
    private static final byte[] sndLose;
    private static final byte[] sndSelect;
    private static final byte[] sndUnused;
    private static final byte[] sndUnused2;
    private static final byte[] sndRoundEnd;
    private static GmodeHelp helpState;
    /**
     * Balls whose position update is skipped for one frame after an overlap, as chosen by the pair
     * test in moveBalls.
     */
    private static boolean[] holdStill;
    /**
     * Window for the drawClipped helpers in logical screen coordinates, with inclusive corners,
     * set by setClipRect.
     */
    private int clipX0;
    private int clipY0;
    private int clipX1;
    private int clipY1;
    /**
     * Top-left of the digit strip in the image used by copyNumber2; digit d sits 5·d pixels to the
     * right.
     */
    private int numberX;
    private int numberY;
    /**
     * One Sound object shared by every effect and re-initialised by playSound each time.
     */
    static Sound sound;

    /**
     * Sets the instance constants and keeps the MIDlet. All game state is static and prepared by
     * the static initialiser and mainProgram.
     */
    JNineBallMain(NineBall midlet, int width, int height)
    {
        tableX = 67;
        zeroIdx = 0;
        baseRow = 48;
        baseCol = 50;
        modeA = 0;
        modeB = 1;
        modeC = 2;
        modeD = 3;
        modeMenu = 35;
        paused = false;
        showHelp = false;
        nineBall = midlet;
    }

    /**
     * Platform pause hook, handled exactly like the canvas being hidden.
     */
    void interruptApp()
    {
        hideNotify();
    }

    /**
     * Resume hook. It discards keys pressed while paused and moves elapsedBase forward by the
     * paused span, so a 30 s pause leaves the play-time display where it was.
     */
    void restartApp()
    {
        clearKey();
        elapsedBase += System.currentTimeMillis() - pauseStart;
        needRedraw = true;
        paused = false;
    }

    /**
     * Records when the pause began. During the play modes 21 to 26 it also asks for the menu, so
     * the game comes back behind the menu rather than straight into shot input.
     */
    protected void hideNotify()
    {
        pauseStart = System.currentTimeMillis();
        paused = true;

        switch(gameMode) {
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
            pendingReturn = true;
            break;
        default:
            break;
        }
    }

    /**
     * Moves elapsedBase by the hidden span and forces a full repaint, since the screen content may
     * have been lost while hidden.
     */
    protected void showNotify()
    {
        if(paused)
            paused = false;
        elapsedBase += System.currentTimeMillis() - pauseStart;
        needRedraw = true;
    }

    public void initProgram()
    {
    }

    /**
     * Only records the request. The actual switch, with step, timer, drawStep and blinkTick reset,
     * happens at the end of the frame, so the rest of the current case still sees the old values.
     */
    private void setGameMode(int nm)
    {
        nextMode = nm;
    }

    /**
     * Applies nextMode. When savePending is set, the mode being left and its four counters are
     * copied first, which lets the menu return to the exact sub-step later.
     */
    private void changeGameMode()
    {
        prevMode = gameMode;
        if(savePending) {
            savedMode = gameMode;
            savedStep = step;
            savedTimer = timer;
            savedDrawStep = drawStep;
            savedBlink = blinkTick;
            savePending = false;
        }
        gameMode = nextMode;
        step = 0;
        timer = 0;
        drawStep = 0;
        blinkTick = 0;
    }

    /**
     * Like setGameMode, but also marks the current mode to be saved; it is used only to open the
     * menu.
     */
    private void queueMode(int nm)
    {
        nextMode = nm;
        savePending = true;
    }

    /**
     * Goes back to the state saved by changeGameMode. nextMode is set equal to it so the
     * end-of-frame check does not switch again, and needRedraw forces the restored screen to
     * repaint in full.
     */
    private void restoreSaved()
    {
        prevMode = gameMode;
        gameMode = savedMode;
        nextMode = gameMode;
        step = savedStep;
        timer = savedTimer;
        drawStep = savedDrawStep;
        blinkTick = savedBlink;
        needRedraw = true;
        inMenu = false;
    }

    /**
     * Entry point: loads settings and records, sets up help and the menu, then runs the frame loop
     * for the life of the app.
     */
    public void mainProgram()
    {
        repaintAll();
        random = new Random();
        loadScore();
        System.gc();
        GmodeHelp.initialize(JNineBallRes.helpText, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), PlatformJ.screenWidth, PlatformJ.screenHeight, 4);
        // Menu slots 2 and 3 must match the loaded settings before the Menu is built.
        menuItems[2] = soundOn ? soundOnItem : soundOffItem;
        menuItems[3] = vibrationOn ? vibrateOnItem : vibrateOffItem;
        int itemHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight();
        // The menu is seven rows of the medium system font high plus padding, placed so that it
        // ends near the bottom of the screen.
        menu = new Menu(menuItems, 1, PlatformJ.screenHeight - (itemHeight * 7 + 9), 100, itemHeight * 7 + 7, itemHeight, 65280, 255, 0xffffff);
        setGameMode(1);
        setBackLight(100);

        do {
            // While hidden the loop does nothing but sleep in 100 ms slices.
            if(paused) {
                try {
                    Thread.sleep(100L);
                } catch(Exception e) {}
                continue;
            }
            long frameStart = System.currentTimeMillis();
            setKeyState(5, 0);
            int stepX = 0;
            int stepY = 0;
            // Cursor speed grows with key repeat. At repeatCount 4, speed is 3: a fresh press
            // moves 3<<15 (1.5 units) and a held key moves 3<<17 (6 units) per frame.
            int speed = 1 + super.repeatCount / 2;

            // A requested menu opens only after the restored screen has been painted and no menu
            // is active. Otherwise keys 18 and 2 open it from any mode except the menu itself and
            // its record and help screens.
            if(pendingReturn) {
                if(!inMenu && !needRedraw) {
                    queueMode(35);
                    pendingReturn = false;
                }
            } else if((super.pressedKey == 18 || super.pressedKey == 2) && gameMode != 35 && gameMode != 12 && gameMode != 11)
                queueMode(35);

            switch (gameMode) {
            // Title: waits for any key other than 0 and 18, then goes to game-type selection; the
            // sound is skipped when arriving from the menu.
            case 1:
                switch (step) {
                case 0:
                    if(!inMenu)
                        playSound(sndClick);
                    clearKey();
                    step++;
                case 1:
                    if (super.pressedKey != 0 && super.pressedKey != 18) {
                        playSound(sndSelect);
                        step++;
                    }
                    break;
                
                case 2:
                    setGameMode(2);
                    break ;
                }
                break;

            // Record screen: recomputes the play time every frame. Keys 2 and 18 leave through
            // menuExit, which restores the saved mode; pendingReturn then reopens the menu over
            // it.
            case 11:
                switch(step) {
                case 0:
                    clearKey();
                    step++;
                case 1:
                    // Example: 3725 s gives 1 h 2 min 5 s. Hours wrap at 100 so they fit two
                    // digits.
                    playSeconds = (System.currentTimeMillis() - elapsedBase) / 1000L;
                    if (playSeconds < 0L)
                        playSeconds = 0L;
                    hours = (int)((playSeconds / 3600L) % 100L);
                    minutes = (int)((playSeconds / 60L) % 60L);
                    seconds = (int)(playSeconds % 60L);
                    switch(super.pressedKey) {
                    case 2:
                    case 18:
                        menuExit = true;
                        pendingReturn = true;
                        break;
                    }
                    break;
                }
                break;
            // Help screen driven by GmodeHelp.main. Result 1 asks for a repaint of the page;
            // result 2 leaves the same way as the record screen.
            case 12:
                switch(step) {
                case 0:
                    showHelp = true;
                    step++;
                case 1:
                    switch(GmodeHelp.main(super.pressedKey)) {
                    case 1:
                        showHelp = true;
                        break;
                    case 2:
                        menuExit = true;
                        pendingReturn = true;
                        break;
                    }
                    break;
                }
                break;

            // Game-type selection. It saves records on entry, cycles gameType through 0 to 2 with
            // wrap-around, and after confirming blinks the choice fast for 12 frames before
            // opening that type's set-up screen.
            case 2:
                switch(step) {
                case 0:
                    saveScore();
                    clearKey();
                    step++;
                case 1:
                    switch (super.pressedKey) {
                    case 3:
                    case 16:
                        // Adding 3 before subtracting keeps the value non-negative, so 0 wraps
                        // round to 2.
                        gameType = (gameType + 3 - 1) % 3;
                        blinkTick = 0;
                        break;

                    case 9:
                    case 17:
                        gameType = (gameType + 1) % 3;
                        blinkTick = 0;
                        break;

                    case 6:
                    case 13:
                        playSound(sndSelect);
                        timer = 0;
                        blinkTick = 0;
                        step++;
                        break;

                    case 1:
                    case 4:
                    case 5:
                    case 7:
                    case 8:
                    case 10:
                    case 11:
                    case 12:
                    case 14:
                    case 15:
                    default:
                        break;
                    }
                    break;

                case 2:
                    // timer++ > 10 first holds on the twelfth frame, when timer was 11 before the
                    // increment.
                    if(timer++ > 10) {
                        timer = 0;
                        step++;
                    }
                    break;

                case 3:
                    // Trial level starts at 1, and the single-mode level at the highest unlocked,
                    // capped at 99.
                    trialIdx = 1;
                    singleCount = maxCount <= 99 ? maxCount : 99;
                    switch(gameType) {
                    case 0:
                        setGameMode(13);
                        break ;

                    case 1:
                        setGameMode(14);
                        break ;

                    case 2:
                        setGameMode(15);
                        break ;
                    }
                    break;
                }
                break;
            // Single-mode set-up. The level is read from currentKey, so it moves by one every
            // frame while a key is held, within 1..min(maxCount, 99).
            case 13:
                switch (step) {
                    case 0:
                        clearKey();
                        step++;
                    case 1: 
                        switch(super.currentKey) {
                        case 3:
                        case 16:
                            if(singleCount < maxCount && singleCount < 99)
                                singleCount++;
                            break ;
    
                        case 9:
                        case 17:
                            if(singleCount > 1)
                                singleCount--;
                            break ;
    
                        case 6:
                        case 13:
                            step++;
                            break ;
    
                        case 2:
                        case 18:
                            setGameMode(2);
                            break ;

                        case 1:
                        case 4:
                        case 5:
                        case 7:
                        case 8:
                        case 10:
                        case 11:
                        case 12:
                        case 14:
                        case 15:
                        default :
                            break ;
                        }
                        break;
                    case 2: 
                        setGameMode(20);
                    break ;
                }
                break ;

            // Two-player set-up: only confirm (keys 6 and 13) or back (keys 2 and 18) do anything.
            case 14:
                switch (step) {
                    case 0:
                        clearKey();
                        step++;
                    case 1: 
                        switch(super.currentKey) {
                        case 2:
                        case 18:
                            setGameMode(2);
                            break ;
        
                        case 6:
                        case 13:
                            step++;
                            break ;
    
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        default :
                            break ;
                        }
                        break;
                    case 2: 
                        setGameMode(20);
                    break ;
                }
                break;
            // Trial set-up: the level 0 to 3 changes once per key press, since pressedKey is read
            // here.
            case 15:
                switch (step) {
                    case 0:
                        clearKey();
                        step++;
                    case 1: 
                        switch (super.pressedKey) {
                        case 3:
                        case 16:
                            if(trialIdx < 3)
                                trialIdx++;
                            break;
        
                        case 9:
                        case 17:
                            if(trialIdx > 0)
                                trialIdx--;
                            break ;
        
                        case 6:
                        case 13:
                            step++;
                            break ;
        
                        case 2:
                        case 18:
                            setGameMode(2);
                            break ;
    
                        case 1:
                        case 4:
                        case 5:
                        case 7:
                        case 8:
                        case 10:
                        case 11:
                        case 12:
                        case 14:
                        case 15:
                        default :
                            break ;
                        }
                        break;
                    case 2: 
                        setGameMode(20);
                    break ;
                }
                break;
            // Round start. It counts a trial play, saves, and deals a fresh rack with player 0 to
            // shoot and scores cleared. It then shows the start card for up to 51 frames, or until
            // key 13 or 6, before cue placement.
            case 20:
                switch (step) {
                    case 0:
                        // The play is counted before the round is played, so leaving mid-round
                        // still counts it.
                        if(gameType == 2 && trialPlays[trialIdx] < 9999)
                            trialPlays[trialIdx]++;
                        if(!inMenu)
                            playSound(sndRoundEnd);
                        saveScore();
                        clearKey();
                        initRound(true);
                        timer = 0;
                        step++;
                    case 1:
                        // Stays in this step until timer passes 50 or a confirm key arrives.
                        if(timer++ <= 50 && super.pressedKey != 13 && super.pressedKey != 6)
                            break;
                        timer = 0;
                        step++;
                        break;
                    case 2:
                        setGameMode(24);
                        clearKey();
                        break ;
                }
                break;
            // Aim point. The computer only shows its chosen aim for about 20 frames. A human moves
            // the point half a unit times speed per press, or two units times speed per frame
            // held, clamped to the whole table area.
            case 21:
                if(thinking) {
                    if(timer++ < 20) 
                        break ;
                    setGameMode(22);
                    break ;
                }

                // A fresh press gives the small step and takes priority over the held-key bits for
                // the same direction.
                if(super.pressedKey == 15 || super.pressedKey == 7)
                    stepX = speed << 15;
                else
                if((super.keyState & 0x4000) != 0 || (super.keyState & 0x40) != 0)
                    stepX = speed << 17;
                
                if(super.pressedKey == 14 || super.pressedKey == 5)
                    stepX = -speed << 15;
                else
                if((super.keyState & 0x2000) != 0 || (super.keyState & 0x10) != 0)
                    stepX = -speed << 17;

                if(super.pressedKey == 16 || super.pressedKey == 3)
                    stepY = -speed << 15;
                else
                if((super.keyState & 0x1000) != 0 || (super.keyState & 4) != 0)
                    stepY = -speed << 17;

                if(super.pressedKey == 17 || super.pressedKey == 9)
                    stepY = speed << 15;
                else
                if((super.keyState & 0x8000) != 0 || (super.keyState & 0x100) != 0)
                    stepY = speed << 17;

                if(stepX != 0 || stepY != 0) {
                    // Only the current player's slot 0 changes, so the other player's aim is kept
                    // for their next turn.
                    aimX[currentPlayer][0] += stepX;
                    aimY[currentPlayer][0] += stepY;
                    if(aimX[currentPlayer][0] < 0)
                        aimX[currentPlayer][0] = 0;
                    if(aimX[currentPlayer][0] > 3604480)
                        aimX[currentPlayer][0] = 3604480;
                    if(aimY[currentPlayer][0] < 0)
                        aimY[currentPlayer][0] = 0;
                    if(aimY[currentPlayer][0] > 7274496)
                        aimY[currentPlayer][0] = 7274496;
                }
                // Keys 4 and 19 move on to power; keys 6 and 13 shoot at once with the current
                // settings.
                switch(super.pressedKey) {
                    case 4:
                    case 19:
                        setGameMode(22);
                        break ;
                    case 6:
                    case 13:
                        nowShot();
                        break;
                }
                break;
            // Power: one unit times speed per frame while held, clamped to 0..100 units (6553600).
            // Keys 4 and 19 move on to the tip offset.
            case 22:
                if(thinking) {
                    if(timer++ < 20)
                        break ;
                    setGameMode(23);
                    break ;
                }
                switch(super.currentKey) {
                    case 16:
                    case 3:
                        stepY = speed << 16;
                        break;
                    case 17:
                    case 9:
                        stepY = -speed << 16;
                        break;
                }
                if(stepY != 0) {
                    aimY[currentPlayer][1] += stepY;
                    if(aimY[currentPlayer][1] < 0)
                        aimY[currentPlayer][1] = 0;
                    if(aimY[currentPlayer][1] > 6553600)
                        aimY[currentPlayer][1] = 6553600;
                }
                switch(super.pressedKey) {
                    case 6:
                    case 13:
                        nowShot();
                        break ;
                    case 4:
                    case 19:
                        setGameMode(23);
                        break ;
                }
                break;

            // Cue-tip offset: one unit per frame while held, 0..4 units on each axis, with 2 as
            // centre.
            case 23:
                if(thinking) {
                    if(timer++ < 20) 
                        break ;
                    nowShot();
                    break ;
                }
                switch(super.currentKey) {
                    case 16:
                    case 3:
                        stepY = -65536;
                        break;
                    case 9:
                    case 17:
                        stepY = 65536;
                        break;
                    case 5:
                    case 14:
                        stepX = -65536;
                        break;
                    case 7:
                    case 15:
                        stepX = 65536;
                        break;
                }

                if(stepX != 0 || stepY != 0) {
                    aimX[currentPlayer][2] += stepX;
                    aimY[currentPlayer][2] += stepY;
                    if(aimX[currentPlayer][2] < 0)
                        aimX[currentPlayer][2] = 0;
                    if(aimX[currentPlayer][2] > 262144)
                        aimX[currentPlayer][2] = 262144;
                    if(aimY[currentPlayer][2] < 0)
                        aimY[currentPlayer][2] = 0;
                    if(aimY[currentPlayer][2] > 262144)
                        aimY[currentPlayer][2] = 262144;
                }
                switch(super.pressedKey) {
                    case 6:
                    case 13:
                        nowShot();
                        break ;
                    case 4:
                    case 19:
                        // After the tip offset the cycle goes to cue placement when the shooter
                        // has ball in hand or is breaking, and back to aiming otherwise. Slot 3
                        // starts at the cue ball's current spot so the cursor does not jump.
                        if(foul || breakShot) {
                            setGameMode(24);
                            aimX[currentPlayer][3] = ballX[0];
                            aimY[currentPlayer][3] = ballY[0];
                        } else {
                            setGameMode(21);
                        }
                        break ;
                }
                break ;

            // Cue placement. With thinking set it goes straight to aiming, since computeAim places
            // the ball itself. The ball stays inside the cushion lines, and on the break it cannot
            // go above y 83 units (5439488).
            case 24:
                if(thinking) {
                    setGameMode(21);
                    break ;
                }

                if(super.pressedKey == 15 || super.pressedKey == 7)
                    stepX = speed << 15;
                else
                if((super.keyState & 0x4000) != 0 || (super.keyState & 0x40) != 0)
                    stepX = speed << 17;

                if(super.pressedKey == 14 || super.pressedKey == 5)
                    stepX = -speed << 15;
                else
                if((super.keyState & 0x2000) != 0 || (super.keyState & 0x10) != 0)
                    stepX = -speed << 17;

                if(super.pressedKey == 16 || super.pressedKey == 3)
                    stepY = -speed << 15;
                else
                if((super.keyState & 0x1000) != 0 || (super.keyState & 4) != 0)
                    stepY = -speed << 17;

                if(super.pressedKey == 17 || super.pressedKey == 9)
                    stepY = speed << 15;
                else
                if((super.keyState & 0x8000) != 0 || (super.keyState & 0x100) != 0)
                    stepY = speed << 17;

                if(stepX != 0 || stepY != 0) {
                    aimX[currentPlayer][3] += stepX;
                    aimY[currentPlayer][3] += stepY;
                    int yMin = breakShot ? 5439488 : 163840;
                    if(aimX[currentPlayer][3] < 163840)
                        aimX[currentPlayer][3] = 163840;
                    if(aimX[currentPlayer][3] > 3440640)
                        aimX[currentPlayer][3] = 3440640;
                    if(aimY[currentPlayer][3] < yMin)
                        aimY[currentPlayer][3] = yMin;
                    if(aimY[currentPlayer][3] > 7110656)
                        aimY[currentPlayer][3] = 7110656;
                    // The cue ball follows the cursor, so the table shows the placement live.
                    // resolveOverlap then pushes it off any ball it touches.
                    ballX[0] = aimX[currentPlayer][3];
                    ballY[0] = aimY[currentPlayer][3];
                    resolveOverlap(0);
                }
                switch(super.pressedKey) {
                    case 6:
                    case 13:
                        nowShot();
                        break ;
                    case 4:
                    case 19:
                        setGameMode(21);
                        break ;
                }
                break;
            case 25:
                // Thinking Computer 
                thinking = true;
                // computeAim runs every trial shot in this frame, repainting between trials. The
                // sleep stretches the turn to at least one second, so a quick search still shows
                // the thinking window.
                long thinkStart = System.currentTimeMillis();
                computeAim();
                long thinkElapsed = System.currentTimeMillis() - thinkStart;
                
                if(thinkElapsed < 1000L) {
                    try {
                        Thread.sleep(1000L - thinkElapsed);
                    } catch (Exception e) {
                    }
                }
                setGameMode(21);
            break;
            
            case 26:
                // now ball moving
                switch (step) {
                case 0:
                    // Step 0 advances the physics one frame per loop until every ball on the table
                    // has stopped.
                    if(moveBalls()) {
                        step++;
                    }
                    break;
                case 1:
                    stopBlinkBallList();
                    // A foul, or a shot that touched nothing, respots the 9-ball and then the cue
                    // ball if either was pocketed: j takes 9, then 0.
                    if (foul || firstHit < 0) {
                        for(int j = 9; j >= 0; j -= 9)
                            if(ballAlive[j] != 65535) {
                                ballAlive[j] = 65535;
                                ballX[j] = 1769472;
                                if(j == 9) {
                                    // The 9-ball goes on the centre line at y 27 units, moving up
                                    // one unit at a time until it overlaps no ball.
                                    for(int spotY = 1769472; spotY >= 163840;spotY -= 65536) {
                                        ballY[j] = spotY;
                                        int other;
                                        for(other = 0; other < 10 && !isNear(j, other); other++)
                                            ;
                                        if(other >= 10)
                                            break;
                                    }

                                } else
                                if(j == 0) {
                                    // The cue ball starts at y 83 units and moves down one unit at
                                    // a time, stopping at the first spot where it overlaps no
                                    // ball.
                                    for(int spotY = 5439488; spotY >= 163840;spotY += 65536) {
                                        ballY[j] = spotY;
                                        int other;
                                        for(other = 0; other < 10 && !isNear(j, other); other++)
                                            ;
                                        if(other >= 10)
                                            break;
                                    }
                                }
                            }
                        // A shot with no contact becomes a foul here. A foul already announced
                        // while the balls moved is not announced again.
                        if (!foul) {
                        foul = true;
                        announceType = 3;
                        announceDirty = true;
                        announceCount = 10;
                        }
                    }

                    // A foul, or any pocketed ball, skips the nothing-pocketed message and its
                    // 10-frame wait.
                    if(foul || pocketedCount != 0) {
                        step += 2;
                    } else {
                        announceType = 6;
                        announceDirty = true;
                        timer = 0;
                        step++;
                    }
                    break ;
                case 2:
                    if(timer++ < 10) 
                        break;
                    timer = 0;
                    step++;
                    break;
                case 3:
                    // Holds while the foul message counts down. Then the lowest-numbered ball left
                    // on the table becomes the target.
                    if(announceCount-- > 0)
                        break;
                    for(int j = 1; j < 10; j++)
                        if(ballAlive[j] == 65535) {
                            targetBall = j;
                            break;
                        }
                    step++;
                    break;

                case 4:
                    // The turn passes when the 9-ball is still on the table and the shot fouled or
                    // pocketed nothing. The new shooter's aim starts on the target ball.
                    if(ballAlive[9] == 65535 && (foul || pocketedCount == 0)) {
                        currentPlayer = currentPlayer != 0 ? 0 : 1;
                        aimX[currentPlayer][0] = ballX[targetBall];
                        aimY[currentPlayer][0] = ballY[targetBall];
                        announceType = 2;
                        announceDirty = true;
                        setBlinkNowPlayer();
                        step++;
                    } else {
                        step += 2;
                    }
                    break;
                case 5:
                    if(timer++ < 10) 
                        break;
                    timer = 0;
                    step++;
                    stopBlinkNowPlayer();
                    playSound(sndBlinkEnd);
                    break;
                case 6:
                    if(foul) { 
                        announceType = 4;
                        announceDirty = true;
                        playSound(sndSelect);
                        step++;
                    } else {
                        step += 2;
                    }
                    break;
                case 7:
                    if(timer++ < 10) 
                        break;
                    // For ball in hand the placement cursor starts at the cue ball's current spot.
                    aimX[currentPlayer][3] = ballX[0];
                    aimY[currentPlayer][3] = ballY[0];
                    timer = 0;
                    step++;
                    break;
                case 8:
                    // Clears any overlap left by respotting, resets the aim and tip for the new
                    // turn, and saves the table so the computer's trials start from it.
                    for(int j = 0; j < 10; j++) 
                        resolveOverlap(j);
                    aimX[currentPlayer][0] = ballX[targetBall];
                    aimY[currentPlayer][0] = ballY[targetBall];
                    aimX[currentPlayer][2] = 131072;
                    aimY[currentPlayer][2] = 131072;
                    System.arraycopy(ballX, 0, startX, 0, 10);
                    System.arraycopy(ballY, 0, startY, 0, 10);
                    System.arraycopy(ballAlive, 0, savedAlive, 0, 10);
                    step++;
                case 9:
                    // On a foul the 9-ball was put back in step 1. Reaching here with it off the
                    // table therefore means it was pocketed legally, and the shooter takes the
                    // point.
                    breakShot = false;
                    thinking = false;
                    if(ballAlive[9] != 65535) {
                        // In two-player mode either player's point goes to mode 31. Against the
                        // computer, a point for player 1 goes to mode 32.
                        if(currentPlayer == 0 || gameType == 1) //  My Ball
                            setGameMode(31);
                        else {                               //  Other Ball
                            setGameMode(32);
                            currentPlayer = 1;
                        }
                        // pointIdx is advanced when mode 31 or 32 starts, so this fills the slot
                        // those modes will blink.
                        pointOwned[currentPlayer][pointIdx] = true;
                        pointCount[currentPlayer]++;
                    } else
                    if((gameType == 0 || gameType == 2) && currentPlayer != 0) {
                        setGameMode(25);
                    } else {
                        setGameMode(foul ? 24 : 21);
                        clearKey();
                    }
                    announceType = 0;
                    break;
                }
                break;
            // After-match choice: keys 3 and 16 pick another round, keys 9 and 17 pick a return to
            // game-type selection, and confirm acts on it.
            case 30:
                switch(step) {
                case 0:
                    clearKey();
                    menuChoice = 0;
                    step++;
                case 1:
                        switch (super.pressedKey) {
                            case 3:
                            case 16:
                                if (menuChoice != 0) {
                                    menuChoice = 0;
                                    blinkTick = 0;
                                }
                                break ;
                            case 9:
                            case 17:
                                if (menuChoice != 1) {
                                    menuChoice = 1;
                                    blinkTick = 0;
                                }
                                break ;

                            case 6:
                            case 13:
                                step++;
                                break ;

                            default: 
                                break ;
                        }
                        break;
                case 2: 
                    if(menuChoice == 0) {
                        setGameMode(20);
                        break ;
                    }
                
                    if(!inMenu)
                        playSound(sndClick);
                    setGameMode(2);
                    break ;
                }
            break;

            // Point for player 0, or for either player in two-player mode. The new point mark
            // blinks for up to 71 frames; then the match either ends at two points or the balls
            // are re-racked for a break by the same player.
            case 31:
                switch(step) {
                case 0:
                    setBlinkPointSignal(pointIdx++);
                    if(!inMenu)
                        playSound(sndPoint);
                    timer = 0;
                    step++;
                case 1:
                    if(timer++ <= 70 && super.pressedKey != 13 && super.pressedKey != 6) 
                        break;
                    timer = 0;
                    step++;
                    stopBlinkPointSignal();
                    break;
                case 2:
                    // End of match. In single mode a win raises the level and unlocks it in
                    // maxCount, and a win at level 99 sets maxCount to 100 and shows the clear
                    // screen. Trial mode adds a win for the level.
                    if(pointCount[0] >= 2 || pointCount[1] >= 2) {
                        switch(gameType) {
                            case 0:
                                if(singleCount >= 99) {
                                    maxCount = 100;
                                    setGameMode(33); //Game Clear
                                    break ;
                                }
                                singleCount++;
                                if(maxCount < singleCount)
                                    maxCount = singleCount;
                                setGameMode(30);
                                break ;
                            case 2:
                                if(trialWins[trialIdx] < 9999)
                                    trialWins[trialIdx]++;
                                setGameMode(30);
                                break ;
                            case 1:
                            default:
                                setGameMode(30);
                                break;
                            }
                        saveScore();
                        break ;
                    }
                    // Match not yet decided: new rack, and the player who scored breaks, starting
                    // from cue placement.
                    resetBalls();
                    setGameMode(24);
                    clearKey();
                    break;
                }
                break;
            // Point for the computer. It has the same shape as mode 31, but losing the match ends
            // single and trial play, and against the computer the next rack is broken by the
            // computer.
            case 32:
                switch(step) {
                case 0:
                    setBlinkPointSignal(pointIdx++);
                    if(!inMenu)
                        playSound(sndShot);
                    timer = 0;
                    step++;
                case 1:
                    if(timer++ <= 50 && super.pressedKey != 13 && super.pressedKey != 6) 
                        break;
                    timer = 0;
                    step++;
                    stopBlinkPointSignal();
                    break;
                case 2:
                    if(pointCount[0] >= 2 || pointCount[1] >= 2) {
                        switch(gameType) {
                        case 0:
                            setGameMode(34); //Game Over
                            break ;
                        case 2:
                            setGameMode(34);
                            break ;
                        case 1:
                        default:
                            setGameMode(30);   //Next Game
                            break;
                        }
                        saveScore();
                        break ;
                    }
                    resetBalls();
                    if(gameType == 0 || gameType == 2) {
                        setGameMode(25);
                        break ;
                    }
                    setGameMode(24);
                    clearKey();
                    break;
                }
                break;
            // Clear screen: plays its sound once, then waits for key 6 or 13 and returns to the
            // title.
            case 33:
                switch(step) {
                case 0:
                    if(!inMenu)
                        playSound(sndPoint);
                    step++;
                    break;
                case 1:
                    switch(super.pressedKey) {
                    case 6:
                    case 13:
                        setGameMode(1);
                        break ;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    default:
                        break;
                    }
                    break;
                }
                break;
            // Game-over screen: plays its sound once, then waits for key 6 or 13 and returns to
            // the title.
            case 34:
                switch(step) {
                case 0:
                    if(!inMenu)
                        playSound(sndLose);
                    step++;
                    break;
                case 1:
                    switch (super.pressedKey) {
                    case 6:
                    case 13:
                        setGameMode(1);
                        break ;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        break;
                    }
                    break;
                }
            break;

            // Menu. The selection resets to the top unless inMenu is already set. The values
            // tested on the selection result are the ids given as the second MenuItem constructor
            // argument.
            case 35: 
                switch (step) {
                    case 0: 
                        if(!inMenu)
                            menu.selectedIndex = 0;
                        inMenu = true;
                        menu.CtlMenu(menu.CMD_NONE);
                        step++;
                    case 1:
                        switch (super.pressedKey) {
                            case 3:
                            case 16:
                                menu.CtlMenu(menu.CMD_UP);
                                break;
        
                            case 9:
                            case 17:
                                menu.CtlMenu(menu.CMD_DOWN);
                                break;
        
                            case 6:
                            case 13:
                            case 2:
                            case 18:
                                switch (menu.CtlMenu(menu.CMD_SELECT)) {
                                    // Back: menuExit makes the end of the frame restore the
                                    // interrupted mode and its counters.
                                    case 0:
                                        menuExit = true;
                                        inMenu = false;
                                        break;
                                    case 1:
                                        setGameMode(11);
                                        break;
                                    // Choosing the item that shows sound on turns sound off and
                                    // swaps in the other item; id 3 does the reverse. Each change
                                    // is saved at once.
                                    case 2:
                                        menuItems[2] = soundOffItem;
                                        menu.ChgMenu(menuItems);
                                        soundOn = false;
                                        saveScore();
                                        break;
                                    case 3:
                                        menuItems[2] = soundOnItem;
                                        playSound(sndSelect);
                                        menu.ChgMenu(menuItems);
                                        soundOn = true;
                                        saveScore();
                                        break;
                                    // Vibration toggles the same way. Turning it on gives a 100 ms
                                    // vibration as feedback.
                                    case 4:
                                        menuItems[3] = vibrateOffItem;
                                        menu.ChgMenu(menuItems);
                                        vibrationOn = false;
                                        saveScore();
                                        break;
                                    case 5:
                                        startVibration(100L);
                                        vibrationOn = true;
                                        menuItems[3] = vibrateOnItem;
                                        menu.ChgMenu(menuItems);
                                        saveScore();
                                        break;
                                    // Help starts from its first page; showHelp makes the first
                                    // paint draw it.
                                    case 6:
                                        showHelp = true;
                                        GmodeHelp.reset();
                                        setGameMode(12);
                                        break;
                                    case 7:
                                        nineBall.quit();
                                        break;
                                    // Clearing inMenu lets the title play its sound on entry.
                                    case 8:
                                        inMenu = false;
                                        setGameMode(1); //Title
                                        break;
                                }
                                break;
        
                            case 0:
                            case 1:
                            case 4:
                            case 5:
                            case 7:
                            case 8:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            default:
                                break;
                        }
                    break ;
                }
            break ;
            
        }
            // Paints the frame at once, then sleeps out the rest of a 40 ms frame. A frame that
            // already took longer does not sleep.
            repaintAll();
            if((frameStart + 40L) - System.currentTimeMillis() > 0L) {
                long delta = frameStart + 40L - System.currentTimeMillis();
                if(delta > 0L) {
                    try {
                        Thread.sleep(delta);
                    } catch(Exception e) {}
                }
            }
            // Counts frames for every blink effect; changeGameMode resets it on each mode switch.
            blinkTick++;

            // Leaving the menu takes priority over a requested mode change. restoreSaved sets
            // nextMode to the restored mode, so no switch follows.
            if(menuExit) {
                restoreSaved();
                menuExit = false;
            } else
            if(gameMode != nextMode)
                changeGameMode();
        } while(true);
    }

    /**
     * Sets the computer's difficulty from the game type and clears both players' points. It then
     * racks the balls with player 0 to break. Trial levels 0 to 3 map to difficulty 0, 33, 66 and
     * 99, and two-player mode uses 0.
     */
    private void initRound(boolean flag)
    {
        switch(gameType) {
        case 0:
            difficulty = singleCount;
            break;

        case 1:
        default:
            difficulty = 0;
            break;

        case 2:
            switch(trialIdx) {
            case 0:
                difficulty = 0;
                break ;

            case 1:
                difficulty = 33;
                break ;

            case 2:
                difficulty = 66;
                break ;

            case 3:
                difficulty = 99;
                break ;
            }
            break;
        }
        currentPlayer = 0;
        roundShots = flag ? 0 : roundShots + 1;
        pointIdx = 0;
        for(int i = 0; i < 2; i++) {
            for(int j = 0; j < 3; j++)
                pointOwned[i][j] = false;

            pointCount[i] = 0;
        }

        resetBalls();
    }

    /**
     * Racks balls 1 to 9 from a table of column/row slots and adds a random shift for the whole
     * rack and each ball. It then puts the cue ball at (27, 83) units, resets both players' shot
     * settings and takes the snapshot used by the computer.
     */
    public void resetBalls()
    {
        // Each entry packs a column (high byte) and a row (low byte), both 0 to 4 with 2 as
        // centre; entry 0 is then overwritten by the cue ball. Example: 0x301 gives x = (3 −
        // 2)·204800 + 1769472 = 1974272 (30.125 units) and y = (1 − 2)·270336 + 1114112 = 843776
        // (12.875 units) before the random shifts.
        int rackSlots[] = { 0x204, 0x204, 0x101, 0x301, 0x002, 0x402, 0x103, 0x303, 0x200, 0x202 };
        // The whole rack moves 0.5 or 1.5 units across and 0.5 to 3.5 units down. Rnd() is never
        // negative, so each % gives 0..n−1, and each ball also gets up to ±4096 (1/16 unit) of its
        // own jitter.
        int shiftX = (Rnd() % 2 << 16) + 32768;
        int shiftY = (Rnd() % 4 << 16) + 32768;
        for(int i = 0; i < 10; i++) {
            ballX[i] = (((rackSlots[i] >> 8 & 0xff) - 2) * 204800 + 1769472 + Rnd() % 8192) - 4096 + shiftX;
            ballY[i] = (((rackSlots[i] & 0xff) - 2) * 270336 + 1114112 + Rnd() % 8192) - 4096 + shiftY;
            ballVX[i] = 0;
            ballVY[i] = 0;
            ballSpin[i] = 0;
            ballAX[i] = 0;
            ballAY[i] = 0;
            ballAlive[i] = 65535;
        }

        ballX[0] = 1769472;
        ballY[0] = 5439488;
        targetBall = 1;
        breakShot = true;
        for(int j = 0; j < 2; j++) {
            // The aim point starts on the 1-ball, snapped to the middle of its whole unit.
            aimX[j][0] = (ballX[targetBall] & 0xffff0000) + 32768;
            aimY[j][0] = (ballY[targetBall] & 0xffff0000) + 32768;
            aimX[j][1] = 0;
            // Power starts at 80 units and the cue tip at the centre (2, 2).
            aimY[j][1] = 5242880;
            aimX[j][2] = 131072;
            aimY[j][2] = 131072;
            aimX[j][3] = ballX[0];
            aimY[j][3] = ballY[0];
        }

        // The snapshot matches the fresh rack, so a computer break restarts from it.
        System.arraycopy(ballX, 0, startX, 0, 10);
        System.arraycopy(ballY, 0, startY, 0, 10);
        System.arraycopy(ballAlive, 0, savedAlive, 0, 10);
    }

    /**
     * Advances all balls by one frame and returns true once every ball on the table has stopped.
     * Positions move first. Then every overlapping pair is resolved using the velocities from the
     * start of the frame. Then each ball gets friction, spin and push decay, pocket checks and
     * cushion bounces. The cue ball's first contact is recorded on the way, and a foul is flagged
     * when it is not the target.
     */
    public boolean moveBalls()
    {
        // New velocities are built in these copies, so every pair in the frame works from the
        // velocities before this frame's contacts.
        int[] velDX = new int[10];
        int[] velDY = new int[10];
        long FIX = 16;
        int order[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
        for(int i = 0; i < 10; i++) {
            // A ball held by the previous frame's pair test keeps its position this frame; the
            // hold is then cleared.
            if(!holdStill[i]) {
                ballX[i] += ballVX[i];
                ballY[i] += ballVY[i];
            }
            velDX[i] = ballVX[i];
            velDY[i] = ballVY[i];
            partner[i] = -1;
            holdStill[i] = false;
        }

        // order is the identity, so the cue ball is always ballA at i1 = 0, and every contact it
        // makes is seen there.
        for(int i1 = 0; i1 < 9; i1++) {
            int ballA = order[i1];
            if(ballAlive[ballA] != 65535)
                continue;
            long ax = ballX[ballA];
            long ay = ballY[ballA];
            int partnerBall = -1;
            for(int j = i1 + 1; j < 10; j++) {
                int bj = order[j];
                if (ballAlive[bj] != 65535)
                    continue;
                long bx = ballX[bj];
                long by = ballY[bj];
                // Contact distance is 5 units (327680). The box test rejects distant pairs before
                // the squared distance, which is computed in long so it cannot overflow int.
                int limit = 327680;
                if(Math.abs(ax - bx) > limit || Math.abs(ay - by) > limit)
                    continue;
                if((ax - bx) * (ax - bx) + (ay - by) * (ay - by) >= (long)limit * limit)
                    continue;
                partnerBall = bj;
                int dx = ballX[bj] - ballX[ballA];
                int dy = ballY[bj] - ballY[ballA];
                // When A's velocity points into the quadrant toward B, A is held still next frame.
                // When it points into the opposite quadrant, B is held.
                if(dx >= 0 && dy > 0 && ballVX[ballA] >= 0 && ballVY[ballA] > 0 || dx < 0 && dy >= 0 && ballVX[ballA] < 0 && ballVY[ballA] >= 0 || dx > 0 && dy <= 0 && ballVX[ballA] > 0 && ballVY[ballA] <= 0 || dx <= 0 && dy < 0 && ballVX[ballA] <= 0 && ballVY[ballA] < 0)
                    holdStill[ballA] = true;
                else
                if(dx >= 0 && dy > 0 && ballVX[ballA] <= 0 && ballVY[ballA] < 0 || dx < 0 && dy >= 0 && ballVX[ballA] > 0 && ballVY[ballA] <= 0 || dx > 0 && dy <= 0 && ballVX[ballA] < 0 && ballVY[ballA] >= 0 || dx <= 0 && dy < 0 && ballVX[ballA] >= 0 && ballVY[ballA] > 0)
                    holdStill[bj] = true;
                partner[ballA] = bj;
                partner[bj] = ballA;
                // The pair is still marked as partners, but a pair touching since last frame is
                // not collided again.
                if(lastPartner[ballA] == bj || lastPartner[bj] == ballA)
                    continue;
                // Both balls are first moved back along their velocities to the moment they
                // touched.
                collideBalls(ballA, bj);
                ax = ballX[ballA];
                ay = ballY[ballA];
                long bx2 = ballX[bj];
                long by2 = ballY[bj];
                // Distance and unit normal from A to B in 16.16. sqrtFixed never returns 0, so the
                // divisions always have a non-zero divisor.
                long df = sqrtFixed((ax - bx2) * (ax - bx2) + (ay - by2) * (ay - by2) >> 16);
                long vax = velDX[ballA];
                long vay = velDY[ballA];
                long vbx = velDX[bj];
                long vby = velDY[bj];
                long ny = ((by2 - ay) << 16) / df;
                long nx = ((bx2 - ax) << 16) / df;
                // v1 and w1 are A's and B's speeds along the normal; v2 and w2 are their speeds
                // along the tangent.
                long v1 = (vax * nx + vay * ny) >> 16;
                long w1 = (vbx * nx + vby * ny) >> 16;
                long v2 = (-vax * ny + vay * nx) >> 16;
                long w2 = (-vbx * ny + vby * nx) >> 16;
                // Equal masses: the normal parts are swapped. Each tangent part keeps its own
                // value plus a tenth of the other's, plus a term driven by the other ball's spin.
                // Example: A moving 2 units per frame straight at a resting B keeps 0 along the
                // normal and B takes 2, before the extra terms below.
                long normalA = w1;
                long normalB = v1;
                long tangentA = v2 + w2 / 10L;
                long tangentB = w2 + v2 / 10L;
                tangentA += (w1 * ballSpin[bj] >> 16) / 40L;
                tangentB += (v1 * ballSpin[ballA] >> 16) / 40L;
                velDX[ballA] = (int)(normalA * nx - tangentA * ny >> 16);
                velDY[ballA] = (int)(tangentA * nx + normalA * ny >> 16);
                velDX[bj] = (int)(normalB * nx - tangentB * ny >> 16);
                velDY[bj] = (int)(tangentB * nx + normalB * ny >> 16);
                int spin = ballSpin[ballA];
                ballSpin[ballA] -= ballSpin[bj] / 20;
                ballSpin[bj] -= spin / 20;
                // Adds back a fifth of each ball's own velocity from before the contact, plus six
                // times its follow/draw push.
                velDX[ballA] += (int)(ballAX[ballA] * 6 + vax / 5L);
                velDY[ballA] += (int)(ballAY[ballA] * 6 + vay / 5L);
                velDX[bj] += (int)(ballAX[bj] * 6 + vbx / 5L);
                velDY[bj] += (int)(ballAY[bj] * 6 + vby / 5L);
                int accelX = ballAX[ballA];
                int accelY = ballAY[ballA];
                // Each ball's push halves and takes a tenth of the other ball's; accelX and accelY
                // keep A's old values for B's update.
                ballAX[ballA] = ballAX[ballA] / 2 + ballAX[bj] / 10;
                ballAY[ballA] = ballAY[ballA] / 2 + ballAY[bj] / 10;
                ballAX[bj] = ballAX[bj] / 2 + accelX / 10;
                ballAY[bj] = ballAY[bj] / 2 + accelY / 10;
            }

            // partnerBall is the last ball found overlapping the cue ball this frame. A first
            // contact that is not the target is a foul, and the message is queued only during a
            // real shot.
            if(ballA == 0 && partnerBall > 0 && firstHit < 0) {
                firstHit = partnerBall;
                if (firstHit != targetBall) {
                    foul = true;
                    if (gameMode == 26) {
                        announceType = 3;
                        announceDirty = true;
                        announceCount = 10;
                    }
                }
            }
        }

        for(int j = 0; j < 10; j++) {
            if(ballAlive[j] != 65535)
                continue;
            lastPartner[j] = partner[j];
            // Rolling friction keeps 250/256 of velocity and spin each frame, so about 2.3% is
            // lost per frame.
            ballVX[j] = velDX[j] * 250 >> 8;
            ballVY[j] = velDY[j] * 250 >> 8;
            ballSpin[j] = ballSpin[j] * 250 >> 8;
            // One ninth of the follow/draw push becomes velocity, and the push decays by 8/9.
            ballVX[j] += ballAX[j] / 9;
            ballVY[j] += ballAY[j] / 9;
            ballAX[j] = ballAX[j] * 8 / 9;
            ballAY[j] = ballAY[j] * 8 / 9;
            // A ball slower than 28672 (0.4375 units) per frame on both axes, with almost no push
            // left, stops.
            if(Math.abs(ballVX[j]) < 28672 && Math.abs(ballVY[j]) < 28672 && Math.abs(ballAX[j]) < 100 && Math.abs(ballAY[j]) < 100)
                ballVX[j] = ballVY[j] = 0;
            // Pocket mouths: inside a corner zone of 4.125 units, or a side zone between y 51.875
            // and 58.125 units, the ball skips the cushion and drops only once its centre reaches
            // the table edge.
            if(ballX[j] < 270336 && ballY[j] < 270336) {
                if(ballX[j] <= 0 || ballY[j] <= 0)
                    pocketBall(j);
                continue;
            }
            if(ballX[j] > 3334144 && ballY[j] < 270336) {
                if(ballX[j] >= 3604480 || ballY[j] <= 0)
                    pocketBall(j);
                continue;
            }
            if(ballX[j] < 163840 && ballY[j] > 3399680 && ballY[j] < 3809280) {
                if(ballX[j] <= 0)
                    pocketBall(j);
                continue;
            }
            if(ballX[j] > 3440640 && ballY[j] > 3399680 && ballY[j] < 3809280) {
                if(ballX[j] >= 3604480)
                    pocketBall(j);
                continue;
            }
            if(ballX[j] < 270336 && ballY[j] > 7004160) {
                if(ballX[j] <= 0 || ballY[j] >= 7274496)
                    pocketBall(j);
                continue;
            }
            if(ballX[j] > 3334144 && ballY[j] > 7004160) {
                if(ballX[j] >= 3604480 || ballY[j] >= 7274496)
                    pocketBall(j);
                continue;
            }
            long nx = 0L;
            long ny = 0L;
            // A ball past a cushion line is slid back along its path onto the line. A direction is
            // then set: for the side cushions (nx, ny) is about (small, vx), for the end cushions
            // (−vy, small). The small term grows with the square of the speed.
            if(ballX[j] < 163840) {
                if(ballVX[j] != 0)
                    ballY[j] = (int)(ballY[j] - (ballVY[j] * (ballX[j] - 163840L)) / ballVX[j]);
                ballX[j] = 163840;
                nx = (int)((-ballVY[j] * ((((long)ballVX[j] * ballVX[j]) / 150L) >> 16)) >> 16);
                ny = ballVX[j];
            }
            if(ballX[j] > 3440640) {
                if(ballVX[j] != 0)
                    ballY[j] = (int)(ballY[j] - (ballVY[j] * (ballX[j] - 3440640L)) / ballVX[j]);
                ballX[j] = 3440640;
                nx = (int)((-ballVY[j] * ((((long)ballVX[j] * ballVX[j]) / 150L) >> 16)) >> 16);
                ny = ballVX[j];
            }
            if(ballY[j] < 163840) {
                if(ballVY[j] != 0)
                    ballX[j] = (int)(ballX[j] - (ballVX[j] * (ballY[j] - 163840L)) / ballVY[j]);
                ballY[j] = 163840;
                nx = -ballVY[j];
                ny = (int)((ballVX[j] * ((((long)ballVY[j] * ballVY[j]) / 150L) >> 16)) >> 16);
            }
            if(ballY[j] > 7110656) {
                if(ballVY[j] != 0)
                    ballX[j] = (int)(ballX[j] - (ballVX[j] * (ballY[j] - 7110656L)) / ballVY[j]);
                ballY[j] = 7110656;
                nx = -ballVY[j];
                ny = (int)((ballVX[j] * ((((long)ballVY[j] * ballVY[j]) / 150L) >> 16)) >> 16);
            }
            // The velocity is split along (nx, ny), which lies along the cushion, and along the
            // perpendicular (vx0, vy0). The along part keeps 230/256; the across part is reversed
            // and keeps 192/256. Example: hitting a side cushion at (−1, 0.5) units per frame
            // leaves about (0.75, 0.45). Spin then pushes along the cushion, and is reset to an
            // eighth of itself minus a quarter of the along speed.
            long magN = (nx * nx + ny * ny) >> 16;
            long vx0 = ny;
            long vy0 = -nx;
            long magT = (vx0 * vx0 + vy0 * vy0) >> 16;
            // With no cushion crossed, or no velocity, both lengths are zero and nothing changes.
            if(magN != 0L && magT != 0L) {
                long vn = (ballVX[j] * nx + ballVY[j] * ny) >> 16;
                long vt = (ballVX[j] * vx0 + ballVY[j] * vy0) >> 16;
                long vn2 = vn * nx / magN;
                long vn3 = vn * ny / magN;
                long vt2 = vt * vx0 / magT;
                long vt3 = vt * vy0 / magT;
                vn2 = vn2 * 230L >> 8;
                vn3 = vn3 * 230L >> 8;
                vt2 = vt2 * 192L >> 8;
                vt3 = vt3 * 192L >> 8;
                long mag = sqrtFixed(magN);
                long tx = (nx * ballSpin[j]) / mag;
                long ty = (ny * ballSpin[j]) / mag;
                ballVX[j] = (int)((vn2 - vt2) - tx);
                ballVY[j] = (int)((vn3 - vt3) - ty);
                ballSpin[j] = (ballSpin[j] >> 3) - (int)(((vn << FIX) / sqrtFixed(magN)) >> 2);
            }
        }

        // A ball still moving on the table keeps the shot going; pocketed balls are ignored.
        for(int j = 0; j < 10; j++)
            if(ballAlive[j] == 65535 && (ballVX[j] != 0 || ballVY[j] != 0))
                return false;

        return true;
    }

    /**
     * Takes ball b off the table by storing the current shooter in ballAlive, and stops it. The
     * cue ball always makes a foul; numbered balls add to pocketedCount. Sounds, vibration,
     * messages and blinking happen only in mode 26, so the computer's trial runs stay silent.
     */
    public void pocketBall(int b)
    {
        ballAlive[b] = currentPlayer;
        if(b == 0) {
            if(gameMode == 26) {
                // A foul already announced is not announced twice.
                if (!foul) {
                    announceType = 3;
                    announceDirty = true;
                    announceCount = 10;
                }
                if(vibrationOn)
                    startVibration(100L);
            }
            foul = true;
        } else {
            pocketedCount++;
            if(gameMode == 26) {
                if(vibrationOn)
                    startVibration(200L);
                if(soundOn && !inMenu)
                    playSound(sndHit);
                setBlinkBallList(b);
            }
        }
        ballVX[b] = 0;
        ballVY[b] = 0;
    }

    /**
     * Moves balls b1 and b2 back in time to when their centres were exactly 5 units apart,
     * assuming straight motion. With relative position d and velocity u it solves |d + u·t| = 5
     * for the earlier root t = (−b − √(b² − 4ac)) / 2a. Shifting by 15 instead of 16 supplies the
     * halving. t is held to at most one frame back, and balls with equal velocities (a = 0) stay
     * put.
     */
    public void collideBalls(int b1, int b2)
    {
        long v1 = ballVX[b1];
        long v2 = ballVY[b1];
        long w1 = ballVX[b2];
        long w2 = ballVY[b2];
        long r1 = ballX[b1];
        long r2 = ballY[b1];
        long q1 = ballX[b2];
        long q2 = ballY[b2];
        // a, b and c are the quadratic's coefficients, each brought back to 16.16 by the shift.
        long a = ((v1 - w1) * (v1 - w1) + (v2 - w2) * (v2 - w2)) >> 16;
        long b = (2L * ((v1 - w1) * (r1 - q1) + (v2 - w2) * (r2 - q2))) >> 16;
        long c = (((r1 - q1) * (r1 - q1)) + (r2 - q2) * (r2 - q2) - ((327680L * 327680L)) >> 16);
        long t = 0L;
        if(a > 0L)
            t = (-b - sqrtFixed((b * b - 4L * a * c) >> 16) << 15) / a;
        if(t <= -65536L)
            t = -65536L;
        ballX[b1] = (int)(((v1 * t) >> 16) + r1);
        ballY[b1] = (int)(((v2 * t) >> 16) + r2);
        ballX[b2] = (int)(((w1 * t) >> 16) + q1);
        ballY[b2] = (int)(((w2 * t) >> 16) + q2);
    }

    /**
     * True when two different balls, both on the table, have centres closer than 5 units;
     * 107374182400 is 327680 squared.
     */
    public boolean isNear(int b1, int b2)
    {
        if(b1 != b2 && ballAlive[b1] == 65535 && ballAlive[b2] == 65535) {
            int r1 = ballX[b1];
            int r2 = ballY[b1];
            int q1 = ballX[b2];
            int q2 = ballY[b2];
            long dx = q1 - r1;
            long dy = q2 - r2;
            if(dx * dx + dy * dy < 107374182400L)
                return true;
            return false;
        } else {
            return false;
        }
    }

    /**
     * Moves b2 straight away from b1 until their centres are 5.5 units apart (23622320128 is
     * 360448·65536, and 360448 is 5.5 units), returning true if they overlapped. If that puts b2
     * outside the cushion lines, b2 goes back to its old spot moved one unit inward and is pushed
     * again by a recursive call.
     */
    public boolean pushBall(int b1, int b2)
    {
        if(b1 != b2 && ballAlive[b1] == 65535 && ballAlive[b2] == 65535) {
            int curX = ballX[b1];
            int curY = ballY[b1];
            int nextX = ballX[b2];
            int nextY = ballY[b2];
            // Centres in the same place give no direction, so b1's copy is moved 256 (1/256 unit)
            // along x.
            if(curX == nextX && curY == nextY)
                curX += 256;
            long dx = nextX - curX;
            long dy = nextY - curY;
            long distSq = dx * dx + dy * dy;
            if(distSq < 107374182400L && distSq != 0L) {
                // Example: centres 4 units apart give scale = 360448·65536 / 262144 = 90112, which
                // is 1.375, so b2 ends up 4 × 1.375 = 5.5 units from b1.
                long scale = 23622320128L / sqrtFixed(distSq >> 16);
                int prevX = ballX[b2];
                int prevY = ballY[b2];
                ballX[b2] = (int)( curX + ((scale * (nextX - curX)) >> 16) );
                ballY[b2] = (int)( curY + ((scale * (nextY - curY)) >> 16) );
                int collX = 0;
                int collY = 0;
                if(ballX[b2] < 163840)
                    collX = 65536;
                if(ballX[b2] > 3440640)
                    collX = -65536;
                if(ballY[b2] < 163840)
                    collY = 65536;
                if(ballY[b2] > 7110656)
                    collY = -65536;
                if(collX != 0 || collY != 0) {
                    ballX[b2] = prevX + collX;
                    ballY[b2] = prevY + collY;
                    pushBall(b1, b2);
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Pushes ball b1 off every ball it overlaps. If a push leaves it still overlapping some ball,
     * it goes back to its last start point moved one unit down (+y), and that point becomes the
     * new start. The scan then restarts at index 1, because the loop increments b2 after it is set
     * to 0.
     */
    public void resolveOverlap(int b1)
    {
        int cx = ballX[b1];
        int cy = ballY[b1];
        for(int b2 = 0; b2 < 10; b2++)
            if(pushBall(b2, b1)) {
                for(int b3 = 0; b3 < 10; b3++) {
                    if(!isNear(b3, b1))
                        continue;
                    ballX[b1] = cx;
                    ballY[b1] = cy + 65536;
                    cx = ballX[b1];
                    cy = ballY[b1];
                    b2 = 0;
                    break;
                }
            }

    }

    /**
     * Starts the real shot. It asks for the moving-balls mode from the next frame, shows the
     * shooter's message, forces a full repaint and turns the current player's settings into
     * cue-ball motion.
     */
    private void nowShot() {
        setGameMode(26);
        announceType = currentPlayer == 0 ? 8 : 9;
        announceDirty = true;
        announceCount = 0;
        needRedraw = true;
        initShot();
        System.gc();
    }

    /**
     * Turns the current player's settings into the cue ball's motion and clears the per-shot foul,
     * contact and pocket tracking. Speed is power·8/100, so power 100 units gives 8 units per
     * frame, along the unit direction from the cue ball to the aim point. The horizontal tip
     * offset from centre becomes side spin; the vertical offset becomes a follow or draw push
     * along the shot, except on the break.
     */
    public void initShot() {
        long dx = aimX[currentPlayer][0] - ballX[0];
        long dy = aimY[currentPlayer][0] - ballY[0];
        long power = (8 * aimY[currentPlayer][1]) / 100;
        firstHit = -1;
        pocketedCount = 0;
        foul = false;
        for (int i = 0; i < 10; i++) {
            // Clearing lastPartner lets contacts that already exist at the start of the shot
            // collide in the first frame.
            partner[i] = -1;
            lastPartner[i] = -1;
        }
        // len is the 16.16 distance to the aim point. sqrtFixed returns at least 1, so an aim
        // point on the cue ball still gives a non-zero divisor.
        int len = sqrtFixed((dx * dx + dy * dy) >> 16);
        ballVX[0] = (int)((dx * power) / len);
        ballVY[0] = (int)((dy * power) / len);
        ballSpin[0] = -(aimX[currentPlayer][2] - 131072);
        ballAX[0] = 0;
        ballAY[0] = 0;
        if (!breakShot) {
            // The vertical offset is measured from 81920 (1.25 units), so the centre 131072 gives
            // −49152. Example: power 80 (speed 6.4 units, whole part 6) on a shot straight along x
            // gives ballAX = −49152·6/100·3 = −8847.
            int spin = -(aimY[currentPlayer][2] - 131072 + 32768 + 16384);
            ballAX[0] = (int)(spin * dx / len * (power >> 16) / 100L * 3L);
            ballAY[0] = (int)(spin * dy / len * (power >> 16) / 100L * 3L);
        }
    }

    /**
     * Centre distance between two balls in 16.16.
     */
    private long getBallDist(int b1, int b2) {
        long dx = ballX[b1] - ballX[b2];
        long dy = ballY[b1] - ballY[b2];
        return sqrtFixed((dx * dx + dy * dy) >> 16);
    }

    /**
     * Chooses the computer's shot by simulation. On ball in hand it first places the cue ball,
     * then picks power and tip from the distance to the target. It tries aim points beside the
     * target, and after them points along the rails, through tryShotAt, keeping the best result by
     * a preference that depends on difficulty. It adds random power and aim error scaled by
     * difficulty, and finally restores the table from the snapshot, since every trial moves the
     * balls.
     */
    public void computeAim() {

        boolean foundHit = false;
        int tx = ballX[targetBall];
        int ty = ballY[targetBall];
        animFrame = 0;
        repaintAll();
        // Any shot other than the break goes through the search; the break only chooses a cue-ball
        // spot and aims straight at the target.
        if (!breakShot) {
            if (foul) {
        // Ball in hand: place the cue ball behind the target ball, in line with the nearest pocket

                long cpx = (tx / 1802240) * 3604480 + 0;
                // The pocket x is the left or right edge, by which half the target is in (1802240
                // is 27.5 units). The pocket y is 0, 55.5 or 111 units, by which third it is in
                // (2424832 is 37 units, 3637248 is 55.5). Example: a target at (40, 90) picks (55,
                // 111).
                long cpy = (ty / 2424832) * 3637248 + 0;
                long pocketDist = sqrtFixed((cpx - tx) * (cpx - tx) + (cpy - ty) * (cpy - ty) >> 16);
                int dirX = (int)((cpx - tx << 16) / pocketDist);
                int dirY = (int)((cpy - ty << 16) / pocketDist);
                // Tries spots 10 to 29 units from the target on the side away from the pocket, and
                // stops at the first where the cue ball touches none of balls 1 to 9.
                for (int b = 10; b < 30; b++) {
                    ballX[0] = tx - dirX * b;
                    ballY[0] = ty - dirY * b;
                    int b3;
                    for (b3 = 1; b3 < 10 && !isNear(0, b3); b3++) ;
                    if (b3 >= 10) break;
                }
                // If no spot was free, resolveOverlap pushes the ball clear. The result becomes
                // the cue ball's snapshot position, used by the trials and by the real shot.
                resolveOverlap(0);
                startX[0] = ballX[0];
                startY[0] = ballY[0];
            }

        // Set the cue power and english (spin) based on the ball-to-ball distance
        
            long ballDist = getBallDist(0, targetBall) >> 16;
            // ballDist is in whole units. Closer targets get less power: under 20 units 50, under
            // 35 60, under 50 70, otherwise 80. Near shots also get a random horizontal tip and a
            // tip set below centre.
            if (ballDist < 20L) {
                aimY[currentPlayer][1] = 3276800;
                aimX[currentPlayer][2] = Rnd() % 5 << 16;
                aimY[currentPlayer][2] = 196608;
            } else if (ballDist < 35L) {
                aimY[currentPlayer][1] = 3932160;
                aimX[currentPlayer][2] = 1 + Rnd() % 3 << 16;
                aimY[currentPlayer][2] = 262144;
            } else if (ballDist < 50L) {
                aimY[currentPlayer][1] = 4587520;
                aimX[currentPlayer][2] = 131072;
                aimY[currentPlayer][2] = 196608;
            } else {
                aimY[currentPlayer][1] = 5242880;
                aimX[currentPlayer][2] = 131072;
                aimY[currentPlayer][2] = 131072;
            }
        
        // Try aim offsets around the target ball; prefer a shot that pockets the 9-ball,
        // then one that pockets the target ball, then any pocketing shot, then any clean hit
        
            int hitPocket = 0;
            int hitPocketOffset = 0;
            int hitTarget = 0;
            int hitTargetOffset = 0;
            int hitOther = 0;
            int hitOtherOffset = 0;
            int hitFirst = 0;
            int hitFirstOffset = 0;
            long ddx = tx - ballX[0];
            long ddy = ty - ballY[0];
            long targetDist = sqrtFixed((ddx * ddx + ddy * ddy) >> 16);
            // sideX and sideY form half a unit perpendicular to the line from the cue ball to the
            // target.
            int sideX = (int)-((ddy << 15) / targetDist);
            int sideY = (int)((ddx << 15) / targetDist);

        // Higher difficulty tries more aim offsets

            int hitRange = 12 + (10 * difficulty) / 99;
            // Offsets run 0, 1, −1, 2, −2 and so on, in half units. At difficulty 0 the last b is
            // 11 (±2.5 units); at 99 it is 21 (±5 units).
            for (int b = 1; b < hitRange; b++) {
                int offset = (b & 1) == 0 ? b / 2 : -b / 2;
                if (tryShotAt(tx + offset * sideX, ty + offset * sideY)) {
                    
                    // foul here is the result of the trial just run. Above difficulty 30, a trial
                    // that fouled after hitting the target is skipped.
                    if (foul && difficulty > 30) continue;
                    if (hitFirst == 0) {
                        hitFirst = 1;
                        hitFirstOffset = offset;
                    }
                    // Below 60 the first pocketing trial is taken. Below 90 the search stops at a
                    // trial that pockets the target. Otherwise it goes on until one pockets the
                    // 9-ball or the offsets run out.
                    if (pocketedCount > 0) {
                        hitOther = 1;
                        hitOtherOffset = offset;
                        if (difficulty < 60) break;
                        // The target and the 9-ball are on the table in the snapshot, so ballAlive
                        // equal to currentPlayer means this trial pocketed them.
                        if (ballAlive[targetBall] == currentPlayer) {
                            hitTarget = 1;
                            hitTargetOffset = offset;
                            if (difficulty < 90) break;
                        }
                        if (ballAlive[9] == currentPlayer) {
                            hitPocket = 1;
                            hitPocketOffset = offset;
                            break;
                        }
                    }
                }
                animFrame++;
                repaintAll();
            }
            // The chosen trial is run again, so the aim point left in slot 0 is that offset's.
            if (hitPocket != 0) {
                tryShotAt(tx + hitPocketOffset * sideX, ty + hitPocketOffset * sideY);
                foundHit = true;
            } else if (hitTarget != 0) {
                tryShotAt(tx + hitTargetOffset * sideX, ty + hitTargetOffset * sideY);
                foundHit = true;
            } else if (hitOther != 0) {
                tryShotAt(tx + hitOtherOffset * sideX, ty + hitOtherOffset * sideY);
                foundHit = true;
            } else if (hitFirst != 0) {
                tryShotAt(tx + hitFirstOffset * sideX, ty + hitFirstOffset * sideY);
                foundHit = true;
            }
            // With no direct hit found, the rail search below uses full power and a random tip.
            if (!foundHit) {
                aimY[currentPlayer][1] = 6553600;
                aimX[currentPlayer][2] = Rnd() % 5 << 16;
                aimY[currentPlayer][2] = Rnd() % 5 << 16;
            }
            // scanStep is 7 at difficulty 0 and 3 at 99. The four loops walk the top, right,
            // bottom and left edges, stopping at the first aim whose first contact is the target.
            int scanStep = ((99 - difficulty) * 4) / 99 + 3;
            for (int pos = 0; pos < 55 && !foundHit; pos += scanStep) {
                foundHit = tryShotAt(pos << 16, 0);
                animFrame++;
                repaintAll();
            }
            for (int pos = 0; pos < 111 && !foundHit; pos += scanStep) {
                foundHit = tryShotAt(3604480, pos << 16);
                animFrame++;
                repaintAll();
            }
            for (int pos = 55; pos > 0 && !foundHit; pos -= scanStep) {
                foundHit = tryShotAt(pos << 16, 7274496);
                animFrame++;
                repaintAll();
            }
            for (int pos = 111; pos > 0 && !foundHit; pos -= scanStep) {
                foundHit = tryShotAt(0, pos << 16);
                animFrame++;
                repaintAll();
            }
            animFrame = 0;
            repaintAll();
            // Still nothing: aim up to 2 units to either side of the target with the tip centred
            // across and at the top edge.
            if (!foundHit) {
                aimX[currentPlayer][0] = tx + (Rnd() % 9 - 4) * sideX;
                aimY[currentPlayer][0] = ty + (Rnd() % 9 - 4) * sideY;
                aimX[currentPlayer][2] = 131072;
                aimY[currentPlayer][2] = 0;
            }

            // The difficulty setting determines uncertainty in the power of the cue ball

            int energy = 1310720 * (99 - difficulty) / 99;
            // At difficulty 0 the power loses a random amount up to 20 units (1310720); at 99 it
            // loses nothing. The product is at most 1310720·99, which still fits an int.
            if (energy > 0) {
                energy = Rnd() % energy;
                aimY[currentPlayer][1] -= energy;
                if (aimY[currentPlayer][1] < 0) aimY[currentPlayer][1] = 0;
            }

            int aimSpread;
            // Trial level 3 aims with no random spread at all.
            if (gameType == 2 && trialIdx == 3) { // The difficulty setting determines uncertainty in the aim position
                aimSpread = 0;
            } else {
                // Example: difficulty 0 and a target 40 units away give 327680 + 2621440/20 =
                // 458752, so each aim coordinate moves by up to ±3.5 units.
                aimSpread = (int)((327680 * (99 - difficulty)) / 99 + ((ballDist << 16) / (20 + difficulty / 5)));
            }
            if (aimSpread > 0) {
                int ddx2 = Rnd() % aimSpread - (aimSpread / 2);
                int ddy2 = Rnd() % aimSpread - (aimSpread / 2);
                aimX[currentPlayer][0] += ddx2;
                aimY[currentPlayer][0] += ddy2;
            }
        } else {
        // Break shot: random cue ball position, full power at the target ball
        
            int breakX[] = {3, 13, 27, 41, 51};
            // Only the snapshot is changed; the copy at the end puts the cue ball on the table
            // there.
            startX[0] = breakX[Rnd() % 5] << 16;
            startY[0] = 5439488;
            aimY[currentPlayer][1] = 6553600;
            aimX[currentPlayer][0] = tx;
            aimY[currentPlayer][0] = ty;
            aimX[currentPlayer][2] = 131072;
            aimY[currentPlayer][2] = 131072;
        }
        
        // Restore the table before the actual shot
        
        for (int b = 0; b < 10; b++) {
            // Clears motion left over from the last trial before the snapshot is copied back.
            ballVX[b] = 0;
            ballVY[b] = 0;
            ballSpin[b] = 0;
            ballAX[b] = 0;
            ballAY[b] = 0;
        }
        // Because startX[0] may have been changed for ball in hand or the break, this copy is what
        // actually places the cue ball.
        System.arraycopy(startX, 0, ballX, 0, 10);
        System.arraycopy(startY, 0, ballY, 0, 10);
        System.arraycopy(savedAlive, 0, ballAlive, 0, 10);
    }

    /**
     * Runs one trial shot at (tx, ty) from the snapshot and returns true only when the cue ball's
     * first contact is the target. It steps at most 20 frames waiting for a contact, stopping
     * early on a foul or when all balls stop. After a good contact it runs up to 20 + difficulty/3
     * more frames, so pocketedCount and ballAlive show what the shot achieves. The aim point stays
     * set, so the caller's last call decides the real shot.
     */
    public boolean tryShotAt(int tx, int ty)
    {
        aimX[currentPlayer][0] = tx;
        aimY[currentPlayer][0] = ty;
        for(int b = 0; b < 10; b++) {
            ballVX[b] = 0;
            ballVY[b] = 0;
            ballSpin[b] = 0;
            ballAX[b] = 0;
            ballAY[b] = 0;
            ballX[b] = startX[b];
            ballY[b] = startY[b];
            ballAlive[b] = savedAlive[b];
        }

                  initShot();
                  boolean hitTarget = false;
                  // A foul, such as a wrong first ball, ends the wait at once and leaves hitTarget
                  // false.
                  for(int nSteps = 0; nSteps < 20 && !moveBalls() && !foul; nSteps++) {
                      if(firstHit < 0)
                          continue;
                      if(firstHit == targetBall)
                          hitTarget = true;
                      break;
                  }

                  // The follow-on run also stops at a foul, so a scratch after a good contact is
                  // visible to the caller through foul.
                  if(hitTarget) {
                      int nSteps = 0;
                      do {
                          if(nSteps >= 20 + difficulty / 3 || moveBalls() || foul)
                              break;
                          nSteps++;
                      } while(true);
                  }
                  return hitTarget;
              }

              /**
               * Square root of a 16.16 value, returned in 16.16, by Newton's method on len·65536.
               * Example: len 262144 (4.0) converges to 131072 (2.0). Zero returns 1, and a zero
               * result is raised to 1, so callers can divide by it. Iteration stops when the
               * estimate repeats or after 1000 rounds.
               */
              public int sqrtFixed(long len)
              {
                  long z0 = 65536L;
                  long z1 = len;
                  if(len == 0L)
                      return 1;
                  for(int i = 0; i < 1000 && z0 != z1; i++) {
                      z0 = z1;
                      z1 = z0 + (len << 16) / z0 >> 1;
                  }

                  if(z1 == 0L)
                      z1++;
                  return (int)z1;
              }

              /**
               * Random int with the sign bit masked off, so Rnd() % n is always 0..n−1.
               */
              int Rnd()
              {
                  return random.nextInt() & 0x7fffffff;
              }

              /**
               * Sets the drawClipped window with inclusive corners (cx, cy) and (cx + x2, cy +
               * y2).
               */
              private void setClipRect(int cx, int cy, int x2, int y2)
              {
                  clipX0 = cx;
                  clipY0 = cy;
                  clipX1 = cx + x2;
                  clipY1 = cy + y2;
              }

              /**
               * Starts a 16-paint blink on a numbered ball's icon; the cue ball (id 0) has no
               * icon.
               */
              private void setBlinkBallList(int id)
              {
                  if(id > 0)
                      ballBlink[id - 1] = 16;
              }

              /**
               * Starts a 16-paint blink on point slot id.
               */
              private void setBlinkPointSignal(int id)
              {
                  pointBlink[id] = 16;
              }

              /**
               * Starts a 16-paint blink on the current-player badge.
               */
              private void setBlinkNowPlayer()
              {
                  nowPlayerBlink = 16;
              }

              /**
               * Stops all nine icon blinks at once, before the next turn's messages.
               */
              private void stopBlinkBallList()
              {
                  for(int id = 0; id < 9; id++)
                      ballBlink[id] = 0;

              }

              private void stopBlinkPointSignal()
              {
                  for(int id = 0; id < 3; id++)
                      pointBlink[id] = 0;

              }

              private void stopBlinkNowPlayer()
              {
                  nowPlayerBlink = 0;
              }

              /**
               * Draws the w×h region at (src_x, src_y) of image src to (dst_x, dst_y) on the
               * 120×125 logical screen, which is centred on the device screen. The whole image is
               * drawn shifted, and the clip lets only that region show. x and y add a further
               * shift to the image position.
               */
              public void copyArea2(Graphics g, int src, int x, int y, int src_x, int src_y, int w, int h, int dst_x, int dst_y) {
                  g.setClip(dst_x + (PlatformJ.screenWidth - 120) / 2, dst_y + (PlatformJ.screenHeight - 125) / 2, w, h);
                  g.drawImage(JNineBallRes.images[src], (dst_x - src_x) + x + (PlatformJ.screenWidth - 120) / 2, (dst_y - src_y) + y + (PlatformJ.screenHeight - 125) / 2, Graphics.TOP | Graphics.LEFT);
              }

              /**
               * Draws a line in logical coordinates, centred like copyArea2, with the clip
               * starting at the line's first point and sized ex by ey.
               */
              public void drawLine2(Graphics g, int sx, int sy, int ex, int ey) {
                  g.setClip(sx + (PlatformJ.screenWidth - 120) / 2, sy + (PlatformJ.screenHeight - 125) / 2, ex, ey);
                  g.drawLine(sx + (PlatformJ.screenWidth - 120) / 2, sy + (PlatformJ.screenHeight - 125) / 2, ex + (PlatformJ.screenWidth - 120) / 2, ey + (PlatformJ.screenHeight - 125) / 2);
              }

              /**
               * Fills a rectangle in logical coordinates, clipped to exactly that rectangle.
               */
              public void fillRect2(Graphics g, int x1, int y1, int w, int h) {
                  g.setClip(x1 + (PlatformJ.screenWidth - 120) / 2, y1 + (PlatformJ.screenHeight - 125) / 2, w, h);
                  g.fillRect(x1 + (PlatformJ.screenWidth - 120) / 2, y1 + (PlatformJ.screenHeight - 125) / 2, w, h);
              }

              /**
               * The clip is one pixel larger than w×h because drawRect covers w+1 by h+1 pixels.
               */
              public void drawRect2(Graphics g, int x1, int y1, int w, int h) {
                  g.setClip(x1 + (PlatformJ.screenWidth - 120) / 2, y1 + (PlatformJ.screenHeight - 125) / 2, w + 1, h + 1);
                  g.drawRect(x1 + (PlatformJ.screenWidth - 120) / 2, y1 + (PlatformJ.screenHeight - 125) / 2, w, h);
              }

              /**
               * Fills the whole device screen, not just the logical area.
               */
              void fillBG(Graphics g, int col)
              {
                  g.setColor(col);
                  g.fillRect(0, 0, PlatformJ.screenWidth, PlatformJ.screenHeight);
              }

              /**
               * Sets where copyNumber2 finds digit 0 in its source image.
               */
              private void setNumberData(int x, int y)
              {
                  numberX = x;
                  numberY = y;
              }

              /**
               * Draws num as up to `digit` digits, right to left, 6 pixels apart, each a 5×7 glyph
               * from the strip set by setNumberData. Example: 42 with 3 digits and right 114 draws
               * '2' at x 110, '4' at 104 and nothing at 98.
               */
              private void copyNumber2(Graphics g, int src, int x, int y, int num, int right, int bottom, int digit, boolean fillZero)
              {
                  right += 2;
                  if(fillZero)
                      for(int i = 0; i < digit; i++) {
                          right -= 6;
                          copyArea2(g, src, x, y, numberX + 5 * (num % 10), numberY, 5, 7, right, bottom);
                          num /= 10;
                      }
                  else
                      for(int i = 0; i < digit; i++) {
                          right -= 6;
                          int val = num % 10;
                          // Leading zeros are left blank
                          if(i <= 0 || num != 0)
                              copyArea2(g, src, x, y, numberX + 5 * val, numberY, 5, 7, right, bottom);
                          num /= 10;
                      }
              }

              /**
               * Fills a w×h rectangle whose top and bottom rows are one pixel shorter at each end,
               * giving cut corners.
               */
              private void drawMyRoundRect(Graphics g, int x, int y, int w, int h)
              {
                  drawLine2(g, x + 1, y, (x + w) - 2, y);
                  fillRect2(g, x, y + 1, w, h - 2);
                  drawLine2(g, x + 1, (y + h) - 1, (x + w) - 2, (y + h) - 1);
              }

              /**
               * Title screen. It is drawn once after each needRedraw; later frames draw nothing,
               * because drawStep is 1.
               */
              private void drawTitle(Graphics g)
              {
                  // needRedraw sends the painter back to its full-screen step; the painters below
                  // all follow this pattern.
                  if(needRedraw) {
                      needRedraw = false;
                      drawStep = 0;
                  }
                  switch(drawStep) {
                  default:
                      break;

                  case 0:
                      fillBG(g, 0x80b048);
                      g.setColor(0x4d8017);
                      fillRect2(g, 0, 0, 60, 125);
                      g.setColor(0x84b54a);
                      copyArea2(g, 16, 0, 0, 0, 0, 43, 29, 8, 23);
                      copyArea2(g, 16, 0, 0, 0, 30, 44, 11, 8, 83);
                      copyArea2(g, 16, 0, 0, 44, 0, 36, 42, 72, 69);
                      drawStep++;
                      break;
                  }
              }

              private void drawSelect(Graphics g)
              {
                  if(needRedraw) {
                      needRedraw = false;
                      drawStep = 0;
                  }
                  // drawStep stays 0 here, so the screen is redrawn every frame, which is what
                  // animates the blinking highlight.
                  switch(drawStep) {
                  default:
                      break;

                  case 0:
                      fillBG(g, 0x80b048);
                      g.setColor(0x4d8017);
                      fillRect2(g, 0, 0, 60, 125);
                      g.setColor(0x84b54a);
                      fillRect2(g, 60, 0, 60, 125);
                      copyArea2(g, 16, 0, 0, 0, 0, 43, 29, 8, 23);
                      for(int i = 0; i < 3; i++) {
                          if(i < 3)
                              copyArea2(g, 16, 0, 0, 0, 42 + 16 * i, 40, 17, 70, 17 + 22 * i);
                          else
                              copyArea2(g, 16, 0, 0, 0, 42 + 16 * (i + 1), 40, 17, 70, 17 + 22 * i);
                          // After confirming (step 2) the highlight blinks fast on bit 1; while
                          // choosing it blinks slowly on bit 3.
                          if(step == 2) {
                              if((blinkTick & 2) != 0)
                                  continue;
                          } else
                          if((blinkTick & 8) != 0)
                              continue;
                          if(i == 0 && gameType == 0)
                              copyArea2(g, 16, 0, 0, 40, 42 + 16 * i, 40, 17, 70, 17 + 22 * i);
                          if(i == 1 && gameType == 1)
                              copyArea2(g, 16, 0, 0, 40, 42 + 16 * i, 40, 17, 70, 17 + 22 * i);
                          if(i == 2 && gameType == 2)
                              copyArea2(g, 16, 0, 0, 40, 42 + 16 * i, 40, 17, 70, 17 + 22 * i);
                      }

                      break;
                  }
              }

              private void drawRecord(Graphics g)
              {
                  if(needRedraw) {
                      needRedraw = false;
                      drawStep = 0;
                  }
                  // drawStep stays 0, so the whole record screen, including the play time kept up
                  // to date by mode 11, is redrawn every frame.
                  switch(drawStep) {
                  default:
                      break;

                  case 0:
                      fillBG(g, 0x910303);
                      copyArea2(g, 12, 0, 0, 0, 0, 37, 17, 4, 3);
                      copyArea2(g, 12, 0, 0, 0, 27, 48, 10, 4, 29);
                      copyArea2(g, 12, 0, 0, 48, 27, 48, 10, 4, 45);
                      g.setColor(0xc88080);
                      int y1 = 25;
                      for(int j = 4; j < 116; j += 4)
                          drawLine2(g, j, y1, j + 2, y1);

                      int y2 = 41;
                      for(int j = 4; j < 116; j += 4)
                          drawLine2(g, j, y2, j + 2, y2);

                      int y3 = 57;
                      for(int j = 4; j < 116; j += 4)
                          drawLine2(g, j, y3, j + 2, y3);

                      int y4 = 77;
                      for(int j = 4; j < 116; j += 4)
                          drawLine2(g, j, y4, j + 2, y4);

                      int x1 = 35;
                      for(int j = 62; j < 125; j += 4)
                          drawLine2(g, x1, j, x1, j + 2);

                      int x2 = 75;
                      for(int j = 62; j < 125; j += 4)
                          drawLine2(g, x2, j, x2, j + 2);

                      copyArea2(g, 12, 0, 0, 37, 7, 24, 10, 7, 64);
                      copyArea2(g, 12, 0, 0, 0, 27, 24, 10, 43, 64);
                      copyArea2(g, 12, 0, 0, 61, 7, 24, 10, 83, 64);
                      copyArea2(g, 12, 0, 0, 0, 17, 24, 10, 7, 81);
                      copyArea2(g, 12, 0, 0, 24, 17, 24, 10, 7, 92);
                      copyArea2(g, 12, 0, 0, 48, 17, 24, 10, 7, 103);
                      copyArea2(g, 12, 0, 0, 72, 17, 24, 10, 7, 114);
                      setNumberData(37, 0);
                      // maxCount above 99 shows as three digits with an extra glyph beside it.
                      copyNumber2(g, 12, 0, 0, maxCount, 114, 46, 3, false);
                      if(maxCount > 99)
                          copyArea2(g, 12, 0, 0, 88, 8, 7, 7, 89, 45);
                      copyNumber2(g, 12, 0, 0, trialPlays[0], 66, 83, 4, false);
                      copyNumber2(g, 12, 0, 0, trialPlays[1], 66, 94, 4, false);
                      copyNumber2(g, 12, 0, 0, trialPlays[2], 66, 105, 4, false);
                      copyNumber2(g, 12, 0, 0, trialPlays[3], 66, 116, 4, false);
                      copyNumber2(g, 12, 0, 0, trialWins[0], 106, 83, 4, false);
                      copyNumber2(g, 12, 0, 0, trialWins[1], 106, 94, 4, false);
                      copyNumber2(g, 12, 0, 0, trialWins[2], 106, 105, 4, false);
                      copyNumber2(g, 12, 0, 0, trialWins[3], 106, 116, 4, false);

                  case 1:
                      copyNumber2(g, 12, 0, 0, hours, 84, 30, 2, false);
                      copyNumber2(g, 12, 0, 0, minutes, 99, 30, 2, true);
                      copyNumber2(g, 12, 0, 0, seconds, 114, 30, 2, true);
                      copyArea2(g, 12, 0, 0, 89, 0, 2, 7, 86, 30);
                      copyArea2(g, 12, 0, 0, 89, 0, 2, 7, 101, 30);
                      break;
                  }
              }

              /**
               * Draws the help page only when showHelp is set. Mode 12 sets it whenever GmodeHelp
               * reports a change, so an unchanged page is not redrawn every frame.
               */
              private void drawHelp(Graphics g)
              {
                  if(needRedraw) {
                      needRedraw = false;
                      showHelp = true;
                      drawStep = 0;
                  }
                  if(showHelp) {
                      showHelp = false;
                      GmodeHelp.draw(g);
                  }
              }

              /**
               * Level selection for single mode: a two-digit level with arrows that blink only
               * while that direction can still change. It is redrawn every frame.
               */
              private void drawSingleGame(Graphics g)
              {
                  if(needRedraw) {
                      needRedraw = false;
                      drawStep = 0;
                  }
                  switch(drawStep) {
                  default:
                      break;

                  case 0:
                      fillBG(g, 0x4d8017);
                      g.setColor(0x5c991c);
                      drawMyRoundRect(g, 20, 14, 80, 38);
                      g.setColor(0x4d8017);
                      drawMyRoundRect(g, 55, 22, 40, 22);
                      g.setColor(0x6ea632);
                      drawMyRoundRect(g, 55, 22, 40, 22);
                      copyArea2(g, 14, 0, 0, 0, 0, 24, 32, 26, 17);
                      copyArea2(g, 14, 0, 0, 24, 0, 24, 20, 63, 23);
                      copyArea2(g, 14, 0, 0, 24, 20, 24, 10, 46, 88);
                      g.setColor(0xaecc8e);
                      int y1 = 75;
                      for(int j = 28; j < 92; j += 4)
                          drawLine2(g, j, y1, j + 2, y1);

                      int y2 = 110;
                      for(int j = 28; j < 92; j += 4)
                          drawLine2(g, j, y2, j + 2, y2);

                      setNumberData(0, 32);
                      copyNumber2(g, 14, 0, 0, singleCount, 82, 90, 2, false);
                      int up;
                      // The up arrow blinks only while the level is below both maxCount and 99;
                      // otherwise it shows steady.
                      if(singleCount < maxCount && singleCount < 99)
                          up = (blinkTick & 8) == 0 ? 0 : 7;
                      else
                          up = 0;
                      copyArea2(g, 14, 0, 0, 48, up, 5, 3, 58, 82);
                      int down;
                      if(singleCount > 1)
                          down = (blinkTick & 8) == 0 ? 4 : 11;
                      else
                          down = 4;
                      copyArea2(g, 14, 0, 0, 48, down, 5, 3, 58, 101);
                      copyArea2(g, 14, 0, 0, 48, (blinkTick & 8) != 0 || singleCount == maxCount || singleCount == 99 ? 0 : 7, 5, 3, 58, 82);
                      copyArea2(g, 14, 0, 0, 48, (blinkTick & 8) != 0 || singleCount == 1 ? 4 : 11, 5, 3, 58, 101);
                      break;
                  }
              }

              /**
               * Two-player set-up screen; only the two side markers blink.
               */
              private void drawCoupleGame(Graphics g)
              {
                  if(needRedraw) {
                      needRedraw = false;
                      drawStep = 0;
                  }
                  switch(drawStep) {
                  default:
                      break;

                  case 0:
                      fillBG(g, 0x046eda);
                      copyArea2(g, 13, 0, 0, 0, 0, 54, 36, 33, 18);
                      copyArea2(g, 13, 0, 0, 54, 0, 24, 10, 48, 85);
                      g.setColor(0x82b7ed);
                      int y1 = 74;
                      for(int j = 20; j < 100; j += 4)
                          drawLine2(g, j, y1, j + 2, y1);

                      int y2 = 105;
                      for(int j = 20; j < 100; j += 4)
                          drawLine2(g, j, y2, j + 2, y2);

                      copyArea2(g, 13, 0, 0, 54, (blinkTick & 8) == 0 ? 15 : 23, 4, 6, 32, 87);
                      copyArea2(g, 13, 0, 0, 62, (blinkTick & 8) == 0 ? 15 : 23, 4, 6, 84, 87);
                      break;
                  }
              }

              /**
               * Trial set-up. The level label comes from a 2×2 block of images chosen by trialIdx,
               * the arrows stop blinking at the ends of 0 to 3, and the level's win count is
               * shown.
               */
              private void drawTrialGame(Graphics g)
              {
                  if(needRedraw) {
                      needRedraw = false;
                      drawStep = 0;
                  }
                  switch(drawStep) {
                  default:
                      break;

                  case 0:
                      fillBG(g, 0x0381aa);
                      g.setColor(0x04a4d9);
                      drawMyRoundRect(g, 25, 12, 69, 31);
                      copyArea2(g, 15, 0, 0, 0, 0, 24, 10, 48, 14);
                      copyArea2(g, 15, 0, 0, 0, 10, 53, 5, 33, 25);
                      copyArea2(g, 15, 0, 0, 24, 0, 24, 10, 48, 31);
                      copyArea2(g, 15, 0, 0, 48, 15, 11, 10, 36, 93);
                      copyArea2(g, 15, 0, 0, 52, 35, 2, 7, 58, 95);
                      g.setColor(0x81c0d5);
                      int y1 = 60;
                      for(int j = 20; j < 100; j += 4)
                          drawLine2(g, j, y1, j + 2, y1);

                      int y2 = 89;
                      for(int j = 24; j < 96; j += 4)
                          drawLine2(g, j, y2, j + 2, y2);

                      int y3 = 106;
                      for(int j = 20; j < 100; j += 4)
                          drawLine2(g, j, y3, j + 2, y3);

                      int cx = 0;
                      int cy = 0;
                      setNumberData(0, 35);
                      switch(trialIdx) {
                      case 0:
                          cx = 0;
                          cy = 15;
                          break;
                      case 1:
                          cx = 24;
                          cy = 15;
                          break;
                      case 2:
                          cx = 0;
                          cy = 25;
                          break;
                      case 3:
                          cx = 24;
                          cy = 25;
                          break;
                      case 4:
                      default:
                          break;
                      }
                      copyArea2(g, 15, 0, 0, cx, cy, 24, 10, 47, 69);
                      copyArea2(g, 15, 0, 0, 53, (blinkTick & 8) == 0 && trialIdx != 3 ? 0 : 25, 5, 3, 57, 64);
                      copyArea2(g, 15, 0, 0, 53, (blinkTick & 8) == 0 && trialIdx != 0 ? 4 : 29, 5, 3, 57, 81);
                      copyNumber2(g, 15, 0, 0, trialWins[trialIdx], 85, 95, 4, false);
                      break;
                  }
              }

              /**
               * Framed panel drawn as a fill and two outlines. right and bottom are a width and a
               * height.
               */
              private void drawFrameInTable(Graphics g, int left, int top, int right, int bottom)
              {
                  g.setColor(0x3a6111);
                  fillRect2(g, left + 7, top + 7, right - 2, bottom - 2);
                  g.setColor(0x7f994c);
                  drawRect2(g, left + 6, top + 6, right - 1, bottom - 1);
                  g.setColor(0x426e14);
                  drawRect2(g, left + 5, top + 5, right + 1, bottom + 1);
              }

              /**
               * Start card over the table: the level number in single mode, a fixed label in
               * two-player mode, the trial level in trial mode.
               */
              private void drawGameStart(Graphics g)
              {
                  if(needRedraw) {
                      needRedraw = false;
                      drawStep = 0;
                  }
                  switch(drawStep) {
                  default:
                      break;

                  case 0:
                      drawGameCommon(g);
                      drawTable(g);
                      drawFrameInTable(g, 8, 35, 43, 38);
                      g.setColor(0xffffff);
                      switch(gameType) {
                      case 0:
                          int tens = singleCount / 10;
                          if(tens > 0) {
                              // Digit glyphs sit in two columns of five: digit d is at x 123 +
                              // 5·(d/5), y 6·(d%5). Example: 7 comes from (128, 12). Levels under
                              // 10 use one digit, moved 3 pixels to stay centred.
                              copyArea2(g, 0, 0, 0, 123 + 5 * (tens / 5), 6 * (tens % 5), 5, 6, 30, 57);
                              int ones = singleCount % 10;
                              copyArea2(g, 0, 0, 0, 123 + 5 * (ones / 5), 6 * (ones % 5), 5, 6, 36, 57);
                          } else {
                              int ones = singleCount % 10;
                              copyArea2(g, 0, 0, 0, 123 + 5 * (ones / 5), 6 * (ones % 5), 5, 6, 33, 57);
                          }
                          copyArea2(g, 0, 0, 0, 67, 0, 24, 10, 23, 45);
                          copyArea2(g, 0, 0, 0, 67, 40, 24, 10, 23, 65);
                          break;

                      case 1:
                          copyArea2(g, 0, 0, 0, 67, 10, 28, 10, 16, 43);
                          copyArea2(g, 0, 0, 0, 96, 10, 19, 10, 35, 54);
                          copyArea2(g, 0, 0, 0, 67, 40, 24, 10, 23, 65);
                          break;
                      case 2:
                          switch (trialIdx) {
                          case 0:
                              copyArea2(g, 0, 0, 0, 67, 20, 24, 10, 23, 47);
                              break;
                          case 1:
                              copyArea2(g, 0, 0, 0, 91, 20, 24, 10, 23, 47);
                              break;
                          case 2:
                              copyArea2(g, 0, 0, 0, 67, 30, 24, 10, 23, 47);
                              break;
                          case 3:
                              copyArea2(g, 0, 0, 0, 91, 30, 24, 10, 23, 47);
                              break;
                          default :
                              break ;
                          }
                          copyArea2(g, 0, 0, 0, 67, 40, 24, 10, 23, 65);

                          break;
                      }
                      break;
                  }
              }

              private void drawNowPlayer(Graphics g)
              {
                  // The counter drops on every paint, so the blink lasts 16 paints. Every third
                  // paint shows the alternate sprite instead of the player badge.
                  if(nowPlayerBlink-- > 0 && nowPlayerBlink % 3 == 0)
                      copyArea2(g, 0, 0, 0, 8, 8, 37, 15, 80, 35);
                  else
                  if(currentPlayer == 0)
                      copyArea2(g, 0, 0, 0, 62, 127, 37, 15, 80, 35);
                  else
                      copyArea2(g, 0, 0, 0, 99, 127, 37, 15, 80, 35);
              }

              private void drawPointSignal(Graphics g)
              {
                  boolean blink = false;
                  for(int i = 0; i < 3; i++) {
                      // A slot whose blink is counting shows empty on every third paint; filled
                      // slots use player 0's or player 1's sprite.
                      if(pointBlink[i]-- > 0 && pointBlink[i] % 3 == 0)
                          blink = true;
                      if(pointOwned[0][i] && !blink)
                          copyArea2(g, 0, 0, 0, 126, 62, 10, 9, 82 + 12 * i, 53);
                      else
                      if(pointOwned[1][i] && !blink)
                          copyArea2(g, 0, 0, 0, 126, 71, 10, 9, 82 + 12 * i, 53);
                      else
                          copyArea2(g, 0, 0, 0, 126, 53, 10, 9, 82 + 12 * i, 53);
                  }

              }

              private void drawPowerGauge(Graphics g, boolean arrow)
              {
                  // The bar is up to 80 pixels tall and rises from the bottom. Example: power 50
                  // gives a 40-pixel bar drawn from y 80.
                  int barHeight = (80 * (aimY[currentPlayer][1] >> 16)) / 100;
                  copyArea2(g, 0, 0, 0, 115, 0, 4, 80, 71, 40);
                  if(barHeight > 0) {
                      int ty = 80 - barHeight;
                      int fy = 124 - barHeight - 4;
                      if(currentPlayer == 0) {
                          copyArea2(g, 0, 0, 0, 119, ty, 2, barHeight, 71, fy);
                          copyArea2(g, 0, 0, 0, 120, ty, 1, barHeight, 73, fy);
                          copyArea2(g, 0, 0, 0, 119, ty, 1, barHeight, 74, fy);
                      } else {
                          copyArea2(g, 0, 0, 0, 122, ty, 1, barHeight, 71, fy);
                          copyArea2(g, 0, 0, 0, 121, ty, 1, barHeight, 72, fy);
                          copyArea2(g, 0, 0, 0, 121, ty, 2, barHeight, 73, fy);
                      }
                  }
                  copyArea2(g, 0, 0, 0, 0, 123, 41, 17, 76, 64);
                  int dispNineBallPower = aimY[currentPlayer][1] >> 16;
                  // The glyph for digit d is at x 67 + 5·d, and 117 is a blank. Power 100 is drawn
                  // from the '1' and '0' glyphs; smaller values get blank leading places.
                  if(dispNineBallPower >= 100) {
                      copyArea2(g, 0, 0, 0, 72, 120, 4, 6, 94, 73);
                      copyArea2(g, 0, 0, 0, 67, 120, 4, 6, 99, 73);
                      copyArea2(g, 0, 0, 0, 67, 120, 4, 6, 104, 73);
                  } else
                  if(dispNineBallPower >= 10) {
                      copyArea2(g, 0, 0, 0, 117, 120, 4, 6, 94, 73);
                      copyArea2(g, 0, 0, 0, 67 + 5 * (dispNineBallPower / 10), 120, 4, 6, 99, 73);
                      copyArea2(g, 0, 0, 0, 67 + 5 * (dispNineBallPower % 10), 120, 4, 6, 104, 73);
                  } else {
                      copyArea2(g, 0, 0, 0, 117, 120, 4, 6, 94, 73);
                      copyArea2(g, 0, 0, 0, 117, 120, 4, 6, 99, 73);
                      copyArea2(g, 0, 0, 0, 67 + 5 * dispNineBallPower, 120, 4, 6, 104, 73);
                  }
                  if(arrow && (blinkTick & 4) == 0) {
                      if(currentPlayer == 0) {
                          copyArea2(g, 0, 0, 0, 41, 124, 1, 16, 86, 64);
                          copyArea2(g, 0, 0, 0, 41, 124, 1, 16, 116, 64);
                          copyArea2(g, 0, 0, 0, 11, 140, 29, 1, 87, 64);
                          copyArea2(g, 0, 0, 0, 11, 140, 29, 1, 87, 80);
                      } else {
                          copyArea2(g, 0, 0, 0, 42, 124, 1, 16, 86, 64);
                          copyArea2(g, 0, 0, 0, 42, 124, 1, 16, 116, 64);
                          copyArea2(g, 0, 0, 0, 11, 141, 29, 1, 87, 64);
                          copyArea2(g, 0, 0, 0, 11, 141, 29, 1, 87, 80);
                      }
                  }
              }

              private void drawTable(Graphics g)
              {
                  copyArea2(g, 0, 0, 0, 0, 0, 67, 123, 2, 1);
              }

              private void drawBalls(Graphics g)
              {
                  int spriteX[] = { 67, 67, 67, 67, 67, 72, 72, 72, 72, 72 };
                  int spriteY[] = { 80, 85, 90, 95, 100, 80, 85, 90, 95, 100 };
                  // During the computer's turn the snapshot is drawn instead of the live arrays,
                  // which its trial shots are moving. The playing area starts at logical (8, 7),
                  // and the −2 centres the 5×5 sprites.
                  if(gameMode == 25) {
                      for(int j = 0; j < 10; j++)
                          if(savedAlive[j] == 65535) {
                              int x = (startX[j] >> 16) + 8 - 2;
                              int y = (startY[j] >> 16) + 7 - 2;
                              copyArea2(g, 0, 0, 0, spriteX[j], spriteY[j], 5, 5, x, y);
                          }

                  } else {
                      for(int j = 0; j < 10; j++)
                          if(ballAlive[j] == 65535) {
                              int x = (ballX[j] >> 16) + 8 - 2;
                              int y = (ballY[j] >> 16) + 7 - 2;
                              copyArea2(g, 0, 0, 0, spriteX[j], spriteY[j], 5, 5, x, y);
                          }

                  }
              }

              /**
               * Overlay on the target ball on odd frames only, so it blinks every frame.
               */
              private void drawTargetBall(Graphics g)
              {
                  if((blinkTick & 1) != 0)
                      copyArea2(g, 0, 0, 0, 72, 105, 5, 5, (ballX[targetBall] >> 16) + 8 - 2, (ballY[targetBall] >> 16) + 7 - 2);
              }

              /**
               * Marker at the aim point, centred like the ball sprites.
               */
              private void drawShotCursor(Graphics g)
              {
                  copyArea2(g, 0, 0, 0, 67, 105, 5, 5, (aimX[currentPlayer][0] >> 16) + 8 - 2, (aimY[currentPlayer][0] >> 16) + 7 - 2);
              }

              /**
               * Blinking cross-hair at the aim point, and up to 16 guide dots every 3 units from
               * the cue ball toward it. The guide reflects off the cushion lines, and each
               * reflection raises the counter to at least 12, so at most three dots follow the
               * first bounce.
               */
              private void drawShotLine(Graphics g)
              {
                  if((blinkTick & 2) == 0) {
                      copyArea2(g, 0, 0, 0, 69, 110, 3, 7, (aimX[currentPlayer][0] >> 16) + 8 - 1, (aimY[currentPlayer][0] >> 16) + 7 - 3);
                      copyArea2(g, 0, 0, 0, 67, 112, 7, 3, (aimX[currentPlayer][0] >> 16) + 8 - 3, (aimY[currentPlayer][0] >> 16) + 7 - 1);
                  }
                  long ballPX = ballX[0];
                  long ballPY = ballY[0];
                  long ballAPX = aimX[currentPlayer][0];
                  long ballAPY = aimY[currentPlayer][0];
                  long dirX = aimX[currentPlayer][0] - ballX[0];
                  long dirY = aimY[currentPlayer][0] - ballY[0];
                  int dist = sqrtFixed((dirX * dirX + dirY * dirY) >> 16);
                  if(dist > 0) {
                      dirX = (ballAPX - ballX[0] << 16) / dist * 3L;
                      dirY = (ballAPY - ballY[0] << 16) / dist * 3L;
                      for(int i = 0; i < 16; i++) {
                          ballPX += dirX;
                          ballPY += dirY;
                          // Each dot that crosses a cushion line is moved onto the line, and that
                          // direction component is reversed.
                          if(ballPX < 163840L) {
                              ballPX = 163840L;
                              dirX = -dirX;
                              i = Math.max(i, 12);
                          }
                          if(ballPX > 3440640L) {
                              ballPX = 3440640L;
                              dirX = -dirX;
                              i = Math.max(i, 12);
                          }
                          if(ballPY < 163840L) {
                              ballPY = 163840L;
                              dirY = -dirY;
                              i = Math.max(i, 12);
                          }
                          if(ballPY > 7110656L) {
                              ballPY = 7110656L;
                              dirY = -dirY;
                              i = Math.max(i, 12);
                          }
                          copyArea2(g, 0, 0, 0, 77, 80, 1, 1, (int)(ballPX >> 16) + 8, (int)(ballPY >> 16) + 7);
                      }
                  }
              }

              private void drawClippedRect(Graphics g, int left, int top, int right, int bottom)
              {
                  int x2 = left + right;
                  int y2 = top + bottom;
                  // right and bottom are a width and a height. Nothing is drawn when the rectangle
                  // misses the window; otherwise only the overlap is filled.
                  if(clipX1 < left || x2 < clipX0 || clipY1 < top || y2 < clipY0)
                      return;
                  if(left < clipX0)
                      left = clipX0;
                  if(top < clipY0)
                      top = clipY0;
                  if(x2 > clipX1)
                      x2 = clipX1;
                  if(y2 > clipY1)
                      y2 = clipY1;
                  fillRect2(g, left, top, x2 - left, y2 - top);
              }

              private void drawClippedBall(Graphics g, int cx, int cy)
              {
                  int span[] = { 3, 0, 4, 1, 1, 8, 1, 2, 8, 0, 3, 10, 0, 4, 10, 0, 5, 10, 0, 6, 10, 1, 7, 8, 1, 8, 8, 3, 9, 4 };
                  // The table is read as (x offset, y offset, length) triples, one horizontal run
                  // each, clipped to the window.
                  for(int b = 0; b < span.length;) {
                      int sx = cx + span[b++];
                      int y = cy + span[b++];
                      int ex = sx + span[b++] - 1;
                      if(clipY0 <= y && y <= clipY1 && sx <= clipX1 && clipX0 <= ex) {
                          if(sx < clipX0)
                              sx = clipX0;
                          if(ex > clipX1)
                              ex = clipX1;
                          drawLine2(g, sx, y, ex, y);
                      }
                  }

              }

              private void drawClippedCircle(Graphics g, int cx, int cy, int o)
              {
                  int span0[] = { 3, 4, 1, 8, 1, 8, 0, 10, 0, 10, 0, 10, 0, 10, 1, 8, 1, 8, 3, 4 };
                  int span1[] = { 1, 3, 0, 5, 0, 5, 0, 5, 1, 3 };
                  int span[] = o == 0 ? span0 : span1;
                  // Each (x offset, length) pair is one row, starting at cy and going down; o = 0
                  // selects the larger table, any other value the smaller.
                  for(int b = 0, y = 0; b < span.length;) {
                      int sx = cx + span[b++];
                      int ex = sx + span[b++] - 1;
                      int yy = cy + y;
                      if(clipY0 <= yy && yy <= clipY1 && sx <= clipX1 && clipX0 <= ex) {
                          if(sx < clipX0)
                              sx = clipX0;
                          if(ex > clipX1)
                              ex = clipX1;
                          drawLine2(g, sx, yy, ex, yy);
                      }
                      y++;
                  }

              }

              private void drawZoomView(Graphics g, int zm)
              {
                  setClipRect(80, 83, 37, 37);
                  int sx;
                  int sy;
                  if(zm == 0) {
                      // >>15 instead of >>16 gives two pixels per unit. sx and sy place the
                      // window's centre on the aim point (zm = 0) or on the cue ball.
                      sx = (aimX[currentPlayer][0] >> 15) - 18;
                      sy = (aimY[currentPlayer][0] >> 15) - 18;
                  } else {
                      sx = (ballX[0] >> 15) - 18;
                      sy = (ballY[0] >> 15) - 18;
                  }
                  g.setColor(0xc67331);
                  // Table layers at double scale, offset by sx and sy so they move under the fixed
                  // window.
                  drawClippedRect(g, 60 - sx, 63 - sy, 150, 262);
                  g.setColor(0x689848);
                  drawClippedRect(g, 70 - sx, 73 - sy, 130, 242);
                  g.setColor(0x4d8017);
                  drawClippedRect(g, 80 - sx, 83 - sy, 110, 222);
                  int lsgx[] = { 54, 110, 166 };
                  // Marks are drawn only when their column is near the window, and each only when
                  // its row is too.
                  int dpx0 = 134 - sx;
                  if(dpx0 + 2 >= clipX0 && dpx0 - 2 <= clipX1)
                      for(int i = 0; i < lsgx.length; i++) {
                          int dpy0 = 83 + lsgx[i] - sy;
                          if(dpy0 + 2 >= clipY0 && dpy0 - 2 <= clipY1) {
                              g.setColor(0xf0f080);
                              drawClippedCircle(g, dpx0 - 2, dpy0 - 2, 1);
                          }
                      }

                  // zx and zy turn a ball's doubled position into window coordinates.
                  int zx = 75 - sx;
                  int zy = 78 - sy;
                  for(int i = 0; i < 10; i++)
                      if(ballAlive[i] == 65535) {
                          int dx = (ballX[i] >> 15) + zx;
                          int dy = (ballY[i] >> 15) + zy;
                          switch(i) {
                          case 0:
                              g.setColor(0xffffff);
                              break;
                          case 1:
                              g.setColor(0xffff00);
                              break;
                          case 2:
                              g.setColor(255);
                              break;
                          case 3:
                              g.setColor(0xff0000);
                              break;
                          case 4:
                              g.setColor(0x9400ff);
                              break;
                          case 5:
                              g.setColor(0xff9400);
                              break;
                          case 6:
                              g.setColor(0x4aff00);
                              break;
                          case 7:
                              g.setColor(0xb50000);
                              break;
                          case 8:
                              g.setColor(0x4a4a52);
                              break;
                          case 9:
                              g.setColor(0xe0e000);
                              break;
                          }
                          drawClippedCircle(g, dx, dy, 0);
                          // The 9-ball gets a small white mark on top of its colour.
                          if(i == 9) {
                              g.setColor(0xffffff);
                              drawClippedCircle(g, dx + 3, dy + 3, 1);
                          }
                      }

                  // In aim view a fixed ball sprite and grey cross-hair mark the window's centre,
                  // which is the aim point.
                  if(zm == 0) {
                      int targetZX = 93;
                      int targetZY = 96;
                      g.setColor(0xffffff);
                      drawClippedBall(g, targetZX, targetZY);
                      g.setColor(0x808080);
                      drawLine2(g, 80, 101, 117, 101);
                      drawLine2(g, 98, 83, 98, 120);
                  }
                  g.setColor(currentPlayer == 0 ? 0xfd6b00 : 0x1653ce);
                  drawRect2(g, 80, 83, 37, 37);
              }

              private void drawBigBall(Graphics g, int p)
              {
                  g.setColor(0x95b54a);
                  fillRect2(g, 80, 83, 37, 37);
                  g.setColor(p == 0 ? 0xff6a00 : 0x1653ce);
                  drawMyRoundRect(g, 80, 83, 37, 37);
                  char line0[] = { 18, 1, 13, 11, 11, 15, 9, 19, 8, 21, 7, 23, 6, 25, 5, 27, 5, 27, 4, 29, 4, 29,
                          3, 31, 3, 31, 3, 31, 3, 31, 3, 31, 2, 33, 3, 31, 3, 31, 3, 31, 3, 31, 3, 31,
                          4, 29, 4, 29, 5, 27, 5, 27, 6, 25, 7, 23, 8, 21, 9, 19, 11, 15, 13, 11, 18, 1 };
                  g.setColor(0xffffff);
                  // Each pair in line0 is a start offset and length for one row, starting at y 85
                  // and going down.
                  for(int b = 0; b < line0.length; b += 2) {
                      int sx = 80 + line0[b];
                      int ex = (sx + line0[b + 1]) - 1;
                      int y = 85 + b / 2;
                      drawLine2(g, sx, y, ex, y);
                  }

              }

              private void drawBallPoint(Graphics g, boolean arrow)
              {
                  switch(currentPlayer) {
                  case 0:
                      drawBigBall(g, 0);
                      break;

                  default:
                      break ;
                  case 1:
                      drawBigBall(g, 1);
                      break ;
                  }
                  // Tip offsets 0..4 units map to 0..16 pixels, so the centre (2, 2) lands at (98,
                  // 105) before the marker's own shift.
                  int dpx0 = 90 + 4 * (aimX[currentPlayer][2] >> 16);
                  int dpy0 = 97 + 4 * (aimY[currentPlayer][2] >> 16);
                  if(arrow) {
                      g.setColor(0xa0a0a0);
                      for(int i = 0; i < 6; i++)
                          drawLine2(g, 88 + 4 * i, 91, 88 + 4 * i, 91 + 20);

                      for(int i = 0; i < 6; i++)
                          drawLine2(g, 88, 91 + 4 * i, 88 + 20, 91 + 4 * i);

                      switch(currentPlayer) {
                      case 0:
                          if((blinkTick & 4) == 0) {
                              g.setColor(0xf06ebf);
                              fillRect2(g, dpx0 - 2, (((dpy0 - 2) - 4) - 5) + 5, 5, 5);
                          } else {
                              g.setColor(0xa7a7a7);
                              fillRect2(g, dpx0 - 2, (((dpy0 - 2) - 4) - 5) + 5, 5, 5);
                          }
                          break;
                      case 1:
                          if((blinkTick & 4) == 0) {
                              g.setColor(0x3ea4fb);
                              fillRect2(g, dpx0 - 2, (((dpy0 - 2) - 4) - 5) + 5, 5, 5);
                          } else {
                              g.setColor(0xa7a7a7);
                              fillRect2(g, dpx0 - 2, (((dpy0 - 2) - 4) - 5) + 5, 5, 5);
                          }
                          break;
                      }
                  } else {
                      switch(currentPlayer) {
                      case 0:
                          g.setColor(0xff002a);
                          break;

                      case 1:
                          g.setColor(255);
                          break;
                      }
                      drawLine2(g, dpx0 - 2, dpy0 - 4, dpx0 + 2, dpy0 - 4);
                      drawLine2(g, dpx0, (dpy0 - 2) - 4, dpx0, (dpy0 + 2) - 4);
                  }
              }

    private void drawBallList(Graphics g)
    {
        copyArea2(g, 0, 0, 0, 67, 50, 48, 30, 71, 5);
        int spriteX0[] = { 0, 14, 28, 42, 56, 70, 84, 98, 112 };
        int spriteY0[] = { 142, 142, 142, 142, 142, 142, 142, 142, 142 };

        int spriteX1[] = { 0, 14, 28, 42, 56, 70, 84, 98, 112 };
        int spriteY1[] = { 150, 150, 150, 150, 150, 150, 150, 150, 150 };

        // A blinking icon is skipped on every third paint. A ball still on the table (65535) draws
        // nothing, and the sprite row shows which player pocketed it.
        for(int j1 = 0; j1 < 9; j1++) {
            if(ballBlink[j1]-- > 0 && ballBlink[j1] % 3 == 0)
                continue;
            int dpx0 = 73 + 15 * (j1 % 3);
            int dpy0 = 3 + 9 * (j1 / 3);
            if(ballAlive[j1 + 1] == 0)
                copyArea2(g, 0, 0, 0, spriteX0[j1], spriteY0[j1], 14, 8, dpx0, dpy0 + 4);
            else
                if(ballAlive[j1 + 1] == 1)
                    copyArea2(g, 0, 0, 0, spriteX1[j1], spriteY1[j1], 14, 8, dpx0, dpy0 + 4);
        }

    }

              private void drawGameCommon(Graphics g)
              {
                  fillBG(g, 0x80b048);
                  drawTable(g);
                  drawBalls(g);
                  drawPointSignal(g);
                  drawBallList(g);
                  drawNowPlayer(g);
              }

              private void drawSetPosition(Graphics g)
              {
                  if(needRedraw) {
                      needRedraw = false;
                      drawStep = 0;
                  }
                  switch(drawStep) {
                  case 0:
                      drawGameCommon(g);
                      drawPowerGauge(g, false);
                      // Falls through into step 1, so the moving parts are drawn in the same frame
                      // as the full screen.
                      drawStep++;

                  case 1:
                      drawTable(g);
                      drawBalls(g);
                      drawTargetBall(g);
                      drawZoomView(g, 1);
                      break;
                  }
              }

              private void drawSetDirection(Graphics g)
              {
                  if(needRedraw) {
                      needRedraw = false;
                      drawStep = 0;
                  }
                  switch(drawStep) {
                  case 0:
                      drawGameCommon(g);
                      drawPowerGauge(g, false);
                      drawStep++;

                  case 1:
                      drawTable(g);
                      drawBalls(g);
                      drawShotLine(g);
                      drawZoomView(g, 0);
                      break;
                  }
              }

              private void drawSetPower(Graphics g)
              {
                  if(needRedraw) {
                      needRedraw = false;
                      drawStep = 0;
                  }
                  switch(drawStep) {
                  case 0:
                      drawGameCommon(g);
                      drawBallPoint(g, false);
                      drawStep++;

                  case 1:
                      drawBalls(g);
                      drawTargetBall(g);
                      drawShotCursor(g);
                      drawPowerGauge(g, true);
                      break;
                  }
              }

              private void drawSetPoint(Graphics g)
              {
                  if(needRedraw) {
                      needRedraw = false;
                      drawStep = 0;
                  }
                  switch(drawStep) {
                  case 0:
                      drawGameCommon(g);
                      drawPowerGauge(g, false);
                      drawStep++;

                  case 1:
                      drawBalls(g);
                      drawTargetBall(g);
                      drawShotCursor(g);
                      drawBallPoint(g, true);
                      break;
                  }
              }

              private void drawAnnounceWindow(Graphics g)
              {
                  g.setColor(0x4d8017);
                  fillRect2(g, 71, 74, 48, 50);
                  g.setColor(0x84b54a);
                  fillRect2(g, 71, 74, 1, 1);
                  fillRect2(g, 118, 74, 1, 1);
                  fillRect2(g, 71, 123, 1, 1);
                  fillRect2(g, 118, 123, 1, 1);
                  // Types 8 and 9 mark the start of a shot with a panel in the shooter's colour.
                  switch(announceType) {
                  case 8:
                  case 9:
                      g.setColor(currentPlayer == 0 ? 0xff5a00 : 0x7eff);
                      fillRect2(g, 74, 77, 42, 44);
                      break;
                  }
                  switch(announceType) {
                  case 2:
                      copyArea2(g, announceType, 67, 0, 67, 0, 34, 12, 78, 84);
                      copyArea2(g, announceType, 67, 0, 101, 0, 14, 12, 86, 102);
                      break;
                  case 3:
                      // The sound plays only on the paint that has announceDirty set.
                      if(!inMenu && announceDirty)
                          playSound(sndAnnounce);
                      g.setColor(16777215);
                      for(int j = 0; j < 5; j++)
                          fillRect2(g, 99 - 2 * j, 101 + 2 * j, 1, 1);
                      for(int j = 0; j < 9; j++)
                          fillRect2(g, 99 + 2 * j, 101 + 2 * j, 1, 1);
                      copyArea2(g, announceType, 67, 0, 67, 0 , 25, 10, 84, 89);
                      copyArea2(g, announceType, 67, 0, 93, 0,  7,  7, 79, 81);
                      copyArea2(g, announceType, 67, 0, 100, 0, 7,  7, 86, 108);
                      break;
                  case 4:
                      copyArea2(g, announceType, 67, 0, 67, 0, 25, 10, 85, 83);
                      copyArea2(g, announceType, 67, 0, 92, 0, 7, 7, 91, 106);
                      break;
                  case 5:
                      copyArea2(g, announceType, 67, 0, 67, 0, 30, 12, 81, 91);
                      break;
                  case 6:
                      if(!inMenu && announceDirty)
                          playSound(sndAnnounce);
                      copyArea2(g, announceType, 67, 0, 67, 0, 24, 25, 83, 88);
                      break;
                  case 7:
                      g.setColor(16777215);
                      drawRect2(g, 79, 87, 32, 24);
                      copyArea2(g, announceType, 67, 0, 67, 0, 40, 10, 76, 91);
                      break;
                  case 8:
                      copyArea2(g, announceType, 67, 0, 67,  0, 7, 7, 77, 81);
                      copyArea2(g, announceType, 67, 0, 76,  0, 22, 2, 94, 83);
                      copyArea2(g, announceType, 67, 0, 74,  3, 24, 4, 74, 114);
                      copyArea2(g, announceType, 67, 0, 67,  8, 31, 14, 79, 94);
                      break;
                  case 9:
                      copyArea2(g, announceType, 67, 0, 67, 0, 7, 7, 106, 111);
                      copyArea2(g, announceType, 67, 0, 76, 0, 22, 2, 74, 114);
                      copyArea2(g, announceType, 67, 0, 74, 3, 24, 4, 92, 80);
                      copyArea2(g, announceType, 67, 0, 67, 8, 31, 14, 79, 94);
                      break;
                  case 10:
                      copyArea2(g, announceType, 67, 0, 76, 0, 36, 11, 77, 84);
                      if((animFrame & 1) == 0)
                          copyArea2(g, announceType, 67, 0, 67, 0, 9, 11, 90, 103);
                      break;
                  case 11:
                      copyArea2(g, announceType, 67, 0, 67, 0, 30, 12, 81, 91);
                      break;
                  case 0:
                  default:
                      copyArea2(g, announceType, 67, 0, 67, 0, 48, 50, 71, 74);
                      break ;
                  }
              }

              private void drawBallMoving(Graphics g)
              {
                  if(needRedraw) {
                      needRedraw = false;
                      drawStep = 0;
                  }
                  switch(drawStep) {
                  case 0:
                      drawGameCommon(g);
                      drawAnnounceWindow(g);
                      drawStep++;

                  case 1:
                      drawTable(g);
                      drawBalls(g);
                      drawBallList(g);
                      drawNowPlayer(g);
                      // The message is redrawn only when announceDirty is set; clearing it
                      // afterwards keeps both the drawing and its sound to once per message.
                      if(announceDirty && announceType != 0) {
                          drawAnnounceWindow(g);
                          announceDirty = false;
                      }
                      break;
                  }
              }

              private void drawThinkComputer(Graphics g)
              {
                  if(needRedraw) {
                      needRedraw = false;
                      drawStep = 0;
                  }
                  switch(drawStep) {
                  case 0:
                      drawGameCommon(g);
                      drawStep++;

                  case 1:
                      // Setting type 10 on every paint makes the thinking message replace any
                      // earlier one, and animFrame animates it while the trials run.
                      announceType = 10;
                      drawAnnounceWindow(g);
                      break;
                  }
              }

              private void drawYouWin(Graphics g)
              {
                  if(needRedraw) {
                      needRedraw = false;
                      drawStep = 0;
                  }
                  switch(drawStep) {
                  case 0:
                      drawGameCommon(g);
                      announceType = 11;
                      drawAnnounceWindow(g);
                      drawStep++;

                  case 1:
                      drawPointSignal(g);
                      break;
                  }
              }

              private void drawYouLose(Graphics g)
              {
                  if(needRedraw) {
                      needRedraw = false;
                      drawStep = 0;
                  }
                  switch(drawStep) {
                  case 0:
                      drawGameCommon(g);
                      announceType = 5;
                      drawAnnounceWindow(g);
                      drawStep++;

                  case 1:
                      drawPointSignal(g);
                      break;
                  }
              }

              private void drawNextGame(Graphics g)
              {
                  if(needRedraw) {
                      needRedraw = false;
                      drawStep = 0;
                  }
                  switch(drawStep) {
                  case 0:
                      drawGameCommon(g);
                      announceType = 11;
                      drawAnnounceWindow(g);
                      drawTable(g);
                      drawFrameInTable(g, 8, 51, 43, 32);
                      switch(gameType) {
                      case 0:
                      case 2:
                          copyArea2(g, 1, 67, 0, 67, 20, 47, 10, 12, 27);
                          break;

                      case 1:
                          copyArea2(g, 1, 67, 0, 67, 0 + (currentPlayer == 0 ? 0 : 10), 45, 10, 13, 27);
                          break;
                      }
                      copyArea2(g, 1, 67, 0, 75,  30, 19, 10, 27, 61);
                      copyArea2(g, 1, 67, 0, 95, 30, 19, 10, 27, 75);
                      drawStep++;

                  case 1:
                      // The marker beside the chosen option blinks; the other option gets the
                      // steady marker.
                      copyArea2(g, 1, 67, 0, 67 + ((blinkTick & 8) != 0 ? 4 : 0), 30, 4, 4, 19, 7 + (menuChoice != 0 ? 69 : 56));
                      copyArea2(g, 1, 67, 0, 71, 34, 4, 4, 19, 7 + (menuChoice != 0 ? 56 : 69));
                      break;
                  }
              }

              private void drawGameClear(Graphics g)
              {
                  if(needRedraw) {
                      needRedraw = false;
                      drawStep = 0;
                  }
                  switch(drawStep) {
                  case 0:
                      drawGameCommon(g);
                      announceType = 11;
                      drawAnnounceWindow(g);
                      drawTable(g);
                      drawFrameInTable(g, 4, 51, 51, 32);
                      copyArea2(g, 1, 67, 0, 67, 20, 47, 10, 12, 27);
                      copyArea2(g, 1, 67, 0, 67, 40, 47, 10, 12, 67);
                      drawStep++;

                  case 1:
                      drawPointSignal(g);
                      break;
                  }
              }

              private void drawGameOver(Graphics g)
              {
                  if(needRedraw) {
                      needRedraw = false;
                      drawStep = 0;
                  }
                  switch(drawStep) {
                  case 0:
                      drawGameCommon(g);
                      announceType = 7;
                      drawAnnounceWindow(g);
                      drawStep++;

                  case 1:
                      drawPointSignal(g);
                      break;
                  }
              }

              public void paint3(Graphics g)
              {
                  // The first paint only clears the screen and sets the font.
                  if(firstPaint) {
                      firstPaint = false;
                      fillBG(g, 0);
                      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                      return;
                  }
                  // computeAim repaints from inside the frame, so this guard stops a paint that
                  // overlaps another from drawing.
                  if(painting) {
                      return;
                  } else {
                      painting = true;
                      switch(gameMode) {
                      case 1:
                          drawTitle(g);
                          break;

                      case 2:
                          drawSelect(g);
                          break;

                      case 11:
                          drawRecord(g);
                          break;
                      case 12:
                          drawHelp(g);
                          break;

                      case 13:
                          drawSingleGame(g);
                          break;

                      case 14:
                          drawCoupleGame(g);
                          break;
                      case 15:
                          drawTrialGame(g);
                          break;

                      case 20:
                          drawGameStart(g);
                          break;

                      case 21:
                          drawSetDirection(g);
                          break;

                      case 22:
                          drawSetPower(g);
                          break;

                      case 23:
                          drawSetPoint(g);
                          break;

                      case 24:
                          drawSetPosition(g);
                          break;

                      case 25:
                          drawThinkComputer(g);
                          break;

                      case 26:
                          drawBallMoving(g);
                          break;

                      case 30:
                          drawNextGame(g);
                          break;

                      case 31:
                          drawYouWin(g);
                          break;

                      case 32:
                          drawYouLose(g);
                          break;

                      case 33:
                          drawGameClear(g);
                          break;

                      case 34:
                          drawGameOver(g);
                          break;

                      case 35:
                          menu.drawMenu(g);
                          break;
                      }
                      painting = false;
                      return;
                  }
              }

              /**
               * Requests a repaint and waits until it has been serviced, so the frame loop and
               * computeAim draw at once.
               */
              public void repaintAll()
              {
                  repaint2();
                  serviceRepaints();
              }

              private void playSound(byte data[])
              {
                  // With sound off, any playing effect is stopped instead.
                  if(!soundOn) {
                      stopSound();
                      return;
                  }
                  // The shared Sound object is re-initialised with data for each effect, at gain
                  // 50 and one play; errors while playing are ignored.
                  sound.init(data, 1);
                  sound.setGain(50);
                  try {
                      sound.play(1);
                  } catch(Exception e) {
                      return;
                  }
              }

              /**
               * Stops and releases the shared sound; errors are ignored.
               */
              private void stopSound()
              {
                  try {
                      sound.stop();
                      sound.release();
                  } catch(Exception e) {
                      return;
                  }
              }

              /**
               * Defaults: play time counted from now, level 1 unlocked, all trial counters zero.
               */
              void initRecords()
              {
                  elapsedBase = System.currentTimeMillis();
                  maxCount = 1;
                  for(int i = 0; i < 4; i++)
                      trialPlays[i] = trialWins[i] = 0;

              }

              /**
               * Reads the single record in the order saveScore writes it: three flags, time base,
               * save time, best level as a byte, then four pairs of trial plays and wins. A
               * missing store keeps the defaults; a failed read resets them.
               */
              private void loadScore()
              {
                  initRecords();
                  RecordStore rs;
                  try {
                      // false keeps a store from being created just by loading.
                      rs = RecordStore.openRecordStore("JNineBallData", false);
                  } catch(Exception e) {
                      return;
                  }
                  try {
                      ByteArrayInputStream bis = new ByteArrayInputStream(rs.getRecord(1));
                      DataInputStream dis = new DataInputStream(bis);
                      soundOn = dis.readBoolean();
                      vibrationOn = dis.readBoolean();
                      optionFlag = dis.readBoolean();
                      // Java evaluates operands left to right, so the base is read before the save
                      // time, matching the write order. Example: base 1000 saved at 5000 (4 s
                      // played) and loaded at 20000 gives base 16000, and play time still reads 4
                      // s.
                      elapsedBase = dis.readLong() + (System.currentTimeMillis() - dis.readLong());
                      // A byte holds maxCount's range of 1 to 100.
                      maxCount = dis.readByte();
                      for(int i = 0; i < 4; i++) {
                          trialPlays[i] = dis.readInt();
                          trialWins[i] = dis.readInt();
                      }

                      dis.close();
                      bis.close();
                  } catch(Exception e) {
                      // A partial read falls back to all defaults, rather than keeping the fields
                      // read before the failure.
                      initRecords();
                  }
                  try {
                      rs.closeRecordStore();
                  } catch(Exception e) {
                  }
                  System.gc();
              }

              /**
               * Writes all persisted fields as one record. It adds record 1 the first time and
               * overwrites it after that; failures, including a full store, are ignored, and the
               * store is closed whenever it opened.
               */
              private void saveScore()
              {
                  RecordStore rs;
                  try {
                      rs = RecordStore.openRecordStore("JNineBallData", true);
                  } catch(Exception e) {
                      return;
                  }
                  try {
                      ByteArrayOutputStream bos = new ByteArrayOutputStream();
                      DataOutputStream dos = new DataOutputStream(bos);
                      dos.writeBoolean(soundOn);
                      dos.writeBoolean(vibrationOn);
                      dos.writeBoolean(optionFlag);
                      dos.writeLong(elapsedBase);
                      // The save time lets loadScore leave out the time until the next load.
                      dos.writeLong(System.currentTimeMillis());
                      dos.writeByte(maxCount);
                      for(int i = 0; i < 4; i++) {
                          dos.writeInt(trialPlays[i]);
                          dos.writeInt(trialWins[i]);
                      }

                      dos.flush();
                      byte data[] = bos.toByteArray();
                      // A next record id of 1 means the store has no records yet.
                      if(rs.getNextRecordID() == 1)
                          rs.addRecord(data, 0, data.length);
                      else
                          rs.setRecord(1, data, 0, data.length);
                      dos.close();
                      bos.close();
                  } catch(RecordStoreFullException e) {
                  } catch(Exception e) {
                  }
                  try {
                      rs.closeRecordStore();
                  } catch(Exception e) {
                  }
                  System.gc();
              }

    static {
        spareCounter = 0;
        // Sound and vibration start on until loadScore reads saved values.
        soundOn = true;
        vibrationOn = true;
        optionFlag = true;
        thinking = false;
        painting = false;
        needRedraw = false;
        firstPaint = true;
        ballBlink = new int[9];
        pointBlink = new int[3];
        menuChoice = 0;
        currentPlayer = 0;
        gameMode = 0;
        step = 0;
        timer = 0;
        drawStep = 0;
        announceType = 0;
        announceDirty = false;
        announceCount = 0;
        ballX = new int[10];
        ballY = new int[10];
        ballVX = new int[10];
        ballVY = new int[10];
        startX = new int[10];
        startY = new int[10];
        ballSpin = new int[10];
        ballAX = new int[10];
        ballAY = new int[10];
        partner = new int[10];
        lastPartner = new int[10];
        aimX = new int[2][4];
        aimY = new int[2][4];
        targetBall = 1;
        firstHit = -1;
        pocketedCount = 0;
        foul = false;
        breakShot = false;
        roundShots = 0;
        pointIdx = 0;
        pointOwned = new boolean[2][3];
        pointCount = new int[2];
        ballAlive = new int[10];
        savedAlive = new int[10];
        trialWins = new int[4];
        trialPlays = new int[4];
        // The second argument is the id that the menu-selection cases in mode 35 compare against.
        backItem = new MenuItem("返回游戏", 0, 0xff0000, 255);
        recordItem = new MenuItem("记录", 1, 0xff0000, 255);
        soundOnItem = new MenuItem("音效（开启）", 2, 0xff0000, 255);
        soundOffItem = new MenuItem("音效（关闭）", 3, 0xff0000, 255);
        vibrateOnItem = new MenuItem("振动（开启）", 4, 0xff0000, 255);
        vibrateOffItem = new MenuItem("振动（关闭）", 5, 0xff0000, 255);
        helpItem = new MenuItem("帮助", 6, 0xff0000, 255);
        quitItem = new MenuItem("退出", 7, 0xff0000, 255);
        titleItem = new MenuItem("返回标题", 8, 0xff0000, 255);
        // Menu order: back, record, sound, vibration, help, title, quit. Slots 2 and 3 are
        // replaced to match the settings.
        menuItems = (new MenuItem[] {
                backItem, recordItem, soundOnItem, vibrateOnItem, helpItem, titleItem, quitItem
            });
        pendingReturn = false;
        inMenu = false;
        menuExit = false;
        savePending = false;

        // All balls start free to move in the first frame.
        holdStill = (new boolean[] {
                false, false, false, false, false, false, false, false, false, false
            });
        // Single sound object shared by every effect.
        sound = new Sound(0, 1L);
        sndClick = (new byte[] {});
        sndPoint = (new byte[] {});
        sndShot = (new byte[] {});
        sndAnnounce = (new byte[] {});
        sndBlinkEnd = (new byte[] {});
        sndHit = (new byte[] {});
        sndLose = (new byte[] {});
        sndSelect = (new byte[] {});
        sndUnused = (new byte[] {});
        sndUnused2 = (new byte[] {});
        sndRoundEnd = (new byte[] {});
    }
}
