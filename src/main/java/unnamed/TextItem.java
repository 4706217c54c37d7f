/*
 * A list row that draws one line of text in a colour chosen by the current theme, switching to a
 * highlight colour over a tiled skin image when the row is focused and highlighted. paint
 * draws the whole row, while paintItem redraws only an overflowing, focused, highlighted
 * row and reports whether it drew. Both share marqueeOffset, so each call moves the scroll on from
 * where the last call left it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextItem extends Widget {
    private Image placeholderImage = null;
    private String text = null;
    private Image image = null;
    private int alignment;
    // Text colours indexed by theme: normal and highlighted state
    private static int[] textColors = {0, 0, 15062188, 3102050};
    /**
     * Indexed by AppConfig.themeIndex like textColors, so both arrays need an entry for every theme
     * index.
     */
    private static int[] highlightColors = {0, 13041664, 5974537, 5996938};
    
    public final void setText(String text) {
        this.text = text;
    }
    
    public final void setImage(Image image) {
        this.image = image;
    }

    /**
     * Stores the alignment (0 left); the text is drawn at the left whatever it is.
     */
    public final void setAlignment(int a) {
        this.alignment = a;
    }
    
    public final void paint(Graphics graphics) {
        int i = textColors[AppConfig.themeIndex];
        if (this.isFocused() && this.isFocused()) {
            this.image = null;
            // The skin image replaces the image field, so getHeight and paintItem
            // afterwards use its height.
            this.image = ImageLoader.loadSkinImage("s1.png");
            if (this.image != null) {
                DrawUtil.drawStretchedFrame(graphics, image, 0, 0, image.getHeight(), x, this.y, 8, this.width);
            }
            i = highlightColors[AppConfig.themeIndex];
        }
        int i1;
        // Text starts 6 pixels right of x and keeps 4 pixels clear on the right; for example, a
        // width of 100 gives a 90-pixel text column.
        int i2 = (i1 = this.x + 4) + 2;
        int i3 = i2;
        int i4 = i2; 
        int i5 = i2;
        // Centres the text vertically: an item height of 24 with a font height of 16 puts the text
        // at y + 4.
        int i6 = this.y + (this.getHeight() - font.getHeight()) / 2;
        int i7 = (width - (i5 - x)) - 4;
        graphics.setColor(i);
        graphics.setFont(font);
        this.saveClip(graphics);
        // Limits drawing to the text column but keeps the current vertical clip; restoreClip
        // undoes this afterwards.
        graphics.setClip(i5, graphics.getClipY(), i7, graphics.getClipHeight());
        // Text wider than the item scrolls while focused
        if (graphics.getFont().stringWidth(this.text) > i7 && this.isFocused()) {
            this.marqueeOffset = DrawUtil.drawScrollingText(graphics, this.text, i5, i6, i7, this.marqueeOffset, this.font);
        } else {
            graphics.drawString(this.text, i5, i6, Graphics.TOP | Graphics.LEFT);
        }                
        this.restoreClip(graphics);
    }
    
    public final boolean paintItem(Graphics graphics) {
        int i;
        int i1 = (i = this.x + 4) + 2;
        int i2 = i1;
        int i3 = i1;
        int i4 = i1;
        int i5 = (width - (i4 - x)) - 4;
        // If the text fits, or the row is not both focused and highlighted, nothing is drawn and
        // false is returned.
        if (this.font.stringWidth(this.text) > i5 && this.isFocused() && this.isFocused()) {
            graphics.setColor(ServerConfig.sepiaTheme[AppConfig.themeIndex]);
            graphics.fillRect(this.x, this.y, getWidth(), this.getHeight());
            graphics.setColor(highlightColors[AppConfig.themeIndex]);
            if ( this.image != null) {
                DrawUtil.drawStretchedFrame(graphics,  image, 0, 0,  image.getHeight(), x, this.y, 8, this.width);
            }
            int i6 = this.y + (this.getHeight() - this.font.getHeight()) / 2;
            this.marqueeOffset = DrawUtil.drawScrollingText(graphics, this.text, i4, i6, i5, this.marqueeOffset, this.font);
            return true;
        }
        return false;
    }
    
    public final int getHeight() {
        if (image != null) {
            return image.getHeight();
        }
        // Without an image, 8 pixels of padding are added to the font height, so a 16-pixel font
        // gives a 24-pixel row.
        return Math.max(0, this.font.getHeight()) + 8;
    }
    
    public final boolean hasText() {
        if (this.text != null) {
            return true;
        }
        return false;
    }
    
}
