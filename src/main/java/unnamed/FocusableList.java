/*
 * Lays out child widgets in one horizontal row and moves focus among them with left and right
 * keys. Painting places each child right of the previous one, separated by that child's priority
 * value. Children without a height take the row's height. Height is computed once and then cached.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FocusableList extends Container {

	/**
	 * Used as the row height when auto height is off and no positive height has been set.
	 */
	static private int defaultHeight = 28;
	private String colorKey;
	private boolean autoHeight;
	/**
	 * Only getHeight sets this, and nothing here clears it, so children added after the first call
	 * do not change the height.
	 */
	private boolean heightCached;

	/**
	 * When true and the row is not focused, painting stops after the first child.
	 */
	public boolean stopAtEdge;

	public FocusableList() {
		setSelectable(false);
	}

	/**
	 * Right scans forward from focusIndex + 1 and left scans backward, each taking the first
	 * selectable child. With children [A selectable, B not, C selectable] and focusIndex 0, right
	 * skips B and focuses C at index 2. Both directions consume the key even when nothing moves;
	 * other keys return false.
	 */
	public final boolean handleKey(int key) {
		if (ItemScheduler.isRight(key)) {
			int count = children.size();
			for (int i = focusIndex + 1; i < count; i++) {
				Widget child = (Widget) children.elementAt(i);
				if (child.isSelectable()) {
					super.setFocus(child);
					focusIndex = i;
					// Kept in step with the focus so paintItem can delegate to it.
					focused2 = child;
					break;
				}
			}// end for
			return true;
		} else if (ItemScheduler.isLeft(key)) {
			for (int i = focusIndex - 1; i >= 0; i--) {
				Widget child = (Widget) children.elementAt(i);
				if (child.isSelectable()) {
					super.setFocus(child);
					focusIndex = i;
					focused2 = child;
					break;
				}
			}// end for
			return true;
		}
		return false;

	}

	public final void paint(Graphics g) {
		if (colorKey != null) {
			g.setColor(Style.lineColorFor(colorKey));
			// The band reaches 5 px left of the row and 7 px past its right edge, so it is width +
			// 12 wide.
			g.fillRect(getX() - 5, getY(), getWidth() + 5 + 7,
					getHeight());
		}
		int count = children.size();
		int x = getX();
		int height = getHeight();
		for (int i = 0; i < count; i++) {
			SizedItem unit = (SizedItem) children.elementAt(i);
			unit.setPosition(x, y);

			// A child with no height of its own gets the row height.
			if (unit.getHeight() <= 0) {
				unit.setHeight(height);
			}

			unit.paint(g);
			if (stopAtEdge && !isFocused()) {
				break;
			}
			// With a child width of 40 and priority 4, the next child starts 44 px to the right.
			x += unit.getWidth() + unit.getPriority();			
		}
	}

	public final boolean paintItem(Graphics g) {
		if (null != focused2) {
			return focused2.paintItem(g);
		}
		return false;
	}

	public final int getHeight() {
		if (heightCached) {
			return height;
		}

		// A height already set above zero is kept; otherwise the tallest child's height is used.
		// With no children this caches 0.
		if (autoHeight) {
			if (height > 0) {
				heightCached = true;
				return height;
			}
			int count = children.size();
			int max = 0;
			for (int i = 0; i < count; i++) {
				Widget child = (Widget) children.elementAt(i);
				int h = child.getHeight();
				if (h > max) {
					max = h;
				}
			}
			height = max;
			heightCached = true;
		} else {
			// A positive preset height is returned without being cached, so this branch is checked
			// again on the next call.
			if (height <= 0) {
				height = defaultHeight;
				heightCached = true;
			}
		}

		return height;
	}

	public final void setColorKey(String styleName) {
		colorKey = styleName;
	}

	public final void enableAutoHeight(boolean b) {
		autoHeight = b;
	}
}
