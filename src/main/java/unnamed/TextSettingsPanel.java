/*
 * A dialog with two sliders, font size (0 to 2) and line spacing (0 to 10), stored in values and
 * bounded by maxValues. paint draws a framed title bar, then a block four fillImage rows tall that
 * holds a label row and a slider row for each setting. handleKey moves the selection between the
 * two rows and steps the selected value within its range.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextSettingsPanel extends Widget {
   private String titleLabel = "文字设置";
   private String fontSizeLabel = "文字大小";
   private String lineSpacingLabel = "行间距";
   /**
    * Index 0 is font size and index 1 is line spacing. Both maxValues entries are non-zero, which
    * paint relies on when it divides by them.
    */
   private int[] maxValues = new int[]{2, 10};
   private int[] values = new int[]{0, 0};
   private Image fillImage = null;
   private Image sliderThumb = null;
   private Image sliderTrack = null;
   private int selectedRow = 0;
   private static int[] textColors = new int[]{1014451, 12296566, 1387310};
   private static int[] highlightColors = new int[]{12814938, 12296566, 1387310};

   public TextSettingsPanel() {
      this.fillImage = ImageCache.loadSkinImage("s1.png");
      this.sliderThumb = ImageCache.loadSkinImage("sl.png");
      this.sliderTrack = ImageCache.loadSkinImage("s3.png");
   }

   public final void paint(Graphics g) {
      this.fillImage = null;
      this.sliderThumb = null;
      this.sliderTrack = null;
      this.fillImage = ImageCache.loadSkinImage("s1.png");
      this.sliderThumb = ImageCache.loadSkinImage("sl.png");
      this.sliderTrack = ImageCache.loadSkinImage("s3.png");
      g.setColor(AppConfig.colorSchemeE[AppSettings.themeIndex]);
      g.fillRect(this.posX, posY, this.getWidth2(), this.getHeight2());
      g.setColor(AppConfig.colorSchemeF[AppSettings.themeIndex]);
      g.fillRect(this.posX + 1, posY + 1, this.getWidth2() - 2, this.getHeight2() - 2);
      g.setColor(AppConfig.colorSchemeG[AppSettings.themeIndex]);
      g.fillRect(this.posX + 2, posY + 2, this.getWidth2() - 4, this.getHeight2() - 4);
      int x = this.posX + 6;
      int y = posY + 6;
      int barWidth = this.getWidth2() - 12;
      g.setColor(AppConfig.colorSchemeH[AppSettings.themeIndex]);
      g.fillRoundRect(x, y, barWidth, 23, 8, 8);
      x += 4;
      y += (23 - titleFont.getHeight()) / 2;
      g.setColor(AppConfig.colorSchemeI[AppSettings.themeIndex]);
      g.drawString(this.titleLabel, x, y, 20);
      // Centres the four-row block below the title bar; each setting takes a label row and a
      // slider row of fillImage height.
      y = posY + 23 + 6 + (this.getHeight2() - 23 - 6 - (this.fillImage.getHeight() << 2)) / 2;
      barWidth = this.getWidth2() - 10;
      int rowX = this.posX + (this.getWidth2() - barWidth) / 2;
      g.setColor(AppConfig.colorSchemeK[AppSettings.themeIndex]);
      g.setFont(titleFont);
      g.drawString(this.fontSizeLabel, x, y + (this.fillImage.getHeight() - titleFont.getHeight()) / 2, 20);
      g.drawString(this.lineSpacingLabel, x, y + (this.fillImage.getHeight() << 1) + (this.fillImage.getHeight() - titleFont.getHeight()) / 2, 20);

      for(int row = 0; row < 2; ++row) {
         // Slider rows are rows 1 and 3 of the block; the labels sit on rows 0 and 2.
         int rowY = y + (1 + (row << 1)) * this.fillImage.getHeight();
         int maxValue = this.maxValues[row];
         int value = this.values[row];
         boolean selected = this.selectedRow == row;
         if (selected) {
            GraphicsUtil.tileHorizontally(g, this.fillImage, 0, 0, this.fillImage.getHeight(), rowX, rowY, 8, barWidth);
            g.setColor(highlightColors[AppSettings.themeIndex]);
         } else {
            g.setColor(textColors[AppSettings.themeIndex]);
         }

         // sliderTrack holds two stacked halves: the top one is drawn for the selected row and the
         // bottom one for the other. The outline is one half plus 4 pixels tall.
         int trackHeight = this.sliderTrack.getHeight() / 2 + 4;
         int trackX = rowX + 28;
         int trackWidth = barWidth - 56;
         int trackY = rowY + (this.fillImage.getHeight() - trackHeight) / 2;
         g.drawRoundRect(trackX, trackY, trackWidth - 1, this.sliderTrack.getHeight() / 2 + 4 - 1, 4, 4);
         // The thumb is half of sliderThumb's width, because its left half is the selected look
         // and its right half the other. Subtracting that half keeps the thumb inside the track.
         // Example: trackWidth 100 and a half-width of 10 give a span of 90; value 1 of 2 puts the
         // thumb at trackX + 45, and value 2 at trackX + 90, ending at the right edge.
         int thumbX = trackX + value * (trackWidth - this.sliderThumb.getWidth() / 2) / maxValue;
         int thumbY = trackY + (trackHeight - this.sliderThumb.getHeight()) / 2;
         if (selected) {
            // The fill is tiled from just inside the track's left edge up to the thumb's left
            // edge, so at value 0 nothing is drawn.
            GraphicsUtil.tileVertically(g, this.sliderTrack, 0, 0, this.sliderTrack.getWidth(), this.sliderTrack.getHeight() / 2, trackX + 2, trackY + 2, thumbX);
            g.drawRegion(this.sliderThumb, 0, 0, this.sliderThumb.getWidth() / 2, this.sliderThumb.getHeight(), 0, thumbX, thumbY, 20);
         } else {
            GraphicsUtil.tileVertically(g, this.sliderTrack, 0, this.sliderTrack.getHeight() / 2, this.sliderTrack.getWidth(), this.sliderTrack.getHeight() / 2, trackX + 2, trackY + 2, thumbX);
            g.drawRegion(this.sliderThumb, this.sliderThumb.getWidth() / 2, 0, this.sliderThumb.getWidth() / 2, this.sliderThumb.getHeight(), 0, thumbX, thumbY, 20);
         }
      }

   }

   public final int getFontSize() {
      return this.values[0];
   }

   public final int getLineSpacing() {
      return this.values[1];
   }

   /**
    * The value is stored as given; the 0-to-max clamp applies only to key edits in handleKey.
    */
   public final void setFontSize(int fontSize) {
      this.values[0] = fontSize;
   }

   public final void setLineSpacing(int lineSpacing) {
      this.values[1] = lineSpacing;
   }

   public final boolean handleKey(int keyCode) {
      if (!MainCanvas.isUpKey(keyCode) && !MainCanvas.isDownKey(keyCode)) {
         if (MainCanvas.isLeftKey(keyCode)) {
            // Left and right step the selected value by one, clamped between 0 and its maxValues
            // entry.
            this.values[this.selectedRow] = Math.max(0, this.values[this.selectedRow] - 1);
            return true;
         } else if (MainCanvas.isRightKey(keyCode)) {
            this.values[this.selectedRow] = Math.min(this.maxValues[this.selectedRow], this.values[this.selectedRow] + 1);
            return true;
         } else {
            return false;
         }
      } else {
         // With only two rows, up and down both simply toggle the selected row.
         this.selectedRow = (this.selectedRow + 1) % 2;
         return true;
      }
   }
}
