package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen with an optional header and footer on which a menu
 * or a popup can be shown as an overlay.
 */
public class MenuScreen extends Container
{
  public StatusBar2 header=null;
  public StatusBar footer=null;
  public Menu menu=null;
  public SettingItem popup=null;

  /**
   * Shows the given menu together with the footer on top of the screen.
   * Passing null deactivates the current menu and removes all overlays.
   */
  public final void setMenu( Menu newMenu )
  {
    // Deactivating resets the old menu to collapsed with its first visible row focused.
    if ( newMenu == null && menu != null ) {
      menu.deactivate();
    }
    menu = newMenu;
    if ( menu == null ) { // deactivate by menu remove
      // This also removes the footer and any popup overlay.
      overlays.removeAllElements(); // clear all menus
      MainCanvas.resumeRendering();
    } else { // activate with new menu
      MainCanvas.repaintNeeded = false;
      menu.dirty = false;
      // Nothing is removed first, so setting a second menu without null in between leaves both in
      // the overlays.
      overlays.addElement( menu );
      Vector overlays = this.overlays;
      overlays.addElement( footer );
    }
  }
  /**
   * @see #setMenu
   */
  public final void setPopup( SettingItem newPopup )
  {
    popup = newPopup;
    if ( popup == null ) { // deactivate by popup remove
      MainCanvas.repaintNeeded = true;
      // Clears every overlay, including a menu's.
      overlays.removeAllElements(); // clear all overlays
    } else { // activate with new popup
      MainCanvas.repaintNeeded = false;
      overlays.addElement( popup );
      Vector overlays = this.overlays;
      overlays.addElement( footer );
    }
  }
  public final void setHeader( StatusBar2 header ) {
    this.header = header;
    if ( this.header != null ) {
      this.header.setPosX( 0 );
      this.header.setPosY( 0 );
    }
  }
  /**
   * Call after the screen has its final height; the footer is pinned to the bottom only here.
   */
  public final void setFooter( StatusBar footer ) {
    this.footer = footer;
    if ( this.footer != null ) {
      this.footer.setPosX( 0 );
      this.footer.setPosY( this.getHeight2() - this.footer.getHeight2() );
    }
  }
  public void hide() {
    super.hide();
    this.setPosX( 0 );
    this.setPosY( 0 );
    this.setWidth( MainCanvas.getInstance().screenWidth() );
    this.setHeight( MainCanvas.getInstance().screenHeight() );
  }
  public boolean onKeyPressed( int key )
  {
    // The menu sees keys first, then the popup, then the footer soft keys.
    if ( menu != null && menu.onKeyPressed(key) ) {
      if ( menu.dirty ) {
        menu.dirty = false;
        this.setMenu( null );
      }
      return true;
    }
    if ( popup != null && popup.onKeyPressed(key) ) {
      if ( popup.selected ) {
        popup.selected = false;
        this.setPopup( null );
      }
      return true;
    }
    // Without a callback, soft keys are reported unhandled and not passed to the container.
    if ( footer != null && MainCanvas.isLeftSoftKey(key) ) {
      if ( footer.getCallback() != null ) {
        footer.getCallback().onLeftSoftKey();
        return true;
      }
      return false;
    }
    if ( footer != null && MainCanvas.isRightSoftKey(key) ) {
      if ( footer.getCallback() != null ) {
        footer.getCallback().onRightSoftKey();
        MainCanvas.resumeRendering();
        return true;
      }
      return false;
    }
    return super.onKeyPressed(key);
  }
  public static boolean handleThemeKey( int key ) {
    if ( key == '0' ) {
      // cycle through the three themes
      AppSettings.setThemeIndex( ( AppSettings.themeIndex + 1 ) % 3 );
      MainCanvas.resumeRendering();
      return true;
    }
    return false;
  }
  public void paint(Graphics g)
  {
    paintBackground(g);
    super.paint(g);
    if ( header != null && header.isVisible() ) { header.paint(g); }
    if ( footer != null && footer.isVisible() ) { footer.paint(g); }
    // Menu and popup are painted last so they cover the header and footer.
    if ( menu != null ) { menu.paint(g); }
    if ( popup != null ) { popup.paint(g); }
  }
  public final void paintBackground( Graphics g )
  {
    g.setColor( Style.colorSchemeL[AppSettings.themeIndex] );
    g.fillRect( getPosX(), getPosY(), getWidth2(), getHeight2() );
  }
  public void onStart() { }
  public void onStop() { }
  public String getTitle() { return ""; }
  public String getSubtitle() { return ""; }
  public String getHint() { return null; }
}
