/*
 * A container widget that keeps an ordered list of children and tracks one selected child, which
 * alone receives key presses. Changing the selection notifies the old and new child through
 * onFocusChanged and recomputes selectedIndex by an identity search. Adding a selectable child
 * makes the group selectable. Adding a pinned child pins the group and stores the child in
 * pendingSelect, which the next focus gain selects in place of the first selectable child.
 * Overlays are a separate list, painted only by paintOverlays.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ComponentGroup extends Widget {
    public Vector children;
    public Vector overlays;
    protected Widget selected;
    public int selectedIndex;
    protected Widget pendingSelect;
    
    public ComponentGroup() {
        children = new Vector();
        overlays = new Vector();
        selectedIndex = 0;
    }
    
    public final void setSelected(final Widget selected) {
        // Reselecting the same widget skips the focus callbacks but still resyncs selectedIndex.
        if (this.selected == selected) {
            selectedIndex = indexOfSelected();
            return;
        }
        if (this.selected != null) {
            this.selected.onFocusChanged(false);
        }
        this.selected = selected;
        if (this.selected != null) {
            this.selected.onFocusChanged(true);
        }
        selectedIndex = indexOfSelected();
    }
    
    /**
     * Compares by identity, not equals. A widget in third place gives 2, and one not in the list
     * runs the loop to size and gives -1.
     */
    public final int indexOfSelected() {
        if (selected == null) {
            return -1;
        }
        int n = 0;
        final Enumeration elements = children.elements();
        while (elements.hasMoreElements()) {
            if (selected == elements.nextElement()) {
                break;
            }
            ++n;
        }
        int n2 = n;
        if (n == children.size()) {
            n2 = -1;
        }
        return n2;
    }
    
    public void onInit() {
    }
    
    public final void addItem(final Widget widget) {
        final int size = children.size();
        final Widget widget2 = widget;
        final int n = size;
        final ComponentGroup componentGroup = this;
        widget2.setParent(componentGroup);
        // Always appends, since the index is the current size.
        componentGroup.children.insertElementAt(widget2, n);
        if (widget.isSelectable() && !isSelectable()) {
            setSelectable(true);
        }
        // If several pinned children are added, the last one becomes pendingSelect.
        if (widget.isPinned()) {
            super.setPinned(true);
            pendingSelect = widget;
        }
    }
    
    public final Widget getSelected() {
        return selected;
    }
    
    public void paint(final Graphics graphics) {
        final Enumeration elements = children.elements();
        while (elements.hasMoreElements()) {
            ((Widget)elements.nextElement()).paint(graphics);
        }
    }
    
    public final boolean paintOverlays(final Graphics graphics) {
        final Vector vector = overlays;
        final Graphics graphics2 = graphics;
        final Vector vector2 = vector;
        // Returns false when there is nothing to paint, so callers can tell whether overlays were
        // drawn.
        if (vector == null || vector2.size() == 0) {
            return false;
        }
        final Enumeration elements = vector2.elements();
        while (elements.hasMoreElements()) {
            ((Widget)elements.nextElement()).paint(graphics2);
        }
        return true;
    }
    
    public boolean paintExtra(final Graphics graphics) {
        return false;
    }
    
    public final void setY(final int y) {
        final int oldY = getY();
        super.setY(y);
        // move the children by the same offset
        for (int i = 0; i < children.size(); ++i) {
            final Widget widget;
            (widget = (Widget)children.elementAt(i)).setY(y + widget.getY() - oldY);
        }
    }
    
    public boolean handleKey(final int n) {
        if (this.selected != null && this.selected.handleKey(n)) {
            return true;
        }
        return false;
    }
    
    public void onFocusChanged(final boolean b) {
        super.onFocusChanged(b);
        // pendingSelect is used once, on the first focus gain after it was set.
        if (b && null != pendingSelect) {
            setSelected(pendingSelect);
            pendingSelect = null;
            return;
        }
        // On gaining focus, the first selectable child is selected. On losing focus, the selection
        // is cleared; later iterations then only resync the index.
        for (int size = children.size(), i = 0; i < size; ++i) {
            final Widget selected = (Widget)children.elementAt(i);
            if (b) {
                if (selected.isSelectable()) {
                    setSelected(selected);
                    return;
                }
            }
            else {
                setSelected((Widget)null);
            }
        }
    }
}
