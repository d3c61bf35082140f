/*
 * Drives the pause menu of one couple game, shared by all tests, through key presses. choose opens
 * the menu and picks a row, and backToGame asserts the cursor is back on row 0 before FIRE resumes
 * play. Each test must therefore leave the menu as it found it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 9 (pause menu), job 10 (records) and job 11 (help), from a couple game. */
public class MenuTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Phone.startCoupleGame();
    }

    /**
     * Reads the live label from the game's menuItems array, so it shows the text as the menu last
     * built it.
     */
    private static String label(int row) throws Exception {
        return ((MenuItem[]) Phone.get("menuItems"))[row].text;
    }

    /** Opens the menu and selects a row, counted down from the top. */
    private static void choose(int row) throws Exception {
        Phone.press(Phone.SOFT1);
        Phone.waitForMode(35);
        for (int i = 0; i < row; i++) {
            Phone.press(Phone.DOWN);
        }
        // FIRE already acts on the chosen row, so a toggle row has flipped once by the time choose
        // returns.
        Phone.press(Phone.FIRE);
    }

    private static void backToGame() throws Exception {
        Phone.waitForMode(35);
        assertEquals(0, ((Menu) Phone.get("menu")).selectedIndex);
        Phone.press(Phone.FIRE);
        Phone.waitForMode(24);
    }

    @Test
    public void menuOpensFromTheGameAndReturnsToIt() throws Exception {
        Phone.press('1');
        Phone.waitForMode(35);
        for (int row = 0; row < 7; row++) {
            assertFalse("row " + row + " has a label", label(row).length() == 0);
        }
        backToGame();
        // The round trip through the menu must not disturb the game: the break shot is still
        // pending.
        assertTrue("still the break shot", JNineBallMain.breakShot);
    }

    @Test
    public void soundAndVibrationToggleAndTheLabelsShowIt() throws Exception {
        choose(2);
        assertFalse(((Boolean) Phone.get("soundOn")).booleanValue());
        assertEquals("音效（关闭）", label(2));
        Phone.press(Phone.FIRE);
        assertTrue(((Boolean) Phone.get("soundOn")).booleanValue());
        assertEquals("音效（开启）", label(2));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertFalse(((Boolean) Phone.get("vibrationOn")).booleanValue());
        assertEquals("振动（关闭）", label(3));
        Phone.press(Phone.FIRE);
        assertTrue(((Boolean) Phone.get("vibrationOn")).booleanValue());
        assertEquals("振动（开启）", label(3));
        // Three UP presses walk the cursor from row 3 back to row 0, as backToGame requires.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        backToGame();
    }

    @Test
    public void recordsShowThePlayTimeAndCloseBackToTheMenu() throws Exception {
        choose(1);
        Phone.waitForMode(11);
        // Backdates the clock by (1 * 60 + 2) * 60 + 3 = 3723 s plus 300 ms. After the 200 ms
        // sleep about 3723.5 s have passed, which is short of 3724, so the screen reads 1, 2 and
        // 3.
        Phone.set("elapsedBase", Long.valueOf(System.currentTimeMillis() - ((1 * 60 + 2) * 60 + 3) * 1000L - 300));
        Thread.sleep(200);
        assertEquals(1, Phone.intOf("hours"));
        assertEquals(2, Phone.intOf("minutes"));
        assertEquals(3, Phone.intOf("seconds"));
        Phone.press(Phone.SOFT1);
        backToGame();
    }

    private static int helpTop() throws Exception {
        return ((Integer) Phone.field(GmodeHelp.class, "top").get(null)).intValue();
    }

    /** The first line of help that holds the given section mark. */
    private static int lineOf(String mark) throws Exception {
        short[][] range = (short[][]) Phone.field(GmodeHelp.class, "range").get(null);
        int at = JNineBallRes.helpText.indexOf(mark);
        int line = 0;
        // Steps past every line whose range[line][1] is at or before the mark's offset.
        while (range[line][1] <= at) {
            line++;
        }
        return line;
    }

    @Test
    public void helpPagesJumpsStepsSectionsAndCloses() throws Exception {
        choose(4);
        Phone.waitForMode(12);
        int page = ((Integer) Phone.field(GmodeHelp.class, "displayedLines").get(null)).intValue();
        Phone.press(Phone.DOWN);
        // One DOWN scrolls a whole screen of lines, so top moves from 0 to displayedLines.
        assertEquals(page, helpTop());
        Phone.press(Phone.UP);
        assertEquals(0, helpTop());
        // The digit key jumps to the section marked "<!2>". RIGHT and LEFT then step one section
        // forward and one back.
        Phone.press('2');
        assertEquals(lineOf("<!2>"), helpTop());
        Phone.press(Phone.RIGHT);
        assertEquals(lineOf("<!3>"), helpTop());
        Phone.press(Phone.LEFT);
        assertEquals(lineOf("<!2>"), helpTop());
        Phone.press(Phone.SOFT1);
        backToGame();
    }

    @Test
    public void helpShorterThanAScreenStaysOnItsFirstLine() throws Exception {
        // Loads a two-line help text that fits on one screen, so neither call to main may move top
        // from 0.
        GmodeHelp.initialize("<!0>a\n<!1>b\n", Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), PlatformJ.screenWidth, PlatformJ.screenHeight, 4);
        try {
            GmodeHelp.main(2);
            assertEquals(0, helpTop());
            GmodeHelp.main(15);
            assertEquals(0, helpTop());
        } finally {
            // Restores the real help text so later tests in this JVM see it again.
            GmodeHelp.initialize(JNineBallRes.helpText, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), PlatformJ.screenWidth, PlatformJ.screenHeight, 4);
        }
    }
}
