package unnamed;

/**
 * Receives actions and selection changes from a SettingItem, such as a MessageDialog.
 */
public interface ItemActionListener {
    boolean onItemAction(int actionId, SettingItem item);

    boolean onItemSelect(int previousIndex, SettingItem selectedItem);
}
