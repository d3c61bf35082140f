/*
 * Lays out and draws a scrollable help page from one string that mixes text with angle-bracket
 * tags. initialize must run first: it breaks the text into display lines and stores each line's
 * offsets in range, then sets default colors and the scroll bar area, and scrolls to the top. main
 * turns an action number into a jump to a numbered marker, a section or page step, or a close
 * request, each by moving top, the first visible line. draw then paints the scroll bar and the
 * lines from top onward, replaying color and bold tags so that state carried from earlier text is
 * kept.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class GmodeHelp {
    private static Font font;
    private static String text;
    private static int helpWidth;
    private static int helpHeight;
    private static int lineHeight;
    private static int displayedLines;
    private static int top;
    /**
     * Holds the start offset and the exclusive end offset of each display line in text. The 256
     * rows cap how many lines the text can produce.
     */
    private static short[][] range = new short[256][2];
    private static int lineCount;
    private static int backgroundColor;
    private static int[] fontColor = new int[4];
    private static int currentFontColor;
    private static boolean isStrongFont = false;
    private static int scrollBarX;
    private static int scrollBarY;
    private static int scrollBarWidth;
    private static int scrollBarHeight;
    private static int scrollBarAreaColor;
    private static int scrollBarControlColor;
    /**
     * Scratch buffer for up to ten characters of a tag body after '<', shared by layout and
     * drawing.
     */
    private static char[] str = new char[10];

    public static void initialize(String source, Font font, int screenWidth, int screenHeight, int scrollWidth) {
        GmodeHelp.font = font;
        text = source;
        helpWidth = screenWidth - scrollWidth;
        helpHeight = screenHeight;
        lineHeight = 15;
        // Each row takes lineHeight plus one pixel, so a 208-pixel-high area shows 208 / 16 = 13
        // lines.
        displayedLines = helpHeight / (lineHeight + 1);
        lineCount = 0;
        int textLen = text.length();
        int start = 0;
        // Split the text into display lines that fit into helpWidth
        while (start < textLen) {
            // Width sums glyph widths plus the fixed advance of each drawing tag. These are the
            // same amounts drawTextLine adds to x, so the layout matches what is drawn.
            int width = 0;
            int rangeStart = start;
            while (start < textLen) {
                int start2 = start + 1;
                char c = text.charAt(start);
                // The tag body is copied up to '>' and start moves past it. Color, bold, rule and
                // '<!' marker tags add no width, because the switch has no case for them.
                if (c == '<') {
                    for (int i = 0; i < str.length; i++)
                        str[i] = ' ';
                    for (int i = 0; i < str.length; i++) {
                        str[i] = text.charAt(start2 + i);
                        if (str[i] == '>') {
                            start2 += i + 1;
                            break;
                        }
                    }
                    start = start2;
                    switch (str[0]) {
                        case '@':
                            switch (str[1]) {
                                case 'L':
                                    width += 13;
                                    break;
                                case 'M':
                                    width += 11;
                                    break;
                                case 'S':
                                    width += 11;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 'S':
                            // A <SPx> spacer with a hex digit x adds that many pixels, so <SP7>
                            // adds 7 and <SPB> adds 11. Any other character adds 12.
                            if (('0' <= str[2]) && (str[2] <= '9')) {
                                width += str[2] - '0';
                                break;
                            } else if (('A' <= str[2]) && (str[2] <= 'F')) {
                                width += 10 + (str[2] - 'A');
                                break;
                            } else {
                                width += 12;
                                break;
                            }
                        case '-':
                            width += 16;
                            break;
                        case '.':
                            width += 12;
                            break;
                    }
                } else if (c == '\n') {
                    start = start2;
                    break;
                } else {
                    width += font.charWidth(c);
                    start = start2;
                }
                // After a space, the next word is measured up to the following space, newline or
                // tag. If the running width passes helpWidth - 5 before the word ends, the line
                // breaks right after the space, and the whole word moves to the next line.
                if (c == ' ') {
                    boolean end = false;
                    int widthTmp = width;
                    int pos = start;
                    while (pos < textLen) {
                        char c2 = text.charAt(pos++);
                        if (widthTmp > (helpWidth - 5)) {
                            end = true;
                            break;
                        }
                        if ((c2 == ' ') || (c2 == '\n') || (c2 == '<')) {
                            break;
                        }
                        widthTmp += font.charWidth(c2);
                    }
                    if (end == true) {
                        break;
                    }
                }
                // A character that pushes width past helpWidth is stepped back so it starts the
                // next line. The six listed character codes are exempt and stay at the end of the
                // current line even when they overflow.
                if ((width > helpWidth) && (c != 12289) && (c != 12290) && (c != 65380) && (c != 65377) && (c != 44) && (c != 46)) {
                    start--;
                    break;
                }
            }
            // Once 256 lines are stored, a message is printed and the remaining text gets no
            // lines.
            if (lineCount >= 256) {
                System.out.println("管理用バッファが不足しています。");
                break;
            }
            range[lineCount][0] = (short) rangeStart;
            range[lineCount][1] = (short) start;
            lineCount++;
        }
        // These defaults overwrite any colors set before initialize, so custom colors must be
        // applied after it.
        setBaseColor(3230331);
        setFontColor(14737632, 16728128, 4259648, 4210943);
        setScrollBarColor(8421504, 16777215);
        setScrollBarArea(helpWidth, 0, scrollWidth, helpHeight);
        reset();
    }

    static void setBaseColor(int color) {
        backgroundColor = color;
    }

    /**
     * Puts one color into all four slots that <Cn> tags select from.
     */
    static void setFontColor(int color) {
        for (int i = 0; i < fontColor.length; i++)
            fontColor[i] = color;
    }

    static void setFontColor(int c0, int c1, int c2, int c3) {
        fontColor[0] = c0;
        fontColor[1] = c1;
        fontColor[2] = c2;
        fontColor[3] = c3;
    }

    static void reset() {
        top = 0;
    }

    // Returns 1 when a redraw is needed, 2 when help should close, otherwise 0
    static int main(int action) {
        // Actions 1 to 10 jump to the markers beginning <!0 to <!9. Actions 14 and 15 step one
        // section back or forward, 16 and 17 move one page back or forward, and 18 asks to close.
        // Any other action returns 0, and so does a move that leaves top unchanged.
        int cursorMove = 0;
        boolean redraw = false;
        switch (action) {
            case 1:
                redraw = moveTag(0);
                break;
            case 2:
                redraw = moveTag(1);
                break;
            case 3:
                redraw = moveTag(2);
                break;
            case 4:
                redraw = moveTag(3);
                break;
            case 5:
                redraw = moveTag(4);
                break;
            case 6:
                redraw = moveTag(5);
                break;
            case 7:
                redraw = moveTag(6);
                break;
            case 8:
                redraw = moveTag(7);
                break;
            case 9:
                redraw = moveTag(8);
                break;
            case 10:
                redraw = moveTag(9);
                break;
            case 14:
                redraw = moveSection(-1);
                break;
            case 15:
                redraw = moveSection(1);
                break;
            case 16:
                redraw = movePage(-1);
                break;
            case 17:
                redraw = movePage(1);
                break;
            case 18:
                cursorMove = 2;
                break;
        }
        if (redraw) {
            cursorMove = 1;
        }
        return cursorMove;
    }

    static boolean isMoveUp() {
        if (top > 0) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isMoveDown() {
        if (top + displayedLines < lineCount) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean moveLine(int direction) {
        boolean redraw = false;
        // When every line fits, top stays at 0 and nothing scrolls.
        if (lineCount <= displayedLines) {
            return false;
        }
        // top is clamped to the range 0 to lineCount - displayedLines. With 30 lines, 13 shown and
        // top 10, a step of +13 gives 23, which is cut to 17, and the call returns true. A second
        // step leaves top at 17 and returns false.
        int top2 = top;
        top += direction;
        if (top < 0) {
            top = 0;
        }
        if (top + displayedLines > lineCount) {
            top = lineCount - displayedLines;
        }
        if (top != top2) {
            redraw = true;
        }
        return redraw;
    }

    private static boolean movePage(int pages) {
        // A page is one full view, so the page move reuses the clamping in moveLine.
        int lines = pages * displayedLines;
        return moveLine(lines);
    }

    private static boolean moveSection(int direction) {
        // Walks line by line in the given direction and stops on each line that contains '<!',
        // moving top there. The size of direction says how many markers to pass, and each hit
        // steps direction one toward zero. Reaching either end of the text stops the search,
        // leaving top at the last marker found.
        boolean redraw = false;
        int top2 = top;
        int lineNo = top;
        boolean result = true;
        int f, cb, ct;
        int pos;
        while (result) {
            if (direction > 0) {
                lineNo++;
            } else {
                lineNo--;
            }
            if ((lineNo < 0) || (lineNo > (lineCount - 1))) {
                break;
            }
            f = range[lineNo][0];
            cb = range[lineNo][1];
            pos = f;
            // The scan stops one character before the line end, so the character after '<' is
            // still read from inside this line.
            for (int start = f; start < (cb - 1); start = pos) {
                ct = text.charAt(pos);
                pos++;
                if ((ct == '<') && (text.charAt(pos) == '!')) {
                    top = lineNo;
                    // A marker near the end sets top to the last full page instead, never below 0,
                    // so the view stays filled.
                    if (top + displayedLines > lineCount) {
                        top = Math.max(0, lineCount - displayedLines);
                    }
                    if (direction > 0) {
                        direction--;
                    }
                    if (direction < 0) {
                        direction++;
                    }
                    if (direction == 0) {
                        result = false;
                    }
                    break;
                }
            }
        }
        if (top != top2) {
            redraw = true;
        }
        return redraw;
    }

    private static boolean moveTag(int cursor) {
        boolean redraw = false;
        int top2 = top;
        int f, cb;
        int lineNo;
        // Searches the lines for '<!' followed by the digit for cursor, such as '<!3' for cursor
        // 3, and moves top to a line that holds it. If no line holds it, top is left as it was and
        // the result is false.
        for (lineNo = 0; lineNo < lineCount; lineNo++) {
            f = range[lineNo][0];
            cb = range[lineNo][1];
            // Stopping at cb - 2 keeps all three compared characters inside the line.
            for (int start = f; start < (cb - 2); start++) {
                int c0 = text.charAt(start);
                int c1 = text.charAt(start + 1);
                int c2 = text.charAt(start + 2);
                if ((c0 == '<') && (c1 == '!') && (c2 == '0' + cursor)) {
                    top = lineNo;
                    if (top + displayedLines > lineCount) {
                        top = Math.max(0, lineCount - displayedLines);
                    }
                    break;
                }
            }
        }
        if (top != top2) {
            redraw = true;
        }
        return redraw;
    }

    static void draw(Graphics g) {
        drawScrollBar(g);
        drawText(g);
    }

    private static void drawText(Graphics graphics) {
        // The caller's clip is saved here and restored at the end, because drawing is limited to
        // the text area left of the scroll bar.
        int clipX = graphics.getClipX() - graphics.getTranslateX();
        int clipY = graphics.getClipY() - graphics.getTranslateY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        graphics.setClip(0, 0, helpWidth, helpHeight);
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, helpWidth, helpHeight);
        // Bold and color are reset before any line is replayed, so state left over from the
        // previous draw does not carry in.
        isStrongFont = false;
        currentFontColor = 0;
        graphics.setColor(fontColor[currentFontColor]);
        // The line above the view is processed only to pick up color and bold state
        drawTextLine(graphics, top - 1, 0, false);
        int y = 0;
        // Rows are lineHeight + 1 = 16 pixels apart. Rows past the last line draw nothing, because
        // drawTextLine returns early for out-of-range numbers, and only the background fill shows.
        for (int lineNo = top; lineNo < top + displayedLines; lineNo++) {
            drawTextLine(graphics, lineNo, y, true);
            y += lineHeight + 1;
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
    }

    private static void drawTextLine(Graphics graphics, int lineNo, int y, boolean draw) {
        if ((lineNo < 0) || (lineCount <= lineNo)) {
            return;
        }
        short f = range[lineNo][0];
        short cb = range[lineNo][1];
        int pos = f;
        int x = 0;
        int y2 = y;
        // When draw is false, only the state tags C, B and / take effect; text, spacers and shapes
        // are skipped.
        while (pos < cb) {
            char c = text.charAt(pos++);
            if (c == '\n') {
                continue;
            } else if (c == '<') {
                for (int i = 0; i < str.length; i++)
                    str[i] = ' ';
                for (int i = 0; i < str.length; i++) {
                    str[i] = text.charAt(pos + i);
                    if (str[i] == '>') {
                        pos += i + 1;
                        break;
                    }
                }
                // Tags whose first character has no case, such as the '<!' markers that
                // moveSection and moveTag look for, neither draw nor move x.
                switch (str[0]) {
                    case 'C':
                        // <Cn> selects color slot n from the digit after C. fontColor has four
                        // slots, so only the digits 0 to 3 name a slot.
                        currentFontColor = str[1] - '0';
                        graphics.setColor(fontColor[currentFontColor]);
                        break;
                    case 'H':
                        if (!draw) {
                            break;
                        }
                        switch (str[1]) {
                            case 'R':
                                // <HR> draws a rule across the line at its middle row, which is y
                                // + 7 for the 15-pixel line height.
                                graphics.drawLine(x + 1, y2 + (lineHeight / 2), x + helpWidth - 2, y2 + (lineHeight / 2));
                                break;
                        }
                        break;
                    case 'B':
                        // Both <B> and <BR> turn bold on. Bold is produced by drawing each glyph a
                        // second time one pixel to the right, without widening the advance.
                        switch (str[1]) {
                            case '>':
                            case 'R':
                                isStrongFont = true;
                                break;
                        }
                        break;
                    case '/':
                        switch (str[1]) {
                            case 'C':
                                currentFontColor = 0;
                                graphics.setColor(fontColor[currentFontColor]);
                                break;
                            case 'B':
                                isStrongFont = false;
                                break;
                        }
                        break;
                    case 'S':
                        if (!draw) {
                            break;
                        }
                        switch (str[1]) {
                            case 'P':
                                if (('0' <= str[2]) && (str[2] <= '9')) {
                                    x += str[2] - '0';
                                } else if (('A' <= str[2]) && (str[2] <= 'F')) {
                                    x += 10 + (str[2] - 'A');
                                } else {
                                    x += 12;
                                }
                                break;
                        }
                        break;
                    case '.':
                        if (!draw) {
                            break;
                        }
                        // <.> draws three 2-by-2 dots 4 pixels apart and advances 12, the width
                        // that initialize reserved for it.
                        graphics.fillRect(x + 1, y2 + (lineHeight / 2) - 1, 2, 2);
                        graphics.fillRect(x + 5, y2 + (lineHeight / 2) - 1, 2, 2);
                        graphics.fillRect(x + 9, y2 + (lineHeight / 2) - 1, 2, 2);
                        x += 12;
                        break;
                    case '-':
                        if (!draw) {
                            break;
                        }
                        // <-> draws a 12-pixel dash and advances 16.
                        graphics.fillRect(x + 2, y2 + (lineHeight / 2) - 1, 12, 1);
                        x += 16;
                        break;
                    case '@':
                        if (!draw) {
                            break;
                        }
                        // <@M> and <@S> draw filled squares of 7 and 5 pixels. <@L> draws an
                        // outlined 9-pixel square around a filled 5-pixel one. Each advance
                        // matches the width initialize reserved.
                        switch (str[1]) {
                            case 'M':
                                graphics.fillRect(x + 2, y2 + (lineHeight / 2) - 3, 7, 7);
                                x += 11;
                                break;
                            case 'S':
                                graphics.fillRect(x + 3, y2 + (lineHeight / 2) - 2, 5, 5);
                                x += 11;
                                break;
                            case 'L':
                                graphics.drawRect(x + 2, y2 + (lineHeight / 2) - 4, 8, 8);
                                graphics.fillRect(x + 4, y2 + (lineHeight / 2) - 2, 5, 5);
                                x += 13;
                                break;
                        }
                        break;
                }
            } else if (draw) {
                graphics.drawChar(c, x, y2, Graphics.TOP | Graphics.LEFT);
                if (isStrongFont) {
                    graphics.drawChar(c, x + 1, y2, Graphics.TOP | Graphics.LEFT);
                }
                x += font.charWidth(c);
            }
        }
    }

    static void initScrollBar() {
        // Replaces the bar that initialize set with a 4-pixel bar in the background color and the
        // first font color. It must be called after initialize, because initialize overwrites both
        // settings.
        GmodeHelp.setScrollBarColor(backgroundColor, fontColor[0]);
        GmodeHelp.setScrollBarArea(helpWidth, 0, 4, helpHeight);
    }

    static void setScrollBarColor(int areaColor, int controlColor) {
        scrollBarAreaColor = areaColor;
        scrollBarControlColor = controlColor;
    }

    static void setScrollBarArea(int x, int y, int width, int height) {
        scrollBarX = x;
        scrollBarY = y;
        scrollBarWidth = width;
        scrollBarHeight = height;
    }

    private static void drawScrollBar(Graphics graphics) {
        if (lineCount == 0) {
            return;
        }
        // No bar is drawn when all lines fit; this check also covers empty text.
        if (lineCount <= displayedLines) {
            return;
        }
        // The thumb covers the visible share of lines. With height 208, 52 lines, 13 shown and top
        // 13, it runs from 208*13/52 = 52 to 208*26/52 = 104, so it is 52 pixels tall.
        int hp = scrollBarHeight * top / lineCount;
        int y2 = scrollBarHeight * (top + displayedLines) / lineCount;
        graphics.setColor(scrollBarAreaColor);
        graphics.fillRect(scrollBarX, scrollBarY, scrollBarWidth, scrollBarHeight);
        graphics.setColor(scrollBarControlColor);
        graphics.fillRect(scrollBarX, scrollBarY + hp, scrollBarWidth, y2 - hp);
    }
}
