/*
 * Shows a row of labelled tabs above a content area and routes painting and input to the widget of
 * the chosen tab. addTab sizes each widget to fill the space under the bar. paint draws the
 * current widget first and then the bar over it. Keys reach the current widget before they can
 * change tab, and taps are hit-tested against the same label layout that paint computes. The
 * chosen index is static, so every TabBar shares it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TabBar extends Widget {
   /**
    * Shared by all instances and never range-checked by paint, handleKey or getCurrent, so it must
    * stay a valid index into tabs.
    */
   public static int selectedIndex = 0;
   private Vector tabs = new Vector();
   private Vector labels = new Vector();
   private boolean active = false;
   private int lastKey = -1;
   private int lastFocus = -1;
   /**
    * Each colour table is indexed by SettingsStore.networkMode, so that value must be 0, 1 or 2.
    */
   private static int[] barBackgroundColors = new int[]{1653852, 4069379, 0};
   private static int[] selectedTabColors = new int[]{3253224, 10314767, 1392194};
   private static int[] unselectedTabColors = new int[]{1265798, 6241547, 1056801};
   private static int[] selectedTextColors = new int[]{16777215, 16777215, 4090220};
   private static int[] unselectedTextColors = new int[]{16777215, 16777215, 1651767};
   private int tabHeight = 0;

   public TabBar(int x, int y, int width, int height) {
      this.setX(x);
      this.setY(y);
      this.setWidth(width);
      this.setHeight(height);
      // The bar is the small font height plus 10; paint turns its bottom 4 pixels into an
      // underline strip.
      this.tabHeight = AppConfig.fontSmall.getHeight() + 10;
   }

   public final void addTab(Widget tab, String label, int id) {
      tab.setX(this.getX());
      tab.setY(this.getY() + this.tabHeight);
      tab.setWidth(this.getWidth());
      tab.setHeight(this.getHeight2() - this.tabHeight);
      // Added tabs start deselected; none is marked selected until selectTab runs.
      tab.deselect();
      this.tabs.addElement(tab);
      // Each label entry pairs the text with the id, kept at the same index as its widget.
      this.labels.addElement(new Object[]{label, new Integer(id)});
   }

   public final boolean handleKey(int key) {
      Widget current;
      // The current tab gets the key first, so a tab switch happens only for keys it does not
      // consume.
      if((current = (Widget)this.tabs.elementAt(selectedIndex)) != null && current.handleKey(key)) {
         return true;
      }

      if(!MainCanvas.isLeftKey(key) && key != 55) {
         if(MainCanvas.isRightKey(key) || key == 57) {
            // At either end of the row the key is not consumed and false is returned.
            if(selectedIndex < this.tabs.size() - 1) {
               int next = selectedIndex;
               ++next;
               this.selectTab(next);
               return true;
            }
         }

         return false;
      } else {
         int previous;
         if((previous = selectedIndex) > 0) {
            --previous;
            this.selectTab(previous);
            return true;
         } else {
            return false;
         }
      }
   }

   public final void selectTab(int index) {
      if(index >= 0 && index < this.tabs.size()) {
         ((Widget)this.tabs.elementAt(selectedIndex)).setSelected(false);
         selectedIndex = index;
         ((Widget)this.tabs.elementAt(selectedIndex)).setSelected(true);
      }
   }

   public final void paint(Graphics graphics) {
      ((Widget)this.tabs.elementAt(selectedIndex)).paint(graphics);
      int x = this.getX();
      int y = this.getY();
      int width = this.getWidth();
      int barHeight = this.tabHeight - 4;
      graphics.setColor(barBackgroundColors[SettingsStore.networkMode]);
      graphics.fillRect(x, y, width, barHeight);
      int padding = 20;
      int totalWidth = 0;

      int i;
      String label;
      for(i = 0; i < this.tabs.size(); ++i) {
         label = (String)((Object[])this.labels.elementAt(i))[0];
         totalWidth += AppConfig.fontSmall.stringWidth(label) + 40;
      }

      // Fall back to narrower padding when the tabs do not fit
      if(width - totalWidth <= 0) {
         // Example: width 100 with labels 40 and 30 wide gives 80 + 70 = 150, too wide, so padding
         // 5 makes it 50 + 40 = 90.
         padding = 5;
         totalWidth = 0;

         for(i = 0; i < this.tabs.size(); ++i) {
            label = (String)((Object[])this.labels.elementAt(i))[0];
            totalWidth += AppConfig.fontSmall.stringWidth(label) + 10;
         }
      }

      // The first tab starts at the spare width divided by the tab count, 10 / 2 = 5 above; with
      // no spare width it starts at 2.
      int tabX = width - totalWidth > 0?(width - totalWidth) / this.tabs.size():2;

      int labelWidth;
      for(i = 0; i < this.tabs.size(); ++i) {
         label = (String)((Object[])this.labels.elementAt(i))[0];
         labelWidth = AppConfig.fontSmall.stringWidth(label);
         if(i == selectedIndex) {
            graphics.setColor(selectedTabColors[SettingsStore.networkMode]);
            graphics.fillRoundRect(x + tabX, y + 1, labelWidth + (padding << 1), barHeight, 4, 4);
            graphics.setColor(selectedTextColors[SettingsStore.networkMode]);
            // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the text's bottom sits one pixel
            // above the bar's lower edge.
            graphics.drawString(label, x + tabX + padding, y + barHeight - 1, 36);
         } else {
            graphics.setColor(unselectedTabColors[SettingsStore.networkMode]);
            // Unselected tabs start lower than the selected one, so only the selected tab looks
            // raised.
            graphics.fillRect(x + tabX, y + 3, labelWidth + (padding << 1), this.tabHeight - 3);
            graphics.setColor(unselectedTextColors[SettingsStore.networkMode]);
            graphics.drawString(label, x + tabX + padding, y + barHeight - 1, 36);
         }

         tabX += labelWidth + (padding << 1);
      }

      graphics.setColor(selectedTabColors[SettingsStore.networkMode]);
      graphics.fillRect(x, y + this.tabHeight - 4, width, 4);
   }

   public final boolean paintCurrent(Graphics graphics) {
      // The current tab must be a MenuContainer, or the cast throws ClassCastException.
      return ((MenuContainer)this.getCurrent()).paintOverlay(graphics);
   }

   public final Widget getCurrent() {
      return (Widget)this.tabs.elementAt(selectedIndex);
   }

   public final boolean handlePointer(int x, int y) {
      Widget progressBar;
      if((progressBar = BookshelfScreen.progressBar) != null && progressBar.isVisible()) {
         return false;
      } else if(MainScreen.config != null && MainScreen.config.isVisible()) {
         return this.getCurrent().handlePointer(x, y);
      } else if(MainScreen.config != null && MainScreen.config.isVisible()) {
         return this.getCurrent().handlePointer(x, y);
      } else {
         // Hit testing uses the label positions that paint draws.
         int padding = 20;
         int totalWidth = 0;
         for(int i = 0; i < this.tabs.size(); ++i) {
            totalWidth += AppConfig.fontSmall.stringWidth((String)((Object[])this.labels.elementAt(i))[0]) + 40;
         }
         if(this.getWidth() - totalWidth <= 0) {
            padding = 5;
            // Subtracting 30 per tab turns each +40 into +10, matching the narrow total that paint
            // uses.
            totalWidth -= 30 * this.tabs.size();
         }
         int tabX = this.getWidth() - totalWidth > 0?(this.getWidth() - totalWidth) / this.tabs.size():2;

         for(int i = 0; i < this.tabs.size(); ++i) {
            int tabWidth = AppConfig.fontSmall.stringWidth((String)((Object[])this.labels.elementAt(i))[0]) + (padding << 1);
            // A tap on the already selected tab is not a hit, so it falls through to that tab's
            // own pointer handler.
            if(MainCanvas.isPointerInRect(this.getX() + tabX, this.getY(), tabWidth, this.tabHeight) && selectedIndex != i) {
               this.selectTab(i);
               return true;
            }
            tabX += tabWidth;
         }

         // Taps that hit no other tab go to the current tab widget.
         return this.getCurrent().handlePointer(x, y);
      }
   }
}
