package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Parent of {@link Component}s: paints them and passes key presses, pointer
 * events and focus to the active one.
 */
public class ItemContainer extends Component {
	
	/**
	 * Child components of this container, and components painted by
	 * {@link #paintExtras}.
	 */
	public Vector items = new Vector(), extras = new Vector();
	
	/** 
	 * Currently selected item.
	 */
	protected Component active;
	
	/** Index of the active item in {@link #items}, or -1. **/
	public int activeIndex = 0;
	
	/**
	 * Lays out the children; does nothing here.
	 */
	public void layout( ) {
	}
	
	public boolean paintExtra( Graphics g ) {
		return false;
	}
	
	/** Makes {@code item} the active child and moves the focus to it. **/
	public final void setActiveChild( Component item ) {
		// Re-setting the same item only refreshes activeIndex. Focus is not toggled.
		if ( active == item ) {
			activeIndex = indexOfActive();
			return;
		}
		
		// The old item loses focus before the new one gains it.
		if ( active != null ) {
			active.setFocus( false );
		}
		
		active = item;
		
		if ( active != null ) {
			active.setFocus( true );
		}
		
		activeIndex = indexOfActive();
	}
	
	/**
	 * Linear search by identity. Returns -1 when nothing is active or the item is not a child.
	 */
	public final int indexOfActive( ) {
		if ( active == null ) return -1;
		
		int scounter = 0;
		for ( Enumeration list = items.elements(); list.hasMoreElements(); 
		++scounter ) {
			Object item = list.nextElement();
			if ( active == item ) {
				return scounter;
			}
		}
		
		if ( scounter == items.size() ) {
			scounter = -1;
		}
		
		return scounter;
	}
	
	/**
	 * Appends an item to this container. 
	 */
	public final void addItem( Component item ) {
		int position = items.size();
		item.setParent( this );
		items.insertElementAt( item, position );
		
		// A focusable child makes this container focusable.
		if ( item.isFocusable() && !isFocusable() ) {
			setFocusable( true );
		}
		
		// A pending-focus request propagates upward. A later request replaces an earlier one.
		if ( item.isPendingFocus() ) {
			super.setPendingFocus( true );
			pendingItem = item;
		}
	}
	
	/**
	 * Returns the active item, or null.
	 */
	public final Component getActive( ) {
		return active;
	}
	
	/**
	 * Activates the child under the pointer.
	 * @return whether the active child changed
	 */
	public final boolean selectAtPointer( ) {
		restart: while ( true ) {
			for ( Enumeration list = items.elements(); list.hasMoreElements(); ) {
				Component item = (Component) list.nextElement();
				if ( Input.isPointerIn( item.x, item.y, item.width, item.height ) ) {
					if ( item instanceof ItemContainer ) {
						return ((ItemContainer) item).selectAtPointer();
					}
					if ( item == active ) {
						return false;
					}
					setActiveChild( item );
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Passes the key press to the active item. 
	 */
	public boolean dispatchKey( int j ) {
		if ( active != null && active.dispatchKey( j ) ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Item that asked for focus when it was added; it is activated when this
	 * container gets the focus.
	 */
	protected Component pendingItem;
	
	/**
	 * Sets the focus and activates the pending item or the first focusable
	 * child; on losing focus clears the active child.
	 */
	public void setFocus( boolean Z) {
		super.setFocus( Z );
		
		// A pending item takes precedence over the first focusable child and is used only once.
		if ( Z && pendingItem != null ) {
			setActiveChild( pendingItem );
			pendingItem = null;
			return;
		}
		
		final int total = items.size();
		
		for ( int index = 0; index < total; index++ ) {
			Component item = ((Component) items.elementAt(index));
			
			if ( Z ) {
				if ( item.isFocusable() ) {
					setActiveChild( item );
					break;
				}
				
			} else {
				setActiveChild( null );
			}
		}
		
	}
	
	/**
	 * Passes a pointer event to the active item. 
	 */
	public boolean dispatchPointer( int x, int y ) {
		if ( active != null && active.dispatchPointer(x, y) ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Paints every child.
	 */
	public void paint( Graphics g ) {
		Component item;
		for ( Enumeration list = items.elements(); list.hasMoreElements(); ) {
			item = ((Component) list.nextElement( ));
			
			item.paint( g );
		}
	}
	
	/** 
	 * Paints the components in {@link #extras}.
	 * @return whether there was anything to paint
	 */
	public final boolean paintExtras( Graphics g ) {
		Vector list = this.extras;
		if ( list != null && list.size() != 0 ) {
			for ( Enumeration e = list.elements(); e.hasMoreElements(); ) {
				((Component) e.nextElement()).paint( g );
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Sets this component's y to {@code delta}, moving all items along.
	 */
	public final void setY( int delta ) {
		// Read before super.setY so that children keep their offset from this container. Example:
		// moving from y 10 to 50 takes a child at 25 to 65.
		int preY = getY();
		
		super.setY( delta );
		
		for ( int i = 0; i < items.size(); i++ ) {
			Component item = ((Component) items.elementAt(i));
			
			item.setY( delta + (item.getY()-preY) );
		}
	}
	
	/**
	 * Passes the key to {@link Component}'s handler.
	 */
	public boolean handleKey( int input ) {
		if ( super.handleKey( input ) ) {
			return true;
		}
		
		return false;
	}

	
}
