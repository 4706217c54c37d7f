/*
 * A non-focusable item that draws its image, or a shared default image, with an optional border or
 * frame inside the bounds from SizedItem. paint takes its horizontal placement from the
 * hint (left, middle, right) and its decoration from the label, and crops the image to the width
 * and height limits. computeDefaultWidth uses the same cropping rule, except that a sole child
 * spans its parent's content width. The align and decorator fields are stored by their accessors
 * but are not read while painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem
extends SizedItem {

    public Image image;
    private int width;
    private int height;
    private String align;
    private String decorator;
    private static Image defaultImage;
    private Image frameImage;

    public ImageItem() {
        setSelectable(false);
    }

    @Override
    public final void paint(Graphics g) {
        Image image;
        // resolveImage returns null only when no image is set and the default cannot be loaded;
        // then nothing is drawn.
        if ((image = resolveImage()) == null)
            return;

        String s = ((SizedItem)this).getHint();
        String alignment;
        if (s == null)
            alignment = "left";
        else
            alignment = s;
        // The priority value serves as a left inset in both left and middle placement.
        int priority = super.getPriority();
        // getLabel is overridden below, so a null label reads as the two-pixel border decoration.
        s = ((SizedItem)this).getLabel();
        int padding = 0;
        if ("2-border-decorator".equals(s))
            padding = 2;
        int drawX = 0;
        int drawY = 0;
        // TOP|LEFT is kept only for an unknown hint, which draws at (0,0).
        int anchor = Graphics.TOP | Graphics.LEFT;
        if ("left".equals(alignment)) {
            drawX = x + padding + priority;
            drawY = y + getHeight() / 2;
            // The anchors of left, middle and right are all centred on the item's vertical middle.
            anchor = Graphics.VCENTER | Graphics.LEFT;
        } else
        if ("middle".equals(alignment)) {
            if ("frame-decorator".equals(s)) {
                drawX = computeDefaultWidth() / 2;
            } else {
                drawX = x + priority + (getWidth() - priority) / 2;
            }
            drawY = y + getHeight() / 2;
            anchor = Graphics.VCENTER | Graphics.HCENTER;
        } else
        if ("right".equals(alignment)) {
            drawX = x + getWidth() - padding;
            drawY = y + getHeight() / 2;
            anchor = Graphics.VCENTER | Graphics.RIGHT;
        }
        // A limit of 0 or below means natural size, and a larger limit never exceeds it. Example:
        // a width of 80 on a 60-pixel image gives 60. drawRegion then crops from the top-left.
        int requestedWidth = width <= 0 ? image.getWidth() : width;
        int drawWidth = Math.min(requestedWidth, image.getWidth());
        int requestedHeight = height <= 0 ? image.getHeight() : height;
        int drawHeight = Math.min(requestedHeight, image.getHeight());
        if ("2-border-decorator".equals(s)) {
            g.setColor(Style.getBorderColor());
            // drawX is the image's horizontal centre for middle, its left edge for left and its
            // right edge for right. Example: centred drawX 100, drawWidth 40 gives rectX 78 and
            // rectWidth 44. The two nested rectangles form a 2-pixel border.
            int rectX = drawX - drawWidth / 2 - padding;
            if (anchor == (Graphics.VCENTER | Graphics.LEFT))
                rectX = drawX - padding;
            else if (anchor == (Graphics.VCENTER | Graphics.RIGHT))
                rectX = drawX - drawWidth - padding;
            int rectY = y + (getHeight() - drawHeight - padding * 2) / 2;
            int rectWidth = drawWidth + padding * 2;
            int rectHeight = drawHeight + padding * 2;
            g.drawRect(rectX, rectY, rectWidth - 1, rectHeight - 1);
            g.drawRect(rectX + 1, rectY + 1, rectWidth - 3, rectHeight - 3);
        } else
        if ("frame-decorator".equals(s)) {
            frameImage = ImageLoader.loadSkinImage("frame_border.png");
            // Drawn twice: once right-anchored, then mirrored (transform 2) and left-anchored, so
            // the halves meet at the centre line.
            g.drawRegion(frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 0, computeDefaultWidth() / 2, y + getHeight() / 2, Graphics.VCENTER | Graphics.RIGHT);
            g.drawRegion(frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 2, computeDefaultWidth() / 2, y + getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
        }
        g.drawRegion(image, 0, 0, drawWidth, drawHeight, 0, drawX, drawY, anchor);
    }

    public final void setWidth2(int i) {
        width = i;
    }

    public final void setHeight2(int i) {
        height = i;
    }

    public final String getKey() {
        return align;
    }

    public final void setAlignment(String s) {
        align = s;
    }

    public final String getDecorator() {
        return decorator;
    }

    public final void setDecorator(String s) {
        decorator = s;
    }

    @Override
    public final int computeDefaultWidth() {
        Container group = getDisplay();
        // A sole child fills the parent's content width, plus 12 for the frame decoration;
        // otherwise the width is the cropped image width.
        if (group.children.size() == 1) {
            int i = getDisplay().getWidth();
            if ("frame-decorator".equals(((SizedItem)this).getLabel()))
                i += 12;
            return i;
        }
        Image image;
        if ((image = resolveImage()) == null) {
            return width;
        } else {
            int requestedWidth = width <= 0 ? image.getWidth() : width;
            return Math.min(requestedWidth, image.getWidth());
        }
    }

    /**
     * Loads default.png into a static cache that is shared by all instances.
     */
    private Image resolveImage() {
        if (image == null) {
            if (defaultImage == null)
                defaultImage = ImageLoader.loadResImage("default.png");
            if (image == null)
                return defaultImage;
            else
                return image;
        } else {
            return image;
        }
    }

    public final void setImage(Image img) {
        // Clearing the shared default makes the next fallback reload it.
        defaultImage = null;
        image = img;
    }

    @Override
    public final String getLabel() {
        String label;
        if (null == (label = super.getLabel()))
            label = "2-border-decorator";
        return label;
    }
}
