package unnamed;

import java.util.Hashtable;

/**
 * Ordered pages held in a lazily created PageContainer, plus a name and free-form attributes.
 */
public final class PageStack {
   public PageContainer history;
   public int currentIndex = -1;
   private Hashtable attributes = new Hashtable();
   private String name = "";

   public final void setAttribute(Object key, Object value) {
      this.attributes.put(key, value);
   }

   public final Object getAttribute(Object key) {
      return this.attributes.get(key);
   }

   public final void setPage(Widget page, int position) {
      try {
         // Created on first insert; until then removePage and getPage only print an exception and
         // pageCount throws.
         if(null == this.history) {
            this.history = new PageContainer();
         }

         this.history.insert(position, page);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void removePage(int position) {
      try {
         ((MenuContainer)this.history).children.removeElementAt(position);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final Widget getPage(int position) {
      try {
         return this.history.getChild(position);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public final int pageCount() {
      PageContainer container;
      // No null check: calling this before any setPage throws NullPointerException.
      return (container = this.history).children.size();
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final String getName() {
      return this.name;
   }
}
