/**
 * Holds one menu entry: its text, the action returned when it is selected, and its colours when
 * selected and when not selected.
 */
class MenuItem {

    /** メニュー項目のテキスト */
    public String text;
    /** メニュー選択時のアクション */
    public int action;
    /** 選択された時の色 */
    public int selectedColor;
    /** 選択されていない時の表示色 */
    public int color;

    /** コンストラクタ */
    MenuItem(final String text, final int action, final int selectedColor, final int color) {
        this.text = text;
        this.action = action;
        this.selectedColor = selectedColor;
        this.color = color;
    }
}
