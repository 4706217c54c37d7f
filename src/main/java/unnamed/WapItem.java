package unnamed;

/**
 * A link to a WAP page. An external one is handed to the platform browser instead of being loaded
 * into the store view.
 */
public class WapItem extends LinkItem {
    private boolean external;

    public final boolean isExternal() {
        return external;
    }

    public final void setExternal(boolean b) {
        external = b;
    }

    /**
     * Falls back to "wap" when no type has been set.
     */
    public String getType() {
        String type = super.getType();
        return "a".equals(type) ? "wap" : type;
    }
}
