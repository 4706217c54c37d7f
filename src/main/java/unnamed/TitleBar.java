/*
 * Draws a full-width title strip: the skin image bar.png tiled across the width, an optional icon,
 * and the title in ServerConfig.smallFont, coloured by AppConfig.themeIndex. Titles too wide for
 * the strip are cut down by fitText. It keeps room for an ellipsis and, once setSelected(true) has
 * been called, room for a clock-sized text as well.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleBar
extends Widget {
    private Image icon = null;
    private String text = null;
    private boolean showBar = false;
    private static Image barImage = null;
    /**
     * Text colours, indexed by AppConfig.themeIndex.
     */
    private static int[] colors = new int[]{0xFFFFFF, 0xFFFFFF, 13346382, 8895945};
    private boolean showTime = false;

    /**
     * The strip's height follows bar.png, so the skin image must load before the title is fitted.
     */
    public TitleBar(String title, Image image, boolean flag) {
        this.setY(0);
        this.setX(0);
        this.setWidth(ItemScheduler.getInstance().getWidth());
        this.showBar = flag;
        barImage = ImageLoader.loadSkinImage("bar.png");
        this.setHeight(barImage.getHeight());
        this.icon = image;
        this.fitText(title);
    }

    /**
     * Counts characters using the width of one wide CJK glyph, so each kept character is assumed
     * to be that wide. Example: width 240, reserve 24 and glyph width 12 keep 18 characters,
     * followed by "...".
     */
    private void fitText(String value) {
        Font font = ServerConfig.smallFont;
        int charWidth = font.charWidth('\u4e2d');
        int reserve = 0;
        reserve = this.showTime ? (reserve += font.stringWidth("..  88:88")) : (reserve += font.stringWidth("..  "));
        try {
            if (!(value == null || value.equals("") || font.stringWidth(value) <= this.getWidth() - reserve)) {
                int available = this.getWidth();
                available -= reserve;
                int length = available / charWidth;
                value = value.substring(0, length);
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(value).append("...");
                value = stringBuffer.toString();
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        this.text = value;
    }

    public final void setText(String value) {
        this.fitText(value);
    }

    @Override
    public final void paint(Graphics graphics) {
        // Fetches bar.png again on every paint instead of keeping the copy loaded by the
        // constructor.
        barImage = null;
        barImage = ImageLoader.loadSkinImage("bar.png");
        int x = this.getX();
        int y = this.getY();
        if (this.showBar) {
            // Tiles the right half of bar.png, starting at half its width, across the whole strip.
            DrawUtil.tileHorizontally(graphics, barImage, barImage.getWidth() / 2, 0, barImage.getWidth() / 2, barImage.getHeight(), x, y, this.getWidth());
        }
        if (this.icon != null) {
            graphics.drawRegion(this.icon, 0, 0, this.icon.getWidth(), this.icon.getHeight(), 0, x, y, Graphics.TOP | Graphics.LEFT);
            x += this.icon.getWidth() + 2;
        }
        graphics.setColor(colors[AppConfig.themeIndex]);
        graphics.setFont(ServerConfig.smallFont);
        if (!(this.text == null || this.text.equals(""))) {
            // The text is centred vertically and starts 5 pixels after the icon.
            graphics.drawString(this.text, x + 5, y + (this.getHeight() - ServerConfig.smallFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Turns the clock reserve on or off. It only affects the next call to fitText.
     */
    public final void setSelected(boolean bl) {
        this.showTime = bl;
    }
}
