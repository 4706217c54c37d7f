/*
 * Lets callers read items by index and ask how many there are.
 */
package unnamed;

public interface ItemSource {
   Object getItem(int index);

   int size();
}
