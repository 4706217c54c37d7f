package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Ordered pages held in an ItemListView, plus a name and free-form attributes.
 */
public final class Page {
   public ItemListView view = new ItemListView();
   public int currentIndex = -1;
   /** The page's images (ImageItem), also held by their lines; XmlParser adds them. */
   public Vector images = new Vector();
   private Hashtable attributes = new Hashtable();
   private String name = "";

   public final void setProperty(Object key, Object value) {
      this.attributes.put(key, value);
   }

   public final Object get(Object key) {
      return this.attributes.get(key);
   }

   public final void insert(Widget page, int position) {
      try {
         if(null == this.view) {
            this.view = new ItemListView();
         }

         this.view.insertChild(position, page);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void removePage(int position) {
      try {
         ((Container)this.view).children.removeElementAt(position);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final Widget getChild(int position) {
      try {
         return (Widget) this.view.children.elementAt(position);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public final int size() {
      ItemListView container;
      // No null check: calling this after the view was dropped (null) throws NullPointerException.
      return (container = this.view).children.size();
   }

   public final void setUrl(String name) {
      this.name = name;
   }

   public final String getUrl() {
      return this.name;
   }
}
