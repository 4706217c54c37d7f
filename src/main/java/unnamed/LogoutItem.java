/*
 * A link item with the fixed title "logout" that always spans its container and never paints a
 * focused marquee; when no key is set, its subtitle falls back to Theme.indexUrl.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LogoutItem extends LinkItem {
   public final int getItemHeight() {
      return super.getItemHeight();
   }

   public final void paint(Graphics g) {
      super.paint(g);
   }

   public final boolean paintFocused(Graphics g) {
      return false;
   }

   public final String getTitle() {
      return "logout";
   }

   public final int computeDefaultWidth() {
      return this.getContainer().getItemWidth();
   }

   public final String getSubtitle() {
      String subtitle;
      return (subtitle = super.getSubtitle()) == null?Theme.indexUrl:subtitle;
   }
}
