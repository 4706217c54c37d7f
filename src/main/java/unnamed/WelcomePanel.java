/*
 * Welcome menu widget that draws a framed box with a two-line greeting above two image-backed
 * buttons, and moves the selection between them on up and down keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Welcome menu widget.
 */
public final class WelcomePanel extends Widget
{
    private Image buttonImage = null;
    private int selectedIndex = 0;
    private String[] menuItems = new String[] {"查找本地图书", "浏览QQ书城"};

    public WelcomePanel()
    {
        this.buttonImage = ImageCache.loadResImage("skin_default/s6.png");
    }

    public final void paint(Graphics g)
    {
        // Three nested rounded rectangles, each inset one pixel, give a two-colour border around
        // the light fill.
        g.setColor(0x367BBE);
        g.fillRoundRect(x, y, getWidth(), getHeight(), 16, 16);
        g.setColor(0xC3E7F3);
        g.fillRoundRect(x + 1, y + 1, getWidth() - 2, getHeight() - 2, 16, 16);
        g.setColor(0xE0E0E0);
        g.fillRoundRect(x + 2, y + 2, getWidth() - 4, getHeight() - 4, 16, 16);

        // Button width is 8/10 of the panel width, dividing first; e.g. width 240 gives 24*8 =
        // 192.
        int buttonWidth = ((getWidth() / 10) << 3);
        int titleHeight = (font.getHeight() << 1) + 2; // two lines
        int buttonHeight = (buttonImage.getHeight() << 1) + 10;
        // Centres the whole block vertically: two title lines, both buttons with their 10 pixel
        // gap, and 20 pixels between title and buttons.
        int pos_y = y + (getHeight() - (titleHeight + buttonHeight + 20)) / 2;

        int buttonPosx = x + (getWidth() - buttonWidth) / 2;
        int centerX = x + getWidth() / 2;

        g.setColor(0x000000);
        g.setFont(font);
        g.drawString("亲爱的QQ书友", centerX, pos_y, Graphics.TOP | Graphics.HCENTER);
        pos_y += font.getHeight() + 2;
        g.drawString("欢迎来到QQ阅读", centerX, pos_y, Graphics.TOP | Graphics.HCENTER);
        pos_y += font.getHeight() + 20;
        // textxOffset is a vertical offset that centres the font's height within one button
        // image's height.
        int imagexOffset = 0, textxOffset = (buttonImage.getHeight() - font.getHeight()) / 2;

        for (int i = 0; i < 2; i++)
        {
            if (i == selectedIndex)
            { // 选中状态的图片是横向平铺的，而字段的颜色是白色.
                // The selected button tiles the image from its left edge and the other from its
                // middle, so each state draws a different half of the image.
                GraphicsUtil.tileHorizontally(g, buttonImage, imagexOffset, 0, buttonImage.getHeight(), buttonPosx, pos_y + i *
                    (buttonImage.getHeight() + 10), 8, buttonWidth);
                g.setColor(0xFFFFFF);
            }
            else
            {
                // unselected state uses the right half of the image
                GraphicsUtil.tileHorizontally(g, buttonImage, buttonImage.getWidth() / 2, 0, buttonImage.getHeight(), buttonPosx,
                    pos_y + i * (buttonImage.getHeight() + 10), 8, buttonWidth);
                g.setColor(0x000000);
            }

            g.drawString(menuItems[i], centerX, pos_y + textxOffset + i * (buttonImage.getHeight() + 10), Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    public final void releaseImage()
    {
        buttonImage = null;
    }

    public final boolean handleKey(int key)
    {
        // Up from the first item wraps to the second, and down from the second wraps to the first;
        // other keys return false.
        if (MainCanvas.isUpKey(key))
        {
            selectedIndex--;

            if (selectedIndex < 0)
            {
                selectedIndex = 1;
            }

            return true;
        }
        else if (MainCanvas.isDownKey(key))
        {
            selectedIndex++;

            if (selectedIndex == 2)
            {
                selectedIndex = 0;
            }

            return true;
        }

        return false;
    }
}
