/*
 * Base element of the UI tree, holding position, size, fonts, an owning Container and visibility,
 * focus, selectability and dirty flags. Subclasses override paint, handleKey and onPointerPressed;
 * the defaults draw nothing and handle no input. saveClip and restoreClip let a paint narrow the
 * Graphics clip for a while and then put it back.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Widget {
    public Font font;
    public Font smallFont;
    public int x;
    public int y;
    public int height;
    public int width;
    /**
     * Static, so one value is shared by every widget; nothing shown here updates it.
     */
    public static int marqueeOffset = 0;
    private Hashtable properties;
    private Container owner;
    private boolean visible;
    protected boolean focused;
    private boolean selectable;
    private boolean dirty;
    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;

    public Widget() {
        // Fonts are read from ServerConfig when the widget is built: the font field gets the small
        // font and smallFont gets the small bold one.
        font = ServerConfig.smallFont;
        smallFont = ServerConfig.smallBoldFont;
        properties = null;
        // New widgets start visible, unfocused and selectable, with dirty false.
        visible = true;
        focused = false;
        selectable = true;
    }

    public void setX(final int posX) {
        this.x = posX;
    }

    public final void setY(final int posY) {
        this.y = posY;
    }

    public final void setPosition(final int posX, final int posY) {
        this.x = posX;
        this.y = posY;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public final void setWidth(final int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    /**
     * onInit calls this with false, so subclasses that override it also see initial defocusing.
     */
    public void setSelectionActive(final boolean focused) {
        this.focused = focused;
    }

    public final boolean isFocused() {
        return focused;
    }

    public final Container getDisplay() {
        return owner;
    }

    public final void setOwner(final Container owner) {
        this.owner = owner;
    }

    protected final Object getProperty(final String key) {
        // Returns null whenever the property map has not been created.
        return properties == null ? null : properties.get(key);
    }

    public final void setSelectable(final boolean selectable) {
        this.selectable = selectable;
    }

    public final boolean isSelectable() {
        return selectable;
    }

    public void onInit() {
        setSelectionActive(false);
    }

    public void paint(final Graphics g) {
    }

    public boolean paintItem(final Graphics g) {
        // The default reports success after painting, whatever paint did.
        paint(g);
        return true;
    }

    /**
     * Each widget keeps one saved clip, so a second save overwrites the first; calls must pair
     * save then restore on the same Graphics.
     */
    protected final void saveClip(Graphics g) {
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipWidth = g.getClipWidth();
        savedClipHeight = g.getClipHeight();
    }

    protected final void restoreClip(Graphics g) {
        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    public boolean handleKey(final int key) {
        return false;
    }

    /**
     * A press not handled here; widgets that take taps override this.
     */
    public boolean onPointerPressed(final int x, final int y) {
        return false;
    }

    /**
     * The default allows closing; subclasses may return false.
     */
    public boolean isCloseable() {
        return true;
    }

    public final boolean isDirty() {
        return dirty;
    }

    public final void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }
}
