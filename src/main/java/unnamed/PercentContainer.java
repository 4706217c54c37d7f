/*
 * Stacks FocusableList children top to bottom at the container's own position and width, and on
 * down or up keys that the base Container leaves unhandled, moves focus to the nearest selectable
 * child in that direction. Width is worked out lazily against the display width and cached;
 * paintItem delegates to the focused child and reports false when none is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PercentContainer extends Container {

  private String widthPercent;

  public PercentContainer() {
    this.setSelectable(false);
  }

  public final boolean paintItem(final Graphics g) {
    if(null != focused2) {
      return focused2.paintItem(g);
    }
    return false;
  }

  public final void paint(final Graphics g) {
    int size = children.size(), currentY = 0;

    // A sole child is stretched to the container's full height.
    if(size == 1) {
      final FocusableList layoutItem = (FocusableList) children.elementAt(0);
      layoutItem.setHeight(this.getHeight());
    }

    currentY = this.getY();
    // Each child is placed right below the previous one, using its height after it has painted.
    for (int i=0; i<size; ++i) {
      final FocusableList layoutItem = (FocusableList) children.elementAt(i);
      layoutItem.setPosition(this.getX(), currentY);
      layoutItem.setWidth(getWidth());
      layoutItem.paint(g);
      currentY += layoutItem.getHeight();
    }
  }

  public final int getWidth() {
    // Width is cached: only a zero or negative value triggers recomputation, e.g. 50% of a 240 px
    // display gives 120.
    if(width <= 0) {
      if(widthPercent == null) {
        width = this.getDisplay().getWidth();
      } else {
        width = (this.getDisplay().getWidth() * Integer.parseInt(widthPercent)) / 100;
      }
    }
    return width;
  }


  public final boolean handleKey(final int keyCode) {
    // The base container gets the first chance at every key.
    final boolean superProcessed = super.handleKey(keyCode);

    if(superProcessed) {
      return true;

    } else if (ItemScheduler.isDown(keyCode)) {
      // move to the next selectable item, if there is one below

      final int size = children.size();

      // Scans downward past non-selectable children; the old child is deactivated before the new
      // one is activated, and nothing changes when none is found.
      for (int i=focusIndex+1; i<size; ++i) {
        final Widget widget = (Widget) children.elementAt(i);

        if(widget.isSelectable()) {
          ((Widget) children.elementAt(focusIndex)).setSelectionActive(false);
          widget.setSelectionActive(true);
          focusIndex = i;
          focused2 = widget;
          return true;
        }
      }

      return superProcessed;

    } else if (ItemScheduler.isUp(keyCode)) {
      // move to the previous selectable item, if there is one above
      for (int i=focusIndex-1; i>=0; --i) {
        final Widget widget = (Widget) children.elementAt(i);

        if(widget.isSelectable()) {
          ((Widget) children.elementAt(focusIndex)).setSelectionActive(false);
          widget.setSelectionActive(true);
          focusIndex = i;
          focused2 = widget;
          return true;
        }
      }
      return superProcessed;
    }

    return superProcessed;
  }


  public final void setWidthPercent(final String s) {
    // a plain number is taken as the width in pixels, "N%" as a percentage of the parent width
    if(null != s) {
      if(s.endsWith("%")) {
        widthPercent = s.substring(0, s.length()-1);
        // Zeroing width makes the next getWidth call recompute it from the percentage.
        width = 0;

      } else {
        widthPercent = s;
        // parseInt throws NumberFormatException for a spec that is neither a number nor N%.
        width = Integer.parseInt(s);
      }
    }
  }

}
