package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DrawUtil {

  /**
   * Tiles an image region horizontally from targetX up to maxWidth.
   */
  public static void tileHorizontally(Graphics g, Image image, int imageX, int imageY, int imageWidth, int imageHeight,
                                      int targetX, int targetY, int maxWidth) {
    for (int i = targetX, max = maxWidth; i < max; i += imageWidth) {
      int drawWidth = Math.min(max - i, imageWidth);
      g.drawRegion(image, imageX, imageY, drawWidth, imageHeight, 0, i, targetY, Graphics.TOP | Graphics.LEFT);
    }
  }


  /**
   * Draws a frame stretched to the given box width: two mirrored end pieces with a tiled middle.
   */
  public static void drawStretchedFrame(final Graphics g, final Image image, final int ix, final int iy, final int ih, final int sx, final int sy, final int cornerWidth, final int boxWidth) {
    final int iw = cornerWidth;
    // Paint left end piece
    g.drawRegion(image, ix, iy, iw, ih, 0, sx, sy, Graphics.LEFT | Graphics.TOP);
    final int start = sx + iw;
    final int end = sx + boxWidth - iw + 1;

    for (int i = start; i < end; i += iw) {
      int drawWidth = Math.min(end - i, iw);
      g.drawRegion(image, ix + iw, iy, drawWidth, ih, 0, i, sy, Graphics.LEFT | Graphics.TOP);
    }
    // Paint right end piece
    g.drawRegion(image, ix, iy, iw, ih, Sprite.TRANS_MIRROR, sx + boxWidth, sy, Graphics.TOP | Graphics.RIGHT);
  }


  /**
   *
   * Draws a string at the given coordinates and area, taking in account the rotation (offset) amount.
   * Returns the new rotation amount.
   *
   */
  public static int drawScrollingText(Graphics g, String s, int x, int y, int width, int rotationOffset, Font font) {
    final int stringWidth = font.stringWidth(s);
    final int rightMargin = 10;
    final int extraWidth = 2 * rightMargin;
    final int oldX = g.getClipX();
    final int oldY = g.getClipY();
    final int oldW = g.getClipWidth();
    final int oldH = g.getClipHeight();
    g.setClip(x, y, width, font.getHeight());
    final int ellipsisWidth = stringWidth + (width / 2);
    final int twiceEllipsisWidth = ellipsisWidth * 2;
    x -= (Math.max(0, rotationOffset - extraWidth) / 2);
    final int newRotationOffset = rotationOffset > (twiceEllipsisWidth + extraWidth) ? (rotationOffset % (twiceEllipsisWidth + extraWidth)) + extraWidth + 2 : rotationOffset + 2;
    g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
    g.drawString(s, x + twiceEllipsisWidth / 2, y, Graphics.LEFT | Graphics.TOP);
    g.setClip(oldX, oldY, oldW, oldH);
    return newRotationOffset;
  }


  /*
    If width of a string is too short to output it entirely, this method outputs what it can,
    followed by a space.
  */

  public static void drawWrappedText(final String s, final int w, final Graphics g, final int x, final int y, final int flags, final Font font) {
    if(s==null || s.equals(""))return;
    final int maxWidth = w;
    final String ellipsis = " ";
    if(font.stringWidth(s) > maxWidth){

      final int ellipsisWidth = font.stringWidth(ellipsis);
      int currentWidth = ellipsisWidth;
      int count = 0;

      while(currentWidth < maxWidth){
        // this is a slow but more correct way to calculate dimension
        currentWidth += font.charWidth(s.charAt(count));
        count++;
      }

      if(count==0)g.drawString(s, x, y, flags);
      else g.drawString(s.substring(0, count-1)+ellipsis , x, y, flags);

    } else {
      g.drawString(s, x, y, flags);
    }
  }
 
  
  /**
   * If the width of a string exceeds a specified amount, it outputs the string scrolling
   * within the available width, drawing it twice so the text wraps around seamlessly.
   * Otherwise the string is drawn as is.
   *
   * @param g The graphics to draw with
   * @param s The string to draw
   * @param x The x coordinate
   * @param y The y coordinate
   * @param w The available width
   * @param a The current amount to paint, used to calculate pixel offset. Updated by the function.
   * @param c unused
   */
  public static int drawMarqueeText(Graphics g, String s, int x, final int y, final int w, int a, final int c) {
    final int len = ServerConfig.smallFont.stringWidth(s) + 2;
    int newAmt = 0;

    if (len > w) {
      final int oldX = g.getClipX();
      final int oldY = g.getClipY();
      final int oldW = g.getClipWidth();
      final int oldH = g.getClipHeight();
      g.setClip(x, y, w, ServerConfig.smallFont.getHeight());
      final int dots = 10;
      final int seg = len + (w / 2);
      final int segX2 = seg * 2;
      x -= (Math.max(0, a - dots) / 2);
      newAmt = a > (segX2 + dots) ? (a % (segX2 + dots)) + dots + 2 : a + 2;
      g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
      g.drawString(s, x + segX2 / 2, y, Graphics.LEFT | Graphics.TOP);
      g.setClip(oldX, oldY, oldW, oldH);

    } else {
      newAmt = 0;
      g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
    }
    return newAmt;
  }
  
  
}
