package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A block of page lines that is focused and opened as one link (the page's &lt;multiline&gt;
 * element). Focus marks the block itself, never a line inside it; the store reads the target from
 * getUrl when the fire key is pressed on it.
 */
public final class MultilineElement extends Container implements TextSource {
    private String url;

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    public final String getType() {
        return "multiline";
    }

    /**
     * Only the block's own flag changes; the lines keep no focus.
     */
    public final void setSelectionActive(boolean focused) {
        this.focused = focused;
    }

    /**
     * The lines stacked one under another.
     */
    public final int getHeight() {
        int total = 0;
        for (int i = 0; i < children.size(); i++) {
            total += ((Widget) children.elementAt(i)).getHeight();
        }
        return total;
    }

    public final void paint(Graphics g) {
        int h = getHeight();
        if (isFocused()) {
            Style focus = Style.styleFor("focus");
            g.setColor(focus.focusBackgroundColor);
            g.fillRect(getX(), getY(), getWidth(), h);
            g.setColor(focus.focusBorderColor);
            g.drawRect(getX(), getY(), getWidth() - 1, h - 1);
        }
        int lineY = getY();
        for (int i = 0; i < children.size(); i++) {
            Widget line = (Widget) children.elementAt(i);
            line.setPosition(getX(), lineY);
            line.setWidth(getWidth());
            line.paint(g);
            lineY += line.getHeight();
        }
    }

    /**
     * Nothing in the block scrolls, so there is nothing to repaint on its own.
     */
    public final boolean paintItem(Graphics g) {
        return false;
    }
}
