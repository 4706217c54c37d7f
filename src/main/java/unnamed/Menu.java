/*
 * Popup menu of MenuRow rows, each with an action id, a visibility flag (visible2) and an optional
 * submenu. Rows are added with addItem, positioned by place, shown or hidden with setChecked, and
 * drawn by paint, which stacks the visible rows and numbers them from 1. onKeyPressed and activate
 * move the cursor and pass the chosen row's action id to the listener. While expanded is true,
 * navigation, selection and painting also cover the open submenu. Keys that only move the cursor
 * or open a submenu set dirty to false; a chosen action, the left key outside a submenu and the
 * right soft key set it to true.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Menu extends Widget
{
  /**
   * Rows in insertion order; an index here also indexes actionIds and numbers.
   */
  public Vector items;
  /**
   * Number of rows added; up and down navigation wrap at this bound.
   */
  private int count=0;
  /**
   * Number of visible rows; when it is zero, paint draws nothing and up and down do nothing.
   */
  private int checkedCount=0;
  /**
   * Index of the focused row in items, -1 until setCursor first succeeds.
   */
  private int cursor = -1;

  /**
   * Length of the fixed arrays, so at most 20 rows fit; a 21st addItem would index past them.
   */
  private static int capacity = 20;

  private Vector slots; // unused
  private ActionListener listener;
  private int actionIds[] = null;
  private int numbers[] = null;

  public boolean expanded = false;
  private int width = 0;
  /**
   * Widest row text so far, capped at maxWidth when maxWidth is positive; each new row gets this
   * value.
   */
  int contentWidth = 0;
  private int maxWidth = 50;

  public boolean dirty=false;

  private int padding = 2;
  private Menu submenu; // currently expanded submenu

  /**
   * Both colour tables are indexed by AppSettings.themeIndex, so it must stay between 0 and 2; the
   * outer colour ends up as a one-pixel border around the inner fill.
   */
  private static int[] colorsOuter = { 0x367BBE, 0x422B09, 0x000000 };
  private static int[] colorsInner = { 0xECF7FD, 0x8A6226, 0x010F12 };

  public Menu( int maxWidth, int width, ActionListener listener ) {
    items = new Vector(capacity);
    slots = new Vector( capacity );
    for ( int i=0 ; i<capacity ; i++ ) { slots.addElement( null ); }

    actionIds = new int[ capacity ];
    numbers = new int[ capacity ];
    this.count = 0;


    this.width = width;
    this.contentWidth = 0;
    this.maxWidth = maxWidth;
    this.listener = listener;
    this.dirty = true;
  }
  public final void addItem( 
    int actionId, boolean selected, int imgWidth, boolean showIcon,
    String text, Menu popup, boolean onLeft, int number 
  )
  {
    if ( text != null ) {
      int w = Style.smallFont.stringWidth(text);
      contentWidth = contentWidth > w ? contentWidth : w;
      if ( maxWidth > 0 ) {
        contentWidth = maxWidth < contentWidth ? maxWidth : contentWidth;
      }
    }
    // numbers gets the 1-based position, so the third row added stores 3.
    this.numbers[count] = count+1;
    // An icon is forced on whenever an image width is given, unless the menu width equals
    // Style.titleFontSize.
    if ( imgWidth != -1 && this.width != Style.titleFontSize ) { showIcon = true; }
    if ( popup != null ) { onLeft = true; }
    // The listener later receives the number argument for this row; the actionId argument is not
    // stored.
    this.actionIds[count] = number;
    this.count++;
    MenuRow row = new MenuRow( 
      this.count, true, imgWidth, showIcon, text, 
      this.contentWidth, 
      this,
      popup,
      onLeft
    );

    this.items.addElement( row );

    // The menu only ever widens: a row 60 wide needs 2*2+60 = 64, and a menu already 70 wide stays
    // 70.
    int width = this.getWidth2();
    int newWidth =  2*padding+row.getWidth2();
    if ( newWidth > width ) {
      this.setWidth( newWidth );
    }
    // Height is recomputed as count times the new row's height, and checkedCount is reset to
    // count, as if every row were visible.
    this.setHeight( count*row.getHeight2() );
    checkedCount = count;
  }
  public final void focus( int i ) { setCursor( i ); }
  private MenuRow currentItem() { return (MenuRow)items.elementAt(cursor); }
  public final MenuRow getItem(int index) { return (MenuRow)items.elementAt(index); }
  private Menu submenuAt( int i ) { return ((MenuRow)items.elementAt(i)).popup; }

  private void setCursor( int i )
  {
    // Out-of-range indices are ignored, which leaves the cursor unchanged.
    if ( i<0 || i>=items.size() ) { return; }
    Menu menu=this;
    // The old row is unfocused only when the cursor is valid, since it starts at -1.
    if ( menu.cursor>=0 && menu.cursor<menu.items.size() ) {
      ((Widget)menu.items.elementAt(menu.cursor)).setFocused(false);
    }
    cursor = i;
    ((Widget)items.elementAt(cursor)).setFocused(true);
  }
  public final void setChecked( int index, boolean state )
  {
    if ( index<0 || index>=items.size() ) { return; }
    MenuRow row = (MenuRow)items.elementAt(index);
    boolean oldState = row.visible2;
    if ( oldState == state ) { return; }
    row.visible2 = state;
    // The top edge moves by the row height so the bottom edge stays put: showing a row 12 high
    // adds 12 to the height and lowers Y by 12.
    if ( state ) {
      setHeight( getHeight2()+row.getHeight2() );
      setPosY( getPosY()-row.getHeight2() );
      checkedCount++;
    } else {
      setHeight( getHeight2()-row.getHeight2() );
      setPosY( getPosY()+row.getHeight2() );
      checkedCount--;
      // A hidden focused row passes focus to the next row, or to the previous one when it was
      // last; that neighbour may itself be hidden.
      if ( index == cursor ) {
        if ( index+1 >= items.size() ) { setCursor( index-1 ); }
        else { setCursor( index+1 ); }
      }
    }
  }
  /**
   * Leaves the cursor unchanged when no row is visible.
   */
  public final void focusFirstChecked() {
    Object i = null;
    for ( int j=0 ; j<items.size() ; j++ ) {
      i = items.elementAt(j);
      MenuRow row = (MenuRow)i;
      if ( row.visible2 == true ) {
        setCursor(j);
        return;
      }
    }
  }
  private int currentActionId() { return actionIds[cursor]; }
  public final void activate() {
    // With a submenu open, the submenu's focused action fires and the submenu closes; otherwise a
    // row with a submenu opens it, and a visible plain row fires its action.
    if ( expanded ) {
      int actionId = (submenu.currentActionId());
      listener.onAction( actionId );
      dirty = true;
      expanded = false;
      return;
    }
    Menu subitem = submenuAt(cursor);
    if ( subitem == null ) {
      MenuRow row = (MenuRow)items.elementAt(cursor);
      if ( row.visible2 ) {
        int actionId = (currentActionId());
        listener.onAction( actionId );
        dirty = true;
        expanded = false;
      }
    } else {
      expanded = true;
      currentItem().layoutPopup();
      submenu = submenuAt( cursor );
      // Refocuses the row the submenu last had focused; this does nothing while its cursor is
      // still -1.
      submenu.setCursor( submenu.cursor );
    }
  }
  public final void deactivate() {
    expanded = false;
    focusFirstChecked();
  }
  public final void place( int x, int y, Widget owner, int flags ) {
    int width = getWidth2();
    int height = getHeight2();
    int xCenter = x;
    int yCenter = y;
    // Flags work like Graphics anchors: with BOTTOM|RIGHT, x=240, y=300 and a menu 80 by 60, the
    // top-left corner becomes 160,240.
    if ( (flags & Graphics.BOTTOM) == Graphics.BOTTOM ) {
      yCenter -= height;
    }
    if ( (flags & Graphics.RIGHT) == Graphics.RIGHT ) {
      xCenter -= width;
    }
    if ( (flags & Graphics.HCENTER) == Graphics.HCENTER ) {
      xCenter -= width/2;
    }
    if ( (flags & Graphics.VCENTER) == Graphics.VCENTER ) {
      yCenter -= height/2;
    }

    this.setPosX( xCenter );
    setPosY( yCenter );
    Object i = null;
    for ( int j=0 ; j<items.size() ; j++ ) {
      i = items.elementAt(j);
      MenuRow row = (MenuRow)i;
        // Every row is stretched to the menu width, and focus then resets to the first row.
        row.setWidth( getWidth2() );
    }
    setCursor(0);
  }
  public final void paint(Graphics g) {
    if ( this.checkedCount == 0 ) { return; }

    int X = getPosX();
    int Y = getPosY();
    int width = getWidth2();
    int height = getHeight2();

    g.setColor( colorsOuter[AppSettings.themeIndex] );
    g.fillRect( X, Y, width, height );
    g.setColor( colorsInner[AppSettings.themeIndex] );
    g.fillRect( X+1, Y+1, width-2, height-2 );
    // visible rows are stacked and numbered from 1
    int actualHeight = 0;
    Object i = null;
    // localIndex counts only visible rows, and the index written here is what digit keys match, so
    // digit selection follows the numbering from the latest paint.
    for ( int j=0, localIndex=0 ; j<items.size() ; j++ ) {
      i = items.elementAt(j);
      MenuRow row = (MenuRow)i;
      if ( row.visible2 == false ) { continue; }
      ((MenuRow)i).setPosX(X);
      ((MenuRow)i).setPosY(Y+actualHeight);
      actualHeight += ((MenuRow)i).getHeight2(); 
      localIndex++;
      ((MenuRow)i).index = localIndex;
      ((MenuRow)i).paint(g);
    }
    // The submenu is painted last so it covers this menu's rows.
    if ( expanded ) {
      if ( submenu == null ) { expanded = false; return; }
      submenu.paint(g);
    }
  }
  public final boolean onKeyPressed( int key ) 
  {
    boolean result = false;

    if ( key >= Math.min('0','9') && key <= Math.max('0','9') ) {
      int keyCode = key;

      // For key '3' number is 3, matching the third visible row; '0' matches no painted row
      // because painting numbers rows from 1.
      int number = keyCode-'0';

      if ( this.expanded ) {
        for ( int i=0 ; i<submenu.items.size() ; i++ ) {
          MenuRow item = (MenuRow)submenu.items.elementAt(i);
          if ( item.index == number && item.visible2 == true ) {
            submenu.setCursor(i);
            dirty = true;
            expanded = false;
            int actionId = submenu.actionIds[i];
            listener.onAction( actionId );
          }
        }
      } else {
        for ( int i=0 ; i<items.size() ; i++ ) {
          MenuRow item = (MenuRow)items.elementAt(i);
          if ( item.index == number && item.visible2 == true ) {
            setCursor(i);
            // A digit on a row with a submenu opens that submenu instead of firing an action.
            if ( item.popup != null ) {
              expanded = true;
              dirty = false;
              item.layoutPopup();
              submenu = item.popup;
              submenu.setCursor( submenu.cursor );
            } else {
              dirty = true;
              listener.onAction( actionIds[i] );
            }

          }
        }
      }
      result = true;
    }

    else if ( MainCanvas.isUpKey(key) ) {
      // move to the previous visible row, wrapping around
      int cursor;
      if ( expanded ) {
        // Moves backwards, wrapping from index 0 to count-1, and skips hidden rows.
        for ( cursor = submenu.cursor-1<0?submenu.count-1:submenu.cursor-1 ; !submenu.getItem(cursor).visible2 ; cursor = cursor-1<0?submenu.count-1:cursor-1 ) {}
        submenu.setCursor(cursor);
      } else {
        // This guard keeps the skip loop from cycling forever when no row is visible.
        if ( checkedCount == 0 ) { return true; }
        for ( cursor = this.cursor-1<0?this.count-1:this.cursor-1 ; !this.getItem(cursor).visible2 ; cursor = cursor-1<0?this.count-1:cursor-1 ) {}
        setCursor(cursor);
      }
      dirty=false;
      result = true;
    }

    else if ( MainCanvas.isDownKey(key) ) {
      // move to the next visible row, wrapping around
      int cursor;
      if ( expanded ) {
        for ( cursor = submenu.cursor+1==submenu.count?0:submenu.cursor+1 ; !submenu.getItem(cursor).visible2 ; cursor = cursor+1==submenu.count?0:cursor+1 ) {}
        submenu.setCursor(cursor);
      } else {
        if ( checkedCount == 0 ) { return true; }
        for ( cursor = this.cursor+1==this.count?0:this.cursor+1 ; !this.getItem(cursor).visible2 ; cursor = cursor+1==this.count?0:cursor+1 ) {}
        setCursor(cursor);
      }
      dirty=false;
      result = true;
    }

    else if ( MainCanvas.isLeftKey(key) ) {
      // Left closes an open submenu and refocuses this menu's row; with no submenu open it only
      // marks the menu dirty.
      if ( expanded ) {
        expanded = false;
        setCursor( this.cursor );
        MainCanvas.repaintNeeded = true;
        dirty = false;
      } else {
        dirty = true;
        MainCanvas.repaintNeeded = true; // always repaint on exit
      }
      result = true;
    }

    else if ( MainCanvas.isRightKey(key) ) {
      MenuRow item = (MenuRow)items.elementAt( cursor );
      Menu subitem = submenuAt(cursor);
      // Right opens a submenu only when the focused row is visible and has one.
      if ( subitem != null && item.visible2 == true ) {
        expanded = true;
        submenu = submenuAt( cursor );
        if ( submenu != null ) {
          item.layoutPopup();
          submenu.setCursor( submenu.cursor );
        }
      }
      dirty = false;
      result = true;
    }

    else if ( MainCanvas.isFireKey(key) || MainCanvas.isLeftSoftKey(key) ) {
      dirty = true;
      if ( expanded ) {
        // With a submenu open, the action fires only if the submenu's focused row is visible, but
        // dirty is set either way.
        if ( submenu != null && ((MenuRow)submenu.items.elementAt(submenu.cursor)).visible2 == true ) {
          listener.onAction( submenu.actionIds[submenu.cursor] );
          expanded = false;
        }

      } else {
        Menu subitem = submenuAt(cursor);
        if ( subitem == null ) {
          MenuRow row = (MenuRow)items.elementAt(cursor);
          if ( row.visible2 ) {
            listener.onAction( actionIds[cursor] );
          }
        } else {
          expanded = true;
          currentItem().layoutPopup();
          submenu = submenuAt( cursor );
          dirty = false;
        }
      }
      result = true;
    } 

    else if ( MainCanvas.isRightSoftKey(key) ) {
      // Right soft closes any submenu without firing an action.
      dirty = true;
      expanded = false;
      result = true;
    }

    return result;
  }
}
