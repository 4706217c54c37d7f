/*
 * Builds a full-width message box with a title block and a message block, each word-wrapped in the
 * small font. The constructor wraps both texts, makes the box at least a quarter of the screen
 * height and places it at the left edge. paint draws a two-pixel border from three nested fills,
 * then draws the text left-aligned as a block centered on its widest line. The message is indented
 * by the width of the checkbox border image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConfirmDialog extends SettingItem {
   private String[] messageLines;
   private String[] titleLines;
   private int lineSpacing;
   /**
    * Shared by all instances and reloaded on every construction and paint; its width sets the
    * message indent.
    */
   private static Image checkboxBorder = null;

   public ConfirmDialog(int index, String title, String message, String label, String link, Navigable style) {
      this.messageLines = null;
      this.lineSpacing = 2;
      checkboxBorder = ImageLoader.loadSkinImage("checkboxborder.png");
      ImageLoader.loadSkinImage("icon_2.png");
      this.itemIndex = 7;
      this.listener = style;
      DisplayInfo screen = ItemScheduler.getInstance().getDisplay();
      this.setWidth(screen.getWidth());
      // An empty title or message becomes "error", so both blocks always have at least one line.
      if(title.equals("")) {
         title = "error";
      }

      this.titleLines = ErrorLogger.wrapText(title, ServerConfig.smallFont, this.getWidth() - 10, true);
      if(message.equals("")) {
         message = "error";
      }

      // The message wraps inside 12 pixels plus the checkbox width, narrower than the title's 10
      // pixels, to leave room for the indent.
      this.messageLines = ErrorLogger.wrapText(message, ServerConfig.smallFont, this.getWidth() - 12 - checkboxBorder.getWidth(), true);
      // The height covers every title and message line at font height plus lineSpacing; 2 title
      // and 3 message lines of a 12-pixel font need 70 pixels, or 72 with the trailing spacing.
      int textHeight = (ServerConfig.smallFont.getHeight() + this.lineSpacing) * (this.titleLines.length + this.messageLines.length);
      this.setHeight(Math.max(screen.getHeight() / 4, textHeight + this.lineSpacing));
      this.setX(0);
      // sits directly above the status bar
      this.setY(screen.getStatusBar().getY() - this.getHeight());
      this.setLabel(label);
      this.setLink(link);
   }

   public final void paint(Graphics g) {
      checkboxBorder = null;
      checkboxBorder = ImageLoader.loadSkinImage("checkboxborder.png");
      ImageLoader.loadSkinImage("icon_2.png");
      g.setColor(ServerConfig.blueTheme[AppConfig.themeIndex]);
      g.fillRect(this.getX(), this.getY(), this.getWidth(), this.getHeight());
      g.setColor(ServerConfig.pinkTheme[AppConfig.themeIndex]);
      g.fillRect(this.getX() + 1, this.getY() + 1, this.getWidth() - 2, this.getHeight() - 2);
      g.setColor(ServerConfig.purpleTheme[AppConfig.themeIndex]);
      g.fillRect(this.getX() + 2, this.getY() + 2, this.getWidth() - 4, this.getHeight() - 4);
      // With no title lines, only the border is drawn.
      if(this.titleLines == null) {
         return;
      }

      g.setColor(ServerConfig.blackTheme[AppConfig.themeIndex]);
      g.setFont(ServerConfig.smallFont);
      int maxWidth = 0;

      int i;
      int lineWidth;
      for(i = 0; i < this.titleLines.length; ++i) {
         if((lineWidth = ServerConfig.smallFont.stringWidth(this.titleLines[i])) > maxWidth) {
            maxWidth = lineWidth;
         }
      }

      for(i = 0; i < this.messageLines.length; ++i) {
         if((lineWidth = ServerConfig.smallFont.stringWidth(this.messageLines[i])) > maxWidth) {
            maxWidth = lineWidth;
         }
      }

      // The start is centered on the title lines plus one more line, not on the message block; 2
      // title lines at 12 + 2 pixels in a 100-pixel box start 29 pixels down.
      int textY = (ServerConfig.smallFont.getHeight() + this.lineSpacing) * (this.titleLines.length + 1);
      textY = (this.getHeight() - textY) / 2 + this.getY();
      int textX = (this.getWidth() - maxWidth) / 2 + this.getX();

      int line;
      for(line = 0; line < this.titleLines.length; ++line) {
         g.drawString(this.titleLines[line], textX, textY + line * (ServerConfig.smallFont.getHeight() + this.lineSpacing), Graphics.TOP | Graphics.LEFT);
      }

      textY += (ServerConfig.smallFont.getHeight() + this.lineSpacing) * this.titleLines.length;

      for(line = 0; line < this.messageLines.length; ++line) {
         // Message text sits the checkbox border width plus 2 pixels to the right of the title
         // column.
         g.drawString(this.messageLines[line], textX + checkboxBorder.getWidth() + 2, textY + line * (ServerConfig.smallFont.getHeight() + this.lineSpacing), Graphics.TOP | Graphics.LEFT);
      }

      ServerConfig.smallFont.getHeight();
      checkboxBorder.getHeight();
   }
}
