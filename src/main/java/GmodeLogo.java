/*
 * Draws a splash screen: a striped band, a white run-length-encoded logo centered on the screen,
 * and a progress bar below it. init stores the screen center and the expected number of steps.
 * draw paints the logo and the bar only when their flags mark them as stale. countUp marks just
 * the bar stale after each step, and resume marks both stale so the next draw repaints everything.
 */
import javax.microedition.lcdui.Graphics;

public class GmodeLogo {

    // Gmode ロゴイメージ
    static final int[] logoData = // Gmode Logo Image

            {10755, 5633, 1795, -1, 10500, 3329, 1795, 1539, 6657, 770, -1, 790, 1304, 771, 1539, 1283, 2315, 1539, 514, -1,
                    536, 794, 516, 522, 266, 269, 1283, 515, -1, 536, 771, 1283, 1795, 2052, 265, 267, 524, 1283, 770, -1,
                    516, 5891, 266, 266, 1284, 770, 1283, 4867, 269, -1, 516, 5891, 266, 266, 769, 515, 515, 1027, 4868, 269,
                    -1, 516, 5891, 1028, 1542, 1027, 513, 771, 1035, 1281, 1283, 524, -1, 532, 1795, 774, 1032, 772, 1282,
                    2055, 1283, 772, 1283, -1, 533, 1539, 265, 518, 259, 772, 1032, 1283, 1539, 771, 1539, 514, -1, 278,
                    1284, 258, 259, 262, 259, 514, 1027, 777, 1027, 2051, 260, 1539, 515, -1, 260, 3843, 1283, 1283, 516,
                    515, 2305, 1027, 771, 772, 2055, 1795, 259, -1, 260, 3843, 1283, 532, 2819, 771, 771, 2566, 1539, 260, -1,
                    260, 3843, 1283, 532, 1538, 771, 781, 1796, 1799, -1, 278, 1028, 3075, 3331, 259, 1026, 266, 1540, 2054,
                    -1, 278, 1028, 787, 1284, 259, 771, 1027, 2310, 1797, -1, 277, 1283, 1043, 1283, 515, 771, 1027, 2056,
                    1540, -1, 259, 5891, 3331, 2820, 259, 1027, 1027, 1797, 260, 1028, 1281, -1, 4, 5636, 534, 771, 515, 1027,
                    1027, 1541, 771, 773, 1027, -1, 4, 5636, 534, 516, 515, 771, 1283, 1285, 1281, 774, 772, -1, 24, 515, 2050,
                    1027, 2308, 515, 1027, 1028, 1029, 2053, 259, 260, -1, 24, 260, 1796, 515, 2309, 515, 258, 259, 258, 260,
                    773, 2053, 774, -1, 278, 516, 2056, 2308, 771, 262, 262, 1028, 2052, 1285, -1, 6658, 2566, 2818, 1026, 772,
                    773, 1282, 2307, 1795, -1, -1, -1, -1, 3078, 1283, 771, 773, 518, 518, 1030, 517, 771, 771, 518, 518, -1,
                    2818, 2306, 258, 258, 258, 258, 770, 258, 770, 258, 1794, 1538, 770, 258, 258, 258, 258, 258, 1282, -1,
                    2818, 2306, 258, 258, 258, 258, 770, 258, 770, 258, 1794, 1538, 770, 258, 258, 258, 258, 258, 1282, -1,
                    2818, 2306, 258, 258, 258, 258, 770, 258, 770, 258, 1794, 1538, 770, 258, 258, 258, 258, 258, 1282, -1,
                    2818, 260, 258, 258, 258, 258, 258, 258, 770, 258, 770, 262, 770, 260, 258, 770, 258, 258, 258, 258, 262,
                    517, -1, 2818, 770, 1026, 258, 258, 258, 258, 770, 258, 770, 258, 1794, 770, 263, 258, 258, 258, 258, 258,
                    2562, -1, 2818, 770, 1026, 258, 258, 258, 258, 770, 258, 770, 258, 1794, 770, 258, 770, 258, 258, 258, 258,
                    258, 2562, -1, 2818, 770, 1026, 258, 258, 258, 258, 770, 258, 770, 258, 1794, 770, 258, 770, 258, 258, 258,
                    258, 258, 2562, -1, 3077, 1282, 515, 514, 517, 518, 518, 1029, 514, 770, 258, 515, 514, 262, 262, -1};
    static int centerX;
    static int centerY;
    static int progressTotal;
    static int progressCount;
    /**
     * Each flag is set once its part is painted, and while it is set draw skips that part. A draw
     * call with nothing changed therefore paints nothing.
     */
    static boolean logoDrawn;
    static boolean progressDrawn;

    // Each entry packs a gap (high byte) and a run length (low byte); -1 ends a row
    static void drawRuns(Graphics graphics, int[] run, int initialX, int y) {

        // Each entry skips run / 256 pixels from the end of the previous run, then draws run % 256
        // white pixels. For example, an entry of 2 * 256 + 4 leaves 2 pixels and then draws 4.
        // After -1, x returns to initialX and y moves down one row, so back-to-back -1 entries
        // leave empty rows. The array must end with -1, because the inner loop stops only there.
        int x = initialX;
        int idx = 0;
        graphics.setColor(0xffffff);
        while (idx < run.length) {
            while (run[idx] != -1) {
                int x1 = x + run[idx] / 256;
                int x2 = x1 + run[idx] % 256;
                graphics.drawLine(x1, y, x2 - 1, y);
                x = x2;
                idx++;
            }
            x = initialX;
            y++;
            idx++;
        }
    }

    GmodeLogo() {
    }

    static void init(Canvas canvas, int total) {
        init(canvas.getWidth(), canvas.getHeight(), total);
    }

    static void init(int width, int height, int total) {
        setSize(width, height);
        progressTotal = total;
    }

    static void draw(Graphics graphics) {
        if (!logoDrawn) {
            drawLogo(graphics, centerX, centerY);
            logoDrawn = true;
        }
        if (!progressDrawn) {
            drawProgress(graphics);
            progressDrawn = true;
        }
    }

    static void resume() {
        logoDrawn = false;
        progressDrawn = false;
    }

    static void countUp() {
        progressCount++;
        progressDrawn = false;
    }

    static void setSize(int width, int height) {
        centerX = width / 2;
        centerY = height / 2;
    }

    static void drawLogo(Graphics graphics, int cx, int cy) {

        int i;
        // The translation is undone so the band and the logo are placed in screen coordinates.
        graphics.translate(0 - graphics.getTranslateX(), 0 - graphics.getTranslateY());
        graphics.setColor(0);
        graphics.fillRect(0, 0, cx * 2, cy * 2);
        // Six passes, with i = 0, 2, ..., 10, fill rows cy - 16 to cy + 7 from both edges toward
        // the middle. Each pass draws a blue row next to a darker row, so the band brightens
        // toward rows cy - 6 and cy - 4. At i = 10 the brighter color is (55, 91, 235).
        for (i = 0; i < 12; i += 2) {
            graphics.setColor(60 * (i + 1) / 12, 100 * (i + 1) / 12, 255 * (i + 2) / 13);
            graphics.drawLine(0, cy - 16 + i, 2 * cx, cy - 16 + i);
            graphics.drawLine(0, cy + 6 - i, 2 * cx, cy + 6 - i);
            graphics.setColor(20, 40 * (i + 1) / 12, 80 * (i + 1) / 12);
            graphics.drawLine(0, cy - 15 + i, 2 * cx, cy - 15 + i);
            graphics.drawLine(0, cy + 7 - i, 2 * cx, cy + 7 - i);
        }
        // The logo's top left corner sits 56 pixels left of the center and 27 pixels above it.
        drawRuns(graphics, logoData, cx - 56, cy - 27);

    }

    static void drawProgress(Graphics graphics) {
        // progressTotal must be non-zero, so init has to run before the first draw. For example, 3
        // steps out of 12 give 25 percent.
        int percentage = progressCount * 100 / progressTotal;
        drawProgress(graphics, centerX, centerY, percentage);
    }

    static void drawProgress(Graphics graphics, int cx, int cy, int percentage) {
        int margin = 10;
        graphics.setColor(0x664444);
        // The track is 2 * cx - 20 pixels wide, 10 from each edge. On a 176-pixel screen it is 156
        // wide, and 25 percent fills 156 * 25 / 100 - 1 = 38 pixels. At 0 percent the fill width
        // is -1, so nothing is filled.
        graphics.fillRect(margin, cy + 38, 2 * cx - margin * 2, 3);
        graphics.setColor(0x4488AA);
        graphics.drawRect(margin - 1, cy + 38, 2 * cx - margin * 2, 3);
        graphics.setColor(0x6666FF);
        graphics.fillRect(margin, cy + 39, (2 * cx - margin * 2) * percentage / 100 - 1, 2);
    }

}
