/*
 * Lays out its child items in a vertical stack inside one column and routes up and down keys
 * between them. The column width is either a fixed pixel value or a percentage of the parent's
 * width, worked out lazily by getWidth and cached in the width field. paint gives each child that
 * width and places it just below the one before. Key handling lets the superclass try first and
 * then moves the selection to the nearest enabled child, while overlay drawing is passed on to the
 * selected child.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColumnElement extends MenuContainer {
  private String widthPercent;

  public ColumnElement() {
    setEnabled(false);
  }

  public final boolean drawOverlay(Graphics g) {
    if (null != this.selected2)
      return this.selected2.drawOverlay(g);

    return false;
  }

  public final void paint(Graphics g) {
    int ncolumns = this.children.size();
    // A lone child is stretched to the column's full height; with several children, each keeps its
    // own height.
    if (ncolumns == 1) {
      ((ExpandableItem)this.children.elementAt(0)).setHeight(
          getHeight2());
    }
    int offset = getY();
    for (int i = 0; i < ncolumns; i++) {
      ExpandableItem item = (ExpandableItem)this.children.elementAt(i);
      item.setPosition(getX(), offset);
      item.setWidth(getWidth());
      item.paint(g);
      // Each child starts where the previous one ended, so at y 10, children 20 and 30 tall land
      // at y 10 and y 30.
      offset += item.getHeight2();
    }
  }

  public final int getWidth() {
    // A positive width is returned as cached; a width of 0, as left by a percent setting, is
    // recomputed from the parent on each call, so a parent width of 240 at "50" gives 120.
    if (this.width > 0) {

    } else {
      if (this.widthPercent == null)
        this.width = getParent().getWidth();
      else
        this.width = getParent().getWidth() *
                     Integer.parseInt(this.widthPercent) / 100;
    }
    return this.width;
  }

  public final boolean handleKey(int keyCode) {
    boolean handled = super.handleKey(keyCode);
    if (handled) {
      return true;
    }
    // Disabled children are skipped; if no enabled child lies in that direction, the selection
    // stays put and false is returned.
    if (MainCanvas.isDownKey(keyCode)) {
      int nchildren = this.children.size();
      for (int i = this.selectedIndex + 1; i < nchildren; i++) {
        Widget child = (Widget)this.children.elementAt(i);
        if (child.isEnabled()) {
          ((Widget)this.children.elementAt(this.selectedIndex))
              .setSelected(false);
          child.setSelected(true);
          this.selectedIndex = i;
          this.selected2 = child;
          return true;
        }
      }
    } else if (MainCanvas.isUpKey(keyCode)) {
      for (int i = this.selectedIndex - 1; i >= 0; i--) {
        Widget child = (Widget)this.children.elementAt(i);
        if (child.isEnabled()) {
          ((Widget)this.children.elementAt(this.selectedIndex))
              .setSelected(false);
          child.setSelected(true);
          this.selectedIndex = i;
          this.selected2 = child;
          return true;
        }
      }
    }
    return handled;
  }

  public final void setWidthPercent(String widthPercent) {
    if (null != widthPercent) {
      // "40%" stores "40" and clears width so getWidth derives it from the parent, while "120"
      // sets 120 pixels directly; a null argument changes nothing.
      if (widthPercent.endsWith("%")) {
        this.widthPercent =
            widthPercent.substring(0, widthPercent.length() - 1);
        this.width = 0;
      } else {
        this.widthPercent = widthPercent;
        this.width = Integer.parseInt(widthPercent);
      }
    }
  }
}
