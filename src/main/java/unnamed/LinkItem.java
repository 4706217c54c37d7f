/*
 * A focusable link that paints one line of text in a style picked by its label. paint looks the
 * style up in Style, draws the focus image when focused, places the text by the "left",
 * "middle" or "right" hint and clips drawing to the item. Text that is too wide scrolls as a
 * marquee when focused and is shortened when it is not. paintItem redraws only the scrolling
 * case, and computeDefaultWidth sizes the item from its text. Key, type and label feed the
 * TextSource getters, each with a fallback.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LinkItem extends SizedItem implements TextSource {
   private String label2 = null;
   private String text = null;
   private int textColor = 2918342;
   private String key;
   private String wrappedText;
   private String type;
   /**
    * Pixels of inset before the text; setPadding rejects negative values.
    */
   private int padding = 2;
   private boolean activated;

   public LinkItem() {
      this.setSelectable(true);
   }

   public final void markActivated(boolean value) {
      this.activated = value;
   }

   public final boolean isActivated() {
      return this.activated;
   }

   public final void setText(String text) {
      this.text = text;
      this.wrappedText = null;
   }

   public String getText() {
      return this.text;
   }

   public void paint(Graphics g) {
      // Null or empty text draws nothing.
      if(this.text != null && !this.text.equals("")) {
         int left;
         int width;
         // Sony platforms get 2 pixels less width; on every platform the left edge is moved by
         // getPriority.
         if(AppConfig.platform.startsWith("Sony")) {
            left = this.getX() + this.getPriority();
            width = this.getWidth() - 2;
         } else {
            left = this.getX() + this.getPriority();
            width = this.getWidth();
         }

         // The style also sets this.font, which the width checks below and computeDefaultWidth
         // rely on.
         Style style = Style.styleFor(this.getLabel());
         this.font = style.font;
         int color = style.color;
         if(this.isFocused()) {
            Image focusImage;
            if((focusImage = Style.styleFor("focus").focusImage) != null) {
               // The focus image is stretched across the full width and centered vertically in the
               // item.
               DrawUtil.drawStretchedFrame(g, focusImage, 0, 0, focusImage.getHeight(), left, this.getY() + (this.getHeight() - focusImage.getHeight()) / 2, 5, width);
            }

            color = style.hoverColor;
         }

         int pad = this.padding;
         int textX = left + pad;
         String align;
         if((align = this.getHint()) == null) {
            align = "left";
         }

         int available = 0;
         // In the MIDP Graphics anchors, 20 is TOP|LEFT, 17 is TOP|HCENTER and 24 is TOP|RIGHT.
         // With "left", padding 2 and width 100, the text starts at left + 1 and may use 98
         // pixels. Any other hint leaves available at 0, so non-empty text always takes an
         // overflow branch.
         int anchor = 17;
         if("left".equals(align)) {
            anchor = 20;
            if("14-blue-p-link".equals(this.label)) {
               textX = left;
            } else {
               textX = left + pad / 2;
            }

            available = width - pad;
         } else if("middle".equals(align)) {
            anchor = 17;
            textX = left + width / 2;
            available = width;
         } else if("right".equals(align)) {
            anchor = 24;
            textX = left + width - 1;
            available = width - 1;
         }

         int textY = this.y + (this.getHeight() - this.font.getHeight()) / 2;
         // The marker style shifts left-aligned text right by the marker width plus 6 pixels and
         // leaves the marker width plus 3 less space for text.
         if("14-blue-p-link".equals(this.label)) {
            // marker box drawn in front of the link text
            g.setColor(Style.getFocusColor());
            g.fillRect(textX + 3, this.getY() + (this.getHeight() - style.lineSpacing) / 2, style.lineWidth, style.lineSpacing);
            if("left".equals(align)) {
               textX += style.lineWidth + 6;
            }

            available -= style.lineWidth + 3;
         }

         g.setColor(color);
         g.setFont(this.font);
         // The clip is saved here and restored at the end, so the clip set for this item does not
         // carry over to later painting.
         this.saveClip(g);
         g.setClip(left, this.getY(), width, this.getHeight());
         if(g.getFont().stringWidth(this.text) > available && this.isFocused()) {
            // The marquee returns the new scroll offset, which is kept so the next paint carries
            // on from there.
            this.marqueeOffset = DrawUtil.drawScrollingText(g, this.text, left + pad, textY, available, this.marqueeOffset, this.font);
         } else if(g.getFont().stringWidth(this.text) > available) {
            if(this.wrappedText == null) {
               // The shortened text is computed on the first overflow and reused by later paints.
               this.wrappedText = ErrorLogger.truncateToWidth(this.text, available, this.font);
            }

            if(AppConfig.platform.startsWith("Sony")) {
               // replaces 'Q' with 'q' on Sony devices
               StringBuffer buffer = new StringBuffer();

               for(int i = 0; i < this.wrappedText.length(); ++i) {
                  char ch;
                  if((ch = this.wrappedText.charAt(i)) == 81) {
                     buffer.append('q');
                  } else {
                     buffer.append(ch);
                  }
               }

               g.drawString(buffer.toString(), textX, textY, anchor);
            } else {
               g.drawString(this.wrappedText, textX, textY, anchor);
            }
         } else if(AppConfig.platform.startsWith("Sony")) {
            StringBuffer buffer = new StringBuffer();

            for(int i = 0; i < this.text.length(); ++i) {
               char ch;
               if((ch = this.text.charAt(i)) == 81) {
                  buffer.append('q');
               } else {
                  buffer.append(ch);
               }
            }

            g.drawString(buffer.toString(), textX, textY, anchor);
         } else {
            g.drawString(this.text, textX, textY, anchor);
         }

         this.restoreClip(g);
      }

   }

   /**
    * Paints only the focused marquee case and returns true when it has drawn; false means nothing
    * was painted, as with empty text or text that fits.
    */
   public boolean paintItem(Graphics g) {
      if(this.text != null && !this.text.equals("")) {
         int left = this.getX() + this.getPriority();
         int width = this.getWidth();
         int pad = this.padding;
         int textX = left + pad;
         String align;
         if((align = this.getHint()) == null) {
            align = "left";
         }

         int available = 0;
         if("left".equals(align)) {
            available = width - pad;
         } else if("middle".equals(align)) {
            available = width - 1;
            textX = left + 1;
         } else if("right".equals(align)) {
            available = width - 1;
            textX = left + 1;
         }

         Style style = Style.styleFor(this.getLabel());
         this.font = style.font;
         g.setFont(this.font);
         int color = style.hoverColor;
         if(this.font.stringWidth(this.text) > available && this.isFocused()) {
            Image focusImage;
            if((focusImage = Style.styleFor("focus").focusImage) != null) {
               DrawUtil.drawStretchedFrame(g, focusImage, 0, 0, focusImage.getHeight(), left, this.getY() + (this.getHeight() - focusImage.getHeight()) / 2, 5, width);
            }

            g.setColor(color);
            int textY = this.y + (this.getHeight() - this.font.getHeight()) / 2;
            this.marqueeOffset = DrawUtil.drawScrollingText(g, this.text, textX, textY, available, this.marqueeOffset, this.font);
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * The only item in its container takes the container's full width; otherwise the width is text
    * width plus padding plus priority, capped at the container, so 80 + 2 + 4 = 86 in a 120-pixel
    * container.
    */
   public int computeDefaultWidth() {
      int containerWidth = this.getDisplay().getWidth();
      if(this.getDisplay().children.size() == 1) {
         return containerWidth;
      }

      int textWidth = this.font.stringWidth(this.text);
      return Math.min(containerWidth, textWidth + this.padding + this.getPriority());
   }

   public String getUrl() {
      return this.key;
   }

   public final void setHref(String key) {
      this.key = key;
   }

   /**
    * Falls back to "a" when no type has been set.
    */
   public String getType() {
      return null != this.type?this.type:"a";
   }

   public final void setType(String type) {
      this.type = type;
   }

   /**
    * Items with no label use the "14-blue-link" style.
    */
   public String getLabel() {
      String label;
      return null == (label = super.getLabel())?"14-blue-link":label;
   }

   public final void setPadding(int padding) {
      if(padding >= 0) {
         this.padding = padding;
      }

   }
}
