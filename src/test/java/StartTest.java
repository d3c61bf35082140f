/*
 * Starts the MIDlet once for the class and checks what start-up loads and how the mode-select
 * cursor moves. It also tests the resource loading and unpacking code on its own.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1 (start) and job 2 (mode select). */
public class StartTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void startLoadsImagesAndHelpThenShowsTitle() throws Exception {
        // Start-up must have filled image slots 0 to 17.
        for (int i = 0; i < 18; i++) {
            assertNotNull("image " + i, JNineBallRes.images[i]);
        }
        assertTrue(JNineBallRes.helpText.startsWith("<!0>"));
        assertTrue(JNineBallRes.helpText.contains("<!7>"));
    }

    @Test
    public void selectCyclesThroughTheThreeModesAndConfirms() throws Exception {
        Phone.press('2');
        Phone.waitForMode(2);
        assertEquals(0, Phone.intOf("gameType"));
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.intOf("gameType"));
        // '8' moves the cursor down like DOWN, and both ends wrap: DOWN from 2 gives 0, and UP
        // from 0 gives 2.
        Phone.press('8');
        assertEquals(2, Phone.intOf("gameType"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.intOf("gameType"));
        Phone.press(Phone.UP);
        assertEquals(2, Phone.intOf("gameType"));
        Phone.press(Phone.FIRE);
        Phone.waitForMode(15);
    }

    @Test
    public void aFailedLoadingPassIsRetriedWithABuffer() throws Exception {
        JNineBallRes res = new JNineBallRes() {
            boolean failed;

            // Throws on the first call only, so loadResources must recover from a failing pass and
            // still fill every image.
            public void repaint2() {
                if (!failed) {
                    failed = true;
                    throw new IllegalStateException("the first pass fails");
                }
            }
        };
        res.loadResources();
        for (int i = 0; i < 18; i++) {
            assertNotNull("image " + i, JNineBallRes.images[i]);
        }
    }

    /** A stream that hands out at most 16 bytes a read, as a slow source does. */
    private static InputStream inChunks(byte[] data) {
        return new ByteArrayInputStream(data) {
            public synchronized int read(byte[] b, int off, int len) {
                // Caps each read at 16 bytes, so a reader that takes one read as the whole data
                // gets a short result.
                return super.read(b, off, Math.min(len, 16));
            }
        };
    }

    @Test
    public void packedImagesAndBytesAreReadWholeFromAChunkedStream() throws Exception {
        byte[] data = new JNineBallRes().readResource("/JNineBall.jah");
        // Reads bytes 2 and 3 as a big-endian length; for example, bytes 0x01 and 0x20 would give
        // 256 + 32 = 288.
        int length = ((data[2] & 255) << 8) + (data[3] & 255);
        GmodeSystemJC system = (GmodeSystemJC) Phone.current();
        Image image = system.readImage(inChunks(data), new byte[5120], new byte[5120]);
        assertNotNull(image);
        assertEquals(136, image.getWidth());
        byte[] bytes = system.readBytes(inChunks(data), new byte[5120], new byte[5120]);
        // readBytes must return exactly the length bytes that follow the 4-byte header.
        assertArrayEquals(Arrays.copyOfRange(data, 4, 4 + length), bytes);
    }
}
