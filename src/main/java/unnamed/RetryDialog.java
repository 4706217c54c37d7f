/*
 * Draws a bordered box of word-wrapped text, either left-aligned or centered. setText wraps the
 * text and makes the item taller when the text needs it; paint fills three nested rectangles to
 * make a two-pixel border, then draws the lines centered vertically.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RetryDialog extends SettingItem {
   private String[] lines = null;
   private boolean centered = false;

   public RetryDialog() {
   }

   public RetryDialog(int index, String label, String link, Navigable style) {
      super(label, link);
      this.itemIndex = index;
      this.listener = style;
   }

   public final void setCentered() {
      this.centered = true;
   }

   public final void setMessage(String text, boolean redraw) {
      // Eight pixels are kept back for the border and margins, four on each side.
      int wrapWidth = this.getWidth() - 8;
      this.lines = ErrorLogger.wrapText(text, ServerConfig.smallFont, wrapWidth, true);
      // Each line takes the font height plus one pixel; 3 lines of a 12-pixel font need 39 pixels,
      // so the item grows to at least 47.
      int textHeight = this.lines.length * (ServerConfig.smallFont.getHeight() + 1);
      if(this.getHeight() < textHeight + 8) {
         this.setHeight(textHeight + 8);
      }

   }

   public final void paint(Graphics g) {
      g.setColor(ServerConfig.blueTheme[AppConfig.themeIndex]);
      g.fillRect(this.getX(), this.getY(), this.getWidth(), this.getHeight());
      g.setColor(ServerConfig.pinkTheme[AppConfig.themeIndex]);
      g.fillRect(this.getX() + 1, this.getY() + 1, this.getWidth() - 2, this.getHeight() - 2);
      g.setColor(ServerConfig.purpleTheme[AppConfig.themeIndex]);
      g.fillRect(this.getX() + 2, this.getY() + 2, this.getWidth() - 4, this.getHeight() - 4);
      int textX = this.x + 4;
      // In the MIDP Graphics anchors, 20 is TOP|LEFT and 17 is TOP|HCENTER; centering moves x to
      // the middle of the item.
      int anchor = 20;
      if(this.centered) {
         textX = this.x + this.getWidth() / 2;
         anchor = 17;
      }

      int textHeight = this.lines.length * (this.font.getHeight() + 1);
      // Half the unused height goes above the first line.
      int textY = this.y + (this.getHeight() - textHeight) / 2;
      g.setColor(ServerConfig.blackTheme[AppConfig.themeIndex]);

      for(int i = 0; i < this.lines.length; ++i) {
         // Each line is fitted to the inner width with this.font before it is drawn.
         g.drawString(ErrorLogger.ellipsize(this.lines[i], this.font, this.getWidth() - 8), textX, textY + (this.font.getHeight() + 1) * i, anchor);
      }

   }

   /**
    * Only ever makes the item taller; a smaller height is ignored.
    */
   public final void setHeight(int height) {
      if(this.getHeight() < height) {
         super.setHeight(height);
      }

   }
}
