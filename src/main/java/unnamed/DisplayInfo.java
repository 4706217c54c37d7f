package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen with an optional header and footer on which a menu
 * or a popup can be shown as an overlay.
 */
public class DisplayInfo extends Container
{
  public TitleBar titleBar=null;
  public MessageBar footer=null;
  public DownloadSession menu=null;
  public SettingItem popup=null;

  /**
   * Shows the given menu together with the footer on top of the screen.
   * Passing null deactivates the current menu and removes all overlays.
   */
  public final void setMenu( DownloadSession newMenu )
  {
    // Deactivating resets the old menu to collapsed with its first visible row focused.
    if ( newMenu == null && menu != null ) {
      menu.reset();
    }
    menu = newMenu;
    if ( menu == null ) { // deactivate by menu remove
      // This also removes the footer and any popup overlay.
      overlays.removeAllElements(); // clear all menus
      ItemScheduler.requestRepaint();
    } else { // activate with new menu
      ItemScheduler.repaintRequested = false;
      menu.focused = false;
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
  public final void showDialog( SettingItem newPopup )
  {
    popup = newPopup;
    if ( popup == null ) { // deactivate by popup remove
      ItemScheduler.repaintRequested = true;
      // Clears every overlay, including a menu's.
      overlays.removeAllElements(); // clear all overlays
    } else { // activate with new popup
      ItemScheduler.repaintRequested = false;
      overlays.addElement( popup );
      Vector overlays = this.overlays;
      overlays.addElement( footer );
    }
  }
  public final void setHeader( TitleBar header ) {
    this.titleBar = header;
    if ( this.titleBar != null ) {
      this.titleBar.setX( 0 );
      this.titleBar.setY( 0 );
    }
  }
  /**
   * Call after the screen has its final height; the footer is pinned to the bottom only here.
   */
  public final void setFooter( MessageBar footer ) {
    this.footer = footer;
    if ( this.footer != null ) {
      this.footer.setX( 0 );
      this.footer.setY( this.getHeight() - this.footer.getHeight() );
    }
  }
  public void onInit() {
    super.onInit();
    this.setX( 0 );
    this.setY( 0 );
    this.setWidth( ItemScheduler.getInstance().getScreenWidth() );
    this.setHeight( ItemScheduler.getInstance().getScreenHeight() );
  }
  public boolean handleKey( int key )
  {
    // The menu sees keys first, then the popup, then the footer soft keys.
    if ( menu != null && menu.handleKey(key) ) {
      if ( menu.focused ) {
        menu.focused = false;
        this.setMenu( null );
      }
      return true;
    }
    if ( popup != null && popup.handleKey(key) ) {
      if ( popup.selected ) {
        popup.selected = false;
        this.showDialog( null );
      }
      return true;
    }
    // Without a callback, soft keys are reported unhandled and not passed to the container.
    if ( footer != null && ItemScheduler.isSoftKey1(key) ) {
      if ( footer.getCallback() != null ) {
        footer.getCallback().onLeftSoftKey();
        return true;
      }
      return false;
    }
    if ( footer != null && ItemScheduler.isSoftKey2(key) ) {
      if ( footer.getCallback() != null ) {
        footer.getCallback().onRightSoftKey();
        ItemScheduler.requestRepaint();
        return true;
      }
      return false;
    }
    return super.handleKey(key);
  }
  public static boolean handleThemeKey( int key ) {
    if ( key == '0' ) {
      // cycle through the four themes
      AppConfig.setTheme( ( AppConfig.themeIndex + 1 ) % 4 );
      ItemScheduler.requestRepaint();
      return true;
    }
    return false;
  }
  public void paint(Graphics g)
  {
    paintBackground(g);
    super.paint(g);
    if ( titleBar != null && titleBar.isVisible() ) { titleBar.paint(g); }
    if ( footer != null && footer.isVisible() ) { footer.paint(g); }
    // Menu and popup are painted last so they cover the header and footer.
    if ( menu != null ) { menu.paint(g); }
    if ( popup != null ) { popup.paint(g); }
  }
  public final void paintBackground( Graphics g )
  {
    g.setColor( ServerConfig.sepiaTheme[AppConfig.themeIndex] );
    g.fillRect( getX(), getY(), getWidth(), getHeight() );
  }
  public final MessageBar getStatusBar() { return footer; }
  /**
   * The menu slot: callers call the shown menu the popup; the dialog is {@link #getSelectedLink}.
   */
  public final DownloadSession getPopup() { return menu; }
  /**
   * The dialog shown by {@link #showDialog}, or null.
   */
  public final SettingItem getSelectedLink() { return popup; }
  public void onStart() { }
  public void onExit() { }
  public String getHeaderText() { return ""; }
  public String getFooterText() { return ""; }
  public String getTipText() { return null; }
}
