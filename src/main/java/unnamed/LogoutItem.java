/*
 * A link item with the fixed title "logout" that always spans its container and never paints a
 * focused marquee; when no key is set, its url falls back to ServerConfig.homeUrl.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LogoutItem extends LinkItem {
   public final int getHeight() {
      return super.getHeight();
   }

   public final void paint(Graphics g) {
      super.paint(g);
   }

   public final boolean paintItem(Graphics g) {
      return false;
   }

   public final String getType() {
      return "logout";
   }

   public final int computeDefaultWidth() {
      return this.getDisplay().getWidth();
   }

   public final String getUrl() {
      String subtitle;
      return (subtitle = super.getUrl()) == null?ServerConfig.homeUrl:subtitle;
   }
}
