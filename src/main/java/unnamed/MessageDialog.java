/*
 * Popup anchored to the bottom of the page that wraps a message to the page width and draws it
 * centred inside a three-layer frame coloured by the current theme. The constructor sizes and
 * places it from the current page, and paint draws the wrapped lines it stored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageDialog extends SettingItem {
    private String[] lines;
    private int linePadding = 2;
    public Object tag = null;

    public MessageDialog(int itemIndex, String message, String leftAction, String rightAction, ItemActionListener listener) {
        super(leftAction, rightAction);
        this.itemIndex = itemIndex;
        this.listener = listener;

        try {
            MenuScreen currentPage = MainCanvas.getInstance().getCurrentPage();
            this.setWidth(currentPage.getWidth2());
            if (message == null || message.equals("")) {
                message = "error";
            }

            // Wraps to the dialog width minus 10 pixels of margin; a null or empty message shows
            // "error" instead.
            this.lines = TextWrapper.wrap(message, Theme.smallFont, this.getWidth2() - 10, true);
            int totalHeight = this.lines.length * (Theme.smallFont.getHeight() + this.linePadding);
            // The height is the text block plus one padding, but never less than a quarter of the
            // page: 3 lines in a 12-pixel font give 3 * 14 + 2 = 44, which is raised to 80 on a
            // 320-pixel page.
            this.setHeight(Math.max(currentPage.getHeight2() / 4, totalHeight + this.linePadding));
            this.setPosX(0);
            // The dialog's bottom edge sits on the footer's top edge.
            this.setPosY(currentPage.footer.getPosY() - this.getHeight2());
        } catch (Exception e) {
            // A failure during sizing is only printed, so the dialog keeps whatever size and
            // position it had.
            e.printStackTrace();
        }

    }

    public final void paint(Graphics graphics) {
        int posX = this.getPosX();
        int posY = this.getPosY();
        int width2 = this.getWidth2();
        int height2 = this.getHeight2();

        // Three nested fills, each inset by one pixel, give two one-pixel border rings around the
        // background.
        graphics.setColor(Theme.colorSchemeE[AppSettings.themeIndex]);
        graphics.fillRect(posX, posY, width2, height2);

        graphics.setColor(Theme.colorSchemeF[AppSettings.themeIndex]);
        graphics.fillRect(posX + 1, posY + 1, width2 - 2, height2 - 2);

        graphics.setColor(Theme.colorSchemeG[AppSettings.themeIndex]);
        graphics.fillRect(posX + 2, posY + 2, width2 - 4, height2 - 4);

        graphics.setColor(Theme.colorSchemeJ[AppSettings.themeIndex]);
        graphics.setFont(Theme.smallFont);
        if (this.lines == null) {
            return;
        }

        int maxWidth = 0;

        int posY2;
        int posX2;
        for (posY2 = 0; posY2 < this.lines.length; ++posY2) {
            if ((posX2 = Theme.smallFont.stringWidth(this.lines[posY2])) > maxWidth) {
                maxWidth = posX2;
            }
        }

        // The text block is centred vertically, and all lines share one x taken from the widest
        // line, so they stay left-aligned with each other; anchor 20 is TOP | LEFT.
        posY2 = this.lines.length * (Theme.smallFont.getHeight() + this.linePadding);
        int centeredY = (this.getHeight2() - posY2) / 2 + this.getPosY();
        posX2 = (this.getWidth2() - maxWidth) / 2 + this.getPosX();

        for (posY2 = 0; posY2 < this.lines.length; ++posY2) {
            graphics.drawString(this.lines[posY2], posX2, centeredY + posY2 * (Theme.smallFont.getHeight() + this.linePadding), 20);
        }

    }
}
