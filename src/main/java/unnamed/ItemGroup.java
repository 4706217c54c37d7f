package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row of PercentContainer children. The group itself is never selectable, so focus goes to its
 * children.
 */
public final class ItemGroup extends Container {
    public ItemGroup() {
        this.setSelectable(false);
    }

    public final void paint(final Graphics graphics) {
        final int size = this.children.size();
        int n = this.getX();
        for (int i = 0; i < size; ++i) {
            final PercentContainer itemContainer = (PercentContainer)this.children.elementAt(i);
            // Positions are recomputed on each paint: each child starts where the previous one's
            // width ended and takes the group's full height.
            itemContainer.setPosition(n, this.getY());
            itemContainer.setHeight(this.getHeight());
            itemContainer.paint(graphics);
            n += itemContainer.getWidth();
        }
    }

    public final boolean paintItem(final Graphics graphics) {
        return null != this.focused2 && this.focused2.paintItem(graphics);
    }

    public final boolean handleKey(final int n) {
        boolean b;
        if (b = super.handleKey(n)) {
            return true;
        }
        // Right moves focus to the next selectable child at a higher index, and Left to the
        // nearest one at a lower index. Unselectable children are skipped.
        if (ItemScheduler.isRight(n)) {
            for (int size = this.children.size(), i = this.focusIndex + 1; i < size; ++i) {
                final Widget widget;
                if ((widget = (Widget)this.children.elementAt(i)).isSelectable()) {
                    ((Widget)this.children.elementAt(this.focusIndex)).setSelectionActive(false);
                    widget.setSelectionActive(true);
                    this.focusIndex = i;
                    this.focused2 = widget;
                    return true;
                }
            }
        }
        else if (ItemScheduler.isLeft(n)) {
            for (int j = this.focusIndex - 1; j >= 0; --j) {
                final Widget widget2;
                if ((widget2 = (Widget)this.children.elementAt(j)).isSelectable()) {
                    ((Widget)this.children.elementAt(this.focusIndex)).setSelectionActive(false);
                    widget2.setSelectionActive(true);
                    this.focusIndex = j;
                    this.focused2 = widget2;
                    return true;
                }
            }
        }
        // Returns false when no selectable child lies that way, leaving the key to the caller.
        return b;
    }
}
