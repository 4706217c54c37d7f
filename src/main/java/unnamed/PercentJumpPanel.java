/*
 * A dialog that edits a percentage made of two integer digits and one tenth, held as a
 * five-character "NN.N%" buffer. setValue fills the digits, handleKey changes the selected digit
 * or moves the selection, and paint draws a framed title bar with the digits over a tiled field.
 * getValue parses the buffer back to a float. selectedIndex points into digitPositions, which maps
 * it to a buffer index, so the '.' and '%' are never edited.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PercentJumpPanel extends Widget {
   private String jumpLabel = "跳转至百分比";
   private Image percentImage = null;
   private char[] percentDigits = new char[]{'0', '0', '.', '0', '%'};
   private int selectedIndex = 0;
   /**
    * Buffer indexes of the editable digits; selectedIndex ranges over this array, from 0 to 2.
    */
   private final int[] digitPositions = new int[]{0, 1, 3};
   /**
    * All three colour tables are indexed by AppSettings.themeIndex, so it must be 0 to 2.
    */
   private static int[] highlightBackgroundColors = new int[]{2197180, 9069094, 0};
   private static int[] textColors = new int[]{0, 5974537, 3102050};
   private static int[] highlightTextColors = new int[]{16777215, 16777215, 5996938};

   public PercentJumpPanel() {
      this.percentImage = ImageCache.loadSkinImage("s2.png");
   }

   public final void paint(Graphics g) {
      this.percentImage = null;
      this.percentImage = ImageCache.loadSkinImage("s2.png");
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
      g.drawString(this.jumpLabel, x, y, 20);
      // The field sits below the 6-pixel margin and the 23-pixel title bar, centred vertically in
      // the height that remains.
      y = posY + 6 + 23 + (this.getHeight2() - 35 - this.percentImage.getHeight()) / 2;
      x = this.posX + 9;
      int fieldWidth = this.width - 18;
      int imageHeight = this.percentImage.getHeight();

      GraphicsUtil.tileHorizontally(g, this.percentImage, 0, 0, this.percentImage.getHeight(), x, y, 8, fieldWidth);

      // Centres the digits. Their total width is the glyph widths plus 2 pixels of spacing per
      // character, which matches the advance at the end of the loop.
      x += (fieldWidth - (this.percentDigits.length * 2 + titleFont.charsWidth(this.percentDigits, 0, this.percentDigits.length))) / 2;
      int textY = y + (imageHeight - titleFont.getHeight()) / 2;
      int highlightHeight = this.percentImage.getHeight() - 6;
      int highlightY = y + (imageHeight - highlightHeight) / 2;
      int index = 0;

      while (index < this.percentDigits.length) {
         char digit;
         // Only the character at the selected buffer index gets a filled box behind it, 6 pixels
         // shorter than the field.
         if (index == this.digitPositions[this.selectedIndex]) {
            g.setColor(highlightBackgroundColors[AppSettings.themeIndex]);
            g.fillRect(x - 1, highlightY, titleFont.charWidth(this.percentDigits[index]) + 1, highlightHeight);
            digit = this.percentDigits[index];
            g.setColor(highlightTextColors[AppSettings.themeIndex]);
            g.drawChar(digit, x, textY, 20);
         } else {
            digit = this.percentDigits[index];
            g.setColor(textColors[AppSettings.themeIndex]);
            g.drawChar(digit, x, textY, 20);
         }

         x += titleFont.charWidth(this.percentDigits[index]) + 2;
         ++index;
      }

   }

   public final boolean handleKey(int keyCode) {
      if (MainCanvas.isUpKey(keyCode)) {
         // Up and down step the digit with wraparound, so 0 goes to 9 and 9 goes to 0.
         int digit = this.getSelectedDigit() - 1;
         if (digit == -1) {
            digit = 9;
         }

         this.setDigit(digit);
         return true;
      } else if (MainCanvas.isDownKey(keyCode)) {
         int digit = this.getSelectedDigit() + 1;
         if (digit == 10) {
            digit = 0;
         }

         this.setDigit(digit);
         return true;
      } else if (MainCanvas.isLeftKey(keyCode)) {
         --this.selectedIndex;
         if (this.selectedIndex == -1) {
            this.selectedIndex = this.digitPositions.length - 1;
         }

         return true;
      } else if (MainCanvas.isRightKey(keyCode)) {
         ++this.selectedIndex;
         if (this.selectedIndex == this.digitPositions.length) {
            this.selectedIndex = 0;
         }

         return true;
      } else if (keyCode >= 48 && keyCode <= 57) {
         this.setDigit(Math.abs(keyCode - 48));
         ++this.selectedIndex;
         if (this.selectedIndex == this.digitPositions.length) {
            this.selectedIndex = 0;
         }

         return true;
      } else {
         return false;
      }
   }

   public final void setValue(float value) {
      // Each slot takes the first character of the integer's string, so the mapping holds for
      // values from 0 up to under 100. Example: 25.5 gives tens 2, units 5 and (255 % 10) 5, which
      // reads "25.5%".
      this.percentDigits[0] = String.valueOf((int)(value / 10.0F)).charAt(0);
      this.percentDigits[1] = String.valueOf((int)(value % 10.0F)).charAt(0);
      this.percentDigits[3] = String.valueOf((int)(value * 10.0F % 10.0F)).charAt(0);
   }

   public final float getValue() {
      // Drops the trailing '%' and parses the rest, so "25.5" becomes 25.5.
      return Float.parseFloat(String.valueOf(this.percentDigits, 0, this.percentDigits.length - 1));
   }

   private int getSelectedDigit() {
      return Integer.parseInt(String.valueOf(this.percentDigits[this.digitPositions[this.selectedIndex]]));
   }

   private void setDigit(int digit) {
      this.percentDigits[this.digitPositions[this.selectedIndex]] = String.valueOf(digit).charAt(0);
   }
}
