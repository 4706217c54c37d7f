package unnamed;

/**
 * Maps list items to one of three shared row widgets by runtime type: Settings, Bookmark, or any other object
 * shown through toString.
 */
public final class ItemViewFactory {

    private PageCounterRow pageView = new PageCounterRow();
    private ListItemView linkView = new ListItemView();
    private TextItem textView = new TextItem();
    private static Class pageClass;
    private static Class linkClass;

    /**
     * The text row's image is taken from the skin once, here. A later theme change does not update
     * it.
     */
    public ItemViewFactory() {
        this.textView.setImage(ImageLoader.loadSkinImage("s1.png"));
        this.textView.setAlignment(0);
    }

    // returns a shared view configured for the given item; the same instance is reused on each call
    public final Widget getView(Object item, boolean focused) {
        if (item instanceof Settings) {
            Settings page = (Settings)item;
            if (page.isVisible()) {
                this.pageView.setIconIndex(3);
            } else {
                this.pageView.setIconIndex(2);
            }
            this.pageView.setSelectionActive(focused);
            this.pageView.setPageInfo(page);
            return this.pageView;
        } else if (item instanceof Bookmark) {
            Bookmark link = (Bookmark)item;
            this.linkView.setItem(link);
            this.linkView.setSelectionActive(focused);
            return this.linkView;
        } else {
            // A null item throws NullPointerException here.
            this.textView.setText(item.toString());
            this.textView.setSelectionActive(focused);
            return this.textView;
        }
    }

    private static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
