package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One row of a list: optional number, icon space, text and a submenu arrow.
 */
public final class ListItem extends Widget {
   int index = 0;
   private int iconIndex = -1;
   private String text;
   private Menu list;
   Menu menu;
   private int count;
   /**
    * Static and reset to 2 by every constructor, so all items share one value.
    */
   private static int padding;
   boolean dirty2 = true;
   private boolean showNumber = false;
   private boolean showIcon = false;
   private boolean showArrow = false;
   private boolean focused = false;
   private static int[] backgroundColors = new int[]{0, 15062188, 3102050};
   private static int[] textColors = new int[]{16777215, 5974537, 5996938};
   private static int[] selectedBackgroundColors = new int[]{1678299, 15920090, 3097161};

   public ListItem(int index, boolean showNumber, int iconIndex, boolean showIcon, String text, int textWidth, Menu list, Menu menu, boolean showArrow) {
      this.index = index;
      this.iconIndex = iconIndex;
      this.text = text;
      this.list = list;
      this.menu = menu;
      padding = 2;
      // Row height is the font height plus three paddings, e.g. 14 + 6 = 20.
      this.count = AppConfig.fontSmall.getHeight() + 3 * padding;
      int width = padding;
      if(showNumber) {
         if(index > 0) {
            width += AppConfig.fontSmall.stringWidth((new StringBuffer()).append(index).append(".").toString()) + padding;
         } else {
            // Unnumbered rows reserve the width of "8." so text lines up with numbered rows.
            width += AppConfig.fontSmall.stringWidth("8.") + padding;
         }
      }

      this.showNumber = showNumber;
      if(showIcon) {
         width += AppConfig.lineHeight + padding;
      }

      this.showIcon = showIcon;
      int totalWidth;
      if(text != null && !text.equals("")) {
         this.text = text;
         totalWidth = width + (textWidth + padding);
      } else {
         // Without text, the list's width is reserved instead.
         totalWidth = width + (this.list.width + padding);
      }

      this.showArrow = showArrow;
      if(showArrow) {
         if(menu != null) {
            totalWidth += AppConfig.paddingSize;
         } else if(iconIndex != -1) {
            totalWidth += AppConfig.lineHeight;
         } else {
            totalWidth += padding;
         }
      }

      this.setWidth(totalWidth + padding);
      this.setHeight(this.count);
      this.dirty2 = true;
   }

   public final void setText(String text) {
      this.text = text;
   }

   final void layout() {
      // The submenu keeps clear of a 20 px area at the bottom and a 2 px margin, and never opens
      // below this row's top.
      int menuHeight = Math.min(this.menu.getHeight2(), MainCanvas.getInstance().getHeight() - 4 - 20);
      int y = Math.min(this.list.getY() + this.list.getHeight2() - 15 - menuHeight, MainCanvas.getInstance().getHeight() - menuHeight - 2 - 20);
      y = Math.max(y, 2);
      y = Math.min(y, this.getY());
      int menuWidth = Math.min(this.menu.getWidth(), MainCanvas.getInstance().getScreenWidth() - 4);
      // It is placed near the list's right edge but pulled left to fit on screen, never further
      // left than 2.
      int x = Math.min(this.list.getX() + this.list.getWidth() - 12, MainCanvas.getInstance().getScreenWidth() - menuWidth - 10);
      x = Math.max(x, 2);
      this.menu.setX(x);
      this.menu.setY(y);
      this.menu.openAt(x, y, null, 20);
      // The submenu opens scrolled to its middle item.
      this.menu.scrollTo(this.menu.items.size() / 2);
      this.menu.refresh();
   }

   public final void paint(Graphics graphics) {
      graphics.setFont(AppConfig.fontSmall);
      int x = this.getX();
      int y = this.getY();
      int textOffset;
      // Text is centred vertically; a row shorter than the font clamps the offset to 0.
      if((textOffset = (this.getHeight2() - AppConfig.fontSmall.getHeight()) / 2 - 1) < 0) {
         textOffset = 0;
      }

      if(this.isSelected()) {
         graphics.setColor(selectedBackgroundColors[SettingsStore.networkMode]);
         graphics.fillRect(x + 2, y + 2, this.getWidth() - 4, this.getHeight2() - 4);
         graphics.setColor(textColors[SettingsStore.networkMode]);
      } else {
         // Unselected rows set a colour but fill nothing, so the background left by the container
         // shows through.
         graphics.setColor(backgroundColors[SettingsStore.networkMode]);
      }

      int cursorX = x + (padding << 1);
      if(this.showNumber) {
         if(this.index > 0) {
            graphics.drawString((new StringBuffer()).append(this.index).append(".").toString(), cursorX, y + textOffset, 20);
            cursorX += AppConfig.fontSmall.stringWidth((new StringBuffer()).append(this.index).append(".").toString()) + padding;
         } else {
            cursorX += AppConfig.fontSmall.stringWidth("8.") + padding;
         }
      }

      if(this.showIcon) {
         int icon = this.iconIndex;
         // The icon is not drawn; only its space is kept so the text lines up with the layout
         // width.
         cursorX += AppConfig.lineHeight + padding;
      }

      if(this.text != null && !this.text.equals("")) {
         graphics.drawString(this.text, cursorX, y + textOffset, 20);
      }

      int arrowX = cursorX + (this.list.width + padding);
      if(this.showArrow && this.menu != null) {
         UiUtils.drawArrow(graphics, arrowX + 2, y + (this.getHeight2() - 5 >> 1));
      }

   }
}
