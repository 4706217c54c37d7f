package unnamed;

/**
 * Receives actions and selection changes from a SettingItem, such as a MessageDialog.
 */
public interface Navigable {
    boolean onItemAction(int actionId, SettingItem item);

    boolean onItemSelect(int previousIndex, SettingItem selectedItem);

    /**
     * The right soft key on an item with a non-empty link (a dialog's cancel).
     */
    boolean handleCommand(int code, SettingItem item);
}
