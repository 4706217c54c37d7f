/*
 * Builds and paints a full-width settings panel that sits just above the page footer and shows a
 * wrapped title over a checkbox with its own wrapped label. The constructor loads the two skin
 * images, wraps both texts to the current page width, then sizes the item and places it against
 * the footer. paint draws a three-layer themed frame and centres the text block inside it. The
 * tick image is drawn only when AppSettings.isFirstRun is set, whatever value was passed to the
 * constructor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckboxItem extends SettingItem {
    /**
     * Holds the wrapped checkbox label; paint reads its length without a null check, so the
     * constructor must fill it before the first paint.
     */
    private String[] valueLines = null;
    private String[] titleLines;
    /**
     * Pixel gap added after each text row, used both when sizing the item and when drawing the
     * rows.
     */
    private int lineSpacing = 2;
    /**
     * Both images are static and shared by every instance; each constructor and each paint reloads
     * them, so the latest load is the one in use.
     */
    private static Image checkboxBorder = null;
    private static Image checkedIcon = null;

    public CheckboxItem(final int itemId, final String label, final String positiveLabel, final String negativeLabel, final String value, final ItemActionListener actionListener) {
        checkboxBorder = ImageCache.loadSkinImage("checkboxborder.png");
        checkedIcon = ImageCache.loadSkinImage("icon_2.png");
        itemIndex = 7;
        listener = actionListener;
        final MenuScreen currentPage = MainCanvas.getInstance().getCurrentPage();
        setWidth(currentPage.getWidth2());
        // An empty title is replaced by "error" so wrap always gets text; the wrap width leaves a
        // 10-pixel margin.
        titleLines = TextWrapper.wrap(label.equals("") ? "error" : label, AppConfig.smallFont, getWidth2() - 10, true);
        // The label wraps narrower than the title by the border image width plus 12, because it is
        // drawn to the right of the box.
        valueLines = TextWrapper.wrap(positiveLabel.equals("") ? "error" : positiveLabel, AppConfig.smallFont, getWidth2() - 12 - checkboxBorder.getWidth(), true);
        final int totalLineHeight = (AppConfig.smallFont.getHeight() + lineSpacing) * (titleLines.length + valueLines.length);
        // The height is at least a quarter of the page height; e.g. a 320-pixel page with a
        // 12-pixel font and three lines gives 3*(12+2)+2 = 44, so 80 wins.
        setHeight(Math.max(currentPage.getHeight2() / 4, totalLineHeight + lineSpacing));
        setPosX(0);
        // Places the item's bottom edge exactly on the top of the footer.
        setPosY(currentPage.footer.getPosY() - getHeight2());
        // The negative label becomes the item name, while the positive label is the text shown
        // beside the box.
        setName(negativeLabel);
        setValue(value);
    }

    public final void paint(final Graphics g) {
        checkboxBorder = null;
        checkedIcon = null;
        checkboxBorder = ImageCache.loadSkinImage("checkboxborder.png");
        checkedIcon = ImageCache.loadSkinImage("icon_2.png");
        // Three fills, each inset one pixel more than the last, leave a two-pixel themed border
        // around the background.
        g.setColor(AppConfig.colorSchemeE[AppSettings.themeIndex]);
        g.fillRect(getPosX(), getPosY(), getWidth2(), getHeight2());
        g.setColor(AppConfig.colorSchemeF[AppSettings.themeIndex]);
        g.fillRect(getPosX() + 1, getPosY() + 1, getWidth2() - 2, getHeight2() - 2);
        g.setColor(AppConfig.colorSchemeG[AppSettings.themeIndex]);
        g.fillRect(getPosX() + 2, getPosY() + 2, getWidth2() - 4, getHeight2() - 4);
        if (titleLines == null) {
            return;
        }
        g.setColor(AppConfig.colorSchemeJ[AppSettings.themeIndex]);
        g.setFont(AppConfig.smallFont);
        // The widest line across both arrays sets the left edge, so the title and the label share
        // one aligned, centred column.
        int maxLineWidth = 0;
        for (int i = 0; i < titleLines.length; ++i) {
            final int lineWidth = AppConfig.smallFont.stringWidth(titleLines[i]);
            if (lineWidth > maxLineWidth) {
                maxLineWidth = lineWidth;
            }
        }
        for (int i = 0; i < valueLines.length; ++i) {
            final int lineWidth = AppConfig.smallFont.stringWidth(valueLines[i]);
            if (lineWidth > maxLineWidth) {
                maxLineWidth = lineWidth;
            }
        }
        // Centres a block of titleLines.length + 1 rows; e.g. height 80, row 14, two title lines:
        // (80 - 42) / 2 = 19 pixels below posY.
        final int textStartY = (getHeight2() - (AppConfig.smallFont.getHeight() + lineSpacing) * (titleLines.length + 1)) / 2 + getPosY();
        final int textStartX = (getWidth2() - maxLineWidth) / 2 + getPosX();
        for (int i = 0; i < titleLines.length; ++i) {
            g.drawString(titleLines[i], textStartX, textStartY + i * (AppConfig.smallFont.getHeight() + lineSpacing), 20);
        }
        final int valueStartY = textStartY + titleLines.length * (AppConfig.smallFont.getHeight() + lineSpacing);
        for (int i = 0; i < valueLines.length; ++i) {
            // Label rows are shifted right by the border width plus 2 pixels to clear the box.
            g.drawString(valueLines[i], textStartX + checkboxBorder.getWidth() + 2, valueStartY + i * (AppConfig.smallFont.getHeight() + lineSpacing), 20);
        }
        // Centres the box vertically on the first label row.
        final int checkboxY = valueStartY + (AppConfig.smallFont.getHeight() - checkboxBorder.getHeight()) / 2;
        g.drawImage(checkboxBorder, textStartX, checkboxY, 20);
        if (AppSettings.isFirstRun) {
            // The tick sits 2 pixels lower than the border but at the same x.
            g.drawImage(checkedIcon, textStartX, checkboxY + 2, 20);
        }
    }
}
