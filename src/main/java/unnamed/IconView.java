/*
 * Draws one image from its source at the widget's top-left position, rotated according to
 * AppSettings.spacing. paint always uses the cover image, while paintItem picks an image for one
 * item by AppSettings.progress; both return without drawing when that image is null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Widget that draws an image from a {@link ReaderFacade},
 * transformed according to the current settings.
 */
public final class IconView extends Widget
{
  /**
   * Must be set through setSource before painting, since both paint methods call it directly.
   */
  private ReaderFacade source = null;

  public final void hide() { super.hide(); }
  public final void setSource( ReaderFacade source ) { this.source = source; }

  public final void paint(Graphics g)
  {
    Image img = source.getCoverImage();
    if ( img == null ) { return; }
    // Sprite transforms: 5 = TRANS_ROT90, 6 = TRANS_ROT270
    int transform = 0;
    // Any spacing other than 1 or 3, such as 2, keeps transform 0 and draws the image unrotated.
    if ( AppSettings.spacing==0 ) { transform = 0; }
    else if ( AppSettings.spacing==1) { transform = 5; }
    else if ( AppSettings.spacing==3) { transform = 6; }
    g.drawRegion( img,
      0, 0, img.getWidth(), img.getHeight(),
      transform,
      getPosX(), getPosY(), ( g.LEFT | g.TOP )
    );
  }
  public final void paintItem(Graphics g,int itemNumber) {
    Image img = null;
    // progress 0 picks the page image, 1 the thumbnail, and any other value the cover.
    if ( AppSettings.progress == 0 ) { img = source.getPageImage(itemNumber); }
    else if ( AppSettings.progress == 1 ) { img = source.getThumbnail(itemNumber); }
    else { img = source.getCoverImage(); }
    if ( img == null ) { return; }
    int transform = 0;
    if ( AppSettings.spacing==0 ) { transform = 0; }
    else if ( AppSettings.spacing==1) { transform = 5; }
    else if ( AppSettings.spacing==3) { transform = 6; }
    g.drawRegion( img,
      0, 0, img.getWidth(), img.getHeight(),
      transform,
      getPosX(), getPosY(), ( g.LEFT | g.TOP )
    );
  }
}
