/*
 * Draws a vertically scrolling list and moves its selection in response to keys, in one of two
 * modes. With an ItemList, each row view is built on demand by the factory for an index, so every
 * height or offset query rebuilds views. With no data source the list lays out its own children,
 * and hide stores each child's content offset in its posY. selectedIndex and scrollOffset, the
 * number of content pixels above the top edge, are the shared state: key handlers change them, and
 * paint draws from the row at scrollOffset down to the bottom edge, then a scroll bar.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public final class ListView extends Container {

    /**
     * Pixels added below every row in all height sums; paint also uses it to inset row x and
     * width. It is 2 in data mode and 0 in child mode.
     */
    private int itemGap = 0;
    /**
     * Content pixels scrolled above the top edge; 0 shows the first row at posY.
     */
    private int scrollOffset = 0;
    private ItemViewFactory itemFactory = null;
    private ItemList dataSource = null;
    /**
     * Row index in the active mode; paint and the offset sums ask the factory for the focused look
     * of this row.
     */
    private int selectedIndex = 0;
    /**
     * Child-mode height total cached by hide and used for scroll limits there; it is stale until
     * hide runs again.
     */
    private int contentHeight = 0;
    /**
     * Horizontal insets, set only by the child-mode constructor.
     */
    private int marginLeft = 0;
    private int marginRight = 0;

    public ListView(ItemList dataSource, ItemViewFactory itemFactory) {
        this.dataSource = dataSource;
        this.itemFactory = itemFactory;
        this.itemGap = 2;
    }

    public ListView() {
        this.itemGap = 0;
        this.marginLeft = 5;
        this.marginRight = 7;
    }

    /**
     * Lays children out top to bottom starting from content y 0, not from posY, so posY holds each
     * child's offset into the content and offsetOfItem can read it back. Paint moves a child to
     * its screen y only while drawing it. Heights 20 and 30 with gap 0 give offsets 0 and 20 and a
     * contentHeight of 50.
     */
    public final void hide() {
        int y = 0;
        for (int i = 0; i < this.children.size(); i++) {
            Widget child = (Widget)this.children.elementAt(i);
            child.setWidth(super.width - this.marginLeft - this.marginRight);
            child.setPosition(super.posX + this.marginLeft, y);
            y += child.getHeight2() + this.itemGap;
        }
        this.contentHeight = this.totalHeight();
    }

    /**
     * Draws only the selected row through paintItem at its screen position, then puts its posY
     * back. Returns false on an empty list, otherwise whatever paintItem returns.
     */
    public final boolean paintSelected(Graphics g) {
        if (this.size() == 0) {
            return false;
        }
        // Screen y is posY plus the row's content offset minus scrollOffset: a list at 40 with the
        // row at 100, scrolled by 80, puts the row at 60.
        int itemY = super.posY + (this.offsetOfItem(this.selectedIndex) - this.scrollOffset);
        Widget child = null;
        if (this.dataSource != null) {
            child = this.itemFactory.createView(this.dataSource.getItem(this.selectedIndex), true);
            int i = child.posY;
            child.setPosition(super.posX + this.itemGap + this.marginLeft, itemY);
            child.setWidth(super.width - 2 - (this.itemGap << 1));
            boolean paintSucc = child.paintItem(g);
            child.setPosition(super.posX + this.itemGap + this.marginLeft, i);
            return paintSucc;
        } else {
            child = (Widget)this.children.elementAt(this.selectedIndex);
            int i = child.posY;
            child.setPosition(super.posX + this.marginLeft, itemY);
            child.setWidth(super.width - this.marginLeft - this.marginRight);
            boolean paintSucc = child.paintItem(g);
            child.setPosition(super.posX + this.marginLeft, i);
            return paintSucc;
        }
    }

    public final void paint(Graphics g) {
        if (this.size() == 0) {
            return;
        }
        // Clipping to the list bounds cuts partly visible rows at the edges; the saved clip comes
        // back before the scroll bar is drawn.
        super.saveClip(g);
        g.setClip(super.posX, super.posY, super.width, super.height);
        // Drawing starts with the row at the scroll position rather than row 0, so rows above the
        // view are never drawn.
        int startIdx = this.indexAtOffset();
        int itemY = super.posY + (this.offsetOfItem(startIdx) - this.scrollOffset);
        Widget child = null;
        int align = 0;
        int n = 0;
        int loopHeight = 0;
        int loopWidth = 0;
        // Data mode narrows rows by 2 more pixels.
        if (this.dataSource != null) {
            loopHeight = this.dataSource.getCount();
            loopWidth = 2;
        } else {
            loopHeight = this.children.size();
            loopWidth = 0;
        }
        // Stops after the last row or once a row's top reaches the bottom edge.
        for (int i = startIdx; i < loopHeight && itemY < super.posY + this.getHeight2(); i++) {
            // The factory is used only while children is empty; if there is both a data source and
            // children, the children are drawn.
            if (this.children.size() == 0 && this.dataSource != null) {
                child = this.itemFactory.createView(this.dataSource.getItem(i), i == this.selectedIndex);
            } else {
                child = (Widget)this.children.elementAt(i);
            }
            // posY is saved and restored so the child-mode layout offsets survive drawing.
            align = child.posY;
            child.setPosition(super.posX + this.itemGap + this.marginLeft, itemY);
            child.setWidth(super.width - loopWidth - this.marginLeft - this.marginRight - (this.itemGap << 1));
            // Only rows reporting isCloseable are drawn; an exception from one restores the saved
            // clip and the loop goes on to the next row.
            if (child.isCloseable()) {
                try {
                    child.paint(g);
                } catch (Exception e) {
                    super.restoreClip(g);
                }
            }
            child.setPosition(super.posX + this.itemGap + this.marginLeft, align);
            // Advances by height plus gap, the same step offsetOfItem and indexAtOffset use.
            itemY += child.getHeight2() + this.itemGap;
        }
        super.restoreClip(g);
        // scroll bar: track along the right edge, thumb sized by visible fraction
        if (this.totalHeight() > this.getHeight2()) {
            // Thumb length is the view height times the visible fraction, at least 5: a view of
            // 100 over content of 400 gives 25.
            loopHeight = Math.max(5, this.getHeight2() * this.getHeight2() / this.totalHeight());
            int barX = super.posX + this.getWidth2() - 3;
            // The thumb travels the track in proportion to scrollOffset over its maximum: scrolled
            // 150 of 300 in that example puts it 37 pixels down.
            int barY = super.posY + (this.getHeight2() - loopHeight) * this.scrollOffset / (this.totalHeight() - this.getHeight2());
            // Track and thumb colours are picked by theme index.
            g.setColor(AppConfig.colorSchemeD[AppSettings.themeIndex]);
            g.fillRect(barX, super.posY, 3, this.getHeight2());
            g.setColor(AppConfig.colorSchemeC[AppSettings.themeIndex]);
            g.fillRect(barX, barY, 3, loopHeight);
        }
    }

    public final boolean handleKeyEvent(int keyCode) {
        try {
            // In child mode the key is first offered to the inherited handler; any exception there
            // is ignored and the list's own navigation runs.
            if (this.dataSource == null && super.onKeyPressed(keyCode)) {
                return true;
            }
        } catch (Exception ex) {
        }
        ListView listView;
        // Up scans from the selected row toward row 0. At each row it first checks for a
        // selectable row above the current one, which becomes selected. Failing that, if the row
        // starts above the view, the list scrolls up 20 pixels and the key counts as used. False
        // means nothing above is selectable and nothing needed scrolling.
        if (MainCanvas.isUpKey(keyCode)) {
            listView = this;
            if (listView.size() == 0) {
                return false;
            }
            Widget nextSelectableItem;
            for (int i = listView.selectedIndex; i > -1; i--) {
                int offY = listView.offsetOfItem(i);
                nextSelectableItem = null;
                if (listView.dataSource != null) {
                    nextSelectableItem = listView.itemFactory.createView(listView.dataSource.getItem(i), false);
                } else {
                    nextSelectableItem = (Widget)listView.children.elementAt(i);
                }
                if (nextSelectableItem.isSelectable() && i != listView.selectedIndex) {
                    listView.selectedIndex = i;
                    if (listView.children.size() > 0) {
                        listView.setFocus(nextSelectableItem);
                    }
                    offY = listView.offsetOfItem(listView.selectedIndex);
                    // Scrolls only if the new row's top is above the view, and then aligns the top
                    // edge with that row.
                    listView.scrollOffset = Math.min(listView.scrollOffset, offY);
                    marqueeOffset = 0;
                    return true;
                }
                if (offY < listView.scrollOffset) {
                    listView.scrollOffset -= 20;
                    listView.scrollOffset = Math.max(listView.scrollOffset, 0);
                    return true;
                }
            }
            return false;
        } else if (MainCanvas.isDownKey(keyCode)) {
            listView = this;
            int size = listView.size();
            Widget nextSelectableItem = null;
            for (int i = listView.selectedIndex; i < size; i++) {
                int curSelected = listView.offsetOfItem(i);
                nextSelectableItem = null;
                if (listView.dataSource != null) {
                    nextSelectableItem = listView.itemFactory.createView(listView.dataSource.getItem(i), false);
                } else {
                    nextSelectableItem = (Widget)listView.children.elementAt(i);
                }
                if (nextSelectableItem.isSelectable() && i != listView.selectedIndex) {
                    listView.selectedIndex = i;
                    if (listView.children.size() > 0) {
                        listView.setFocus(nextSelectableItem);
                    }
                    int selectedItemHeight = nextSelectableItem.getHeight2();
                    int needOffset = listView.offsetOfItem(listView.selectedIndex);
                    int offset = needOffset + selectedItemHeight;
                    // Scrolls just enough to show the row's bottom: a row at 180 with height 30 in
                    // a view of 150 needs at least 60.
                    listView.scrollOffset = Math.max(listView.scrollOffset, offset - listView.getHeight2());
                    marqueeOffset = 0;
                    break;
                }
                if (curSelected + nextSelectableItem.getHeight2() > listView.scrollOffset + listView.getHeight2()) {
                    listView.scrollOffset += 20;
                    // The scroll limit is content height minus view height, taken from totalHeight
                    // in data mode and from the cached contentHeight in child mode.
                    if (listView.children.size() == 0 && listView.dataSource != null) {
                        listView.scrollOffset = Math.min(listView.scrollOffset, listView.totalHeight() - listView.getHeight2());
                    } else {
                        listView.scrollOffset = Math.min(listView.scrollOffset, listView.contentHeight - listView.getHeight2());
                    }
                    break;
                }
            }
            return true;
        } else if (keyCode == 51) {
            UserStats.getInstance().shortcutCounts[2]++;
            return this.resetSelection();
        } else if (keyCode == 54) {
            UserStats.getInstance().shortcutCounts[6]++;
            this.scrollToEnd();
            return true;
        } else {
            // Key 49 pages up: the row at the top of the view is scrolled to the bottom edge, then
            // the lowest selectable row lying fully inside the new view is selected. If the list
            // is already at offset 0 it just resets to the top.
            if (keyCode == 49) {
                UserStats.getInstance().shortcutCounts[0]++;
                listView = this;
                int count = listView.size();
                if (count == 0) {
                    return false;
                }
                boolean isNeedToUpdate = false;
                boolean isSelectedUpdated = false;
                int selected3 = 0;
                if (listView.scrollOffset == 0) {
                    return listView.resetSelection();
                }
                int startOffset = listView.indexAtOffset();
                int totalHeight;
                Widget nextSelectableItem = null;
                if (listView.dataSource != null) {
                    nextSelectableItem = listView.itemFactory.createView(listView.dataSource.getItem(startOffset), false);
                } else {
                    nextSelectableItem = (Widget)listView.children.elementAt(startOffset);
                }
                int selectedOffset = listView.offsetOfItem(startOffset);
                totalHeight = nextSelectableItem.getHeight2();
                // gap is half the row height left over beyond one small-font line: a 30-pixel row
                // with a 14-pixel font gives 8. At offset 100 with scrollOffset 125, 100+30-8 =
                // 122 ≤ 125, so the next row is used instead; rows of 50 pixels or more are never
                // skipped.
                int gap = (totalHeight - AppConfig.smallFont.getHeight()) / 2;
                if (selectedOffset + totalHeight - gap <= listView.scrollOffset && totalHeight < 50) {
                    startOffset++;
                    selectedOffset = listView.offsetOfItem(startOffset);
                }
                totalHeight = selectedOffset + totalHeight;
                // Puts that row's bottom at the bottom edge, clamped at 0.
                listView.scrollOffset = Math.max(0, totalHeight - listView.getHeight2());
                // When the scroll is clamped to 0, the upward search starts from the row covering
                // the view's bottom edge; if no row covers it, the search starts at 0.
                if (totalHeight - listView.getHeight2() < 0) {
                    ListView lv = listView;
                    if (listView.size() == 0) {
                        selected3 = -1;
                    } else {
                        int y = 0;
                        int itemHeight = 0;
                        if (lv.dataSource != null) {
                            for (int i = 0; i < lv.dataSource.getCount(); i++) {
                                itemHeight = lv.itemFactory.createView(lv.dataSource.getItem(i), i == lv.selectedIndex).getHeight2() + lv.itemGap;
                                if (lv.scrollOffset + lv.getHeight2() >= y && lv.scrollOffset + lv.getHeight2() < y + itemHeight) {
                                    selected3 = i;
                                    break;
                                }
                                y += itemHeight;
                            }
                        } else {
                            for (int i = 0; i < lv.children.size(); i++) {
                                itemHeight = ((Widget)lv.children.elementAt(i)).getHeight2() + lv.itemGap;
                                if (lv.scrollOffset + lv.getHeight2() >= y && lv.scrollOffset + lv.getHeight2() < y + itemHeight) {
                                    selected3 = i;
                                    break;
                                }
                                y += itemHeight;
                            }
                        }
                    }
                } else {
                    selected3 = startOffset;
                }
                // Walks upward to the first selectable row lying wholly inside the view; focus
                // moves only when the list is focused and in child mode.
                for (int curIndex = selected3; curIndex > -1; curIndex--) {
                    if (listView.dataSource != null) {
                        nextSelectableItem = listView.itemFactory.createView(listView.dataSource.getItem(curIndex), false);
                    } else {
                        nextSelectableItem = (Widget)listView.children.elementAt(curIndex);
                    }
                    selectedOffset = listView.offsetOfItem(curIndex);
                    if (nextSelectableItem.isSelectable() && selectedOffset >= listView.scrollOffset && selectedOffset + nextSelectableItem.getHeight2() <= listView.scrollOffset + listView.getHeight2()) {
                        listView.selectedIndex = curIndex;
                        if (listView.isFocused() && listView.children.size() > 0) {
                            listView.setFocus(nextSelectableItem);
                        }
                        if (selectedOffset + nextSelectableItem.getHeight2() > listView.scrollOffset + listView.getHeight2()) {
                            listView.scrollOffset += selectedOffset + nextSelectableItem.getHeight2() - listView.scrollOffset - listView.getHeight2();
                        }
                        isSelectedUpdated = true;
                        break;
                    }
                }
                // True only if a row was selected.
                return isSelectedUpdated || isNeedToUpdate;
            } else if (keyCode == 52) {
                UserStats.getInstance().shortcutCounts[3]++;
                listView = this;
                int count = listView.size();
                if (count == 0) {
                    return true;
                }
                boolean selected4 = false;
                int scrollEndOfOffset = listView.scrollOffset + listView.getHeight2();
                int contentHeight2 = 0;
                if (listView.dataSource != null) {
                    contentHeight2 = listView.totalHeight();
                } else {
                    contentHeight2 = listView.contentHeight;
                }
                if (scrollEndOfOffset < contentHeight2) {
                    // The search starts at the selected row, so rows above the selection are not
                    // considered.
                    for (int findBackIdx = listView.selectedIndex; findBackIdx < count; findBackIdx++) {
                        int nextSelectableItem2 = listView.offsetOfItem(findBackIdx);
                        Widget nextSelectableItem = null;
                        if (listView.dataSource != null) {
                            nextSelectableItem = listView.itemFactory.createView(listView.dataSource.getItem(findBackIdx), false);
                        } else {
                            nextSelectableItem = (Widget)listView.children.elementAt(findBackIdx);
                        }
                        // Matches the row whose span covers the bottom edge: its top is above the
                        // edge and its bottom is at or below it.
                        if (scrollEndOfOffset > nextSelectableItem2) {
                            if (scrollEndOfOffset <= nextSelectableItem2 + nextSelectableItem.getHeight2()) {
                                int topGap = (nextSelectableItem.getHeight2() - AppConfig.smallFont.getHeight()) / 2;
                                int lastSkipHeight = nextSelectableItem2 + topGap;
                                if (lastSkipHeight >= scrollEndOfOffset) {
                                    nextSelectableItem2 = listView.offsetOfItem(Math.max(0, findBackIdx - 1));
                                }
                                // Clamped so the view never scrolls past the content end.
                                listView.scrollOffset = Math.min(nextSelectableItem2, contentHeight2 - listView.getHeight2());
                                int spanHeight = listView.indexAtOffset();
                                int firstSelectableIndex = spanHeight;
                                int spanHeight2 = 0;
                                // spanHeight2 sums the heights of rows examined from the new top;
                                // the loop stops once the view is filled or the rows run out.
                                while (spanHeight2 < listView.getHeight2() && firstSelectableIndex < count) {
                                    if (listView.dataSource != null) {
                                        nextSelectableItem = listView.itemFactory.createView(listView.dataSource.getItem(firstSelectableIndex), false);
                                    } else {
                                        nextSelectableItem = (Widget)listView.children.elementAt(firstSelectableIndex);
                                    }
                                    // A match must be selectable, fit in the remaining height, and
                                    // not start above the view.
                                    if (nextSelectableItem.isSelectable() && spanHeight2 + nextSelectableItem.getHeight2() <= listView.getHeight2() && listView.offsetOfItem(firstSelectableIndex) >= listView.scrollOffset) {
                                        selected4 = true;
                                        listView.selectedIndex = firstSelectableIndex;
                                        if (listView.isFocused() && listView.children.size() > 0) {
                                            listView.setFocus(nextSelectableItem);
                                        }
                                        break;
                                    }
                                    spanHeight2 += nextSelectableItem.getHeight2();
                                    firstSelectableIndex++;
                                }
                                break;
                            }
                        }
                    }
                } else {
                    listView.scrollToEnd();
                    selected4 = true;
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Scrolls to the top and selects the first selectable row that starts within the first screen,
     * or row 0 if none does. Returns false only when scrollOffset was already 0 and the selected
     * row is unchanged.
     */
    public final boolean resetSelection() {
        boolean isNeedToUpdate = true;
        int tmpOffset = this.scrollOffset;
        int tmpIndex = this.selectedIndex;
        this.scrollOffset = 0;
        this.selectedIndex = 0;
        int y = this.scrollOffset;
        int i = 0;
        Widget child = null;
        int count = this.size();
        while (y < this.getHeight2() && i < count) {
            if (this.dataSource != null) {
                child = this.itemFactory.createView(this.dataSource.getItem(i), false);
            } else {
                child = (Widget)this.children.elementAt(i);
            }
            if (child.isSelectable()) {
                this.selectedIndex = i;
                if (this.isFocused() && this.children.size() > 0) {
                    this.setFocus(child);
                }
                break;
            }
            y += child.getHeight2();
            i++;
        }
        if (tmpOffset == 0 && tmpIndex == this.selectedIndex) {
            isNeedToUpdate = false;
        }
        return isNeedToUpdate;
    }

    /**
     * Selects the pending child by identity through setSelectedIndex and then clears it. If the
     * child is not in the list, -1 is passed and ignored; true is still returned whenever a
     * pending child existed.
     */
    public final boolean restorePendingFocus() {
        if (this.pendingFocus == null) {
            return false;
        } else {
            int index = 0;
            Enumeration elements = this.children.elements();
            while (elements.hasMoreElements() && this.pendingFocus != (Widget)elements.nextElement()) {
                index++;
            }
            if (index == this.children.size()) {
                index = -1;
            }
            this.setSelectedIndex(index);
            this.pendingFocus = null;
            return true;
        }
    }

    private int size() {
        return this.dataSource == null ? this.children.size() : this.dataSource.getCount();
    }

    /**
     * Selects the last row and scrolls to the bottom, then walks back looking for a selectable row
     * while y, the running bottom, is still below scrollOffset. The walk stops before row 0, and
     * if nothing selectable is found the last row stays selected with focus unchanged.
     */
    private void scrollToEnd() {
        if (this.size() == 0) {
            return;
        }
        int totalHeight = 0;
        if (this.dataSource != null) {
            totalHeight = this.totalHeight();
        } else {
            totalHeight = this.contentHeight;
        }
        if (this.dataSource == null) {
            this.selectedIndex = this.children.size() - 1;
        } else {
            this.selectedIndex = this.dataSource.getCount() - 1;
        }
        this.scrollOffset = totalHeight > this.getHeight2() ? totalHeight - this.getHeight2() : 0;
        int y = totalHeight;
        for (int i = this.selectedIndex; y > this.scrollOffset && i > 0; i--) {
            Widget child = null;
            if (this.dataSource != null) {
                child = this.itemFactory.createView(this.dataSource.getItem(i), false);
            } else {
                child = (Widget)this.children.elementAt(i);
            }
            if (child.isSelectable()) {
                this.selectedIndex = i;
                if (this.children.size() > 0) {
                    this.setFocus(child);
                }
                return;
            }
            y -= child.getHeight2();
        }
        return;
    }

    /**
     * Never null: an empty list yields a fresh Object, and child mode yields the child widget
     * itself.
     */
    public final Object getSelectedItem() {
        if (this.size() == 0) {
            return new Object();
        } else {
            return this.dataSource != null ? this.dataSource.getItem(this.selectedIndex) : (Object)this.children.elementAt(this.selectedIndex);
        }
    }

    /**
     * Returns the row whose span, height plus gap, contains scrollOffset: heights 20 and 30 with
     * gap 2 span 0–22 and 22–54, so offset 25 gives 1. Returns -1 when the list is empty and 0
     * when the offset lies past every row.
     */
    private int indexAtOffset() {
        if (this.size() == 0) {
            return -1;
        }
        int absOffset = 0;
        if (this.dataSource != null) {
            for (int i = 0; i < this.dataSource.getCount(); i++) {
                int nextY = this.itemFactory.createView(this.dataSource.getItem(i), i == this.selectedIndex).getHeight2() + this.itemGap;
                if (this.scrollOffset >= absOffset && this.scrollOffset < absOffset + nextY) {
                    return i;
                }
                absOffset += nextY;
            }
        } else {
            for (int i = 0; i < this.children.size(); i++) {
                Widget child = (Widget)this.children.elementAt(i);
                int nextY = child.getHeight2() + this.itemGap;
                if (this.scrollOffset >= absOffset && this.scrollOffset < absOffset + nextY) {
                    return i;
                }
                absOffset += nextY;
            }
        }
        return 0;
    }

    /**
     * Data mode sums height plus gap of the rows before index, building the selected row focused
     * as paint does; an index past the end gives 0. Child mode returns the posY that hide stored,
     * so hide must have run first, and a bad index makes Vector throw.
     */
    private int offsetOfItem(int index) {
        if (this.size() == 0) {
            return 0;
        }
        if (this.dataSource != null) {
            int offset = 0;
            for (int i = 0; i < this.dataSource.getCount(); i++) {
                if (i == index) {
                    return offset;
                }
                offset += this.itemFactory.createView(this.dataSource.getItem(i), i == this.selectedIndex).getHeight2() + this.itemGap;
            }
            return 0;
        } else {
            Widget child = (Widget)this.children.elementAt(index);
            return child.posY;
        }
    }

    /**
     * Sum of every row's height plus gap, trailing gap included; in data mode every row is built
     * unfocused.
     */
    private int totalHeight() {
        if (this.size() == 0) {
            return 0;
        }
        int y = 0;
        if (this.dataSource != null) {
            for (int i = 0; i < this.dataSource.getCount(); i++) {
                y += this.itemFactory.createView(this.dataSource.getItem(i), false).getHeight2() + this.itemGap;
            }
        } else {
            for (int i = 0; i < this.children.size(); i++) {
                y += ((Widget)this.children.elementAt(i)).getHeight2() + this.itemGap;
            }
        }
        return y;
    }

    /**
     * Out-of-range indexes are ignored. Otherwise the row is selected and scrolled into view:
     * index 0 resets to the top, a row ending below the view is brought to the top edge (clamped
     * at the content end), and a row above the view is aligned with the top. Focus follows the
     * selection in child mode.
     */
    public final void setSelectedIndex(int index) {
        int lh = this.size();
        if (index >= 0 && index < lh) {
            this.selectedIndex = index;
            if (index == 0) {
                this.scrollOffset = 0;
            } else {
                int offset = this.offsetOfItem(index);
                int childHeight = 0;
                if (this.dataSource != null) {
                    Widget child = this.itemFactory.createView(this.dataSource.getItem(index), false);
                    childHeight = child.getHeight2();
                } else {
                    Widget child = (Widget)this.children.elementAt(index);
                    childHeight = child.getHeight2();
                }
                if (offset + childHeight > this.scrollOffset + this.getHeight2()) {
                    lh = this.dataSource != null ? this.totalHeight() : this.contentHeight;
                    // Row at 200 with height 30, scroll 50 and view 100: 230 > 150, so with
                    // content of 400 the offset becomes min(200, 300) = 200.
                    this.scrollOffset = Math.min(offset, lh - this.getHeight2());
                } else if (offset < this.scrollOffset) {
                    this.scrollOffset = offset;
                    this.scrollOffset = Math.max(this.scrollOffset, 0);
                }
            }
            if (this.children.size() > 0) {
                this.setFocus((Widget)this.children.elementAt(index));
            }
        }
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Gaining focus sets the flag directly without calling the inherited setFocused; losing focus
     * delegates to it.
     */
    public final void setFocused(boolean focused) {
        if (focused) {
            this.focused = true;
        } else {
            super.setFocused(focused);
        }
    }

}
