/*
 * Read-only indexed access to a list: an item count and lookup by position.
 */
package unnamed;

public interface ItemList {
	public Object getItem(int index);
	public int getCount();
}
