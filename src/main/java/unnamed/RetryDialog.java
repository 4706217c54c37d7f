/*
 * Draws a bordered box of word-wrapped text, either left-aligned or centered. setText wraps the
 * text and makes the item taller when the text needs it; paint fills three nested rectangles to
 * make a two-pixel border, then draws the lines centered vertically.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RetryDialog extends LinkItem2 {
   private String[] lines = null;
   private boolean centered = false;

   public RetryDialog() {
   }

   public RetryDialog(int index, String label, String link, Style style) {
      super(label, link);
      this.itemIndex = index;
      this.listener = style;
   }

   public final void setCentered() {
      this.centered = true;
   }

   public final void setText(String text, boolean redraw) {
      // Eight pixels are kept back for the border and margins, four on each side.
      int wrapWidth = this.getItemWidth() - 8;
      this.lines = TextWrapper.wrapLines(text, Theme.smallFont, wrapWidth, true);
      // Each line takes the font height plus one pixel; 3 lines of a 12-pixel font need 39 pixels,
      // so the item grows to at least 47.
      int textHeight = this.lines.length * (Theme.smallFont.getHeight() + 1);
      if(this.getItemHeight() < textHeight + 8) {
         this.ensureHeight(textHeight + 8);
      }

   }

   public final void paint(Graphics g) {
      g.setColor(Theme.blueTheme[Settings.themeIndex]);
      g.fillRect(this.getX(), this.getY(), this.getItemWidth(), this.getItemHeight());
      g.setColor(Theme.pinkTheme[Settings.themeIndex]);
      g.fillRect(this.getX() + 1, this.getY() + 1, this.getItemWidth() - 2, this.getItemHeight() - 2);
      g.setColor(Theme.purpleTheme[Settings.themeIndex]);
      g.fillRect(this.getX() + 2, this.getY() + 2, this.getItemWidth() - 4, this.getItemHeight() - 4);
      int textX = this.contentX + 4;
      // In the MIDP Graphics anchors, 20 is TOP|LEFT and 17 is TOP|HCENTER; centering moves x to
      // the middle of the item.
      int anchor = 20;
      if(this.centered) {
         textX = this.contentX + this.getItemWidth() / 2;
         anchor = 17;
      }

      int textHeight = this.lines.length * (this.font.getHeight() + 1);
      // Half the unused height goes above the first line.
      int textY = this.contentY + (this.getItemHeight() - textHeight) / 2;
      g.setColor(Theme.blackTheme[Settings.themeIndex]);

      for(int i = 0; i < this.lines.length; ++i) {
         // Each line is fitted to the inner width with this.font before it is drawn.
         g.drawString(TextWrapper.fitToWidth(this.lines[i], this.font, this.getItemWidth() - 8), textX, textY + (this.font.getHeight() + 1) * i, anchor);
      }

   }

   /**
    * Only ever makes the item taller; a smaller height is ignored.
    */
   public final void ensureHeight(int height) {
      if(this.getItemHeight() < height) {
         super.ensureHeight(height);
      }

   }
}
