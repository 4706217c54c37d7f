package unnamed;

/**
 * Maps list items to one of three shared row widgets by runtime class: aq, bu, or any other object
 * shown through toString.
 */
public final class ItemViewFactory {

    private PageCounterRow pageView = new PageCounterRow();
    private IconTextRow linkView = new IconTextRow();
    private TextItem textView = new TextItem();
    private static Class pageClass;
    private static Class linkClass;

    /**
     * The text row's image is taken from the skin once, here. A later theme change does not update
     * it.
     */
    public ItemViewFactory() {
        this.textView.setImage(ImageCache.loadSkinImage("s1.png"));
        this.textView.setAlignment(0);
    }

    // returns a shared view configured for the given item; the same instance is reused on each call
    public final Widget createView(Object item, boolean focused) {
        // Each class is looked up by name once and kept in a static field. A missing class
        // surfaces as NoClassDefFoundError.
        if ((pageClass == null ? (pageClass = loadClass("aq")) : pageClass).isInstance(item)) {
            aq page = (aq)item;
            if (page.isVisible()) {
                this.pageView.setIconIndex(3);
            } else {
                this.pageView.setIconIndex(2);
            }
            this.pageView.setFocused(focused);
            this.pageView.setPageInfo(page);
            return this.pageView;
        } else if ((linkClass == null ? (linkClass = loadClass("bu")) : linkClass).isInstance(item)) {
            bu link = (bu)item;
            this.linkView.setItem(link);
            this.linkView.setFocused(focused);
            return this.linkView;
        } else {
            // A null item throws NullPointerException here.
            this.textView.setText(item.toString());
            this.textView.setFocused(focused);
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
