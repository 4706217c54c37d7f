/*
 * A framed panel with a rounded title bar above a scrolling ListView. The ListView is given this
 * object as its ItemList, so it reads counts and texts back through getCount and getItem from the
 * array passed to setItems. Keys go straight to the list, and the selected index maps back into
 * that same array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionItem extends Widget implements ItemList {
   private String title;
   private ListView optionList;
   private Object[] items;

   /**
    * Leaves optionList null, so hide, paint, handleKey and the selection methods need the factory
    * constructor.
    */
   public OptionItem() {
      this.title = "";
      this.optionList = null;
      this.items = null;
   }

   public OptionItem(ItemViewFactory factory) {
      this.title = "";
      this.optionList = null;
      this.items = null;
      this.optionList = new ListView(this, factory);
   }

   public final void setTitle(String title) {
      this.title = title;
   }

   /**
    * Lays the list out under the title bar: 35 px down (6 px margin plus the 23 px bar, plus 6), 2
    * px in from each side, and 37 px shorter than the panel.
    */
   public final void hide() {
      int listY = this.posY + 23 + 12;
      this.optionList.setHeight(this.getHeight2() - 35 - 2);
      this.optionList.setPosition(this.posX + 2, listY);
      this.optionList.setWidth(this.getWidth2() - 4);
   }

   public final void setItems(Object[] items) {
      this.items = items;
   }

   public final void paint(Graphics graphics) {
      int theme = AppSettings.themeIndex;
      // Three fills, each inset 1 px more, draw a two-pixel border around the panel body.
      graphics.setColor(AppConfig.colorSchemeE[theme]);
      graphics.fillRect(this.posX, this.posY, this.getWidth2(), this.getHeight2());
      graphics.setColor(AppConfig.colorSchemeF[theme]);
      graphics.fillRect(this.posX + 1, this.posY + 1, this.getWidth2() - 2, this.getHeight2() - 2);
      graphics.setColor(AppConfig.colorSchemeG[theme]);
      graphics.fillRect(this.posX + 2, this.posY + 2, this.getWidth2() - 4, this.getHeight2() - 4);
      int barX = this.posX + 6;
      int barY = this.posY + 6;
      int barWidth = this.getWidth2() - 12;
      graphics.setColor(AppConfig.colorSchemeH[theme]);
      graphics.fillRoundRect(barX, barY, barWidth, 23, 8, 8);
      int textX = this.posX + 10;
      // Centres the title vertically in the 23 px bar; titleFont is not declared in this class.
      int textY = barY + (23 - titleFont.getHeight()) / 2;
      graphics.setColor(AppConfig.colorSchemeI[theme]);
      graphics.drawString(this.title, textX, textY, 20);
      this.optionList.paint(graphics);
   }

   public final boolean handleKey(int keyCode) {
      return this.optionList.handleKeyEvent(keyCode);
   }

   public final Object getSelectedItem() {
      // Requires setItems to have been called with an array covering the list's selected index.
      return this.items[this.optionList.getSelectedIndex()];
   }

   public final void setSelection(int index) {
      // The selection is reset before the new index is applied.
      this.optionList.resetSelection();
      this.optionList.setSelectedIndex(index);
   }

   public final Object getItem(int index) {
      // Returns the element's toString text for display, or null before items are set.
      return this.items == null?null:this.items[index].toString();
   }

   public final int getCount() {
      return this.items == null?0:this.items.length;
   }
}
