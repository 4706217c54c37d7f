/*
 * Shows a bordered message box. setText wraps the message to the inner width and grows the box to
 * fit it. paint draws three nested rectangles in theme colors, each inset one pixel, then the
 * lines stacked in the middle. setText must run before paint, since lines starts as null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBox2 extends SettingItem {
    private String[] lines = null;
    private boolean centered = false;
    
    public MessageBox2() {
    }
    
    public MessageBox2(int i, String s, String s1, ItemActionListener listener) {
        super(s, s1);
        itemIndex = i;
        this.listener = listener;
    }

    public final void setCentered() {
        centered = true;
    }
    
    /**
     * 添加内容文字
     * @param msg 内容
     */
    public final void setText(String msg, boolean drawLine) {
        int i = getWidth2() - 8;
        lines = TextWrapper.wrapText(msg, AppConfig.smallFont, i, drawLine);
        // Each line takes the font height plus 1: three lines of a 14-pixel font take 45 pixels,
        // so the box needs 53.
        i = lines.length * (AppConfig.smallFont.getHeight() + 1);
        int k = i + 8;
        if (getHeight2() < k) {
            setHeight(k);
        }
    }

    public final void paint(Graphics g) {
        g.setColor(AppConfig.colorSchemeE[AppSettings.themeIndex]);
        g.fillRect(getPosX(), getPosY(), getWidth2(), getHeight2());
        g.setColor(AppConfig.colorSchemeF[AppSettings.themeIndex]);
        g.fillRect(getPosX() + 1, getPosY() + 1, getWidth2() - 2, getHeight2() - 2);
        g.setColor(AppConfig.colorSchemeG[AppSettings.themeIndex]);
        g.fillRect(getPosX() + 2, getPosY() + 2, getWidth2() - 4, getHeight2() - 4);
        
        int j;
        byte byte2;
        if (centered) {
            j = posX + getWidth2() / 2;
            // 17 is HCENTER|TOP and 20 is LEFT|TOP, the anchors for centered and left-aligned
            // text.
            byte2 = 17;
        } else {
            j = posX + 4;
            byte2 = 20;
        }
        
        int k = ((lines.length) * (titleFont.getHeight() + 1));
        int i1 = posY + ((getHeight2() - k) / 2);
        
        g.setColor(AppConfig.colorSchemeJ[AppSettings.themeIndex]);
        for (int l = 0; l < lines.length; l++) {
            String text = TextWrapper.fitText(lines[l], titleFont, getWidth2() - 8);
            g.drawString(text, j, i1 + (titleFont.getHeight() + 1) * l, byte2);
        }
        
    }
    
    /**
     * Height only grows, and a smaller value is ignored.
     */
    public final void setHeight(int i) {
        if (getHeight2() < i) {
            super.setHeight(i);
        }
    }

}
