/*
 * Scrollable list widget that draws download entries as rows, each with a status icon, a name and
 * status text, and moves a focus bar with the up and down keys. layout() must run after the size
 * is set, and for modes 0 and 1 after lineHeight is set; it works out how many rows fit and how
 * far the last row is cut off. Key handling, paging and setSelected keep selected, topIndex and
 * scrollOffset consistent with each other. paint() draws rows from topIndex, and paintItem()
 * redraws only the focused row to animate a long name. In mode 2, when AppSettings.selectedIndex
 * is non-negative, the row at that index is hidden and every index mapping skips over it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ListView2 extends Widget {
	/**
	 * Index of the first item drawn at the top; the loops in paint and paintItem start here.
	 */
	public int topIndex;
	public int selected;
	public int lineHeight;
	private int focusHeight;
	/**
	 * Pixels of the last visible row that fall below the widget. When this is non-zero, scrolling
	 * down may shift the list up by this amount instead of advancing topIndex.
	 */
	public int partialOffset = 0;
	public int visibleCount;
	public Image focusImage = null;
	public ItemList items;
	private DataModel model = null;

	/**
	 * Vertical pixel shift added to the top y when drawing; the code here only sets it to 0 or
	 * -partialOffset.
	 */
	public int scrollOffset = 0;
	public boolean showScrollBar = false;
	public int iconGap = 0;
	public int textGap = 0;
	/**
	 * Marquee position of the focused row's name. paintItem stores the value returned by
	 * drawMarqueeText here, and every selection move resets it to 0.
	 */
	private int textOffset = 0;

	/**
	 * Set by paintItem; it stays true while the focused name is still scrolling.
	 */
	public boolean overflowing = false;


	private int mode;
	private int color = 0;
	/**
	 * Text colours indexed by AppSettings.themeIndex, so themeIndex must be 0, 1 or 2.
	 */
	private int[] colors = {0x000000, 0x5B2A09, 0x5B818A};

	public ListView2(int mode, int width, int height, DataModel model) {
		this.mode = mode;
		this.setWidth(width);
		this.setHeight(height);
		this.model = model;
		topIndex = 0;
	}

	public final void layout(){
		// Modes above 1 take the row height from the focus image. Modes 0 and 1 rely on a
		// lineHeight set beforehand, and for them focusHeight stays 0.
		if(mode > 1) {
			focusImage = ImageCache.loadSkinImage("line_focus.png");
			lineHeight = focusImage.getHeight();
			focusHeight = focusImage.getHeight();
		}
		int height = getHeight2();
		switch(mode) {
		case 0:
			// Mode 0 reserves one focus-height row plus whole lineHeight rows. With height 100,
			// focusHeight 30 and lineHeight 20, this gives 70/20 + 1 = 4 rows and a remainder of
			// abs(100 - 60 - 30) = 10, so partialOffset = 20 - 10 = 10.
			visibleCount = (height - focusHeight) / lineHeight + 1;
			partialOffset = Math.abs(height - (visibleCount - 1) * lineHeight - focusHeight);
			partialOffset = partialOffset == 0 ? partialOffset : lineHeight - partialOffset;
			break;
		case 1: 
		case 2: 
		case 3:
			// Example: height 100 and lineHeight 30 give 3 rows with 100 % 30 = 10 left over, so
			// partialOffset = 30 - 10 = 20. An exact fit gives 0.
			visibleCount = height / lineHeight;
			partialOffset = height % lineHeight == 0 ? 0 : lineHeight - height % lineHeight;
			break;
		}

		// Any relayout returns to the first item, with no shift and no marquee offset.
		selected = 0;
		topIndex = 0;
		scrollOffset = 0;
		textOffset = 0;
	}

	public final int getCount(){
		if(items != null) {
			// The hidden row in mode 2 is not counted, so 5 items with one hidden report 4.
			if(AppSettings.selectedIndex > -1 && mode == 2) {
				return items.getCount() - 1;
			}
			return items.getCount();
		}
		return 0;
	}
	public final void setHeight(int height){
		super.setHeight(height);
	}
	public final Object getCurrentItem(){
		if(items == null || items.getCount() == 0)
			return null;
		return items.getItem(selected);
	}
	public final void reset(){
		selected = 0;
		topIndex = 0;
	}
	public final int getSelected(){
		int selected = this.selected;
		// Converts the internal index to a visible position. With hidden index 2, internal 1 stays
		// 1 and internal 3 becomes 2.
		if(AppSettings.selectedIndex > -1 && mode == 2) {
			if(AppSettings.selectedIndex > selected) {
				return selected;
			}
			int temp = selected - 1;
			selected = temp > -1 ? selected - 1 : 0;
		}
		return selected;
	}
	public final void setSelected(int idx){
		// Maps a visible position back to an internal index, clamped to 0..getCount(). It adds one
		// when the position is at or past the hidden row. topIndex then puts the selection on the
		// bottom visible row, and steps back one more when the hidden row lies between the top and
		// the selection.
		if(AppSettings.selectedIndex > -1 && mode == 2) {
			if(idx >= getCount()) {
				idx = getCount();
			} else if(idx < 0) {
				idx = 0;
			}
			if(AppSettings.selectedIndex > idx) {
				this.selected = idx;
			} else {
				this.selected = idx + 1 >= getCount() ? getCount() : idx + 1;
			}

			if(AppSettings.selectedIndex == idx && AppSettings.selectedIndex == getCount()) {
				selected = selected - 1 < 0 ? 0 : selected - 1; 
			}
			topIndex = selected - visibleCount + 1 < 0 ? 0 : selected - visibleCount + 1;
			if(topIndex <= AppSettings.selectedIndex && selected > AppSettings.selectedIndex) {
				topIndex = topIndex - 1 < 0 ? 0 : topIndex - 1;
			}
			return;
		}
		// Outside the hidden-row case, the index is clamped to 0..count-1, and an empty list still
		// gives 0. The list then scrolls only as far as needed to make the selection the last
		// visible row.
		selected = idx >= getCount() ? getCount() - 1 : (idx < 0 ? 0 : idx);
		selected = selected < 0 ? 0 : selected;
		topIndex = selected - visibleCount + 1 < 0 ? 0 : selected - visibleCount + 1;

	}
	public final boolean onKeyPressed(int keyCode) {
		if (MainCanvas.isUpKey(keyCode)) {
			if (items.getCount() > 0) {
				if(AppSettings.selectedIndex > -1 && mode == 2) {
					// Steps up, jumping over the hidden row. If that leaves the index below 0
					// while the hidden row is item 0, the selection lands on item 1 instead.
					selected--;  
					if(AppSettings.selectedIndex == selected) {
						selected--;
					}
					if(selected < 0) {
						selected = AppSettings.selectedIndex == 0 && items.getCount() > 1 ? 1 : 0;
					}
				} else {
					selected--;  
				}
				selected = selected < 0 ? 0 : selected;
				// Reaching or passing the top row scrolls so that the selection is first, and
				// cancels any partial shift.
				if (selected <= topIndex) {
					topIndex = selected;
					scrollOffset = 0;
				}
				textOffset = 0;
			}
			return true;
		}
		if (MainCanvas.isDownKey(keyCode)) {
			if (items.getCount() > 0) {
				if(AppSettings.selectedIndex > -1 && mode == 2) {
					selected++;
					if(AppSettings.selectedIndex == selected) {
						selected++;
					}
				} else {
					selected++; 
				}
				selected = selected >= items.getCount() ? items.getCount() - 1 : selected;
				if(AppSettings.selectedIndex > -1 && mode == 2) {
					// When the hidden row lies in the visible window, one more item fits before
					// scrolling is needed. One more again fits once the list is shifted by
					// partialOffset.
					int feaured = AppSettings.selectedIndex >= topIndex && AppSettings.selectedIndex <= topIndex + visibleCount ? 1 : 0;
					int count = topIndex + visibleCount + feaured;
					count = scrollOffset == 0 ? count : count + 1;
					if (selected >= count) {
						// The first overflow with a cut-off last row only applies the partial
						// shift. Later overflows advance topIndex, by two when the top row is the
						// hidden one.
						if (partialOffset == 0 || scrollOffset != 0) {
							if (topIndex == AppSettings.selectedIndex) {
								topIndex++;
							}
							topIndex++;
						} else {
							scrollOffset = -partialOffset;
						}
					}
				} else if (selected >= topIndex + visibleCount) {
					// Moving onto the row just below the window first reveals the cut-off row by
					// shifting. Moving further advances topIndex by one.
					if (selected == topIndex + visibleCount) {
						if (partialOffset != 0) {
							scrollOffset = -partialOffset;
						}
					} else {
						topIndex++;
					}
				}
				textOffset = 0;
			}
			return true;
		}
		if (MainCanvas.isFireKey(keyCode)) {
			// The fire key is consumed only when a DataModel was given.
			if (model != null) {
				return true;
			}
			return false;
		}
		return false;
	}
	public final void paint(Graphics g){

		// The focus image is reloaded from ImageCache on every paint.
		focusImage = null;
		focusImage = ImageCache.loadSkinImage("line_focus.png");
		color = colors[AppSettings.themeIndex];
		int x = getPosX(), width = getWidth2();
		g.setFont(AppConfig.smallFont);
		int fontHeight = AppConfig.smallFont.getHeight();
		int offset = getPosY() + scrollOffset;
		// Two extra rows cover the partially visible row and the row brought in by a negative
		// scrollOffset.
		int end =  topIndex + visibleCount + 2;

		overflowing = false;
		for (int i = topIndex; i < end; i++) {
			if(i >= items.getCount()) {
				break;
			}
			DownloadItem item = (DownloadItem)items.getItem(i);
			// Only modes 2 and 3 draw rows.
			switch(mode) {
			case 2: 
			case 3:
				// The hidden row is skipped without advancing offset, so the next item takes its
				// place.
				if(i == AppSettings.selectedIndex && mode == 2) {
					continue;
				}
				if(i == selected && isFocused()) {
					GraphicsUtil.tileHorizontally(g, focusImage, 0, 0, focusImage.getHeight(), x + (mode == 2 ? 0 : textGap), offset, Graphics.RIGHT, mode == 2 ? width : width - textGap - 6);
				}
				Image statusIcon = item.getStatusIcon();
				int statusIconWidth;
				if(statusIcon == null) {
					statusIconWidth = 0;
				} else {
					statusIconWidth = statusIcon.getWidth();
					g.drawRegion(statusIcon, 0, 0, statusIcon.getWidth(), statusIcon.getHeight(), Sprite.TRANS_NONE, x + iconGap, offset + lineHeight/2, Graphics.LEFT | Graphics.VCENTER);
				}
				String itemText = item.name;
				String statusText = item.getStatusText();
				if (itemText != null && !itemText.equals("")) {
					// A trailing .txt is removed from names, and an empty or null name is drawn as
					// a single space.
					itemText = itemText.endsWith(".txt") ? itemText.substring(0, itemText.length() - ".txt".length()) : itemText;
				} else {
					itemText = " ";
				}
				int infoWidth;
				// Without status text, the name gets the width minus the icon and two gaps. With
				// status text, four gaps and the status text width are taken off.
				if (statusText == null) {
					statusText = "";
					infoWidth = width - 2 * iconGap - statusIconWidth - AppConfig.smallFont.stringWidth(statusText);
				} else {
					infoWidth = width - 4 * iconGap - statusIconWidth - AppConfig.smallFont.stringWidth(statusText);
				}
				if(i == selected && isFocused()) {
					g.setColor(color);
					GraphicsUtil.drawMarqueeText(g, itemText, x + iconGap + statusIconWidth + iconGap, offset + (lineHeight - fontHeight) / 2, infoWidth, textOffset, Graphics.LEFT | Graphics.TOP);
				} else {
					g.setColor(color);
					GraphicsUtil.drawTruncatedText(itemText, infoWidth, g, x + iconGap + statusIconWidth + iconGap, offset + (lineHeight - fontHeight) / 2, Graphics.LEFT | Graphics.TOP, AppConfig.smallFont);
				}
				
				if(!statusText.equals("")) {
					g.drawString(statusText, x + width - iconGap, offset + (lineHeight - fontHeight) / 2, Graphics.TOP | Graphics.RIGHT);
				}
				offset += lineHeight;
				break;
			}
		}
		if (visibleCount < items.getCount() && showScrollBar) {
			paintScrollBar(g, this.selected % items.getCount(), this.items.getCount());
		}

	}

	private void paintScrollBar(Graphics g, int index, int count) {
		int x = getPosX();
		int y = getPosY();
		int width = getWidth2();
		int height = getHeight2();
		if (items.getCount() > 0) {
			// Thumb length is proportional to the visible share, with a 5 px minimum. With
			// visibleCount 5, height 100 and count 20, the thumb is 25 px, and index 19 gives barY
			// = 75 * 19 / 19 = 75, the bottom.
			int barHeight = visibleCount * height / count;
			if (barHeight < 5) {
				barHeight = 5;
			}
			int barX = x + width - 3;
			int barY = (height - barHeight) * index / (count - 1);
			if (index >= count - 1) {
				barY = height - barHeight;
			}
			g.setColor(AppConfig.scrollTrackColors[AppSettings.themeIndex]);
			g.fillRect(barX, y, 3, getHeight2());
			g.setColor(AppConfig.scrollThumbColors[AppSettings.themeIndex]);
			g.fillRect(barX, y + barY, 3, barHeight);
		}
	}

	/**
	 * Redraws only the focused row, and only when its name is wider than the space left, so the
	 * marquee can advance without a full repaint. It always returns false.
	 */
	public final boolean paintItem(Graphics g){

		int x = getPosX(), width = getWidth2();
		g.setFont(AppConfig.smallFont);
		int fontHeight = AppConfig.smallFont.getHeight();
		int offset = getPosY() + scrollOffset;
		int end =  topIndex + visibleCount + 2;

		overflowing = false;
		for (int i = topIndex; i < end; i++) {
			if(i >= items.getCount()) {
				break;
			}
			DownloadItem item = (DownloadItem)items.getItem(i);
			switch(mode) {
			case 2: 
			case 3:
				if(i == AppSettings.selectedIndex && mode == 2) {
					continue;
				}
				if(i == selected && isFocused()) {
					String itemText = item.name;
					if (itemText != null && !itemText.equals("")) {
						itemText = itemText.endsWith(".txt") ? itemText.substring(0, itemText.length() - ".txt".length()) : itemText;
					} else {
						itemText = " ";
					}
					Image statusIcon = item.getStatusIcon();
					int statusIconWidth;
					if(statusIcon == null) {
						statusIconWidth = 0;
					} else {
						statusIconWidth = statusIcon.getWidth();
					}
					String statusText = item.getStatusText();
					if(statusText == null) {
						statusText = "";
					}
					
					// Mode 2 leaves room for the status text; mode 3 reserves a fixed 8 px
					// instead.
					int gap = mode == 2 ? width - 4 * iconGap - statusIconWidth - AppConfig.smallFont.stringWidth(statusText) : width - 2 * iconGap - statusIconWidth - 8;
					if(AppConfig.smallFont.stringWidth(itemText) > gap) {

						// The clip is narrowed to the row while the row is cleared and redrawn,
						// then restored.
						int oldClipX = g.getClipX();
						int oldClipY = g.getClipY();
						int oldClipWidth = g.getClipWidth();
						int oldClipHeight = g.getClipHeight();

						g.setClip(x, offset, width, focusImage.getHeight());
						g.setColor(AppConfig.colorSchemeL[AppSettings.themeIndex]);
						g.fillRect(x, offset, mode == 2 ? width : width - 3, focusImage.getHeight());
						GraphicsUtil.tileHorizontally(g, focusImage, 0, 0, focusImage.getHeight(), x + (mode == 2 ? 0 : textGap), offset, Graphics.RIGHT, mode == 2 ? width : width - textGap - 6);

						Image statusIcon1 = item.getStatusIcon();
						int statusIconWidth1;
						if(statusIcon1 == null) {
							statusIconWidth1 = 0;
						} else {
							statusIconWidth1 = statusIcon1.getWidth();
							g.drawRegion(statusIcon1, 0, 0, statusIcon1.getWidth(), statusIcon1.getHeight(), Sprite.TRANS_NONE, x + iconGap, offset + lineHeight/2, Graphics.LEFT | Graphics.VCENTER);
						}
						g.setColor(0);
						// The returned marquee position is kept for the next call, and overflowing
						// stays true while that position is non-zero.
						textOffset = GraphicsUtil.drawMarqueeText(g, itemText, x + iconGap + statusIconWidth1 + iconGap, offset + (lineHeight - fontHeight) / 2, gap, textOffset, Graphics.LEFT | Graphics.TOP);
						overflowing = textOffset != 0;

						if(!statusText.equals("") && mode == 2) {
							g.drawString(statusText, x + width - iconGap, offset + (lineHeight - fontHeight) / 2, Graphics.TOP | Graphics.RIGHT);
						}
						g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
					} else {
						overflowing = false;
					}
				}
				offset += lineHeight;
				break;
			}
		}

		return false;
	}

	public final void resetScroll() {
		topIndex = 0;
		selected = 0;
		scrollOffset = 0;
	}

	public final void refresh() {
		// Asks for the position past the end, which setSelected clamps to the last item. When the
		// window reaches the end and the last row is cut off, it then pulls the top back one row
		// and applies the partial shift.
		int idx = getCount();
		setSelected(idx);
		if (idx == visibleCount) {
			topIndex = 0;
		} else if (topIndex >= idx - visibleCount && partialOffset > 0 && topIndex > 0) {
			topIndex = topIndex - 1 < 0 ? 0 : topIndex - 1;
			scrollOffset = -partialOffset;
		}
	}

	public final void pageUp() {
		if (model == null) {
			// Moves the window up one page, stopping at 0 when topIndex is not above visibleCount,
			// and selects the new top row.
			topIndex = topIndex > visibleCount ? topIndex - visibleCount : 0; 
			selected = topIndex;
			scrollOffset = 0;
		}
	}

	public final void pageDown() {
		if (model == null) {
			int idx = getCount();
			// Example with 20 items and 5 visible: top 0 moves to 5 and selects item 5. From top
			// 14 the top would reach 19, past 15, so it becomes 15 and item 19 is selected.
			topIndex += visibleCount;
			if (topIndex >= idx - visibleCount) {
				topIndex = idx - visibleCount < 0 ? 0 : idx - visibleCount;
				selected = idx - 1 < 0 ? 0 : idx - 1;
			} else {
				selected = topIndex;
			}
			scrollOffset = 0;
			// At the end with a cut-off last row, the window backs up one row and shifts up by
			// partialOffset so the last item shows in full.
			if (topIndex == idx - visibleCount && partialOffset > 0) {
				topIndex = topIndex - 1 < 0 ? 0 : topIndex - 1;
				scrollOffset = -partialOffset;
			}
		}
	}

}
