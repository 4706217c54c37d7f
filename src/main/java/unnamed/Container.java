/*
 * Keeps an ordered list of child widgets with at most one of them focused, and passes painting,
 * horizontal moves and key presses on to them. setFocus flips the selection flag on the old and
 * new child and recomputes focusIndex. setSelectionActive chooses which child gets focus,
 * preferring the dirty child recorded by addChild.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Container extends Widget {
    /**
     * Focused child or null; change it only through setFocus so the child's flag and focusIndex
     * stay in step.
     */
    protected Widget focused2;
    /**
     * Index of the focused child, or -1; it is not refreshed when children are inserted.
     */
    public int focusIndex = 0;
    public Vector children = new Vector();
    /**
     * Latest dirty child added; the next activation focuses it once and then clears it.
     */
    protected Widget pendingFocus;
    public Vector overlays = new Vector();

    public final void setFocus(Widget child) {
        if (this.focused2 != child) {
            if (this.focused2 != null) {
                this.focused2.setSelectionActive(false);
            }
            this.focused2 = child;
            if (this.focused2 != null) {
                this.focused2.setSelectionActive(true);
            }
            this.focusIndex = this.indexOfFocused();
        } else {
            this.focusIndex = this.indexOfFocused();
        }
    }

    /**
     * Identity scan; if the loop runs off the end, id equals the size and is turned into -1.
     */
    public final int indexOfFocused() {
        if (this.focused2 == null) {
            return -1;
        } else {
            int id = 0;
            Enumeration elements = this.children.elements();
            while (elements.hasMoreElements()) {
                Widget child = (Widget)elements.nextElement();
                if (this.focused2 == child) {
                    break;
                }
                id++;
            }
            if (id == this.children.size()) {
                id = -1;
            }
            return id;
        }
    }

    public void onInit() {

    }

    public final void addChild(Widget child) {
        this.insertChild(this.children.size(), child);
        // A selectable child makes the container selectable too, so a parent can move focus into
        // it.
        if (child.isSelectable() && !this.isSelectable()) {
            this.setSelectable(true);
        }
        if (child.isDirty()) {
            super.setDirty(true);
            this.pendingFocus = child;
        }
    }

    public final Widget getSelected() {
        return this.focused2;
    }

    public final void insertChild(int index, Widget child) {
        child.setOwner(this);
        this.children.insertElementAt(child, index);
    }

    public void paint(Graphics g) {
        Enumeration elements = this.children.elements();
        while (elements.hasMoreElements()) {
            Widget child = (Widget)elements.nextElement();
            child.paint(g);
        }
    }

    public final boolean paintOverlays(Graphics g) {
        if (this.overlays == null || this.overlays.size() == 0) {
            return false;
        }
        Enumeration elements = this.overlays.elements();
        while (elements.hasMoreElements()) {
            Widget child = (Widget)elements.nextElement();
            child.paint(g);
        }
        return true;
    }

    public boolean paintCover(Graphics g) {
        return false;
    }

    public final void setX(int x) {
        // Old x is read before the move so each child shifts by the same delta: moving from 10 to
        // 30 takes a child at 15 to 35.
        int oldX = this.getX();
        super.setX(x);
        for (int i = 0; i < this.children.size(); i++) {
            Widget child = (Widget)this.children.elementAt(i);
            child.setX(x + child.getX() - oldX);
        }
    }

    public boolean handleKey(int keyCode) {
        // False means nothing is focused or the focused child did not consume the key.
        if (this.focused2 != null && this.focused2.handleKey(keyCode)) {
            return true;
        }
        return false;
    }

    public void setSelectionActive(boolean focused) {
        super.setSelectionActive(focused);
        // Activation prefers the pending child; otherwise the first selectable child gets focus,
        // and if none is selectable focus is left as it was.
        if (focused && null != this.pendingFocus) {
            this.setFocus(this.pendingFocus);
            this.pendingFocus = null;
        } else {
            int size = this.children.size();
            for (int i = 0; i < size; i++) {
                Widget child = (Widget)this.children.elementAt(i);
                if (focused) {
                    if (child.isSelectable()) {
                        this.setFocus(child);
                        return;
                    }
                } else {
                    // Deactivation clears focus; with no children the loop never runs and focus
                    // stays set.
                    this.setFocus(null);
                }
            }
        }
    }
}
