/*
 * Groups child widgets, tracks at most one selected child, and passes painting, movement, key and
 * pointer input down to them. select keeps the old and new child's selected flags and the cached
 * selectedIndex in step. add makes a dirty child the pending selection, which setSelected(true)
 * applies before falling back to the first enabled child. Key and pointer events go only to the
 * selected child, while pointer hits recurse through nested containers.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuContainer
        extends Widget
{
    public Vector children;
    public Vector pending;
    /**
     * The child that receives key and pointer input; null when nothing is selected.
     */
    protected Widget selected2;
    /**
     * Cached position of selected2 in children, -1 when there is none, refreshed by every select
     * call.
     */
    public int selectedIndex;
    /**
     * Child chosen by add because it was dirty; used up by the next setSelected(true).
     */
    protected Widget pendingSelection;

    public MenuContainer()
    {
        children = new Vector();
        pending = new Vector();
        selected2 = null;
        
        selectedIndex = 0;
        pendingSelection = null;
    }

    public final void select(Widget widget)
    {
        // Reselecting the current widget only refreshes selectedIndex, so its flag is not toggled
        // off and on.
        if (selected2 == widget)
        {
            selectedIndex = indexOfSelected();
            return;
        }
        if (selected2 != null)
            selected2.setSelected(false);
        selected2 = widget;
        if (selected2 != null)
            selected2.setSelected(true);
        selectedIndex = indexOfSelected();
    }

    public final int indexOfSelected()
    {
        if (selected2 == null)
            return -1;
        int i = 0;
        for (Enumeration enumeration = children.elements(); enumeration.hasMoreElements();)
        {
            Widget widget = (Widget) enumeration.nextElement();
            if (selected2 == widget)
                break;
            i++;
        }

        // Reaching the end without a match means the selected widget is not a child, which gives
        // -1.
        if (i == children.size())
            i = -1;
        return i;
    }

    public void deselect()
    {
    }

    public final void add(Widget widget)
    {
        insert(children.size(), widget);
        // An enabled child enables the container too; a disabled child leaves the container's
        // state as it was.
        if (widget.isEnabled() && !isEnabled())
        {
            setEnabled(true);
        }
        if (widget.isDirty())
        {
            super.setDirty(true);
            pendingSelection = widget;
        }
    }

    public final Widget getSelected()
    {
        return selected2;
    }

    public final void insert(int i, Widget widget)
    {
        widget.setParent(this);
        children.insertElementAt(widget, i);
    }

    public final boolean selectHit()
    {
        Enumeration enumeration = children.elements();
        
        while (enumeration.hasMoreElements())
        {
        	Widget widget;
            // Children are tested in insertion order and the first one containing the pointer
            // wins. A nested container decides the result itself. Hitting the already selected
            // child returns false because nothing changed.
            if (!MainCanvas.isPointerInRect((widget = (Widget) enumeration.nextElement()).x, widget.y, widget.width, widget.height))
                continue;
            
            if (widget instanceof MenuContainer)
            	return ((MenuContainer) widget).selectHit();
            if (widget == selected2) 
            	return false;
            select(widget);
            return true;
        }
        return false;
    }

    public void paint(Graphics graphics)
    {
    	Widget widget;
        // Later children paint over earlier ones.
        for (Enumeration enumeration = children.elements(); enumeration.hasMoreElements(); widget.paint(graphics))
            widget = (Widget) enumeration.nextElement();

    }

    public final boolean paintPending(Graphics graphics)
    {
        Vector vector = pending;
        // Returns true only when some pending widget was painted.
        if (vector == null || vector.size() == 0)
        {
            return false;
        }
        else
        {
        	Widget widget;
            for (Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); widget.paint(graphics))
            	widget = (Widget) enumeration.nextElement();

            return true;
        }
    }

    public boolean paintOverlay(Graphics graphics)
    {
        return false;
    }

    public final void setX(int i)
    {
        int j = getX();
        super.setX(i);
        
        // move children by the same offset
        for(int z = 0;z < children.size(); z++)
        {
        	Widget widget = (Widget) children.elementAt(z);
        	// Children keep their offset: moving the container from x 10 to 30 moves a child at 15
        	// to 35.
        	widget.setX(i + widget.getX() - j);
        }
    }

    public boolean handleKey(int i)
    {
    	Widget menuitem2;
        if ((menuitem2 = selected2) != null && menuitem2.handleKey(i))
            return true;
		return false;
    }

    public void setSelected(boolean flag)
    {
        super.setSelected(flag);
        if (flag && null != pendingSelection)
        {
            select(pendingSelection);
            pendingSelection = null;
            return;
        }
        
        // With no pending child, selecting picks the first enabled child, and deselecting clears
        // the selection.
        int size = children.size();
        
        for(int i = 0; i < size; i++) {
        	Widget menuitem = (Widget) children.elementAt(i);
        	
        	if(flag) {
        		if(menuitem.isEnabled()) {
        			select(menuitem);
        			return;
        		}
        	}
        	else
        		select((Widget) null);
        }
    }

    public boolean handlePointer(int i, int j)
    {
    	Widget widget;
        if((widget = selected2) != null && widget.handlePointer(i, j))
        	return true;
        return false;
    }
}
