package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base UI element holding position, size, visibility, focus, selectable and dirty flags. By
 * default it paints nothing and consumes no keys.
 */
public class Widget {
    public Font titleFont;
    public Font smallFont;
    public int posX;
    public int posY;
    public int height;
    public int width;
    public static int instanceCount = 0;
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
        titleFont = AppConfig.smallFont;
        smallFont = AppConfig.smallBoldFont;
        properties = null;
        visible = true;
        focused = false;
        selectable = true;
    }

    public void setPosX(final int posX) {
        this.posX = posX;
    }

    public final void setPosY(final int posY) {
        this.posY = posY;
    }

    public final void setPosition(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public final int getPosX() {
        return posX;
    }

    public final int getPosY() {
        return posY;
    }

    public int getWidth2() {
        return width;
    }

    public final void setWidth(final int width) {
        this.width = width;
    }

    public int getHeight2() {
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

    public void setFocused(final boolean focused) {
        this.focused = focused;
    }

    public final boolean isFocused() {
        return focused;
    }

    public final Container getOwner() {
        return owner;
    }

    public final void setOwner(final Container owner) {
        this.owner = owner;
    }

    protected final Object getProperty(final String key) {
        return ((Hashtable) null).get(key);
    }

    public final void setSelectable(final boolean selectable) {
        this.selectable = selectable;
    }

    public final boolean isSelectable() {
        return selectable;
    }

    /**
     * Only drops focus; visibility is left unchanged. Subclasses extend this step.
     */
    public void hide() {
        setFocused(false);
    }

    public void paint(final Graphics g) {
    }

    /**
     * The default paints and always reports true.
     */
    public boolean paintItem(final Graphics g) {
        paint(g);
        return true;
    }

    /**
     * Only one saved slot per widget. A second save overwrites the first, so pair every save with
     * a restore.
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

    /**
     * Returning false lets the caller pass the key on.
     */
    public boolean onKeyPressed(final int key) {
        return false;
    }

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
