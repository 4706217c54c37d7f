/*
 * A vertical scrolling list whose rows come either from its own child widgets or from a model
 * whose items a factory turns into row views on each use; a null model selects the child mode. One
 * pixel scroll offset and one selected index are shared by painting, key handling and pointer
 * handling. In model mode, row offsets and total height are summed from fresh views on every call.
 * In child mode they come from the y values and cached height that onInit sets, so onInit must run
 * before child rows are scrolled or painted. Painting and hit testing move each row to its screen
 * position and then put its y back.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public final class ItemListView extends Container {
    private int itemGap = 0;                        // gap between items
    /**
     * Pixel distance from the top of the content to the top of the view; 0 shows the first row at
     * this.y. Most paths keep it at 0 or above.
     */
    private int scrollOffset2 = 0;
    private ItemViewFactory renderer = null;
    /**
     * Non-null means model mode. Rows are then views built by renderer, and the factory may be
     * asked for the same item several times per call.
     */
    private ItemSource model = null;
    /**
     * Index into the model or the children. It stays 0 on an empty list, so readers must check the
     * item count first.
     */
    private int selectedIndex2 = 0;
    /**
     * Child-mode total height cached by onInit. It is read in place of summing rows, so it goes
     * stale if children change height after onInit.
     */
    private int contentHeight = 0;
    /**
     * Only the no-argument constructor sets the margins, so in model mode both are 0.
     */
    private int marginLeft = 0;
    private int marginRight = 0;
    /**
     * These are the non-widget results of handlePointerEvent. RESULT_OK means the event scrolled
     * or selected something, and RESULT_NONE means it hit nothing.
     */
    private static Integer RESULT_OK = new Integer(0);
    private static Integer RESULT_NONE = new Integer(-1);

    /**
     * Model mode: rows come from source through rend, with a 2-pixel gap after each row and no
     * margins.
     */
    public ItemListView(ItemSource source, ItemViewFactory rend) {
        model = source;
        renderer = rend;
        itemGap = 2;
    }

    /**
     * Child mode with no gap, a 5-pixel left margin and a 7-pixel right margin.
     */
    public ItemListView() {
        itemGap = 0;
        marginLeft = 5;
        marginRight = 7;
    }

    /**
     * Stacks the children from content y 0 downward. Each y is relative to the content, not the
     * screen, while x is absolute. For heights 20 and 30 with gap 0, the rows get y 0 and 20, and
     * contentHeight becomes 50.
     */
    public final void onInit() {
        int yPos = 0;

        for (int i = 0; i < children.size(); ++i) {
            Widget item = (Widget)children.elementAt(i);
            item.setWidth(width - marginLeft - marginRight);
            item.setPosition(x + marginLeft, yPos);
            yPos += item.getHeight() + itemGap;
        }

        // The total includes one gap after the last row as well.
        contentHeight = getTotalContentHeight();
    }

    /**
     * Repaints only the selected row. It returns false for an empty list or when the row's top
     * lies outside the view; otherwise it returns the row's own paintItem result.
     */
    public final boolean paintItem(Graphics g) {
        if (getItemCount() == 0) {
            return false;
        } else {
            // Screen y is the view's y plus the row's content offset minus the scroll. For
            // example, offset 60, scroll 40 and y 10 give 30.
            int yPos = this.y + (getItemOffset(selectedIndex2) - this.scrollOffset2);
            // Only the row's top edge is tested, so a row that starts inside the view but runs
            // past its bottom is still painted.
            if (yPos < this.y || yPos > this.y + this.height) {
                return false;
            }
            Widget item = null;
            if (this.model != null) {
                // The factory is told the row is selected, so it can draw the selected look.
                item = this.renderer.getView(this.model.getItem(this.selectedIndex2), true);
                int oldY = item.y;
                item.setPosition(this.x + this.itemGap + this.marginLeft, yPos);
                item.setWidth(this.width - 2 - (this.itemGap << 1));
                boolean result = item.paintItem(g);
                // Putting the old y back keeps the screen position from lasting beyond this paint.
                item.setPosition(this.x + this.itemGap + this.marginLeft, oldY);
                return result;
            } else {
                item = (Widget)this.children.elementAt(this.selectedIndex2);
                int oldY = item.y;
                item.setPosition(this.x + this.marginLeft, yPos);
                item.setWidth(this.width - this.marginLeft - this.marginRight);
                boolean result = item.paintItem(g);
                item.setPosition(this.x + this.marginLeft, oldY);
                return result;
            }
        }
    }

    /**
     * Draws the rows that fall in the view, then a scroll bar when the content is taller than the
     * view. Rows outside the view are never asked to paint.
     */
    public final void paint(Graphics g) {
        if (getItemCount() == 0) {
            return;
        } else {
            // The caller's clip is saved before rows are limited to the list bounds, and it is
            // restored before the scroll bar is drawn.
            saveClip(g);
            g.setClip(this.x, this.y, this.width, this.height);
            // Painting starts at the row whose band holds the scroll offset, which may be partly
            // above the view.
            int index = findTopVisibleIndex();
            int yPos = this.y + (getItemOffset(index) - this.scrollOffset2);
            Widget item = null;
            int count;
            int extraWidth;
            // Model rows are 2 pixels narrower than child rows.
            if (this.model != null) {
                count = this.model.size();
                extraWidth = 2;
            } else {
                count = this.children.size();
                extraWidth = 0;
            }

            // The loop ends at the first row whose top reaches the view's bottom, or when rows run
            // out.
            while (index < count && yPos < this.y + this.height) {
                if (this.children.size() == 0 && this.model != null) {
                    // Only the selected index gets the selected look from the factory.
                    item = this.renderer.getView(this.model.getItem(index), index == this.selectedIndex2);
                } else {
                    item = (Widget)this.children.elementAt(index);
                }

                int oldY = item.y;
                item.setPosition(this.x + this.itemGap + this.marginLeft, yPos);
                // For example, width 100 in model mode with gap 2 and no margins gives 100 - 2 - 0
                // - 0 - 4 = 94.
                item.setWidth(this.width - extraWidth - this.marginLeft - this.marginRight - (this.itemGap << 1));
                // An invisible row is not drawn, but it still takes its height in the layout
                // below.
                if (item.isVisible()) {
                    try {
                        item.paint(g);
                    } catch (Exception e) {
                        // A failing row has the list clip set again, so later rows are drawn
                        // neither inside its clip nor outside the list.
                        g.setClip(this.x, this.y, this.width, this.height);
                    }
                }

                // The row gets back its content-relative y, which getItemOffset reads in child
                // mode.
                item.setPosition(this.x + this.itemGap + this.marginLeft, oldY);
                yPos += item.getHeight() + this.itemGap;
                ++index;
            }

            restoreClip(g);
            int totalHeight;
            if ((totalHeight = getTotalContentHeight()) > this.height) {
                // scroll bar
                int thumbHeight = Math.max(5, this.height * this.height / totalHeight);
                int barX = this.x + this.width - 3;
                // The thumb travels over height minus thumbHeight as the scroll goes from 0 to its
                // maximum. With the numbers above and scroll 150, the thumb sits 75 * 150 / 300 =
                // 37 pixels down; at scroll 300 it touches the bottom.
                int thumbY = this.y + (this.height - thumbHeight) * this.scrollOffset2 / (totalHeight - this.height);
                // The track and then the thumb take their colours from theme arrays indexed by the
                // current theme.
                g.setColor(ServerConfig.yellowTheme[AppConfig.themeIndex]);
                g.fillRect(barX, this.y, 3, this.height);
                g.setColor(ServerConfig.greenTheme[AppConfig.themeIndex]);
                g.fillRect(barX, thumbY, 3, thumbHeight);
            }
        }
    }

    /**
     * Hit-tests rows with the same geometry as paint. The first selectable row under the pointer
     * is selected through setSelectedIndex, which may scroll, and it is tapped when it is a
     * TappableItem. Non-selectable rows under the pointer are passed over.
     */
    private boolean handlePointerPressed() {
        if (getItemCount() == 0) {
            return false;
        } else {
            int index = findTopVisibleIndex();
            int yPos = this.y + (getItemOffset(index) - this.scrollOffset2);
            Widget item = null;
            int count;
            int extraWidth;
            if (this.model != null) {
                count = this.model.size();
                extraWidth = 2;
            } else {
                count = this.children.size();
                extraWidth = 0;
            }

            while (index < count && yPos < this.y + this.getHeight()) {
                if (this.children.size() == 0 && this.model != null) {
                    item = this.renderer.getView(this.model.getItem(index), index == this.selectedIndex2);
                } else {
                    item = (Widget)this.children.elementAt(index);
                }

                // This rectangle matches the one paint gives the row, so a tap lands on what was
                // drawn.
                if (ItemScheduler.isPointerInRect(this.x + this.itemGap + this.marginLeft, yPos, this.width - extraWidth - this.marginLeft - this.marginRight - (this.itemGap << 1), item.getHeight()) && item.isSelectable()) {
                    this.setSelectedIndex(index);
                    if (item instanceof TappableItem) {
                        // The row view under the pointer is tapped in either mode.
                        TappableItem tappable = (TappableItem)item;
                        tappable.onTap();
                    }

                    return true;
                }

                yPos += item.getHeight() + this.itemGap;
                ++index;
            }

            return false;
        }
    }

    /**
     * Handles up/down and four digit keys, which the MIDP standard numbers as their character
     * codes. A true result means the key was used.
     */
    public final boolean handleKey(int key) {
        try {
            // In child mode the Container gets the key first. Any exception it throws is dropped,
            // and the list handles the key itself.
            if (this.model == null) {
                if (super.handleKey(key)) {
                    return true;
                }
            }
        } catch (Exception e) {
            ;
        }

        // Up selects the nearest selectable row above the current one and scrolls just enough to
        // show its top. If a row above the view's top is met first, including the current row, the
        // view scrolls up 20 pixels instead, no lower than 0. Either way it is one step per press.
        if (ItemScheduler.isUp(key)) {
            if (this.getItemCount() == 0) {
                return false;
            }

            for (int index = this.selectedIndex2; index > -1; --index) {
                int offset = this.getItemOffset(index);
                Widget item;
                if (this.model != null) {
                    item = this.renderer.getView(this.model.getItem(index), false);
                } else {
                    item = (Widget)this.children.elementAt(index);
                }

                if (item.isSelectable() && index != this.selectedIndex2) {
                    this.selectedIndex2 = index;
                    if (this.children.size() > 0) {
                        this.setFocus(item);
                    }

                    int selectedOffset = this.getItemOffset(this.selectedIndex2);
                    this.scrollOffset2 = Math.min(this.scrollOffset2, selectedOffset);
                    // Each selection change resets the inherited marqueeOffset to 0.
                    this.marqueeOffset = 0;
                    return true;
                }

                if (offset < this.scrollOffset2) {
                    this.scrollOffset2 -= 20;
                    this.scrollOffset2 = Math.max(this.scrollOffset2, 0);
                    return true;
                }
            }

            // False at the top with nothing to do lets the caller use the key.
            return false;
        } else if (ItemScheduler.isDown(key)) {
            int count = this.getItemCount();

            for (int index = this.selectedIndex2; index < count; ++index) {
                int offset = this.getItemOffset(index);
                Widget item;
                if (this.model != null) {
                    item = this.renderer.getView(this.model.getItem(index), false);
                } else {
                    item = (Widget)this.children.elementAt(index);
                }

                if (item.isSelectable() && index != this.selectedIndex2) {
                    this.selectedIndex2 = index;
                    if (this.children.size() > 0) {
                        this.setFocus(item);
                    }

                    int itemBottom = item.getHeight() + this.getItemOffset(this.selectedIndex2);
                    // The scroll only grows, by just enough to show the new row's bottom. A row at
                    // offset 120 with height 30 in a 100-pixel view needs a scroll of at least 50.
                    this.scrollOffset2 = Math.max(this.scrollOffset2, itemBottom - this.getHeight());
                    this.marqueeOffset = 0;
                    break;
                }

                if (offset + item.getHeight() > this.scrollOffset2 + this.getHeight()) {
                    this.scrollOffset2 += 20;
                    if (this.children.size() == 0 && this.model != null) {
                        // Model mode caps with a freshly summed height, and child mode uses the
                        // cached one.
                        this.scrollOffset2 = Math.min(this.scrollOffset2, this.getTotalContentHeight() - this.getHeight());
                    } else {
                        this.scrollOffset2 = Math.min(this.scrollOffset2, this.contentHeight - this.getHeight());
                    }
                    break;
                }
            }

            return true;
        } else if (key == 51) {
            return this.selectFirst();
        } else if (key == 54) {
            this.scrollToBottom();
            return true;
        } else {
            // Key 49 is digit 1, a page up. It puts the top visible row at the bottom of the view
            // and then selects the lowest selectable row lying fully inside the view.
            if (key == 49) {
                int count = this.getItemCount();
                if (count == 0) {
                    return false;
                }

                boolean moved = false;
                // Already at the top, a page up just selects the first row.
                if (this.scrollOffset2 == 0) {
                    return this.selectFirst();
                }

                int index = this.findTopVisibleIndex();
                Widget item;
                if (this.model != null) {
                    item = this.renderer.getView(this.model.getItem(index), false);
                } else {
                    item = (Widget)this.children.elementAt(index);
                }

                int offset;
                // If the row's vertically centred text line (its bottom minus half of the row
                // height less the font height) is already above the view top, the row counts as
                // gone. A next row then takes its place, but only for rows shorter than 50 pixels.
                // For example, offset 100, height 30 and font 10 give 120; with scroll 125 the
                // next row is used.
                if ((offset = this.getItemOffset(index)) + item.getHeight() - (item.getHeight() - ServerConfig.smallFont.getHeight()) / 2 <= this.scrollOffset2 && item.getHeight() < 50 && index + 1 < count) {
                    ++index;
                    offset = this.getItemOffset(index);
                    if (this.model != null) {
                        item = this.renderer.getView(this.model.getItem(index), false);
                    } else {
                        item = (Widget)this.children.elementAt(index);
                    }
                }

                // The scroll is set so this row's bottom meets the view's bottom. A row at offset
                // 200 with height 20 in a 100-pixel view gives scroll 120.
                int newOffset = offset + item.getHeight() - this.getHeight();
                this.scrollOffset2 = Math.max(0, newOffset);
                int startIndex;
                // A negative value means the page reaches the top and the scroll is clamped to 0.
                // The search for a selectable row then starts from the row holding the view's
                // bottom edge.
                if (newOffset < 0) {
                    // item under the bottom edge of the view
                    if (this.getItemCount() == 0) {
                        startIndex = -1;
                    } else {
                        startIndex = 0;
                        int viewBottom = this.scrollOffset2 + this.getHeight();
                        int top = 0;
                        int size = this.model != null ? this.model.size() : this.children.size();
                        for (int i = 0; i < size; ++i) {
                            Widget candidate;
                            if (this.model != null) {
                                candidate = this.renderer.getView(this.model.getItem(i), i == this.selectedIndex2);
                            } else {
                                candidate = (Widget)this.children.elementAt(i);
                            }

                            int itemHeight = candidate.getHeight() + this.itemGap;
                            // Each band is a row's height plus the gap. The band that holds
                            // viewBottom is the last row that can show.
                            if (viewBottom >= top && viewBottom < top + itemHeight) {
                                startIndex = i;
                                break;
                            }

                            top += itemHeight;
                        }
                    }
                } else {
                    startIndex = index;
                }

                // The search walks upward. Only a selectable row that lies wholly between the new
                // scroll and the view's bottom is taken; if there is none, the selection stays and
                // false is returned.
                for (index = startIndex; index > -1; --index) {
                    Widget candidate;
                    if (this.model != null) {
                        candidate = this.renderer.getView(this.model.getItem(index), false);
                    } else {
                        candidate = (Widget)this.children.elementAt(index);
                    }

                    int itemOffset = this.getItemOffset(index);
                    if (candidate.isSelectable() && itemOffset >= this.scrollOffset2 && itemOffset + candidate.getHeight() <= this.scrollOffset2 + this.getHeight()) {
                        this.selectedIndex2 = index;
                        if (this.isFocused() && this.children.size() > 0) {
                            this.setFocus(candidate);
                        }

                        if (itemOffset + candidate.getHeight() > this.scrollOffset2 + this.getHeight()) {
                            this.scrollOffset2 += itemOffset + candidate.getHeight() - this.scrollOffset2 - this.getHeight();
                        }

                        moved = true;
                        break;
                    }
                }

                return moved;
            } else if (key == 52) {
                int count = this.getItemCount();
                if (count == 0) {
                    return true;
                }

                int viewBottom = this.scrollOffset2 + this.getHeight();
                int totalHeight;
                if (this.model != null) {
                    totalHeight = this.getTotalContentHeight();
                } else {
                    totalHeight = this.contentHeight;
                }

                // Once the content's end is already in view, a page down acts like the end key.
                if (viewBottom >= totalHeight) {
                    this.scrollToBottom();
                    return true;
                }

                // The search starts at the selected row and looks for the row that contains
                // viewBottom within its span.
                for (int index = this.selectedIndex2; index < count; ++index) {
                    int offset = this.getItemOffset(index);
                    Widget item;
                    if (this.model != null) {
                        item = this.renderer.getView(this.model.getItem(index), false);
                    } else {
                        item = (Widget)this.children.elementAt(index);
                    }

                    if (viewBottom > offset && viewBottom <= offset + item.getHeight()) {
                        // If that row's centred text has not begun to show, the page stops one row
                        // earlier so that text is not skipped. With viewBottom 100, offset 90,
                        // height 30 and font 10, 90 + 10 >= 100 uses the previous row's offset.
                        if (offset + (item.getHeight() - ServerConfig.smallFont.getHeight()) / 2 >= viewBottom) {
                            offset = this.getItemOffset(Math.max(0, index - 1));
                        }

                        // That row goes to the top of the view, but the scroll never passes the
                        // content height minus the view height.
                        this.scrollOffset2 = Math.min(offset, totalHeight - this.getHeight());
                        int next = this.findTopVisibleIndex();
                        int filled = 0;

                        // The filled counter adds row heights without gaps. It picks the first
                        // selectable row that both fits in the view height and starts at or below
                        // the new scroll.
                        while (filled < this.getHeight() && next < count) {
                            Widget candidate;
                            if (this.model != null) {
                                candidate = this.renderer.getView(this.model.getItem(next), false);
                            } else {
                                candidate = (Widget)this.children.elementAt(next);
                            }

                            if (candidate.isSelectable() && filled + candidate.getHeight() <= this.getHeight() && this.getItemOffset(next) >= this.scrollOffset2) {
                                this.selectedIndex2 = next;
                                if (this.isFocused() && this.children.size() > 0) {
                                    this.setFocus(candidate);
                                }
                                break;
                            }

                            ++next;
                            filled += candidate.getHeight();
                        }
                        break;
                    }
                }

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Scrolls to the top and selects the first selectable row whose top lies within the view
     * height. If no such row exists, index 0 is kept. The result tells whether the scroll or the
     * selection changed.
     */
    public final boolean selectFirst() {
        int old_offset = this.scrollOffset2;
        int old_index = this.selectedIndex2;
        this.scrollOffset2 = 0;
        this.selectedIndex2 = 0;
        int yPos = this.scrollOffset2;
        int index = 0;
        Widget item = null;

        for (int count = this.getItemCount(); yPos < this.getHeight() && index < count; ++index) {
            if (this.model != null) {
                item = this.renderer.getView(this.model.getItem(index), false);
            } else {
                item = (Widget) this.children.elementAt(index);
            }

            if (!item.isSelectable()) {
                yPos += item.getHeight();
            } else {
                this.selectedIndex2 = index;
                // Focus moves only when the list itself is focused, and only in child mode.
                if (this.isFocused() && this.children.size() > 0) {
                    this.setFocus(item);
                }
                break;
            }
        }

        return old_offset != this.scrollOffset2 || old_index != this.selectedIndex2;
    }

    /**
     * Applies the inherited pendingFocus by finding that widget among the children by identity. It
     * returns true whenever a widget was pending, even when it is not a child; then the index is
     * -1, which setSelectedIndex ignores. The pending widget is cleared either way.
     */
    public final boolean restorePendingSelection() {
        if (this.pendingFocus == null) {
            return false;
        } else {
            Widget pending = this.pendingFocus;
            int index;
            if (pending == null) {
                index = -1;
            } else {
                Enumeration items = this.children.elements();
                index = 0;
                while (items.hasMoreElements() && pending != (Widget)items.nextElement()) {
                    ++index;
                }

                if (index == this.children.size()) {
                    index = -1;
                }
            }

            this.setSelectedIndex(index);
            this.pendingFocus = null;
            return true;
        }
    }

    private int getItemCount() {
        return this.model == null ? this.children.size() : this.model.size();
    }

    /**
     * Selects the last selectable row near the end and scrolls so the content's end meets the
     * view's bottom. For example, content 300 in a 100-pixel view gives scroll 200.
     */
    private void scrollToBottom() {
        if (this.getItemCount() == 0) {
            return;
        } else {
            int totalHeight;
            if (this.model != null) {
                totalHeight = this.getTotalContentHeight();
            } else {
                totalHeight = this.contentHeight;
            }

            // The last index is the fallback when the loop finds no selectable row.
            this.selectedIndex2 = this.model == null ? this.children.size() - 1 : this.model.size() - 1;
            this.scrollOffset2 = totalHeight > this.getHeight() ? totalHeight - this.getHeight() : 0;
            int bottom = totalHeight;
            Widget item;

            // The loop walks upward from the last row while rows still reach below the scroll. It
            // subtracts heights without gaps and never checks row 0.
            for (int index = this.selectedIndex2; bottom > this.scrollOffset2 && index > 0; --index, bottom -= item.getHeight()) {
                if (this.model != null) {
                    item = this.renderer.getView(this.model.getItem(index), false);
                } else {
                    item = (Widget)this.children.elementAt(index);
                }

                if (item.isSelectable()) {
                    this.selectedIndex2 = index;
                    if (this.children.size() > 0) {
                        this.setFocus(item);
                    }
                    return;
                }
            }

        }
    }

    public final int getSelectedIndex() {
        return this.selectedIndex2;
    }

    /**
     * The model's item at the selected row.
     */
    public final Object getSelectedItem() {
        // The lookup goes through the model, so this is only for model mode.
        return this.model.getItem(this.selectedIndex2);
    }

    /**
     * Selects a row and scrolls as little as needed to show it. An index outside 0 to count - 1 is
     * ignored.
     */
    public final void setSelectedIndex(int index) {
        int itemCnt = this.getItemCount();
        if (index < 0 || index >= itemCnt) {
            return;
        }

        this.selectedIndex2 = index;
        int offset;
        // Selecting the first row always snaps the scroll to the top.
        if (index == 0) {
            this.scrollOffset2 = 0;
        } else {
            offset = this.getItemOffset(index);
            int itemHeight = 0;
            if (this.model != null) {
                itemHeight = this.renderer.getView(this.model.getItem(index), false).getHeight();
            } else {
                itemHeight = ((Widget)this.children.elementAt(index)).getHeight();
            }

            // A row below the view is put at the view top, capped so the content's end does not
            // rise above the view bottom. With view 100 and a row at 150 with height 30, content
            // 400 gives scroll 150, and content 200 gives 100.
            if (offset + itemHeight > this.scrollOffset2 + this.getHeight()) {
                int totalHeight = this.model != null ? this.getTotalContentHeight() : this.contentHeight;
                this.scrollOffset2 = Math.min(offset, totalHeight - this.getHeight());
            } else if (offset < this.scrollOffset2) {
                this.scrollOffset2 = offset;
                this.scrollOffset2 = Math.max(this.scrollOffset2, 0);
            }
        }

        if (this.children.size() > 0) {
            this.setFocus((Widget)this.children.elementAt(index));
        }

    }

    /**
     * Reads only the child widgets, so with no children any index gives null.
     */
    public final Widget getItem(int index) {
        return index >= 0 && index < this.children.size() ? (Widget)this.children.elementAt(index) : null;
    }

    /**
     * Returns the row whose band of height plus gap holds the scroll offset, -1 for an empty list,
     * and 0 when the scroll is past every band. With two 20-pixel rows and gap 2, the bands are 0
     * to 21 and 22 to 43, so scroll 30 gives 1.
     */
    private int findTopVisibleIndex() {
        if (this.getItemCount() == 0) {
            return -1;
        } else {
            int top = 0;
            if (this.model != null) {
                for (int i = 0; i < this.model.size(); ++i) {
                    // The selected flag is passed so that a selected row built with a different
                    // height is measured as painted.
                    Widget item = this.renderer.getView(this.model.getItem(i), i == this.selectedIndex2);
                    int itemHeight = item.getHeight() + this.itemGap;
                    if (this.scrollOffset2 >= top && this.scrollOffset2 < top + itemHeight) {
                        return i;
                    }

                    top += itemHeight;
                }
            } else {
                for (int i = 0; i < this.children.size(); ++i) {
                    Widget item = (Widget)this.children.elementAt(i);
                    int itemHeight = item.getHeight() + this.itemGap;
                    if (this.scrollOffset2 >= top && this.scrollOffset2 < top + itemHeight) {
                        return i;
                    }

                    top += itemHeight;
                }
            }

            return 0;
        }
    }

    /**
     * In model mode the offset is found by summing height plus gap over the rows before index. For
     * example, heights 20 and 30 with gap 2 give 54 for index 2. An index past the end gives 0.
     */
    private int getItemOffset(int index) {
        if (this.getItemCount() == 0) {
            return 0;
        } else {
            int offset = 0;
            if (this.model != null) {
                for (int i = 0; i < this.model.size(); ++i) {
                    if (i == index) {
                        return offset;
                    }

                    offset += this.renderer.getView(this.model.getItem(i), i == this.selectedIndex2).getHeight() + this.itemGap;
                }

                return 0;
            } else {
                // Child mode reads the y that onInit stored and does no range check.
                Widget item = (Widget)this.children.elementAt(index);
                return item.y;
            }
        }
    }

    /**
     * Sums every row's height plus its gap, so the result includes one trailing gap. Model mode
     * builds one view per item on each call.
     */
    private int getTotalContentHeight() {
        if (this.getItemCount() == 0) {
            return 0;
        } else {
            int total = 0;
            if (this.model != null) {
                for (int i = 0; i < this.model.size(); ++i) {
                    total += this.renderer.getView(this.model.getItem(i), false).getHeight() + this.itemGap;
                }
            } else {
                for (int i = 0; i < this.children.size(); ++i) {
                    total += ((Widget)this.children.elementAt(i)).getHeight() + this.itemGap;
                }
            }

            return total;
        }
    }

    /**
     * Turning selection on only sets the inherited focused flag without calling the superclass;
     * turning it off is left to the superclass.
     */
    public final void setSelectionActive(boolean selected) {
        if (selected) {
            this.focused = true;
        } else {
            super.setSelectionActive(selected);
        }

    }

    /**
     * Routes a pointer event. The right tenth of the list, wider than the drawn bar, jumps the
     * scroll. Elsewhere, a hit inside the selected row returns that row's widget, and any other
     * point goes to row hit testing, which returns RESULT_OK or RESULT_NONE.
     */
    public final Object handlePointerEvent() {
        if (ItemScheduler.pointerX >= this.x + this.width - this.width / 10) {
            // pointer on the scroll bar
            int totalHeight;
            if (this.model != null) {
                totalHeight = this.getTotalContentHeight();
            } else {
                totalHeight = this.contentHeight;
            }

            // The pointer's share of the view height picks the same share of the content. For
            // example, view 100, content 400 and pointer at y + 50 give 200.
            int scrollTo = (ItemScheduler.pointerY - this.y) * totalHeight / this.height;
            // A target within the first view height snaps to the top, and one whose remaining
            // content is shorter than the view snaps to the end. With the numbers above, a pointer
            // at y + 90 gives 360, and 400 - 360 < 100 turns it into 300.
            if (scrollTo <= this.height) {
                scrollTo = 0;
            } else if (totalHeight - scrollTo < this.height) {
                scrollTo = totalHeight - this.height;
            }

            this.scrollOffset2 = scrollTo;
            return RESULT_OK;
        } else {
            Widget target;
            // With no children, the target is a view of the selected model item built with the
            // selected look.
            if (this.children.size() == 0 && this.model != null) {
                target = this.renderer.getView(this.model.getItem(this.selectedIndex2), true);
            } else {
                target = this.getSelected();
            }

            if (target == null) {
                if (this.handlePointerPressed()) {
                    return RESULT_OK;
                } else {
                    return RESULT_NONE;
                }
            } else {
                int left = target.x;
                int top = target.y;
                int targetWidth = target.width;
                int targetHeight = target.getHeight();
                findTarget: {
                    // A model-row target uses the list's left edge and the view's last set width.
                    if (this.children.size() == 0 && this.model != null) {
                        left = this.x;
                        // The selected row sits at its content offset minus the scroll, as paint
                        // places it.
                        top = this.y + this.getItemOffset(this.selectedIndex2) - this.scrollOffset2;
                        targetWidth = target.width;
                    } else {
                        // A non-Labeled selected child is treated as a Container and followed down
                        // through selected children until a Labeled widget or null is reached. The
                        // labelled break then leaves the block, so the deepest widget's own x, y,
                        // width and height are used as they stand.
                        if (!(target instanceof Labeled)) {
                            while (true) {
                                if (target == null || target instanceof Labeled) {
                                    break findTarget;
                                }

                                // When a nested container has no selection, target becomes null.
                                // The next pass leaves the block, and the hit test below falls
                                // back to the row search.
                                if ((target = ((Container)target).getSelected()) != null) {
                                    left = target.x;
                                    top = target.y;
                                    targetWidth = target.width;
                                    targetHeight = target.getHeight();
                                }
                            }
                        }

                        // Only a child that is itself Labeled reaches this line. Its
                        // content-relative y is moved into screen space the same way paint does
                        // it.
                        top = target.y + this.y - this.scrollOffset2;
                    }
                }

                // A hit returns the widget itself, so the caller can tell it apart from the two
                // result constants.
                if (target != null && ItemScheduler.isPointerInRect(left, top, targetWidth, targetHeight)) {
                    return target;
                } else if (this.handlePointerPressed()) {
                    return RESULT_OK;
                } else {
                    return RESULT_NONE;
                }
            }
        }
    }
}
