/*
 * Draws a two-entry welcome menu inside the widget's bounds and tracks which entry is selected.
 * Painting draws an optional three-layer rounded border, two greeting lines, and then two buttons
 * tiled from a skin image, all centred as one block. handleKey moves the selection with
 * wrap-around, and paint shows it by picking a different half of the image and a text colour.
 * The text colour comes from itemColors by AppConfig.themeIndex, so that index must stay between 0
 * and 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WelcomeMenu extends Widget {
    private Image buttonImage = null;
    /**
     * Always 0 or 1, kept in range by handleKey.
     */
    private int selectedIndex = 0;
    private String[] menuItems = {"查找本地图书", "浏览QQ书城"};
    public boolean showBorder = true;

    /**
     * Indexed by AppConfig.themeIndex. Entry 0 is black.
     */
    private int itemColors[] = {
            0x000000,
            0xC74600,
            0x97794C,
            0x2F5562,
    };

    public WelcomeMenu() {
        buttonImage = ImageLoader.loadSkinImage("s6.png");

    }

    public final void paint(Graphics g) {
        // Three fills, each inset one pixel from the last, leave a two-pixel outline in two
        // colours around the light inner area.
        if (showBorder) {
            g.setColor(0x367BBE);
            g.fillRoundRect(x, y, getWidth(), getHeight(), 16, 16);
            g.setColor(0xC3E7F3);
            g.fillRoundRect(x + 1, y + 1, getWidth() - 2, getHeight() - 2, 16, 16);
            g.setColor(0xE0E0E0);
            g.fillRoundRect(x + 2, y + 2, getWidth() - 4, getHeight() - 4, 16, 16);
        }

        // Eight tenths of the width, truncated to a multiple of 8. A width of 235 gives
        // (235/10)<<3 = 23*8 = 184.
        int buttonWidth = (getWidth() / 10) << 3;
        if (buttonImage == null) {
            buttonImage = ImageLoader.loadSkinImage("s6.png");
        }

        // irg is the height of the two buttons plus their 10 px gap, and titleStrHeight is the two
        // greeting lines plus their 2 px gap. Together with the 20 px gap below the title, they
        // centre the block. Example: height 200, image height 30, font height 16 gives irg 70 and
        // title 34, so startY = y + (200 - 124)/2 = y + 38.
        int irg = (buttonImage.getHeight() << 1) + 10;
        int titleStrHeight = (font.getHeight() << 1) + 2;

        int startY = y + (getHeight() - (20 + irg + titleStrHeight)) / 2;
        int startX = x + (getWidth() - buttonWidth) / 2;

        int centerX = x + (getWidth() >> 1);

        g.setColor(itemColors[AppConfig.themeIndex]);
        g.setFont(font);

        g.drawString("亲爱的QQ书友", centerX, startY, Graphics.HCENTER | Graphics.TOP);
        startY += font.getHeight() + 2;
        g.drawString("欢迎来到QQ阅读", centerX, startY, Graphics.HCENTER | Graphics.TOP);
        startY += font.getHeight() + 20;

        // The image is reloaded on every paint, so releaseImage drops it only until the next
        // repaint.
        buttonImage = ImageLoader.loadSkinImage("s6.png");

        // Offset that centres the label vertically inside the button image.
        final int textOffset = (buttonImage.getHeight() - font.getHeight()) / 2;
        for (int index = 0; index < 2; index++) {
            if (index == selectedIndex) {
                // The selected button is tiled from the image's left edge (source x 0), and an
                // unselected one from its middle (source x = width/2). The selected label uses the
                // theme colour; the other is black.
                DrawUtil.drawStretchedFrame(g, buttonImage,
                        0, 0, buttonImage.getHeight(),
                        startX, startY + index * (buttonImage.getHeight() + 10), 8, buttonWidth);
                g.setColor(itemColors[AppConfig.themeIndex]);
            } else {
                DrawUtil.drawStretchedFrame(g, buttonImage,
                        (buttonImage.getWidth()>>1), 0, buttonImage.getHeight(),
                        startX, startY + index * (buttonImage.getHeight() + 10), 8, buttonWidth);
                g.setColor(0x000000);
            }
            g.drawString(menuItems[index], centerX, startY + textOffset + index * (buttonImage.getHeight() + 10), Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void releaseImage() {
        buttonImage = null;
    }

    /**
     * Returns true only for up or down, the keys it handles. Up from 0 wraps to 1 and down from 1
     * wraps to 0.
     */
    public final boolean handleKey(int keyCode) {
        if (ItemScheduler.isUp(keyCode)) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = 1;
            }
            return true;
        } else if (ItemScheduler.isDown(keyCode)) {
            selectedIndex++;
            if (selectedIndex == 2) {
                selectedIndex = 0;
            }
            return true;
        }
        return false;
    }
}
