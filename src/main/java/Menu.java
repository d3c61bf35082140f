/*
 * Draws a rounded-box menu of MenuItem entries with a highlight bar, and moves the selection by
 * command. CtlMenu takes CMD_UP, CMD_DOWN or CMD_SELECT and wraps the selection at either end. It
 * returns the chosen item's action on select and -1 otherwise. drawMenu paints the state that
 * CtlMenu left in selectedIndex.
 */
import javax.microedition.lcdui.Graphics;

class Menu {

    final byte CMD_NONE = 0;
    final byte CMD_SELECT = 1;
    final byte CMD_UP = 2;
    final byte CMD_DOWN = 3;

    /* 視覚関連 */
    private MenuItem[] items;
    private int x;
    private int y;
    private int width;
    private int height;
    private int textX;
    private int textY;
    public int selectedIndex;
    private int itemHeight;
    private int backgroundColor;
    private int borderColor;
    private int selectionColor;

    /* コンストラクタ */
    Menu(final MenuItem[] items, final int x, final int y, final int width, final int height, final int itemHeight, final int backgroundColor, final int borderColor, final int selectionColor) {
        this.items = items;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.itemHeight = itemHeight;
        /* 色情報保持 */
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.selectionColor = selectionColor;
        /* テキストの理想的な位置を計算 */
        textX = this.x + 5;
        textY = this.y + 5;
        selectedIndex = 0;
    }

    /* メニュー変更 */
    public void ChgMenu(final MenuItem[] items) {
        // selectedIndex is kept, so it must still fall within the new array's length before the
        // next CtlMenu or drawMenu call.
        this.items = items;
    }

    /* control */
    public int CtlMenu(byte command) {
        if (command == CMD_SELECT) {
            /* Return */
            return items[selectedIndex].action;
        } else if (command == CMD_UP) {
            // The selection wraps around. With 3 items, UP at index 0 goes to 2, and DOWN at index
            // 2 goes to 0.
            if (selectedIndex <= 0) {
                selectedIndex = items.length - 1;
            } else {
                selectedIndex--;
            }
        } else if (command == CMD_DOWN) {
            if (selectedIndex < items.length - 1) {
                selectedIndex++;
            } else {
                selectedIndex = 0;
            }
        }
        return -1;
    }

    public void drawMenu(final Graphics g) {
        /* メニューの描画 */
        /* 枠とかの描画 */
        g.setColor(borderColor);
        g.drawRoundRect(x - 1, y - 1, width + 1, height + 1, 10, 10);
        g.setColor(backgroundColor);
        g.fillRoundRect(x, y, width, height, 10, 10);
        g.setColor(selectionColor);
        // The highlight bar sits 3 px inside each side and one pixel above its row, matching the
        // text offset. With y 20, itemHeight 16 and index 2, its top is 20 + 5 + 32 - 1 = 56.
        g.fillRect(x + 3, textY + itemHeight * selectedIndex - 1, width - 6, itemHeight);
        /* メニューアイテム描画 */
        for (int index = 0; index < items.length; ++index) {
            /* 文字色の指定 */
            if (index == selectedIndex) {
                g.setColor(items[index].selectedColor);
            } else {
                g.setColor(items[index].color);
            }
            /* 文字の位置を算出して描画 */
            g.drawString(items[index].text, textX, textY + index * itemHeight - 1, Graphics.LEFT | Graphics.TOP);
        }
    }
}
