/*
 * Draws a bordered, themed box with a title bar, and inside it an ItemListView that lists the
 * options. The class acts as the list's item source, giving it each option's text and the option
 * count. Keys and the selected index are passed straight through to that list. onInit sizes the
 * list from the widget's own bounds, so it must run after position and size are set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionPickerItem extends Widget implements ItemSource{

    private String label = "";
    public ItemListView selector = null;
    /**
     * A null array acts as an empty source: size reports 0 and getItem returns null.
     */
    private Object[] options = null;

    public OptionPickerItem() {	
    }

    /**
     * Only this constructor creates the selector; paint and onInit need it non-null.
     */
    public OptionPickerItem(ItemViewFactory adapter) {

        this.selector = new ItemListView(this, adapter);
    }

    public final void setTitle(String labelText) {
        this.label = labelText;
    }
	public final void onInit() {
            // The list sits 2 px inside the frame and 35 px below the top: the 23 px title bar
            // plus 12. Its height leaves that top offset plus 2 px at the bottom, so a 120 px
            // widget gives the list 83 px at y + 35.
            int boxX = this.x + 2;
            int boxY = this.y + 23 + 12;
            int boxW = this.getWidth() - 4;
            this.selector.setHeight(this.getHeight() - 23 - 12 - 2);
            this.selector.setPosition(boxX, boxY);
            this.selector.setWidth(boxW);
    }
    public final void setItems(Object[] options) {
        this.options = options;
    }

    public final void paint(Graphics g) {

        // Three fills, each inset 1 px more than the last, leave a 2 px border in two colours
        // around the body.
        g.setColor(ServerConfig.blueTheme[AppConfig.themeIndex]);
        g.fillRect(this.x, this.y, this.getWidth(), this.getHeight());

        g.setColor(ServerConfig.pinkTheme[AppConfig.themeIndex]);
        g.fillRect(this.x + 1, this.y + 1, this.getWidth() - 2, this.getHeight() - 2);

        g.setColor(ServerConfig.purpleTheme[AppConfig.themeIndex]);
        g.fillRect(this.x + 2, this.y + 2, this.getWidth() - 4, this.getHeight() - 4);

        int boxX = this.x + 6;
        int boxY = this.y + 6;
        int boxW = this.getWidth() - 12;
        int boxH = 23;

        g.setColor(ServerConfig.titleBarColors[AppConfig.themeIndex]);
        g.fillRoundRect(boxX, boxY, boxW, boxH, 8, 8);

        int textX = this.x + 10;
        // Centres the label in the 23 px bar; with a 15 px font, (23 - 15) / 2 = 4, so textY =
        // boxY + 4.
        int textY = boxY + (boxH - this.font.getHeight()) / 2;
        g.setColor(ServerConfig.whiteTheme[AppConfig.themeIndex]);
        g.drawString(this.label, textX, textY, Graphics.LEFT | Graphics.TOP);

        // The list is painted last so it lies on top of the body fill.
        this.selector.paint(g);
    }

    public final boolean handleKey(int k) {
        return this.selector.handleKey(k);
    }

    public final int getSelectedIndex() {
        return this.selector.getSelectedIndex();
    }

    public final void setSelectedIndex(int i) {
        this.selector.setSelectedIndex(i);
    }

    public final Object getSelectedOption() {
        // Returns the raw option object, whereas getItem gives the list its string form.
        return this.options[this.selector.getSelectedIndex()];
    }

	public final Object getItem(int index) {
            if(this.options == null) {
                return null;
            }
            else {
                // The list receives toString of each option, so any object type is shown as text.
                return this.options[index].toString();
            }
	}

	public final int size() {
            return this.options == null ? 0 : this.options.length;
	}
}
