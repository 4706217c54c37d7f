/*
 * Paints one non-focusable image inside its owner's row, placed left, middle or right by getName()
 * and framed according to getText(). The default style draws a two-pixel rectangle around the
 * image, while "frame-decorator" draws a mirrored frame_border.png pair centred at half of
 * computeValue(). computeValue gives the width the item claims: the owner's width when this is the
 * owner's only child, otherwise the capped image width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemDecorator
extends SizedValue {
	public ItemDecorator() {
		this.setFocusable(false);
	}

	public final void paint(Graphics g) {
		Image image;
		if ((image = this.getImage()) == null) {
			return;
		}
		String string2;
		if ((string2 = this.getName()) == null) {
			string2 = "left";
		}
		int n = this.getSpacing();
		String string3;
		int n2 = 0;
		if ("2-border-decorator".equals(string3 = this.getText())) {
			n2 = 2;
		}
		int n3 = 0;
		int n4 = 0;
		// Anchors are Graphics flag sums: 6 is VCENTER|LEFT, 3 HCENTER|VCENTER, 10 VCENTER|RIGHT;
		// an unknown alignment keeps 20 (TOP|LEFT) at 0,0.
		int n5 = 20;
		if ("left".equals(string2)) {
			n3 = this.posX + n2 + n;
			n4 = this.posY + this.getHeight2() / 2;
			n5 = 6;
		} else if ("middle".equals(string2)) {
			if ("frame-decorator".equals(string3)) {
				n3 = this.computeValue() / 2;
			} else {
				n3 = this.posX + n + (this.getWidth2() - n) / 2;
			}
			n4 = this.posY + this.getHeight2() / 2;
			n5 = 3;
		} else if ("right".equals(string2)) {
			n3 = this.posX + this.getWidth2() - n2;
			n4 = this.posY + this.getHeight2() / 2;
			n5 = 10;
		}
		// The drawn size is the image's own size, capped by width2 and height2 when those are
		// positive.
		int n6 = Math.min(this.width2 > 0 ? this.width2 : image.getWidth(), image.getWidth());
		int n7 = Math.min(this.height2 > 0 ? this.height2 : image.getHeight(), image.getHeight());
		if ("2-border-decorator".equals(string3)) {
			g.setColor(Theme.getSpacing());
			// Converts the anchor point to the image's left edge, then steps out by the border;
			// e.g. right-aligned, posX 0, width 100, 40-pixel image: x is 98, the left edge is 58,
			// and the frame starts at 56 and is 44 wide.
			int n8 = (n5 == 10 ? n3 - n6 : n5 == 3 ? n3 - n6 / 2 : n3) - n2;
			int n9 = this.posY + (this.getHeight2() - n7 - n2 * 2) / 2;
			int n10 = n6 + n2 * 2;
			int n11 = n7 + n2 * 2;
			g.drawRect(n8, n9, n10 - 1, n11 - 1);
			g.drawRect(n8 + 1, n9 + 1, n10 - 3, n11 - 3);
		} else if ("frame-decorator".equals(string3)) {
			this.frameImage = ImageCache.loadSkinImage("frame_border.png");
			// Transform 0 anchored right and transform 2 (mirror) anchored left put the two halves
			// back to back at one centre point.
			g.drawRegion(this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 0, this.computeValue() / 2, this.posY + this.getHeight2() / 2, 10);
			g.drawRegion(this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 2, this.computeValue() / 2, this.posY + this.getHeight2() / 2, 6);
		}
		g.drawRegion(image, 0, 0, n6, n7, 0, n3, n4, n5);
	}

	public final void setWidth2(int n) {
		this.width2 = n;
	}

	public final void setHeight2(int n) {
		this.height2 = n;
	}

	public final String getLabel() {
		return this.label;
	}

	public final void setLabel(String string2) {
		this.label = string2;
	}

	public final String getAlignment() {
		return this.alignment;
	}

	public final void setAlignment(String string2) {
		this.alignment = string2;
	}

	public final int computeValue() {
		Container container;
		if ((container = this.getOwner()).children.size() == 1) {
			int width = this.getOwner().getWidth2();
			if ("frame-decorator".equals(this.getText())) {
				return width + 5 + 7;
			}
			return width;
		}
		Image image;
		if ((image = this.getImage()) == null) {
			return this.width2;
		}
		return Math.min(this.width2 > 0 ? this.width2 : image.getWidth(), image.getWidth());
	}

	/**
	 * Falls back to default.png, loaded once into the shared static field.
	 */
	private Image getImage() {
		if (this.image == null) {
			if (defaultImage == null) {
				defaultImage = ImageCache.loadResImage("default.png");
			}
			if (this.image == null) {
				return defaultImage;
			}
			return this.image;
		}
		return this.image;
	}

	public final String getText() {
		if (null == super.getText()) {
			return "2-border-decorator";
		}
		return super.getText();
	}

	public Image image = null;
	private int width2;
	private int height2;
	private String label;
	private String alignment;
	private Image frameImage;
	public static Image defaultImage;
}
