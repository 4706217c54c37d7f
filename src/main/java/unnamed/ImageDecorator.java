/*
 * Draws one image inside a hidden-by-default component, falling back to a shared default image
 * when none is set. paint places it by the align value (left when unset), using padding and a
 * 2-pixel inset for the default border style. It draws only a top-left region capped by the max
 * width and height. measureWidth gives the width to reserve, filling the parent when this is its
 * only item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageDecorator extends Component {	
	
	public ImageDecorator () {
		this.setVisible(false);
	}

	public Image image = null;
	
	private String text = null;
	
	private int maxWidth = 0;
	private int maxHeight = 0;

	private static Image defaultImage = null;

	public final void paint(Graphics g) {
		Image image = resolveImage();

		if (image == null) return;

		String position = this.getAlign();
		if (position == null) position = "left";

		int padding = this.getPadding();

		// 解析边框样式
		String borderStyle = this.getStyle();
		int frameBorder = (borderStyle.equals("2-border-decorator") ? 2 : 0);
		int offsetX = 0, offsetY = 0;
		// 20 is TOP|LEFT. It is kept only for an unrecognised align value, which also leaves both
		// offsets at 0.
		int anchor = 20;

		if("left".equals(position)) {
			offsetX = this.x + padding + frameBorder;
			offsetY = this.y + this.getHeight() / 2;
			// 6 is VCENTER|LEFT, so the left edge sits at offsetX.
			anchor = 6;
		} else if("middle".equals(position)) {

			if (borderStyle.equals("frame-decorator")) {
				offsetX = this.measureWidth() / 2;
			} else {
				offsetX = this.x + padding + ((this.getWidth() - padding) / 2);
			}

			offsetY = this.y + this.getHeight() / 2;
			// 3 is HCENTER|VCENTER.
			anchor = 3;
		} else if("right".equals(position)) {
			offsetX = this.x + this.getWidth() - frameBorder;
			offsetY = this.y + this.getHeight() / 2;
			// 10 is VCENTER|RIGHT, so the right edge sits at offsetX.
			anchor = 10;
		}

		// A limit of 0 or less means none. For a 40-pixel-wide image, maxWidth 0 gives 40, 30
		// gives 30, and 50 gives 40.
		int clipWidth = Math.min((this.maxWidth > 0) ? this.maxWidth : image.getWidth(), image.getWidth());
		int clipHeight = Math.min((this.maxHeight > 0) ? this.maxHeight : image.getHeight(), image.getHeight());

		if (borderStyle.equals("2-border-decorator")) {
			
		} else if (borderStyle.equals("frame-decorator")) {

		}

		g.drawRegion(image, 0, 0, clipWidth, clipHeight, Sprite.TRANS_NONE, offsetX, offsetY, anchor);

	}

	public final void setMaxWidth (int value) {
		this.maxWidth = value;		
	}

	public final void setMaxHeight (int value) {
		this.maxHeight = value;		
	}
	
	public final String getText() {
		return this.text;
	}
	
	public final void setText(String text) {
		this.text = text;		
	}

	public final int measureWidth () {
		// The parent must be a TabPage, or this cast throws ClassCastException.
		TabPage parent = (TabPage) this.getParent();

		// 如果只有一个Decorator则填满整个父对象
		if (parent.items.size() == 1) {
			int value = this.getParent().getWidth();
			if(this.getStyle().equals("frame-decorator")) value += 12;
			return value;
		}

		Image image = resolveImage();

		if (image == null) {
			// Without an image the configured maximum is returned, which is 0 if never set.
			return this.maxWidth;
		}

		return Math.min((this.maxWidth > 0) ? this.maxWidth : image.getWidth(), image.getWidth());
	}

	private Image resolveImage () {
		if (this.image == null) {
			if (defaultImage == null) {
				// Loaded once and shared by every instance lacking its own image.
				defaultImage = ResourceLoader.load("default.png");
			}
			if (this.image == null) {
				return defaultImage;
			}
		} else {
			return this.image;
		}
		
		return this.image;
	}

	public final String getStyle() {
		// A missing style falls back to the one paint treats as a 2-pixel border.
		if (null == super.getStyle()) return "2-border-decorator";
		else return super.getStyle();
	}
}
