/*
 * Settings row widget that holds a label and a link value. A key press marks it selected and
 * passes its item index and the item itself to a Navigable listener.
 */
package unnamed;

public class SettingItem extends Widget {
	private String name;
	private String value;
	private boolean enabled = true;
	public int itemIndex = -1;
	public boolean selected = false;
	public Navigable listener = null;
	public SettingItem() {
		this("", "");
		itemIndex = -1;
	}
	public SettingItem(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	/**
	 * A disabled item swallows every key. Soft key 2 with an empty link only clears selected.
	 * Otherwise the listener's result is returned, or true when no listener is set or the key is
	 * not handled.
	 */
	public final boolean handleKey(int keyCode) {
		if(!enabled) {
			return true;
		}
		
		if(ItemScheduler.isSoftKey1(keyCode)) {
			selected = true;
			if(null != listener) {
				return listener.onItemAction(itemIndex, this);
			}
		} else if(ItemScheduler.isSoftKey2(keyCode)) {
			if(value.equals("")) {
				selected = false;
			} else {
				selected = true;
				if(null != listener) {
					return listener.handleCommand(itemIndex, this);
				}
			}
		} else if(ItemScheduler.isFire(keyCode)) {
			selected = true;
			if(null != listener) {
				return listener.onItemSelect(itemIndex, this);
			}
		}
		return true;
	}
	public final String getLabel() {
		return name;
	}
	public final void setLabel(String name) {
		this.name = name;
	}
	public final String getLink() {
		return value;
	}
	public final void setLink(String value) {
		this.value = value;
	}

	public final void disable(boolean gray) {
		enabled = false;
	}
}
