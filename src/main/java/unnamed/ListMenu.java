/*
 * Scrollable list widget that draws Book rows from a DataSource and moves a selection with the up
 * and down keys. recalculateLayout must run after the height is set, and for layouts 0 and 1 after
 * rowHeight is set; it derives visibleCount and leftover and resets the scroll state. handleKey,
 * scrollTo and the paging methods keep topIndex, selectedIndex and scrollOffset consistent, and
 * paint draws the rows from those fields. paintMarquee then redraws only the focused row so an
 * overflowing title scrolls, carrying scrollPos from one call to the next. In layout 2, when
 * Settings.lastCode is above -1, the item at that index is skipped in counting, navigation and
 * drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListMenu
  extends Widget
{  
	private int layout; 
	/**
	 * Pixel height of one row. Layouts 2 and 3 take it from the focus image; layouts 0 and 1 need
	 * it set before recalculateLayout, which divides by it.
	 */
	public int rowHeight;

	/**
	 * Height of the focused row, which layout 0 may size differently from the other rows.
	 */
	private int focusHeight;

	/**
	 * Number of rows that fit in the view height, set by recalculateLayout.
	 */
	public int visibleCount;

	/**
	 * Item index drawn in the first row.
	 */
	public int topIndex;

	/**
	 * Index into items of the selected entry, counted with the hidden entry included.
	 */
	public int selectedIndex;
	public ItemSource items;

	private Widget overlay = null;
	public boolean showScrollBar = false;
  
	public int padding = 0;
	public int indent = 0;	
	/**
	 * Marquee offset of the focused title, returned by DrawUtil.drawMarqueeText and reset to 0
	 * whenever the selection moves.
	 */
	private int scrollPos = 0;
  
	/**
	 * Pixels missing to fit one more full row; 0 when the rows fill the height exactly.
	 */
	public int leftover = 0;
	/**
	 * Vertical shift of all rows, either 0 or -leftover, used to show the bottom partial row in
	 * full.
	 */
	public int scrollOffset = 0;

	/**
	 * True while the focused title is wider than its room and its marquee offset is not 0.
	 */
	public boolean textOverflowing = false;	
	public Image focusImage = null;

	private int textColor = 0;

	/**
	 * Text colours picked by Settings.themeIndex, which must be 0 to 3.
	 */
	private int[] palette = {0x000000,0x2e0d00,0x5b2a09,0x5b818a};

	public ListMenu(int layout, int x, int height, Widget overlay)
	{
		this.layout = layout;

		setWidth(x);
		super.setHeight(height);

		// The overlay argument is not kept
		this.overlay = null;
		topIndex = 0;
	}

	/**
	 * Derives visibleCount and leftover from the view height and puts the selection and scroll
	 * back at the top, so it should run again whenever the height changes.
	 */
	public final void recalculateLayout()
	{
		if (layout > 1)
		{
			focusImage = ImageLoader.loadSkinImage("line_focus.png");
			rowHeight = focusImage.getHeight();
			focusHeight = focusImage.getHeight();
		}
		int height = getHeight();
		switch(layout)
		{
		  case 0:
			  // Layout 0 reserves focusHeight for one row and fills the rest with rowHeight rows:
			  // height 110, focusHeight 40 and rowHeight 30 give 70 / 30 + 1 = 3 rows.
			  visibleCount = (height-focusHeight)/rowHeight + 1;

			  leftover = Math.abs(height-(visibleCount-1)*rowHeight-focusHeight);

			  // Turns the spare pixels into the shortfall of the next row: 110 - 60 - 40 = 10
			  // spare pixels, so leftover = 30 - 10 = 20.
			  leftover = (leftover == 0) ? leftover : rowHeight - leftover;	
			  break;
		  case 1:
		  case 2:
		  case 3:
			  visibleCount = height/rowHeight;
			  
			  // Example: height 100 and rowHeight 30 give 3 rows, 10 spare pixels and a leftover
			  // of 20.
			  leftover = (height % rowHeight == 0) ? 0 : rowHeight  - (height % rowHeight);
			  
			  break;
		  default: break;
		}
			
		selectedIndex = 0;
		topIndex = 0;
		scrollOffset = 0;
		scrollPos = 0;
	}

	/**
	 * Count of the items that are shown, used by scrollTo and the paging methods; 0 while items is
	 * null.
	 */
	public final int getItemCount() {
		int result = 0;
		// In layout 2 the entry at Settings.lastCode is hidden
		if (items != null)
			result = ((AppConfig.lastCode > -1) && (layout == 2)) ? items.size()-1 : items.size();
		
		return result;
	}
  
	public final void setHeight(int height) {
		super.setHeight(height);
	}


	public final Object getSelectedItem()
	{
	  if (items != null && items.size() != 0) {
		return items.getItem(selectedIndex);
	  }
	  return null;
	}

	public final void resetSelection()
	{
	  selectedIndex = 0;
	  topIndex = 0;
	}

	/**
	 * Turns selectedIndex into a position among the shown items: with lastCode 2, raw index 4 maps
	 * to 3, and indexes below 2 stay unchanged.
	 */
	public final int getFocusIndex()
	{
	  if ((AppConfig.lastCode > -1) && (layout == 2)) {
		if (AppConfig.lastCode > selectedIndex)
		  return selectedIndex;
		return selectedIndex - 1 > -1 ? selectedIndex - 1 : 0;
	  }
	  return selectedIndex;
	}

	/**
	 * Selects the item at shown position index and scrolls so that it sits on the last visible
	 * row, or sets topIndex to 0 if it fits on the first page.
	 */
	public final void scrollTo(int index)
	{
		int next;
		int previousTop;
		// In the hidden-entry case the upper clamp is the shown count rather than count - 1,
		// because a shown position maps one raw index higher.
		int clamped = index >= getItemCount() ? getItemCount() : index < 0 ? 0 : index;
	  
	  if ((AppConfig.lastCode > -1) && (layout == 2))
	  {
		if (AppConfig.lastCode > clamped) {
		  selectedIndex = clamped;
		} else {
		  // Positions at or past the hidden entry move up one raw index: with lastCode 2, index 3
		  // selects raw index 4.
		  next = clamped + 1 >= getItemCount() ? getItemCount() : clamped + 1;
		  selectedIndex = next;
		}
		if ((AppConfig.lastCode == clamped) && (AppConfig.lastCode == getItemCount())) {
		  selectedIndex -= 1;
		  selectedIndex = selectedIndex < 0 ? 0 : selectedIndex;
		}
	  }
	  else
	  {
		clamped = index >= getItemCount() ? getItemCount() - 1 : index < 0 ? 0 : index;
		clamped = clamped < 0 ? 0 : clamped;
		selectedIndex = clamped;
	  }
	  // Makes selectedIndex the last of visibleCount rows: selected 7 with visibleCount 5 gives
	  // topIndex 3.
	  clamped = selectedIndex - visibleCount + 1 < 0 ? 0 : selectedIndex - visibleCount + 1;
	  topIndex = clamped;
	  if ((AppConfig.lastCode > -1) && (layout == 2))
	  {
		// A hidden entry between the top and the selection takes no row, so the top moves back one
		// to fill the page.
		if ((topIndex <= AppConfig.lastCode) && (selectedIndex > AppConfig.lastCode)) {
		  previousTop = topIndex - 1 < 0 ? 0 : topIndex - 1;
		  topIndex = previousTop;
		}
	  }
	}
  
	/**
	 * Moves the selection one row for up or down and reports the key as handled. The fire key
	 * counts as handled only when overlay is not null, and all other keys return false.
	 */
	public final boolean handleKey(int keyCode)
	{
		int limit;
		int position;
		int i;
		if (ItemScheduler.isUp(keyCode))
		{
		  // Nothing moves when the list is empty.
		  if (items.size() > 0)
		  {
			if ((AppConfig.lastCode > -1) && (layout == 2))
			{
			  i = selectedIndex - 1;

			  selectedIndex = i;
			  // Stepping onto the hidden entry steps once more to pass over it.
			  if (AppConfig.lastCode == selectedIndex)
			  {
				i = selectedIndex - 1;
				selectedIndex = i;
			  }
			}
			else
			{
			  i = selectedIndex - 1;
			  selectedIndex = i;
			}
			i = selectedIndex;

			i = i < 0 ? 0 : i;				  
			selectedIndex = i;			
			// When the selection reaches the first row, the view follows it and the partial-row
			// shift is undone.
			if (selectedIndex <= topIndex) {
			  topIndex = selectedIndex;
			  scrollOffset = 0;
			}
			// The marquee restarts so the newly focused title is shown from its beginning.
			scrollPos = 0;
		  }
		  return true;
		}
		if (ItemScheduler.isDown(keyCode))
		{
		  if (items.size() > 0)
		  {
			if ((AppConfig.lastCode > -1) && (layout == 2))
			{
			  i = selectedIndex + 1;

			  selectedIndex = i;
			  if (AppConfig.lastCode == selectedIndex)
			  {
				i = selectedIndex + 1;
				selectedIndex = i;
			  }
			}
			else
			{
			  i = selectedIndex + 1;
			  selectedIndex = i;
			}
			i = selectedIndex;

			// Down stops at the last raw item.
			i = i >= items.size()
						? items.size() - 1
						: i;
			selectedIndex = i;
			i = 0;
			if ((AppConfig.lastCode > -1) && (layout == 2))
			{
			  position = selectedIndex;

				// First raw index below the visible rows.
				limit = topIndex + visibleCount;

		  // The hidden entry and a partial row both push the page limit down
		  if ((AppConfig.lastCode >= topIndex) && (AppConfig.lastCode <= topIndex + visibleCount)) {
			limit++;
		  }
		  if (scrollOffset != 0) {
			limit++;
		  }

			  if (position >= limit)
			  {
				// With no partial row, or with the shift already applied, the list scrolls by one
				// row, or by two if the top row is the hidden entry. Otherwise it first shifts the
				// rows up by leftover to reveal the partial row.
				if ((leftover == 0) || (scrollOffset != 0))
				{
				  if (topIndex == AppConfig.lastCode) {
					limit = topIndex + 1;

					topIndex = limit;
				  }
				  limit = topIndex + 1;

				  topIndex = limit;
				}
				else
				{
				  scrollOffset = -leftover;
				}
			  }
			}
			else
			{
			  position = selectedIndex;

			  limit = topIndex + visibleCount;
			  if (position >= limit) {
				// Selecting the index one past the page only sets scrollOffset to -leftover when
				// leftover is nonzero, or moves topIndex by one when it is 0; steps further down
				// move topIndex by one. Example: topIndex 0, visibleCount 3 and leftover 20:
				// selecting 3 sets scrollOffset to -20, then selecting 4 sets topIndex to 1.
				if (selectedIndex == topIndex + visibleCount)
				{
				  if (leftover != 0) {
					scrollOffset = -leftover;
				  } else {
					topIndex = topIndex + 1;
				  }
				}
				else
				{
				  position = topIndex + 1;

				  topIndex = position;
				}
			  }
			}
			scrollPos = 0;
		  }
		  return true;
		}
		if (ItemScheduler.isFire(keyCode)) {
		  if (overlay != null) {
			return true;
		  }
		  return false;
		}
		return false;
	}
  

	/**
	 * Draws up to visibleCount + 2 rows from topIndex, starting scrollOffset pixels from the view
	 * top so partial rows are still covered, then draws the scroll bar. Only layouts 2 and 3 draw
	 * rows; other layouts step through the items without drawing.
	 */
	public final void paint(Graphics g)
	{
		this.focusImage = null;
		// The focus image is reloaded on every paint, which also leaves it ready for paintMarquee.
		this.focusImage = ImageLoader.loadSkinImage("line_focus.png");
		this.textColor = palette[AppConfig.themeIndex];
		int left = getX();
		int width = getWidth();
		g.setFont(ServerConfig.smallFont);
		int fontHeight = ServerConfig.smallFont.getHeight();
		int rowY = getY();
		rowY += scrollOffset;

		int iconWidth = 0;

		int end = topIndex + visibleCount + 2;
		int index = topIndex;

		Image cover = null;
		String subtitle = null;
		String title = null;
		int textWidth = 0;

		textOverflowing = false;
		while ((index < end) && (index < items.size()))
		{
			Book book = (Book) items.getItem(index);
			switch (layout)
			{
				case 2:
				case 3:
					// The hidden entry is skipped without advancing rowY, so the next item takes
					// its row.
					if ((index == AppConfig.lastCode) && (layout == 2))
					{
						index++;
					}
					else
					{
						if ((index == selectedIndex) && (isFocused()))
						{
							// Layout 3 indents the frame by indent and narrows it by indent + 6;
							// layout 2 spans the full width.
							DrawUtil.drawStretchedFrame(g, focusImage, 0, 0, focusImage.getHeight(), left + (layout == 2 ? 0 : indent), rowY, 8, layout == 2 ? width : width - indent - 6);
						}
						if ((cover = book.getCoverImage()) == null) {
							iconWidth = 0;
						} else {
							// The anchor centres the cover vertically on the row.
							g.drawRegion(cover, 0, 0, cover.getWidth(), cover.getHeight(), 0, left + padding, rowY + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);

							iconWidth = cover.getWidth();
						}
						title = book.title;

						subtitle = book.getSubtitle();
						if (title == null || title.equals(""))
						{
							title = " ";
						}
						// A trailing .txt extension is not shown.
						if (title.endsWith(".txt")) {
							title = title.substring(0, title.length() - ".txt".length());
						}
						// Room for the title is the width minus the cover and the subtitle; when
						// there is a subtitle, four paddings instead of two also keep the two
						// texts apart.
						if (subtitle == null)
						{
							subtitle = "";

							textWidth = width - 2 * padding - iconWidth - ServerConfig.smallFont.stringWidth(subtitle);
						}
						else
						{
							textWidth = width - 4 * padding - iconWidth - ServerConfig.smallFont.stringWidth(subtitle);
						}
						if ((index == selectedIndex) && (isFocused()))
						{
							g.setColor(textColor);
							// The focused row draws its title at the current marquee offset;
							// anchor 20 is TOP | LEFT.
							DrawUtil.drawMarqueeText(g, title, left + padding + iconWidth + padding, rowY + (rowHeight - fontHeight) / 2, textWidth, scrollPos, 20);
						}
						else
						{
							g.setColor(textColor);
							DrawUtil.drawWrappedText(title, textWidth, g, left + padding + iconWidth + padding, rowY + (rowHeight - fontHeight) / 2, 20, ServerConfig.smallFont);
						}
						if (!subtitle.equals("")) {
							// The anchor ends the subtitle padding pixels from the right edge.
							g.drawString(subtitle, left + width - padding, rowY + (rowHeight - fontHeight) / 2, Graphics.TOP | Graphics.RIGHT);
						}
						rowY += rowHeight;
						index++;
					}
					break;
				default:
					index++;
			}
		}
		// The scroll bar appears only when there are more items than rows and showScrollBar is
		// set.
		if (visibleCount < items.size())
		{
			if (showScrollBar)
			{
				int position = selectedIndex % items.size();
				int total = items.size();

				int barLeft = this.getX();
				int barTop = this.getY();
				int barWidth = this.getWidth();
				int barHeight = this.getHeight();

				if (this.items.size() > 0)                                     {
					// The thumb height is the visible share of the bar, at least 5 pixels, and its
					// top follows the selection: 20 items, 5 rows and a bar of 100 give a 25-pixel
					// thumb, and selection 10 puts its top at 75 * 10 / 19 = 39.
					int thumbHeight = visibleCount * barHeight / total;

					if (thumbHeight < 5) {
						thumbHeight = 5;
					}
					int barX = barLeft + barWidth - 3;
					int thumbY = (barHeight - thumbHeight) * position / (total - 1);
					// The last item pins the thumb to the bottom of the bar.
					if (position >= total - 1) {
						thumbY = barHeight - thumbHeight;
					}
					g.setColor(ServerConfig.yellowTheme[AppConfig.themeIndex]);
					g.fillRect(barX, barTop, 3, getHeight());
					g.setColor(ServerConfig.greenTheme[AppConfig.themeIndex]);
					g.fillRect(barX, barTop + thumbY, 3, thumbHeight);
				}
			}
		}
	}
  
	/**
	 * Redraws only the focused row, and only when its title is too wide, then advances its
	 * marquee. It needs focusImage already loaded by paint or recalculateLayout, and it always
	 * returns false.
	 */
	public final boolean paintItem(Graphics g)
	{
		int left = getX();
		int width = getWidth();
		g.setFont(ServerConfig.smallFont);
		int fontHeight = ServerConfig.smallFont.getHeight();
		int rowY = getY();
		rowY += scrollOffset;

		int end = topIndex + visibleCount + 2;
		int index = topIndex;

		String title = null;
		Image cover = null;
		String subtitle = null;
		int textWidth = 0;
		int iconWidth;

		textOverflowing = false;
		// Rows that are not focused only advance rowY, so the focused row lands where paint drew
		// it.
		while ((index < end) && (index < items.size()))
		{
			Book book = (Book)items.getItem(index);
			switch (layout)
			{
				case 2:
				case 3:
					if ((index == AppConfig.lastCode) && (layout == 2))
					{
						index++;
					}
					else if ((index == selectedIndex) && (isFocused()))
					{
						title = book.title;
						if ((title == null) || title.equals("")) {
							title = " ";
						}
						if (title.endsWith(".txt")) {
							title = title.substring(0, title.length() - ".txt".length());
						}
						if ((cover = book.getCoverImage()) == null) {
							iconWidth = 0;
						} else {
							iconWidth = cover.getWidth();
						}
						subtitle = book.getSubtitle();
						if (subtitle == null)
						{
							subtitle = "";

							ServerConfig.smallFont.stringWidth(subtitle);
						}
						else
						{
							ServerConfig.smallFont.stringWidth(subtitle);
						}
						// Layout 2 leaves room for the subtitle and four paddings; layout 3 leaves
						// room for two paddings and 8 pixels.
						textWidth = layout == 2 ? width - 4 * padding - iconWidth - ServerConfig.smallFont.stringWidth(subtitle) : width - 2 * padding - iconWidth - 8;

						// Only a title wider than its room is redrawn as a scrolling marquee
						if (ServerConfig.smallFont.stringWidth(title) > textWidth)
						{
							// The clip is narrowed to the focused row and restored afterwards, so
							// the redraw cannot touch other rows.
							int clipX = g.getClipX();

							int clipY = g.getClipY();

							int clipWidth = g.getClipWidth();

							int clipHeight = g.getClipHeight();

							g.setClip(left, rowY, width, focusImage.getHeight());
							g.setColor(ServerConfig.sepiaTheme[AppConfig.themeIndex]);
							// The row background is cleared before the frame, cover and text are
							// drawn again over it.
							g.fillRect(left, rowY, layout == 2 ? width : width - 3, focusImage.getHeight());

							DrawUtil.drawStretchedFrame(g, focusImage, 0, 0, focusImage.getHeight(), left + (layout == 2 ? 0 : indent), rowY, 8, layout == 2 ? width : width - indent - 6);
							if ((cover = book.getCoverImage()) == null) {
								iconWidth = 0;
							} else {
								g.drawRegion(cover, 0, 0, cover.getWidth(), cover.getHeight(), 0, left + padding, rowY + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);

								iconWidth = cover.getWidth();
							}
							g.setColor(textColor);
							// drawMarqueeText returns the next offset, which is kept in scrollPos
							// for the next call.
							scrollPos = DrawUtil.drawMarqueeText(g, title, left + padding + iconWidth + padding, rowY + (rowHeight - fontHeight) / 2, textWidth, scrollPos, 20);

							textOverflowing = (scrollPos != 0);
							if ((!subtitle.equals("")) && (layout == 2)) {
								g.drawString(subtitle, left + width - padding, rowY + (rowHeight - fontHeight) / 2, Graphics.TOP | Graphics.RIGHT);
							}

							g.setClip(clipX, clipY, clipWidth, clipHeight);
						}
						else
						{
							textOverflowing = false;
						}
						rowY += rowHeight;
						index++;
					}
					else
					{
						rowY += rowHeight;
						index++;
					}
					break;
				default:
					index++;
			}
		}
		return false;
	}

	/**
	 * Unlike recalculateLayout, this leaves scrollPos as it is.
	 */
	public final void resetScroll() {
		this.topIndex = 0;
		this.selectedIndex = 0;
		this.scrollOffset = 0;
	}
	
	/**
	 * Selects the last shown item. If the last page has a partial row, it steps the top back one
	 * row and shifts the rows up by leftover, so the last row sits flush with the bottom.
	 */
	public final void scrollToEnd() {
		int count = getItemCount();
		scrollTo(count);
		if (count == this.visibleCount) {
			this.topIndex = 0;
		} else {
			// Example: 10 items, 3 rows and leftover 20: scrollTo leaves topIndex at 7, which is
			// the last page, so topIndex becomes 6 and scrollOffset becomes -20.
			if ((this.topIndex < count - this.visibleCount) || (!(this.leftover > 0)) || 
					(!(this.topIndex > 0))) return;
			this.topIndex = this.topIndex - 1 < 0 ? 0 : this.topIndex - 1;
			this.scrollOffset = (-this.leftover);
		}
	}
	
	/**
	 * Moves the view one page up and selects its first row; a topIndex of visibleCount or less
	 * goes to 0.
	 */
	public final void pageUp() {
	    if (this.overlay == null)
	    {
	      this.topIndex = (this.topIndex > this.visibleCount ? this.topIndex - this.visibleCount : 0);
	      this.selectedIndex = this.topIndex;
	      this.scrollOffset = 0;
	    }
	  }
	
	/**
	 * Moves one page down and selects the first row of that page. Once the page would pass the
	 * last full page, the view is held there and the last item is selected.
	 */
	public final void pageDown() {
	    if (this.overlay == null)
	    {
	      int count = getItemCount();
	      this.topIndex += this.visibleCount;
	      if (this.topIndex >= count - this.visibleCount)
	      {
	        this.topIndex = (count - this.visibleCount < 0 ? 0 : count - this.visibleCount);

	        this.selectedIndex = (count - 1);
	      } else {
	        this.selectedIndex = this.topIndex;
	      }
	      this.scrollOffset = 0;
	      
	      // On the last page the partial row is shown whole by stepping back one row and shifting
	      // up by leftover, as scrollToEnd does.
	      if ((this.topIndex != count - this.visibleCount) || (!(this.leftover > 0))) return;
	      this.topIndex = (this.topIndex - 1 < 0 ? 0 : this.topIndex - 1);

	      this.scrollOffset = (-this.leftover);
	    }
	  }
}
