/*
 * Defines one row of a popup menu: a fixed-height strip that can show a numbered prefix, an icon
 * slot, a text label, a sub-menu arrow and a check mark. The constructor measures the row width
 * from the same pieces, in the same order, that paint later steps across, so the two must be kept
 * in step. A row holding a sub-menu places that sub-menu next to its owner menu through
 * layoutPopup. Colours come from three-entry tables indexed by AppSettings.themeIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuRow extends Widget {
   int index;
   private int extra;
   private String label;
   private Menu owner2;
   Menu popup;
   private int rowHeight;
   /**
    * Shared by all rows and set to 2 by every constructor call; paint also reads it, so the value
    * must not change between measuring and drawing.
    */
   private static int padding;
   boolean visible2;
   private boolean showIndex;
   private boolean showIcon;
   private boolean showArrow;
   private boolean checked;
   /**
    * Each colour table has three entries, so AppSettings.themeIndex must stay in the range 0 to 2.
    */
   private static int[] bgColors = new int[]{0, 15062188, 3102050};
   private static int[] textColors = new int[]{16777215, 5974537, 5996938};
   private static int[] selectedBgColors = new int[]{1678299, 15920090, 3097161};

   public MenuRow(int index, boolean showIndex, int extra, boolean showIcon, String label, int labelWidth, Menu owner, Menu popup, boolean showArrow) {
      this.index = 0;
      this.extra = -1;
      this.visible2 = true;
      this.showIndex = false;
      this.showIcon = false;
      this.showArrow = false;
      this.checked = false;
      this.index = index;
      this.extra = extra;
      this.label = label;
      this.owner2 = owner;
      this.popup = popup;
      padding = 2;
      // Row height is the small font height plus 3 * padding, i.e. font height + 6.
      this.rowHeight = AppConfig.smallFont.getHeight() + 3 * padding;
      int width = padding;
      if(showIndex) {
         // A positive index reserves the width of its own "N." text, e.g. index 12 adds the width
         // of "12." plus 2; otherwise the width of "8." is reserved so that unnumbered rows keep
         // labels aligned.
         if(index > 0) {
            width += AppConfig.smallFont.stringWidth((new StringBuffer()).append(index).append(".").toString()) + padding;
         } else {
            width += AppConfig.smallFont.stringWidth("8.") + padding;
         }
      }

      this.showIndex = showIndex;
      if(showIcon) {
         width += AppConfig.titleFontSize + padding;
      }

      this.showIcon = showIcon;
      // A non-empty label adds the caller-supplied labelWidth; otherwise the owner's shared
      // contentWidth is used in its place.
      if(label != null && !label.equals("")) {
         this.label = label;
         width += labelWidth + padding;
      } else {
         width += this.owner2.contentWidth + padding;
      }

      this.showArrow = showArrow;
      // The arrow slot is textFontSize wide for a sub-menu, titleFontSize wide when extra is set,
      // and just padding otherwise.
      if(showArrow) {
         if(popup != null) {
            width += AppConfig.textFontSize;
         } else if(extra != -1) {
            width += AppConfig.titleFontSize;
         } else {
            width += padding;
         }
      }

      this.setWidth(width + padding);
      this.setHeight(this.rowHeight);
      this.visible2 = true;
   }

   public final void setChecked(boolean checked) {
      this.checked = checked;
   }

   public final void setLabel(String label) {
      this.label = label;
   }

   final void layoutPopup() {
      // Clamps the popup to the screen height minus 24, then aims its bottom 15 px above the
      // owner's bottom. It keeps the popup at least 2 px from the top, and its top is never below
      // this row's top.
      int popupHeight = Math.min(this.popup.getHeight2(), MainCanvas.getInstance().getHeight() - 4 - 20);
      int top = Math.min(this.owner2.getPosY() + this.owner2.getHeight2() - 15 - popupHeight, MainCanvas.getInstance().getHeight() - popupHeight - 2 - 20);
      top = Math.max(top, 2);
      top = Math.min(top, this.getPosY());
      int popupWidth = Math.min(this.popup.getWidth2(), MainCanvas.getInstance().getWidth() - 4);
      // Left edge sits 12 px inside the owner's right edge, pulled back to keep 10 px clear of the
      // screen edge, and no less than 2.
      int left = Math.min(this.owner2.getPosX() + this.owner2.getWidth2() - 12, MainCanvas.getInstance().getWidth() - popupWidth - 10);
      left = Math.max(left, 2);
      this.popup.setPosX(left);
      this.popup.setPosY(top);
      // Anchor 20 is Graphics.TOP | Graphics.LEFT. Focus goes first to the middle item, then
      // focusFirstChecked is called.
      this.popup.place(left, top, (Widget)null, 20);
      this.popup.focus(this.popup.items.size() / 2);
      this.popup.focusFirstChecked();
   }

   public final void paint(Graphics graphics) {
      graphics.setFont(AppConfig.smallFont);
      int x = this.getPosX();
      int y = this.getPosY();
      int textOffset;
      // Centres the text vertically, 1 px higher, and clamps the result at 0 for rows shorter than
      // the font.
      if((textOffset = (this.getHeight2() - AppConfig.smallFont.getHeight()) / 2 - 1) < 0) {
         textOffset = 0;
      }

      // A focused row gets a highlight inset by 2 px on each side and draws in the text colour; an
      // unfocused row draws in the background colour.
      if(this.isFocused()) {
         graphics.setColor(selectedBgColors[AppSettings.themeIndex]);
         graphics.fillRect(x + 2, y + 2, this.getWidth2() - 4, this.getHeight2() - 4);
         graphics.setColor(textColors[AppSettings.themeIndex]);
      } else {
         graphics.setColor(bgColors[AppSettings.themeIndex]);
      }

      // Text starts at 2 * padding, one padding further in than the width measured by the
      // constructor.
      int textX = x + (padding << 1);
      if(this.showIndex) {
         if(this.index > 0) {
            graphics.drawString((new StringBuffer()).append(this.index).append(".").toString(), textX, y + textOffset, 20);
            textX += AppConfig.smallFont.stringWidth((new StringBuffer()).append(this.index).append(".").toString()) + padding;
         } else {
            textX += AppConfig.smallFont.stringWidth("8.") + padding;
         }
      }

      if(this.showIcon) {
         int iconId = this.extra;
         textX += AppConfig.titleFontSize + padding;
      }

      if(this.label != null && !this.label.equals("")) {
         graphics.drawString(this.label, textX, y + textOffset, 20);
      }

      // The mark column is always placed after contentWidth, whether or not a label was drawn.
      int markX = textX + (this.owner2.contentWidth + padding);
      if(this.showArrow) {
         if(this.popup != null) {
            // small triangle pointing to the sub menu
            textOffset = this.getHeight2() - (4 + 1) >> 1;
            int arrowY = y + textOffset;
            int arrowX = markX + 2;
            // Three vertical lines of length 5, 3 and 1 form a right-pointing triangle 3 px wide.
            graphics.drawLine(arrowX, arrowY, arrowX, arrowY + 4);
            graphics.drawLine(arrowX + 1, arrowY + 1, arrowX + 1, arrowY + 3);
            graphics.drawLine(arrowX + 2, arrowY + 2, arrowX + 2, arrowY + 2);
         }

         // A check mark is only drawn when showArrow is set.
         if(this.checked) {
            graphics.drawString("\u221a", markX, y + textOffset, 20);
         }
      }

   }
}
