package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A block of plain text on a page line (the page's &lt;p&gt; element). It takes no focus. The text
 * is wrapped to the item width less the margin and shows at most span lines (at least one), in
 * the font and colour of the style named by its label, aligned by the hint.
 */
public final class ParagraphElement extends SizedItem {
    private int span;
    private String text;

    public ParagraphElement() {
        setSelectable(false);
    }

    public final void setSpan(int span) {
        this.span = span;
    }

    public final int getSpan() {
        return span;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }

    private int lineCount() {
        return span > 1 ? span : 1;
    }

    private Font styleFont() {
        return Style.styleFor(getLabel()).font;
    }

    /**
     * The sole child of its line takes the line's width; otherwise the text width plus the margin,
     * capped at the line's width.
     */
    public final int computeDefaultWidth() {
        Container owner = getDisplay();
        int ownerWidth = owner.getWidth();
        if (owner.children.size() == 1) {
            return ownerWidth;
        }
        int textWidth = text == null ? 0 : styleFont().stringWidth(text);
        return Math.min(ownerWidth, textWidth + getPriority());
    }

    /**
     * One text row of font height plus 2 per spanned line, unless a height has been set.
     */
    public final int getHeight() {
        if (height > 0) {
            return height;
        }
        return lineCount() * (styleFont().getHeight() + 2);
    }

    public final void paint(Graphics g) {
        if (text == null || text.length() == 0) {
            return;
        }
        Style style = Style.styleFor(getLabel());
        font = styleFont();
        int margin = getPriority();
        int left = getX() + margin;
        int available = getWidth() - margin;
        int boxHeight = getHeight();
        // Inside a taller line the block is centred on the line, like the links beside it.
        if (getDisplay() != null && getDisplay().getHeight() > boxHeight) {
            boxHeight = getDisplay().getHeight();
        }
        String[] rows = ErrorLogger.wrapText(text, font, available, true);
        int count = Math.min(rows.length, lineCount());
        int rowHeight = font.getHeight() + 2;

        String align = getHint();
        int anchor = Graphics.TOP | Graphics.LEFT;
        int textX = left;
        if ("middle".equals(align)) {
            anchor = Graphics.TOP | Graphics.HCENTER;
            textX = left + available / 2;
        } else if ("right".equals(align)) {
            anchor = Graphics.TOP | Graphics.RIGHT;
            textX = left + available - 1;
        }

        saveClip(g);
        g.clipRect(getX(), getY(), getWidth(), boxHeight);
        g.setFont(font);
        g.setColor(style.color);
        int textY = getY() + (boxHeight - count * rowHeight) / 2 + 1;
        for (int i = 0; i < count; i++) {
            g.drawString(rows[i], textX, textY, anchor);
            textY += rowHeight;
        }
        restoreClip(g);
    }

    /**
     * Nothing moves in a paragraph, so there is nothing to repaint on its own.
     */
    public final boolean paintItem(Graphics g) {
        return false;
    }
}
