/*
 * A popup menu widget whose rows are MenuItem objects, with one level of submenus that are
 * themselves DownloadSession instances reached through a row's menu field. addItem appends rows
 * and grows the menu's height, and setItemEnabled shows or hides a row by its checked flag. paint
 * stacks only the shown rows and renumbers them from 1, and the number keys and rowAt both depend
 * on those painted numbers and positions. While inSubMenu is true, parentMenu holds the open
 * submenu and the navigation keys move through that submenu instead of this menu. A chosen row's
 * id goes to the Requester listener, and focused is raised whenever a choice is made or the menu
 * is dismissed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DownloadSession extends Widget
{
	/**
	 * MenuItem rows in the order they were added; an index here is also the index into itemIds.
	 */
	public Vector items = new Vector();

    /**
     * Rows added so far; up and down use it as the wrap-around bound.
     */
    private int itemCount = 0;
    /**
     * Number of rows currently shown (checked); at zero, paint draws nothing and this menu's up
     * and down keys do nothing.
     */
    private int selectedCount = 0;
    /**
     * -1 until focusItem runs for the first time, usually from layout.
     */
    private int selectedIndex = -1;

    /**
     * Fixed length of itemIds and itemLinks; addItem writes at itemCount without growing them, so
     * at most this many rows can be added.
     */
    private static int initialCapacity = 20;
    private Vector subMenus = new Vector();

    private Requester listener;

    /**
     * Id reported to the listener for each row, at the same index as items.
     */
    private int[] itemIds = null;
    private int[] itemLinks = null;
    /**
     * True while a row's submenu is open; keys and paint then also act on parentMenu.
     */
    private boolean inSubMenu = false;
    private int mode = 0;
    /**
     * Widest row text measured so far, capped at maxWidth, and passed to each new MenuItem.
     */
    int itemWidth = 0;
    private int maxWidth = 50;
    public boolean focused = false;
    private int padding = 2;
    /**
     * The submenu opened from the focused row, not a menu above this one.
     */
    private DownloadSession parentMenu;

    /**
     * Outer border colour for each theme, picked by AppConfig.themeIndex, which must therefore be
     * 0 to 3.
     */
    private static int[] borderColors =
    {
        3570622, 16774336, 4336393, 0
    };

    /**
     * Inner fill colour for each theme, indexed the same way as borderColors.
     */
    private static int[] fillColors =
    {
        15529981, 16772593, 9069094, 69394
    };

    /**
     * Every row ends up with one fixed width: a numbering prefix, a sample label, two item
     * paddings, the small font size, and this menu's padding on both sides.
     */
    public DownloadSession(int mode, Requester listener)
    {

        this.items = new Vector(initialCapacity);
        this.subMenus = new Vector(initialCapacity);

        for(int i = 0; i < initialCapacity; i++)
            this.subMenus.addElement(null);

        this.itemIds = new int[initialCapacity];
        this.itemLinks = new int[initialCapacity];
        this.itemCount = 0;

        this.mode = mode;
        this.itemWidth = 0;

        this.maxWidth = ServerConfig.smallFont.stringWidth("8.") + MenuItem.padding + ServerConfig.smallFont.stringWidth("按目录浏览 ") + MenuItem.padding + ServerConfig.smallFontSize + (2 * padding);

        this.listener = listener;

        this.focused = true;
    }

    /**
     * Rows are always created shown (MenuItem gets true), and mode is not read. Height is
     * itemCount times the new row's height, which assumes all rows are equally tall. For example,
     * 3 rows of 18 px give 54.
     */
    public final void addItem(int mode, boolean checked, int index, boolean isSubMenu, String text, DownloadSession subMenu, boolean isDownloadMenu, int id)
    {
        if(text != null)
        {
            int textWidth = ServerConfig.smallFont.stringWidth(text);
            itemWidth = itemWidth > textWidth ? itemWidth : textWidth;

            if(maxWidth > 0)
                itemWidth = maxWidth < itemWidth ? maxWidth : itemWidth;
        }

        itemLinks[itemCount] = itemCount + 1;

        // A row given an index is forced to submenu style, unless this menu's mode equals the
        // large font size.
        if(index != -1 && this.mode != ServerConfig.largeFontSize)
            isSubMenu = true;

        if(subMenu != null)
            isDownloadMenu = true;

        itemIds[itemCount] = id;
        // Incremented before MenuItem is built, so the row receives its 1-based position.
        ++itemCount;

        MenuItem item = new MenuItem(itemCount, true, index, isSubMenu, text, itemWidth, this, subMenu, isDownloadMenu);

        item.setWidth(maxWidth);
        items.addElement(item);

        this.setWidth(maxWidth);
        this.setHeight(itemCount * item.getHeight());

        // Adding a row sets the shown count back to the full row count.
        selectedCount = itemCount;
    }

    public final void selectItem(int index)
    {
        focusItem(index);
    }

    private MenuItem selectedItem()
    {
        return (MenuItem)items.elementAt(selectedIndex);
    }

    public final MenuItem getItem(int index)
    {
        return (MenuItem)items.elementAt(index);
    }

    private DownloadSession subMenuAt(int index)
    {
        return ((MenuItem)items.elementAt(index)).menu;
    }

    /**
     * Out-of-range indexes are ignored. Otherwise the old row's highlight is cleared before the
     * new one is set, so at most one row is highlighted.
     */
    private void focusItem(int index)
    {
        if(index < 0 || index >= items.size())
            return;

        DownloadSession menu = this;

        if(selectedIndex >= 0 && menu.selectedIndex < menu.items.size())
            ((Widget)menu.items.elementAt(menu.selectedIndex)).setSelectionActive(false);

        this.selectedIndex = index;

        ((Widget)items.elementAt(selectedIndex)).setSelectionActive(true);
    }

    /**
     * Showing or hiding a row changes height and y by the same amount, so the bottom edge stays
     * put. For example, y=100 and h=60, hiding a 20 px row, give y=120 and h=40. A hidden focused
     * row hands focus to the next row, or to the previous one if it was last.
     */
    public final void setItemEnabled(int index, boolean checked)
    {
        if(index < 0 || index >= items.size())
            return;

        MenuItem item;
        boolean alreadyChecked;

        if((alreadyChecked = (item = (MenuItem)items.elementAt(index)).checked) != checked)
        {
            item.checked = checked;

            if(checked)
            {
                setHeight(getHeight() + item.getHeight());
                setY(getY() - item.getHeight());
                selectedCount++;
                return;
            }

            setHeight(getHeight() - item.getHeight());
            setY(getY() + item.getHeight());
            selectedCount--;

            if(index == selectedIndex)
                focusItem(index + 1 >= items.size() ? index - 1 : index + 1);
        }
    }

    /**
     * Focuses the first shown row; if no row is shown, the focus stays where it was.
     */
    public final void selectFirstChecked()
    {
        MenuItem item;

        for(int i = 0; i < items.size(); i++)
        {
            if((item = (MenuItem)items.elementAt(i)).checked)
            {
                focusItem(i);
                return;
            }
        }
    }

    private int selectedId()
    {
        return itemIds[selectedIndex];
    }

    /**
     * Has three outcomes. With a submenu open, the submenu's focused id is reported and the
     * submenu closes. On a plain row, its id is reported only if the row is shown. On a row with a
     * submenu, that submenu opens and its current row is highlighted.
     */
    public final void activate()
    {
        if(inSubMenu)
        {
            listener.onItemSelected(parentMenu, parentMenu.selectedId());
            focused = true;
            inSubMenu = false;
            return;
        }

        if(subMenuAt(selectedIndex) == null)
        {
        	if(((MenuItem)items.elementAt(selectedIndex)).checked)
       		{
	            listener.onItemSelected(this, selectedId());
	            focused = true;
	            inSubMenu = false;
       		} 
            return;
        }

        inSubMenu = true;
        selectedItem().deactivate();
        parentMenu = subMenuAt(selectedIndex);
        parentMenu.focusItem(parentMenu.selectedIndex);
    }

    public final void reset()
    {
        inSubMenu = false;
        selectFirstChecked();
    }

    /**
     * Anchor bits shift the point before it becomes the origin. For example, bottom|right (32|8)
     * at (240,300) with size 100x60 places the menu at (140,240).
     */
    public final void layout(int x, int y, Widget parent, int anchor)
    {
        int width = this.getWidth();
        int height = this.getHeight();
        int newX = x;
        int newY = y;

        // Anchor bits: 32 bottom, 8 right, 1 horizontal centre, 2 vertical centre
        if((anchor & 32) == 32)
            newY -= height;

        if((anchor & 8) == 8)
            newX -= width;

        if((anchor & 1) == 1)
            newX -= width / 2;

        if((anchor & 2) == 2)
            newY -= height / 2;

        this.setX(newX);
        this.setY(newY);

        MenuItem item;

        for(int i = 0; i < items.size(); i++)
        {
            item = (MenuItem)items.elementAt(i);
            item.setWidth(getWidth());
        }

        // Focus always returns to row 0, even if that row is hidden.
        this.focusItem(0);
    }

    public final void paint(Graphics g)
    {
        if(selectedCount == 0)
            return;

        int drawX = this.getX();
        int drawY = this.getY();
        int menuWidth = this.getWidth();
        int menuHeight = this.getHeight();

        // Border colour fills the whole box, then the fill colour covers it one pixel in from each
        // edge, leaving a 1 px frame.
        g.setColor(borderColors[AppConfig.themeIndex]);
        g.fillRect(drawX, drawY, menuWidth, menuHeight);
        g.setColor(fillColors[AppConfig.themeIndex]);
        g.fillRect(drawX + 1, drawY + 1, menuWidth - 2, menuHeight - 2);

        int itemOffset = 0;
        int visibleIndex = 0;
        MenuItem item;

        for(int i = 0; i < items.size(); i++)
        {
            if((item = (MenuItem)items.elementAt(i)).checked)
            {
                item.setX(drawX);
                item.setY(drawY + itemOffset);
                itemOffset += item.getHeight();
                visibleIndex++;
                // Shown rows are renumbered 1, 2, 3… in order, skipping hidden ones; handleKey
                // matches digit keys against these numbers.
                item.index = visibleIndex;
                item.paint(g);
            }
        }

        // The open submenu is painted after this menu's rows, so it is drawn over them.
        if(inSubMenu)
        {
            if(parentMenu != null)
                parentMenu.paint(g);
            else
                inSubMenu = false;
        }
    }

    /**
     * Returns true when the key was used. Keys 48 to 57 are the codes of the characters 0 to 9.
     */
    public final boolean handleKey(int key)
    {
        // Number keys pick the visible item with that index
        if(key >= Math.min(48, 57) && key <= Math.max(48, 57))
        {
            // For example, key 51 gives digit 3, which picks the row that paint numbered 3.
            int digit = key - 48;

            if(inSubMenu)
            {
                for(int j = 0; j < parentMenu.items.size(); j++)
                {
                    MenuItem menuItem;

                    if((menuItem = (MenuItem)parentMenu.items.elementAt(j)).index == digit && menuItem.checked)
                    {
                        parentMenu.focusItem(j);
                        focused = true;
                        inSubMenu = false;
                        listener.onItemSelected(parentMenu, parentMenu.itemIds[j]);
                    }
                }
            }
            else
            {
                for(int i = 0; i < items.size(); i++)
                {
                    MenuItem item;

                    if((item = (MenuItem)items.elementAt(i)).index == digit && item.checked)
                    {
                        this.focusItem(i);
                        if(item.menu != null)
                        {
                            inSubMenu = true;
                            focused = false;

                            item.deactivate();
                            parentMenu = item.menu;
                            parentMenu.focusItem(parentMenu.selectedIndex);
                        }
                        else
                        {
                            focused = true;
                            listener.onItemSelected(this, itemIds[i]);
                        }
                    }
                }
            }
            return true;
        }

        if(ItemScheduler.isUp(key))
        {
            if(inSubMenu)
            {
                // Up wraps from the first row to the last and then steps back past hidden rows.
                // For example, with selectedIndex 0 and 5 rows, the search starts at 4.
                int prevIndex = parentMenu.selectedIndex - 1 < 0 ? parentMenu.itemCount - 1 : parentMenu.selectedIndex - 1;

                while(!parentMenu.getItem(prevIndex).checked)
                    prevIndex = prevIndex - 1 < 0 ? parentMenu.itemCount - 1 : prevIndex - 1;

                parentMenu.focusItem(prevIndex);
            }
            else
            {
                if(selectedCount == 0)
                    return true;

                int prevIndex = selectedIndex - 1 < 0 ? itemCount - 1 : selectedIndex - 1;

                while(!getItem(prevIndex).checked)
                    prevIndex = prevIndex - 1 < 0 ? itemCount - 1 : prevIndex - 1;

                this.focusItem(prevIndex);
            }

            focused = false;
            return true;
        }

        if(ItemScheduler.isDown(key))
        {
            if(inSubMenu)
            {
                // Down wraps from the last row to row 0 and skips hidden rows the same way.
                int nextIndex = parentMenu.selectedIndex + 1 == parentMenu.itemCount ? 0 : parentMenu.selectedIndex + 1;

                while(!parentMenu.getItem(nextIndex).checked)
                    nextIndex = nextIndex + 1 == parentMenu.itemCount ? 0 : nextIndex + 1;

                parentMenu.focusItem(nextIndex);
            }
            else
            {
                if(selectedCount == 0)
                    return true;

                int nextIndex = selectedIndex + 1 == itemCount ? 0 : selectedIndex + 1;

                while(!getItem(nextIndex).checked)
                    nextIndex = nextIndex + 1 == itemCount ? 0 : nextIndex + 1;

                this.focusItem(nextIndex);
            }

            focused = false;
            return true;
        }

        // Left closes an open submenu and puts the highlight back on this menu's row; with no
        // submenu open, it raises focused to dismiss the menu.
        if(ItemScheduler.isLeft(key))
        {
            if(inSubMenu)
            {
                inSubMenu = false;
                this.focusItem(selectedIndex);
                ItemScheduler.repaintRequested = true;
                focused = false;
            }
            else
            {
                focused = true;
                ItemScheduler.repaintRequested = true;
            }

            return true;
        }

        // Right opens the focused row's submenu only if the row has one and is shown; focused is
        // lowered either way.
        if(ItemScheduler.isRight(key))
        {
            MenuItem item = (MenuItem)items.elementAt(selectedIndex);

            if(subMenuAt(selectedIndex) != null && item.checked)
            {
                inSubMenu = true;
                parentMenu = subMenuAt(selectedIndex);

                if(parentMenu != null)
                {
                    item.deactivate();
                    parentMenu.focusItem(parentMenu.selectedIndex);
                }
            }

            focused = false;
            return true;
        }

        // Fire and the first soft key choose: in a submenu the focused row is reported if shown;
        // otherwise a plain shown row is reported or a submenu is opened.
        if(ItemScheduler.isFire(key) || ItemScheduler.isSoftKey1(key))
        {
            focused = true;

            if(inSubMenu)
            {
                if(parentMenu != null && ((MenuItem)parentMenu.items.elementAt(parentMenu.selectedIndex)).checked)
                {
                    listener.onItemSelected(parentMenu, parentMenu.itemIds[parentMenu.selectedIndex]);
                    inSubMenu = false;
                }
            }
            else
            {
                if(subMenuAt(selectedIndex) == null)
                {
                	if(((MenuItem)items.elementAt(selectedIndex)).checked)
                    	listener.onItemSelected(this, itemIds[selectedIndex]);
                }
                else
                {
                    inSubMenu = true;
                    selectedItem().deactivate();
                    parentMenu = subMenuAt(selectedIndex);
                    focused = false;
                }
            }

            return true;
        }
        else
        {
            // The second soft key closes any submenu and raises focused.
            if(ItemScheduler.isSoftKey2(key))
            {
                focused = true;
                inSubMenu = false;
                return true;
            }
        }

        return false;
    }

    /**
     * A tap on a shown row does what fire does on it: the row is focused, then it opens its
     * submenu or reports its id to the listener, and focused marks the menu to be closed. Rows
     * are placed by paint, so only painted rows are hit. A tap outside the open menus is not
     * taken.
     */
    public final boolean onPointerPressed(int px, int py)
    {
        if(!isVisible() || selectedCount == 0)
            return false;

        // A tap inside the open submenu picks that row and closes the submenu. A tap outside it is
        // tested against this menu's own rows.
        if(inSubMenu && parentMenu != null)
        {
            int row = parentMenu.rowAt(px, py);

            if(row >= 0)
            {
                parentMenu.focusItem(row);
                focused = true;
                inSubMenu = false;
                listener.onItemSelected(parentMenu, parentMenu.itemIds[row]);
                return true;
            }
        }

        int index = rowAt(px, py);

        if(index < 0)
            return false;

        this.focusItem(index);
        MenuItem item = (MenuItem)items.elementAt(index);

        // A row with a submenu opens it rather than reporting an id, just as fire does.
        if(item.menu != null)
        {
            inSubMenu = true;
            focused = false;
            item.deactivate();
            parentMenu = item.menu;
        }
        else
        {
            inSubMenu = false;
            focused = true;
            listener.onItemSelected(this, itemIds[index]);
        }

        return true;
    }

    /**
     * Index of the shown row under the point, or -1.
     */
    private int rowAt(int px, int py)
    {
        // Only this menu's left and right edges are checked. The vertical test uses each row's y
        // from the last paint, and hidden rows are skipped.
        if(px < getX() || px >= getX() + getWidth())
            return -1;

        MenuItem item;

        for(int i = 0; i < items.size(); i++)
        {
            item = (MenuItem)items.elementAt(i);

            if(item.checked && py >= item.getY() && py < item.getY() + item.getHeight())
                return i;
        }

        return -1;
    }
    
}
