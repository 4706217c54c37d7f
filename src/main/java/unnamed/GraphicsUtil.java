/*
 * Static drawing helpers for MIDP Graphics: tiling image regions into stretchable bars, scrolling
 * text that is wider than its box, and cutting text to fit a width. The scroll methods keep no
 * state, so the caller stores the returned offset and passes it back on each repaint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
   // Repeats the given image region from destX up to endX, clipping the last piece.
   public static void tileVertically(Graphics g, Image source, int regionX, int regionY, int regionWidth, int regionHeight, int destX, int destY, int endX) {
      // The last slice is narrowed to endX - xCursor so nothing lands past endX; when destX >=
      // endX nothing is drawn.
      for(int xCursor = destX; xCursor < endX; xCursor += regionWidth) {
         g.drawRegion(source, regionX, regionY, Math.min(endX - xCursor, regionWidth), regionHeight, 0, xCursor, destY, 20);
      }

   }

   // Draws a bar: left cap, tiled middle section, then the left cap mirrored as right cap.
   public static void tileHorizontally(Graphics g, Image image, int srcX, int srcY, int srcHeight, int dstX, int dstY, int srcWidth, int dstWidth) {
      g.drawRegion(image, srcX, srcY, srcWidth, srcHeight, 0, dstX, dstY, 20);
      int end = dstX + dstWidth - srcWidth + 1;
      for (int xCursor = dstX + srcWidth; xCursor < end; xCursor += srcWidth) {
         g.drawRegion(image, srcX + srcWidth, srcY, Math.min(end - xCursor, srcWidth), srcHeight, 0, xCursor, dstY, 20);
      }

      // Transform 2 is TRANS_MIRROR and anchor 24 is TOP|RIGHT, so the flipped cap ends exactly at
      // dstX + dstWidth.
      g.drawRegion(image, srcX, srcY, srcWidth, srcHeight, 2, dstX + dstWidth, dstY, 24);
   }

   public static int drawScrollingText(Graphics g, String text, int x, int y, int width, int scrollOffset, Font font) {
      int textWidth = font.stringWidth(text);
      int oldClipX = g.getClipX();
      int oldClipY = g.getClipY();
      int oldClipW = g.getClipWidth();
      int oldClipH = g.getClipHeight();
      g.setClip(x, y, width, font.getHeight());
      // The two copies sit textWidth + width/2 apart. The offset rises by 2 per call, holds still
      // for the first 20, then wraps. Example: textWidth 100 and width 60 give 260; at offset 280
      // the shift is 130, so the second copy sits where the first began, and 281 wraps to 23.
      int scrollLength = (textWidth + width / 2) << 1;
      int textX = x - Math.max(0, scrollOffset - 20) / 2;
      int newScrollOffset = scrollOffset > scrollLength + 20 ? 20 + scrollOffset % (scrollLength + 20) + 2 : scrollOffset + 2;
      g.drawString(text, textX, y, 20);
      g.drawString(text, textX + scrollLength / 2, y, 20);
      g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
      return newScrollOffset;
   }

   public static void drawTruncatedText(String text, int maxWidth, Graphics g, int anchorX, int anchorY, int anchor, Font font) {
      if (text == null || text.equals("")) {
         return;
      }
      if (font.stringWidth(text) > maxWidth) {
         String suffix = " ";
         int width = font.stringWidth(suffix);
         int index = 0;
         // Counting starts from the width of the space suffix and stops once maxWidth is reached;
         // index - 1 drops the character that crossed it. Example: maxWidth 20, space 3 and glyphs
         // 6 give 3, 9, 15, 21, stopping at index 3 and keeping two characters. If the space alone
         // fills maxWidth, the full text is drawn.
         while (width < maxWidth) {
            width += font.charWidth(text.charAt(index));
            ++index;
         }
         if (index != 0) {
            text = text.substring(0, index - 1) + suffix;
            g.drawString(text, anchorX, anchorY, anchor);
         } else {
            g.drawString(text, anchorX, anchorY, anchor);
         }
      } else {
         g.drawString(text, anchorX, anchorY, anchor);
      }
   }

   public static int drawMarqueeText(Graphics g, String text, int x, int y, int width, int scrollOffset, int gap) {
      int textWidth = AppConfig.smallFont.stringWidth(text) + 2;
      // Only text wider than width scrolls, with a 10-tick pause. Otherwise it is drawn in place
      // and 0 is returned, which resets the caller's offset.
      if (textWidth > width) {
         int oldClipX = g.getClipX();
         int oldClipY = g.getClipY();
         int oldClipW = g.getClipWidth();
         int oldClipH = g.getClipHeight();
         g.setClip(x, y, width, AppConfig.smallFont.getHeight());
         int scrollLength = (textWidth + width / 2) << 1;
         int textX = x - Math.max(0, scrollOffset - 10) / 2;
         int newScrollOffset = scrollOffset > scrollLength + 10 ? 10 + scrollOffset % (scrollLength + 10) + 2 : scrollOffset + 2;
         g.drawString(text, textX, y, 20);
         g.drawString(text, textX + scrollLength / 2, y, 20);
         g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
         return newScrollOffset;
      } else {
         g.drawString(text, x, y, 20);
         return 0;
      }
   }
}
