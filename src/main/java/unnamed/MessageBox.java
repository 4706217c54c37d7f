/*
 * Builds a full-width message panel sized to its word-wrapped text and placed just above the
 * status bar, then paints it as three nested theme-colored rectangles with the text block centered
 * inside.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBox extends SettingItem {
	
    private String[] lines;
    private int lineSpacing=2;
    public Object tag = null;

    /**
     * Stores code as itemIndex and nav as the listener; any failure while measuring is printed,
     * which can leave lines null so paint draws only the frame.
     */
    public MessageBox(int code, String msg, String m0, String m1, Navigable nav) {
    	
        super(m0, m1);
        this.itemIndex = code;
        listener = nav;

        try {
            final DisplayInfo di = ItemScheduler.getInstance().getDisplay();
            final int sw = di.getWidth();
            final int sh = di.getHeight();

            setWidth(sw);

            // A null or empty message is shown as the text error instead.
            if (msg == null || msg.equals("")) msg = "error";

            // wrap message text to string array, with left-right margins
            int margin = 5;
            // With 5 px margins on each side, a 240 px wide display leaves 230 px for each wrapped
            // line.
            int actualWidth = getWidth() - (2 * margin);

            lines = ErrorLogger.wrapText(msg, ServerConfig.smallFont, actualWidth, true);
            int h = (ServerConfig.smallFont.getHeight() + lineSpacing) * lines.length;
            // Height is at least a quarter of the screen: for sh 320 and three lines of a 12 px
            // font, (12+2)*3+2 = 44 is raised to 80.
            h = Math.max(sh / 4, h + lineSpacing);
            this.setHeight(h);
            this.setX(0);
            // The panel's bottom edge sits on the status bar's top edge.
            this.setY(di.getStatusBar().getY() - getHeight());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final void paint(Graphics g) {
        int x = this.getX();
        int y = this.getY();
        int w = this.getWidth();
        int h = this.getHeight();

        g.setColor(ServerConfig.blueTheme[AppConfig.themeIndex]);
        g.fillRect(x, y, w, h);

        g.setColor(ServerConfig.pinkTheme[AppConfig.themeIndex]);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);

        g.setColor(ServerConfig.purpleTheme[AppConfig.themeIndex]);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);

        g.setColor(ServerConfig.blackTheme[AppConfig.themeIndex]);
        g.setFont(ServerConfig.smallFont);

        if (lines == null) {
            return;
        }

        // All lines share the left edge of the widest line, so the block is centered as a whole.
        int width = 0;

        for (int i = 0; i < lines.length; ++i) {
            int lineWidth = ServerConfig.smallFont.stringWidth(lines[i]);
            if (lineWidth > width) {
                width = lineWidth;
            }
        }

        int lineh = ServerConfig.smallFont.getHeight() + lineSpacing;
        int totalHeight = lineh * lines.length;
        int lineY = y + (h - totalHeight) / 2;
        int lineX = x + (w - width) / 2;


        for (int i = 0; i < lines.length; ++i) {
        	g.drawString(lines[i], lineX, lineY + i * lineh, Graphics.TOP | Graphics.LEFT);
        }
    }
}
