package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PercentContainer extends BaseContainer {

  private String widthPercent;

  public PercentContainer() {
    this.setSelectable(false);
  }

  public final boolean paintSelected(final Graphics g) {
    if(null != selectedWidget) {
      return selectedWidget.paintSelected(g);
    }
    return false;
  }

  public final void paintChildren(final Graphics g) {
    int size = items.size(), currentY = 0;

    if(size == 1) {
      final LayoutItem layoutItem = (LayoutItem) items.elementAt(0);
      layoutItem.setHeight(this.getHeight());
    }

    currentY = this.getY();
    for (int i=0; i<size; ++i) {
      final LayoutItem layoutItem = (LayoutItem) items.elementAt(i);
      layoutItem.setPosition(this.getX(), currentY);
      layoutItem.setItemWidth(getItemWidth());
      layoutItem.paint(g);
      currentY += layoutItem.getHeight();
    }
  }

  public final int getItemWidth() {
    if(cachedWidth <= 0) {
      if(widthPercent == null) {
        cachedWidth = this.getParent().getItemWidth();
      } else {
        cachedWidth = (this.getParent().getItemWidth() * Integer.parseInt(widthPercent)) / 100;
      }
    }
    return cachedWidth;
  }


  public final boolean handleKeyEvent(final int keyCode) {
    final boolean superProcessed = super.handleKeyEvent(keyCode);

    if(superProcessed) {
      return true;

    } else if (ItemScheduler.isDown(keyCode)) {
      // move to the next selectable item, if there is one below

      final int size = items.size();

      for (int i=selectedIndex+1; i<size; ++i) {
        final Widget widget = (Widget) items.elementAt(i);

        if(widget.isSelectable()) {
          ((Widget) items.elementAt(selectedIndex)).setSelected(false);
          widget.setSelected(true);
          selectedIndex = i;
          selectedWidget = widget;
          return true;
        }
      }

      return superProcessed;

    } else if (ItemScheduler.isUp(keyCode)) {
      // move to the previous selectable item, if there is one above
      for (int i=selectedIndex-1; i>=0; --i) {
        final Widget widget = (Widget) items.elementAt(i);

        if(widget.isSelectable()) {
          ((Widget) items.elementAt(selectedIndex)).setSelected(false);
          widget.setSelected(true);
          selectedIndex = i;
          selectedWidget = widget;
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

      } else {
        widthPercent = s;
        cachedWidth = Integer.parseInt(s);
      }
    }
  }

}
