package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row of ItemContainer children. The group itself is never selectable, so focus goes to its
 * children.
 */
public final class ItemGroup extends Container {
    public ItemGroup() {
        this.setSelectable(false);
    }

    public final void paint(final Graphics graphics) {
        final int size = this.children.size();
        int n = this.getPosX();
        for (int i = 0; i < size; ++i) {
            final ItemContainer itemContainer = (ItemContainer)this.children.elementAt(i);
            // Positions are recomputed on each paint: each child starts where the previous one's
            // width ended and takes the group's full height.
            itemContainer.setPosition(n, this.getPosY());
            itemContainer.setHeight(this.getHeight2());
            itemContainer.paint(graphics);
            n += itemContainer.getWidth2();
        }
    }

    public final boolean paintItem(final Graphics graphics) {
        return null != this.focused2 && this.focused2.paintItem(graphics);
    }

    public final boolean onKeyPressed(final int n) {
        boolean b;
        if (b = super.onKeyPressed(n)) {
            return true;
        }
        // Left moves focus to the next selectable child at a higher index, and Right to the
        // nearest one at a lower index. Unselectable children are skipped.
        if (MainCanvas.isLeftKey(n)) {
            for (int size = this.children.size(), i = this.focusIndex + 1; i < size; ++i) {
                final Widget widget;
                if ((widget = (Widget)this.children.elementAt(i)).isSelectable()) {
                    ((Widget)this.children.elementAt(this.focusIndex)).setFocused(false);
                    widget.setFocused(true);
                    this.focusIndex = i;
                    this.focused2 = widget;
                    return true;
                }
            }
        }
        else if (MainCanvas.isRightKey(n)) {
            for (int j = this.focusIndex - 1; j >= 0; --j) {
                final Widget widget2;
                if ((widget2 = (Widget)this.children.elementAt(j)).isSelectable()) {
                    ((Widget)this.children.elementAt(this.focusIndex)).setFocused(false);
                    widget2.setFocused(true);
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
