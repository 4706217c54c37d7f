/*
 * One row of a popup list, drawn as a widget with, from left to right, an optional number, a
 * reserved icon slot, a text and an arrow column that holds a submenu arrow or a check mark. The
 * constructor sizes the row from the small font and the list's item width, and paint lays out the
 * same columns in the same order. deactivate places the row's submenu beside the list, inside the
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuItem extends Widget {
   /**
    * Number drawn before the text as "N."; zero or less leaves the number column blank.
    */
   int index = 0;
   private int iconIndex = -1;
   private String text;
   private DownloadSession list;
   DownloadSession menu;
   /**
    * Row height: the small font height plus three paddings.
    */
   private int count;
   /**
    * Shared by every row; each constructor sets it back to 2.
    */
   static int padding = 2;
   boolean checked = true;
   private boolean showNumber = false;
   private boolean showIcon = false;
   private boolean showArrow = false;
   private boolean focused = false;
   /**
    * Whether the check mark is drawn, set by setChecked; paint reads only this field and ignores
    * checked.
    */
   private boolean marked = false;
   /**
    * Indexed by AppConfig.themeIndex, so the theme index must be 0 to 3; an unfocused row draws
    * its text in backgroundColors.
    */
   private static int[] backgroundColors = new int[]{0, 0xFFFFFF, 15062188, 3102050};
   private static int[] textColors = new int[]{16777215, 0xFFFFFF, 5974537, 5996938};
   private static int[] selectedBackgroundColors = new int[]{1678299, 0xFFB5B8, 15920090, 3097161};

   public MenuItem(int index, boolean showNumber, int iconIndex, boolean showIcon, String text, int textWidth, DownloadSession list, DownloadSession menu, boolean showArrow) {
      this.index = index;
      this.iconIndex = iconIndex;
      this.text = text;
      this.list = list;
      this.menu = menu;
      padding = 2;
      this.count = ServerConfig.smallFont.getHeight() + 3 * padding;
      int width = padding;
      if(showNumber) {
         if(index > 0) {
            width += ServerConfig.smallFont.stringWidth((new StringBuffer()).append(index).append(".").toString()) + padding;
         } else {
            // A row without a number still reserves the width of "8.", so its text lines up with
            // rows that have a one-digit number.
            width += ServerConfig.smallFont.stringWidth("8.") + padding;
         }
      }

      this.showNumber = showNumber;
      if(showIcon) {
         width += ServerConfig.largeFontSize + padding;
      }

      this.showIcon = showIcon;
      int totalWidth;
      if(text != null && !text.equals("")) {
         this.text = text;
         totalWidth = width + (textWidth + padding);
      } else {
         // With no text, the list's common item width is reserved instead.
         totalWidth = width + (this.list.itemWidth + padding);
      }

      this.showArrow = showArrow;
      // The arrow column is the small font size wide for a submenu, the large font size for a row
      // with an icon index, and one padding otherwise.
      if(showArrow) {
         if(menu != null) {
            totalWidth += ServerConfig.smallFontSize;
         } else if(iconIndex != -1) {
            totalWidth += ServerConfig.largeFontSize;
         } else {
            totalWidth += padding;
         }
      }

      this.setWidth(totalWidth + padding);
      this.setHeight(this.count);
      this.checked = true;
   }

   public final void setLabel(String text) {
      this.text = text;
   }

   /**
    * Marks the row with a check; the mark shows on rows made with an arrow column.
    */
   public final void setChecked(boolean checked) {
      this.marked = checked;
   }

   final void deactivate() {
      // The submenu is at most the screen height less 24 and ends 15 pixels above the list's
      // bottom edge. For example, with a screen of 320, a menu of 100 and a list from 0 to 320,
      // min(305-100, 320-100-22) gives y 198, which is then kept at 2 or more and no lower than
      // this row's top.
      int menuHeight = Math.min(this.menu.getHeight(), ItemScheduler.getInstance().getHeight() - 4 - 20);
      int y = Math.min(this.list.getY() + this.list.getHeight() - 15 - menuHeight, ItemScheduler.getInstance().getHeight() - menuHeight - 2 - 20);
      y = Math.max(y, 2);
      y = Math.min(y, this.getY());
      int menuWidth = Math.min(this.menu.getWidth(), ItemScheduler.getInstance().getScreenWidth() - 4);
      // The submenu is pulled 12 pixels inside the list's right edge, kept 10 pixels clear of the
      // screen's right side and at least 2 pixels from the left.
      int x = Math.min(this.list.getX() + this.list.getWidth() - 12, ItemScheduler.getInstance().getScreenWidth() - menuWidth - 10);
      x = Math.max(x, 2);
      this.menu.setX(x);
      this.menu.setY(y);
      this.menu.layout(x, y, null, 20);
      this.menu.selectItem(this.menu.items.size() / 2);
      this.menu.selectFirstChecked();
   }

   public final void paint(Graphics graphics) {
      graphics.setFont(ServerConfig.smallFont);
      int x = this.getX();
      int y = this.getY();
      int textOffset;
      // Centres the text one pixel above the middle; with the constructor's height this gives
      // (6/2)-1 = 2.
      if((textOffset = (this.getHeight() - ServerConfig.smallFont.getHeight()) / 2 - 1) < 0) {
         textOffset = 0;
      }

      // A focused row gets a filled band inset 2 pixels and the focused text colour; otherwise
      // only the drawing colour changes.
      if(this.isFocused()) {
         graphics.setColor(selectedBackgroundColors[AppConfig.themeIndex]);
         graphics.fillRect(x + 2, y + 2, this.getWidth() - 4, this.getHeight() - 4);
         graphics.setColor(textColors[AppConfig.themeIndex]);
      } else {
         graphics.setColor(backgroundColors[AppConfig.themeIndex]);
      }

      int cursorX = x + (padding << 1);
      if(this.showNumber) {
         if(this.index > 0) {
            graphics.drawString((new StringBuffer()).append(this.index).append(".").toString(), cursorX, y + textOffset, Graphics.TOP | Graphics.LEFT);
            cursorX += ServerConfig.smallFont.stringWidth((new StringBuffer()).append(this.index).append(".").toString()) + padding;
         } else {
            cursorX += ServerConfig.smallFont.stringWidth("8.") + padding;
         }
      }

      if(this.showIcon) {
         int icon = this.iconIndex;
         cursorX += ServerConfig.largeFontSize + padding;
      }

      if(this.text != null && !this.text.equals("")) {
         graphics.drawString(this.text, cursorX, y + textOffset, Graphics.TOP | Graphics.LEFT);
      }

      // The arrow column starts after the list's item width, not after this row's text width.
      int arrowX = cursorX + (this.list.itemWidth + padding);
      if(this.showArrow && this.menu != null) {
         // The mark is centred vertically for a height of 5 pixels.
         ErrorLogger.drawMark(graphics, arrowX + 2, y + (this.getHeight() - 5 >> 1));
      }

      if(this.showArrow && this.marked) {
         // The square-root sign U+221A is the check mark, drawn in the arrow column.
         graphics.drawString("\u221a", arrowX, y + textOffset, Graphics.TOP | Graphics.LEFT);
      }

   }
}
