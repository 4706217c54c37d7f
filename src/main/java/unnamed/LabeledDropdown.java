/*
 * Draws a bordered panel with a rounded title bar holding a label, and positions a DropdownWidget
 * below it. The widget gets this object as its item source, so its entries come from the setItems
 * array through get and size. getSelectedItem maps the widget's selected index back into that
 * array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabeledDropdown
extends ErrorItem
implements ItemList
{
	private String label;
	public DropdownWidget dropdown;
	private Object items[];
	public LabeledDropdown()
	{
		label = "";
		dropdown = null;
		items = null;
	}
	public LabeledDropdown(ChapterListModel model)
	{
		label = "";
		dropdown = null;
		items = null;
		dropdown = new DropdownWidget(this, model);
	}
	public final void setLabel(String s)
	{
		label = s;
	}
	public final void layoutChildren()
	{
		// The dropdown starts 35 pixels down: 23 for the title bar plus 12 of spacing. The height
		// also drops 2 more for the bottom border.
		int dropdownY = y + 23 + 12;
        dropdown.setHeight(getHeight() - 35 - 2);
        dropdown.setPosition(x + 2, dropdownY);
        dropdown.setWidth(getWidth() - 4);
	}
	public final void setItems(Object arr[])
	{
		items=arr;
	}
	public final void paint(Graphics g)
	{
		g.setColor(Constants.OUTER_BORDER_COLORS[Config.themeIndex]);
        g.fillRect(x, y, getWidth(), getHeight());
        g.setColor(Constants.INNER_BORDER_COLORS[Config.themeIndex]);
        g.fillRect(x + 1, y + 1, getWidth() - 2, getHeight() - 2);
        g.setColor(Constants.PANEL_COLORS[Config.themeIndex]);
        g.fillRect(x + 2, y + 2, getWidth() - 4, getHeight() - 4);
        int wbt_x = x + 6, wbt_y = y + 6;
        // Centers text in the 23-pixel bar; a 15-pixel font gives an offset of 4.
        int wbt_y2 = wbt_y + (23 - font.getHeight()) / 2;
        int wbt_w = getWidth() - 12;
        g.setColor(Constants.TITLE_BAR_COLORS[Config.themeIndex]);
        g.fillRoundRect(wbt_x, wbt_y, wbt_w, 23, 8, 8);
        g.setColor(Constants.TITLE_TEXT_COLORS[Config.themeIndex]);
        g.drawString(label, wbt_x + 4, wbt_y2, 20);
		dropdown.paint(g);
	}
	public final Object getSelectedItem()
	{
		// Throws if setItems was never called.
		return items[dropdown.getSelectedIndex()];
	}
	/**
	 * Implementation of ItemList.get()
	 */
	public final Object get(int i) {
		// The dropdown receives each item's string form, not the stored object.
		if(items == null)return null; return items[i].toString();
	}
	/**
	 * Implementation of ItemList.size()
	 */
	public final int size() {
		if(items == null)return 0;
		return items.length;
	}
}
