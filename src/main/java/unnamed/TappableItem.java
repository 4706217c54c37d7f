package unnamed;

/**
 * A list row that acts when it is tapped; ItemListView calls onTap after selecting the row under
 * the pointer.
 */
public interface TappableItem {
    void onTap();
}
