/*
 * Shows a vertical list of rows in one of two modes: child components held in items, or, when a
 * model is given and items is empty, rows rendered on demand from the model by the renderer. Both
 * modes share scrollOffset (pixels of content scrolled above the view top) and selectedIndex,
 * which paint, handleKey and handlePointer read and update. In child mode, row offsets are the
 * children's y values and contentHeight is cached, so layout must run after children are added and
 * before scrolling or painting. In model mode, offsets and heights are recomputed each time by
 * rendering rows.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable list whose rows are either child components or rows rendered
 * from a {@link ListModel} by an {@link ItemRenderer}.
 */
public final class ScrollList extends ItemContainer {
	
	/**
	 * Pixels added below every row, the last one included; 2 in model mode, 0 in child mode.
	 */
	private int itemGap;
	/**
	 * Row i is drawn at y + itemOffset(i) - scrollOffset; 0 means the content top is at the view
	 * top.
	 */
	private int scrollOffset = 0;
	
	private ItemRenderer renderer = null;
	private ListModel model = null;
	private int selectedIndex = 0;
	
	/**
	 * Set only by layout, so in child mode it stays stale until layout runs again after rows
	 * change.
	 */
	private int contentHeight = 0;
	
	/**
	 * padding is the left inset of rows and margin the extra right inset; only the no-argument
	 * constructor sets them, so model mode leaves both at 0.
	 */
	private int padding, margin;
	
	/**
	 * Distinct instances that handlePointer returns when no component is hit, so such a result can
	 * be told apart from a returned component.
	 */
	private static Integer HANDLED = new Integer(0), UNHANDLED = new Integer(-1);
	
	/**
	 * Creates a list whose rows are rendered from {@code model} by {@code renderer}.
	 */
	public ScrollList( ListModel model, ItemRenderer renderer ) {
		this.model = model;
		this.renderer = renderer;
		this.itemGap = 2;
	}
	
	public ScrollList() {
		itemGap = 0;
		padding = 5;
		margin = 7;
	}
	
	/**
	 * Stacks children from content offset 0, not from this.y, so each child's y is its offset
	 * within the content; for heights 20 and 30 with gap 0 the children get y 0 and 20, and
	 * contentHeight becomes 50.
	 */
	public final void layout() {
		int childAbsY = 0;
		for ( int i = 0; i < items.size(); i++ ) {
			Component child = ((Component) items.elementAt(i));
			child.setWidth(width - padding - margin);
			child.setPosition(x+padding, childAbsY);
			
			childAbsY += child.getHeight() + (itemGap);
		}
		
		contentHeight = totalHeight();
	}
	
	public final boolean paintSelected( Graphics g ) {
		if ( itemCount() == 0 ) return false;
		
		// For y=10, a row offset of 60 and scrollOffset 40, the row is drawn at 30; the row is
		// painted only if its top lies inside the view.
		int itemY = y + (itemOffset(selectedIndex) - scrollOffset);
		if ( itemY < y || itemY > y + height ) return false;
		
		if ( model != null ) {
			Component item = renderer.render(model.elementAt(selectedIndex), true);
			
			// The row is moved to its screen position only while painting, and its old y is then
			// put back so the stored content offset stays intact.
			int oldy = item.y;
			item.setPosition( x+itemGap+padding, itemY );
			item.setWidth(width-2-(itemGap<<1));
		
			boolean ret = item.paintFocused(g);
			item.setPosition( x+itemGap+padding, oldy );
			
			return ret;
		} else {
			Component item = (Component)items.elementAt(selectedIndex);
			int oldy = item.y;
			item.setPosition( x+padding, itemY );
			item.setWidth(width-padding-margin);
			
			boolean ret = item.paintFocused(g);
			item.setPosition( x+padding, oldy );
			return ret;
		}
	}
	
	public final void paint( Graphics g ) {
		if ( itemCount() == 0 ) return;
		
		// Clipping to the list bounds cuts off rows that are only partly visible; the saved clip
		// is restored after the rows.
		saveClip(g);
		g.setClip(x, y, width, height);
		
		int itemIdx = firstVisibleIndex();
		int drawY = y + (itemOffset(itemIdx)-scrollOffset);
		// In model mode, rows are narrowed by 2 more pixels.
		int loopEnd = items.size(), extra = 0;
		
		if ( model != null ) {
			loopEnd = model.size();
			extra = 2;
		}
		
		// Drawing stops at the first row whose top falls below the bottom edge of the view.
		for ( ; itemIdx < loopEnd 
		&& drawY < y + height; itemIdx++ ) {
			
			Component item;
			// Rows come from the renderer only when items is empty and a model is set.
			if ( items.size() != 0 || model == null ) {
				item = (Component) items.elementAt(itemIdx);
			} else {
				item = renderer.render( model.elementAt(itemIdx), itemIdx == selectedIndex );
			}
		
			int oldy = item.y;
			item.setPosition( x+itemGap+padding, drawY );
			item.setWidth(width-extra-padding-margin-(itemGap<<1));
			
			if ( item.isVisible() ) {
				try {
					item.paint(g);
				} catch ( Exception e ) {
					// A failing row has the list clip set again, and the loop goes on to the next row.
					g.setClip(x, y, width, height);
				}
			}
			
			item.setPosition( x+itemGap+padding, oldy );
			
			drawY += item.getHeight()+(itemGap);
		}
		
		restoreClip(g);
		int totalSize = totalHeight();
		// The scrollbar appears only when the content is taller than the view. For height 100,
		// total 400 and scrollOffset 150, the thumb is max(5, 10000/400)=25 pixels tall and starts
		// at y + (75*150)/300 = y+37.
		if ( totalSize > height ) {
			int barHeight = Math.max(5, (height*height)/totalSize);
			int thinness = 3;
			
			int barX = x+width-thinness, 
				barY = y + ((height-barHeight)*scrollOffset) / (totalSize-height);
			
			g.setColor(Fonts.trackColors[Settings.colorScheme]);
			g.fillRect(barX, y, thinness, height); // track
			g.setColor(Fonts.thumbColors[Settings.colorScheme]);
			g.fillRect(barX, barY, thinness, barHeight); // thumb
		}
	}
	
	/**
	 * Selects the visible focusable row under the pointer.
	 */
	private boolean focusVisible() {
		// Walks the visible rows with the same geometry as paint and selects the first focusable
		// row that contains the pointer, activating it if it is an ActionItem; a hit on a
		// non-focusable row does not stop the walk.
		if ( itemCount() == 0 ) return false;
		
		int itemIdx = firstVisibleIndex();
		int drawY = y + (itemOffset(itemIdx)-scrollOffset);
		int loopEnd = items.size(), extra = 0;
		
		if ( model != null ) {
			loopEnd = model.size();
			extra = 2;
		}
		
		for ( ; itemIdx < loopEnd 
		&& drawY < y + getHeight(); itemIdx++ ) {
			Component item;
			if ( items.size() != 0 || model == null ) {
				item = (Component) items.elementAt(itemIdx);
			} else {
				item = renderer.render( model.elementAt(itemIdx), itemIdx == selectedIndex );
			}
			
			if (
			Input.isPointerIn(x+itemGap+padding, drawY, 
				(width-extra-padding-margin-(itemGap<<1)), item.getHeight()) 
			) {
				if ( item.isFocusable() ) {
					select(itemIdx);
					
					if ( item instanceof ActionItem ) {
						((ActionItem) item).activate();
					}
					return true;
				}
			}
			
			drawY += item.getHeight()+(itemGap);
		}
		
		return false;
	}
	
	/**
	 * In child mode, the active child gets the key first; an exception it throws is swallowed, so
	 * list navigation still runs.
	 */
	public final boolean handleKey( int key ) {
		try {
			if ( model == null && super.dispatchKey(key) ) return true;
		} catch ( Exception e ) {
		}
		
		if ( Input.isUp(key) ) {
			if ( itemCount() == 0 ) return false;
			
			// Scans upward from the selection for another focusable row. If one is found,
			// scrollOffset is lowered just enough to show its top. If a row above the view is met
			// first, the view scrolls up 20 pixels, clamped at 0, and the selection stays. If
			// neither happens, false is returned.
			for ( int index = selectedIndex; index >= 0; index-- ) {
				int itemTop = itemOffset(index);
				
				Component item;
				if ( model != null ) {
					item = renderer.render(model.elementAt(index), false);
				} else {
					item = (Component) items.elementAt(index);
				}
				
				if ( item.isFocusable() && index != selectedIndex ) {
					selectedIndex = index;
					
					if ( items.size() > 0 ) {
						setActiveChild(item);
					}
					
					int bottomBound = itemOffset(selectedIndex);
					scrollOffset = Math.min(scrollOffset, bottomBound);
					
					animationStep = 0;
					return true;
				}
				
				// nothing focusable above yet: scroll up a step
				if ( itemTop < scrollOffset ) {
					scrollOffset -= 20;
					scrollOffset = Math.max(scrollOffset, 0);
					return true;
				}
			}
			
		} else if ( Input.isDown(key) ) {
			// Mirrors Up: it either selects the next focusable row, scrolling so its bottom
			// reaches the view bottom, or scrolls down 20 pixels, capped at the maximum scroll. It
			// returns true even when nothing changed.
			int total = itemCount();
			for ( int index = selectedIndex; index < total; index++ ) {
				int itemTop = itemOffset(index);
				
				Component item;
				if ( model != null ) {
					item = renderer.render(model.elementAt(index), false);
				} else {
					item = ((Component) items.elementAt(index));
				}
				
				if ( item.isFocusable() && index != selectedIndex ) {
					selectedIndex = index;
					
					if ( items.size() > 0 ) {
						setActiveChild(item);
					}
					
					int topBound = item.getHeight() + itemOffset(selectedIndex);
					scrollOffset = Math.max(scrollOffset, topBound - getHeight());
					animationStep = 0;
					
					break;
				}
				
				// nothing focusable below yet: scroll down a step
				if ( itemTop+item.getHeight() > scrollOffset + getHeight() ) {
					scrollOffset += 20;
					
					if ( items.size() != 0 || model == null ) {
						// Child mode caps with the cached contentHeight; model mode recomputes the
						// total.
						scrollOffset = Math.min(scrollOffset, contentHeight - getHeight());
					} else {
						scrollOffset = Math.min(scrollOffset, totalHeight() - getHeight());
					}
					break;
				}
			}
			return true;
		
		} else if ( key == Canvas.KEY_NUM3 ) {
			// Key 3 jumps to the top and key 6 to the last row.
			return resetFocus();
		
		} else if ( key == Canvas.KEY_NUM6 ) {
			focusLast();
			return true;
		
		} else if ( key == Canvas.KEY_NUM1 ) {
			// page up
			boolean hasFocus = false;
			if ( itemCount() == 0 ) {
				return false;
			
			} else if ( scrollOffset == 0 ) {
				// Already at the top, so page up acts like key 3.
				return resetFocus();
			
			} else {
				int lastVisible = firstVisibleIndex(), selectAt = lastVisible;
				
				Component item;
				if ( model != null ) {
					item = renderer.render(model.elementAt(lastVisible), false);
				} else {
					item = (Component) items.elementAt(lastVisible);
				}
				
				int itemTop = itemOffset(lastVisible);
				// Approximates the bottom of the text line when the default font is centred in the
				// row; for a 30-pixel row and a 14-pixel font it is the row top plus 22. If that
				// point is already scrolled out of view and the row is under 50 pixels, the next
				// row is used instead.
				int fittableHeight = itemTop+item.getHeight() - ((item.getHeight()-Fonts.defaultFont.getHeight())/2);
				if ( fittableHeight <= scrollOffset && item.getHeight() < 50 ) {
					selectAt++;
					lastVisible++;
					itemTop = itemOffset(lastVisible);
					if ( model != null ) {
						item = renderer.render(model.elementAt(lastVisible), false);
					} else {
						item = (Component) items.elementAt(lastVisible);
					}
				}
				
				// Puts the chosen row's bottom at the view bottom, which scrolls up about a page.
				// A negative value means the top was reached, so the search for a row to select
				// starts from the row at the new view bottom.
				int moveUp = itemTop + item.getHeight() - (getHeight());
				
				scrollOffset = Math.max(0, moveUp);
				for ( int selectAt2 = moveUp < 0 ? indexAtViewBottom() : selectAt, selectBottom;
				selectAt2 >= 0; selectAt2-- ) {
					if ( model != null ) {
						item = renderer.render(model.elementAt(selectAt2), false);
					} else {
						item = (Component) items.elementAt(selectAt2);
					}
					
					selectBottom = itemOffset(selectAt2);
					
					// Only a focusable row lying wholly inside the new view can be selected.
					if (	(!item.isFocusable()
							|| selectBottom < scrollOffset) 
					||
							(selectBottom+item.getHeight() > scrollOffset+getHeight()) 
					) {
						continue;
					}
					
					selectedIndex = selectAt2;
					
					if ( isFocused() && items.size() > 0 ) {
						setActiveChild(item);
					}
					
					if ( selectBottom+item.getHeight() > scrollOffset+getHeight() ) {
						scrollOffset = scrollOffset + (selectBottom-scrollOffset)
								+ item.getHeight() - getHeight();
					}
					
					hasFocus = true;
					break;
				}
				return hasFocus;
				
			}
		
		} else if ( key == Canvas.KEY_NUM4 ) {
			// page down
			int total = itemCount();
			// An empty list still reports the key as handled.
			if ( total == 0 ) return true;
			
			boolean hasFocus = false;
			int curBottom = scrollOffset+getHeight(),
			totalHeight = model != null 
			? totalHeight() : contentHeight;
			
			// The scan starts at the selected row, so if that row starts below the view bottom, no
			// row matches and nothing moves.
			if ( curBottom < totalHeight ) {
				// find the item the bottom edge of the view falls on
				for ( int index = selectedIndex, nighTop; index < total; index++ ) {
					Component item;
					if ( model != null ) {
						item = renderer.render(model.elementAt(index), false);
					} else {
						item = ((Component) items.elementAt(index));
					}
					
					nighTop = itemOffset(index);
					
					if ( curBottom > nighTop 
					&& curBottom <= nighTop+item.getHeight() ) {
						
						// the item's text is not in view yet: start from the item before it
						if ( nighTop+((item.getHeight()-Fonts.defaultFont.getHeight())/2) 
						>= curBottom ) {
							nighTop = itemOffset(Math.max(0, index-1));
						}
						
						scrollOffset = Math.min(nighTop, totalHeight-getHeight());
						
						int viewHeight = 0, i2 = firstVisibleIndex();
						// Selects the first focusable row at or after the new view top that fits
						// in the view height, adding row heights as it goes.
						while ( viewHeight < getHeight()
						&& i2 < total ) {
							Component item2;
							if ( model != null ) {
								item2 = renderer.render(model.elementAt(i2), false);
							} else {
								item2 = (Component) items.elementAt(i2);
							}
							
							if ( item2.isFocusable() 
							&& viewHeight+item2.getHeight() <= getHeight()
							&& itemOffset(i2) >= scrollOffset ) {
								selectedIndex = i2;
								if ( isFocused() && items.size() > 0 ) {
									setActiveChild(item2);
								}
								hasFocus = true;
								break;
							}
							
							viewHeight += item2.getHeight();
							i2++;
						}
						
						break;
					}
				}
			} else {
				focusLast();
				hasFocus = true;
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Scrolls to the top and selects the first focusable row that starts within the view height;
	 * if there is none, selection stays at 0. Returns whether the scroll or the selection changed.
	 */
	public final boolean resetFocus() {
		int lastVisible = scrollOffset;
		int lastSelected = selectedIndex;
		scrollOffset = 0;
		selectedIndex = 0;
		for (
		int i2 = scrollOffset, index = 0, total = itemCount();
		i2 < getHeight() && index < total;
		index++
		) {
			Component item;
			if ( model != null ) {
				item = renderer.render(model.elementAt(index), false);
			} else {
				item = (Component) items.elementAt(index);
			}
			
			if ( item.isFocusable() ) {
				selectedIndex = index;
				if ( isFocused() && items.size() > 0 ) {
					setActiveChild(item);
				}
				break;
			}
			
			i2+=item.getHeight();
		}
		return !(lastVisible == 0 && lastSelected == selectedIndex);
	}
	
	/**
	 * Selects the item that asked for focus when it was added
	 * (see {@link Component#isPendingFocus}).
	 */
	public final boolean selectPending() {
		// If the pending item is not among the children, index stays -1 and select ignores it.
		// pendingItem is cleared and true is returned either way.
		if ( pendingItem == null ) return false;
		
		Component pending = pendingItem;
		ItemContainer container = this;
		int index = -1, scounter = 0;
		if ( pending != null ) {
			for ( Enumeration list = container.items.elements();
			list.hasMoreElements(); 
			scounter++ ) {
				Object item = list.nextElement();
				if ( pending == item ) {
					index = scounter;
					break;
				}
			}
			
			if ( index == container.items.size() ) {
				index = -1;
			}
		}
		select(index);
		pendingItem = null;
		return true;
	}
	
	/**
	 * Scrolls so the content bottom meets the view bottom (for a total of 300 and a view of 100,
	 * scrollOffset becomes 200). It then walks up from the last row for a focusable one, while
	 * non-focusable rows still reach into the view. Row 0 is never checked, and if nothing is
	 * found the last row stays selected.
	 */
	private void focusLast() {
		if ( itemCount() == 0 ) return;
		
		int actualY = model != null ? totalHeight() : contentHeight;
		selectedIndex = model == null 
			? items.size()-1 : model.size()-1;
		
		int drawY = actualY;
		scrollOffset = drawY > getHeight() 
			? drawY - getHeight() : 0;
		
		for ( int index = selectedIndex; 
		drawY > scrollOffset && index > 0; 
		index-- ) {
		
			Component item;
			if ( model != null ) {
				item = renderer.render(model.elementAt(index), false);
			} else {
				item = (Component) items.elementAt(index);
			}
			
			if ( !item.isFocusable() ) {
				drawY -= item.getHeight();
				continue;
			}
			
			selectedIndex = index;
			
			if ( items.size() > 0 ) {
				setActiveChild(item);
			}
			
			break;
		}
	}
	
	/**
	 * @return index of the currently selected item 
	 */
	public final int getSelected() {
		return selectedIndex;
	}
	
	/**
	 * Selects specified item, scrolls that item into view.
	 */
	public final void select( int index ) {
		int total = itemCount();
		// An out-of-range index is ignored.
		if ( index < 0 || index >= total ) return;
		
		selectedIndex = index;
		
		if ( index == 0 ) {
			scrollOffset = 0;
		} else {
			int itemY = itemOffset(index),
			itemH = model != null ? renderer.render(model.elementAt(index),false).getHeight()
			: (((Component) items.elementAt(index)).getHeight());
			
			// A row below the view is scrolled to the view top, capped at the maximum scroll. A
			// row above the view is aligned to the top. A visible row leaves the scroll unchanged.
			if ( itemY+itemH > scrollOffset + getHeight() ) {
				scrollOffset = Math.min(itemY, 
					(model != null ? totalHeight() : contentHeight) - getHeight());
			} else if ( itemY < scrollOffset ) {
				scrollOffset = itemY;
				scrollOffset = Math.max(scrollOffset, 0);
			}
		}
		
		if ( items.size() > 0 ) {
			setActiveChild((Component) items.elementAt(index));
		}
	}
	
	/**
	 * Returns the row whose band [top, top+height+gap) contains scrollOffset. For 20-pixel rows
	 * with gap 2, scrollOffset 45 falls in the band 44 to 66, giving index 2. It returns -1 for an
	 * empty list and 0 when scrollOffset lies past every row.
	 */
	private int firstVisibleIndex() {
		if ( itemCount() == 0 ) return -1;
		
		int top = 0;
		if ( model != null ) {
			for ( int i = 0, addH; i < model.size(); i++ ) {
				addH = renderer.render( model.elementAt(i), 
					(i == selectedIndex) ).getHeight()
				+itemGap;
				
				if ( scrollOffset >= top && scrollOffset < top + addH ) {
					return i;
				} else {
					top += addH;
				}
			}
		} else {
			for ( int i = 0, addH; i < items.size(); i++ ) {
				addH = ((Component) items.elementAt(i)).getHeight()+itemGap;
				
				if ( scrollOffset >= top && scrollOffset < top + addH ) {
					return i;
				} else {
					top += addH;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Index of the item at the bottom edge of the view.
	 */
	private int indexAtViewBottom() {
		// Same band search as firstVisibleIndex, applied to the bottom edge of the view
		// (scrollOffset plus height).
		if ( itemCount() == 0 ) return -1;
		
		int top = 0;
		if ( model != null ) {
			for ( int i = 0, addH; i < model.size(); i++ ) {
				addH = renderer.render( model.elementAt(i), 
					(i == selectedIndex) ).getHeight()
				+itemGap;
				
				if ( scrollOffset + getHeight() >= top && scrollOffset + getHeight() < top + addH ) {
					return i;
				} else {
					top += addH;
				}
			}
		} else {
			for ( int i = 0, addH; i < items.size(); i++ ) {
				addH = ((Component) items.elementAt(i)).getHeight()+itemGap;
				
				if ( scrollOffset + getHeight() >= top && scrollOffset + getHeight() < top + addH ) {
					return i;
				} else {
					top += addH;
				}
			}
		}
		return 0;
	}
	
	/**
	 * In model mode, sums the rendered heights and gaps of the rows before index, rendering the
	 * selected row focused, so it can differ from totalHeight, which renders every row unfocused.
	 * An out-of-range index gives 0. In child mode, it reads the y that layout set.
	 */
	private int itemOffset( int index ) {
		if ( itemCount() == 0 ) return 0;
		
		if ( model != null ) {
			for ( int i = 0, yOffset = 0; i < model.size(); i++ ) {
				if ( i == index ) return yOffset;
				yOffset += renderer.render( model.elementAt(i), 
					(i == selectedIndex) ).getHeight()
				+itemGap;
			}
		} else {
			return ((Component) items.elementAt(index)).y;
		}
		
		return 0;
	}
	
	private int totalHeight() {
		if ( itemCount() == 0 ) return 0;
		
		int k = 0;
		if ( model != null ) {
			for ( int index = 0; index < model.size(); index++ ) {
				k += renderer.render( model.elementAt(index), false )
					.getHeight()
				+itemGap;
			}	
		} else {
			for ( int index = 0; index < items.size(); index++ ) {
				k += ((Component)items.elementAt(index)).getHeight()+itemGap;
			}
		}
		return k;
	}
	
	/**
	 * When a model is set, its size is used even if children exist.
	 */
	private int itemCount() {
		return model == null 
			? items.size() 
			: model.size();
	}
	
	/**
	 * Gaining focus only sets the focus flag; losing it is handled as in
	 * {@link ItemContainer}.
	 */
	public final void setFocus( boolean yes ) {
		// Unlike the inherited focus handling, gaining focus activates no child; losing focus
		// still goes through the inherited path.
		if ( yes ) {
			focused = true;
		} else {
			super.setFocus(yes);
		}
	}
	
	/**
	 * Handles a pointer press; the right tenth of the list works as the
	 * scrollbar. Returns the component hit, HANDLED or UNHANDLED.
	 */
	public final Object handlePointer( ) {
		// A press in the right tenth maps the pointer position to a scroll offset. For height 100
		// and content 400, a press 50 pixels down gives 200, which is kept; a press 20 pixels down
		// gives 80, which is at most the height and so snaps to 0. Offsets within one view of the
		// end are clamped to the maximum.
		if ( Input.pointerX 
		>= x + width - (width/10) ) {
			int size = model != null ? totalHeight() : contentHeight;
			
			int off = (((Input.pointerY)-y)*size)/height;
			if ( off <= height ) {
				off = 0;
			} else if ( size - off < height ) {
				off = size - height;
			}
			
			scrollOffset = off;
			return HANDLED;
		
		} else {
			// The hit target is the active child, or in model-only mode the selected row rendered
			// focused; with neither, the visible rows are tried.
			Component at = (items.size() == 0 && model != null)
					? renderer.render(
						model.elementAt(selectedIndex), true)
					: getActive();
			
			if ( at == null ) {
				return focusVisible() ? HANDLED : UNHANDLED;
			}
			
			int bx = at.x, by = at.y, 
				bk = at.width, bj = at.getHeight();
			
			if ( items.size() != 0 || model == null ) {
				// A Labeled child's stored offset is turned into a screen y. Otherwise the code
				// descends through each level's active child, treating that level as an
				// ItemContainer, until it reaches a Labeled component, and uses that component's
				// stored coordinates unchanged.
				if ( at instanceof Labeled ) {
					by = at.y + y - scrollOffset;
				} else {
					// descend to the active labeled component
					while ( at != null && !(at instanceof Labeled) ) {
						at = ((ItemContainer) at).getActive();
						
						if ( at != null ) {
							bx = at.x;
							by = at.y;
							bk = at.width;
							bj = at.getHeight();
						}
					}
				}
			} else {
				// In model mode, the bounds use the list's x and the selected row's screen top.
				bx = this.x;
				by = y + itemOffset(selectedIndex) - scrollOffset;
				
				bk = at.width;
			}
			
			// A hit inside the bounds returns that component; otherwise selection falls back to
			// the visible row under the pointer.
			if ( at != null 
			&& Input.isPointerIn(bx,by, bk, bj) )
				return at;
		}
		
		return focusVisible() ? HANDLED : UNHANDLED;
	}
}
