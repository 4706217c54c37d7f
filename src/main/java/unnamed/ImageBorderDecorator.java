/*
 * Draws one image as a non-focusable decoration inside a menu container. The image is the
 * instance's decorImage, or else a shared default loaded once from "default.png". paint reads the
 * alignment from getWidthExpr and the border kind from getLabel, which falls back to
 * "2-border-decorator". It then anchors the image at the left, centre or right of the widget,
 * clipped to width2 and height2 when those are positive. computeWidth reports how much of the
 * parent's width the decoration takes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageBorderDecorator extends LabeledWidget {
	private int width2;
	private int height2;
	private String label2;
	// 边框图片
	public Image decorImage;
	// 默认边框图片
	private static Image defaultImage;

	public ImageBorderDecorator() {
		// nonFocusable
		this.setEnabled(false);
	}

	public final void paint(Graphics g) {
		// 边框图片不能为null
		final Image img = loadDefaultImage();
		if (img == null)
			return;

		int x2, y2, anchor;
		String align = getWidthExpr();
		if (align == null)
			align = "left";
		int widgetIndex = getIndex();
		// 返回左对齐边框或者右对齐边框的padding
		String label = getLabel();
		int border = 0;
		if ("2-border-decorator".equals(label)) {
			border = 2;
		}
		final int eleWidth = getWidth();
		// Left and right alignment are inset by 2 pixels only for the "2-border-decorator" label,
		// and getIndex is added to x as a pixel offset.
		if ("left".equals(align)) {
			// 默认左对齐
			x2 = x + border + widgetIndex;
			y2 = y + getHeight2() / 2;
			anchor = Graphics.LEFT | Graphics.VCENTER;
		} else if ("middle".equals(align)) {
			if ("frame-decorator".equals(label)) {
				// The frame case centres on half of computeWidth and does not add x.
				x2 = computeWidth() / 2;
			} else {
				x2 = x + widgetIndex + (eleWidth - widgetIndex)
						/ 2;
			}
			y2 = y + getHeight2() / 2;

			anchor = Graphics.HCENTER | Graphics.VCENTER;
		} else if ("right".equals(align)) {
			x2 = x + eleWidth - border;
			y2 = y + getHeight2() / 2;
			anchor = Graphics.RIGHT | Graphics.VCENTER;
		} else {
			// Any other alignment string anchors the image's top-left corner at the origin.
			x2 = 0;
			y2 = 0;
			anchor = Graphics.TOP | Graphics.LEFT;
		}

		// 宽，高固定
		final int w = Math.min(this.width2 <= 0 ? img.getWidth() : this.width2,
				img.getWidth());
		final int h = Math.min(this.height2 <= 0 ? img.getHeight()
				: this.height2, img.getHeight());
		// 判定图片和边距的关系
		if ("2-border-decorator".equals(label)) {

		} else if ("frame-decorator".equals(label)) {

		} else {

		}
		// The region never exceeds the image: with a 30-pixel-wide image, width2 of 0 draws 30,
		// width2 of 50 draws 30, and width2 of 20 draws 20.
		g.drawRegion(img, 0, 0, w, h, Sprite.TRANS_NONE, x2, y2, anchor);
	}

	public final void setWidth2(int width) {
		this.width2 = width;
	}

	public final void setHeight2(int height) {
		this.height2 = height;
	}

	public final String getLabel2() {
		return label2;
	}

	public final void setLabel2(String value) {
		label2 = value;
	}

	public final int computeWidth() {

		// A sole child fills its parent's width, and a frame decorator adds 12 more; otherwise the
		// width is the clipped image width, or width2 when no image loads.
		final MenuContainer parent = getParent();
		// if this is the parent's only child, use the parent's full width
		if (parent.children.size() == 1) {
			int wd = getParent().getWidth();
			if ("frame-decorator".equals(getLabel())) {
				return wd + 5 + 7;
			}
			return wd;
		}
		final Image img = loadDefaultImage();
		if (img == null)
			return width2;
		// 宽，高固定
		final int w = Math.min(width2 <= 0 ? img.getWidth() : width2,
				img.getWidth());
		return w;
	}

	private Image loadDefaultImage() {

		// A set decorImage wins over the shared default, which stays loaded for every instance
		// once read.
		if (decorImage == null) {
			if (defaultImage == null)
				defaultImage = ImageCache.loadResImage("default.png");

			return ((decorImage == null) ? defaultImage : decorImage);

		}
		return decorImage;
	}

	public final String getLabel() {
		if (null == super.getLabel()) {
			return "2-border-decorator";
		}
		return super.getLabel();
	}

}
