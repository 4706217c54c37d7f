/*
 * Paints a fixed-height search row: a stretched background, a three-part horizontal bar whose
 * images, caption and colour switch with focus, a left icon and a caption. The row never scrolls
 * its text and always takes its parent's width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SearchButton extends LinkItem {

	public final int getHeight() {
		return 36;
	}

	public final void paint(Graphics graphics) {
		Image bg = null, boundImage = null, leftImage = null, bgImage = null;
		String info = null;
		int color = 0;
		Style cr = Style.searchBarStyle();
		bg = cr.background;
		if (null != bg) {
			DrawUtil.drawStretchedFrame(graphics, bg, 0, 0, bg.getHeight(),
					this.getX() - 5, this.getY(), 2, this
							.getWidth() + 5 + 7);
		}
		// Focus chooses the text colour, caption and bar images; the left icon is the same in both
		// states.
		if (this.isFocused()) {
			color = cr.hoverColor;
			info = "按确认键搜索";
			boundImage = cr.focusImage;
			leftImage = cr.iconImage;
			bgImage = cr.mirrorFocusImage;
		} else {
			color = cr.color;
			info = "搜索图书";
			boundImage = cr.normalImage;
			leftImage = cr.iconImage;
			bgImage = cr.mirrorNormalImage;
		}
		// Left cap: the first 5 pixel columns of the bar image, drawn at x=5 and centred
		// vertically in the 36-pixel row.
		graphics.drawRegion(boundImage, 0, 0, 5,
				boundImage.getHeight(), 0, 5, this.getY()
						+ (this.getHeight() - boundImage.getHeight()) / 2,
				Graphics.TOP | Graphics.LEFT);
		// Tiles the bar image's columns 5-9 from x=10 up to width-4, and Math.min trims the last
		// slice; e.g. width 100 ends with a 1-pixel slice at x=95.
		for (int i = 10; i < this.getWidth() - 5 + 5 - 5 + 1; i += 5) {
			graphics.drawRegion(boundImage, 5, 0, Math.min(this.getWidth()
					- 5 + 5 - 5 + 1 - i, 5), boundImage.getHeight(), 0,
					i, this.getY()
					+ (this.getHeight() - boundImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		}
		// Right cap comes from the frame image but uses the bar image's height; its anchor ends it
		// at the item width.
		graphics
				.drawRegion(bgImage, 5, 0, 5, boundImage.getHeight(), 0,
						this.getWidth(), this.getY()
						+ (this.getHeight() - boundImage.getHeight()) / 2,
						Graphics.TOP | Graphics.RIGHT);
		graphics.drawRegion(leftImage, 0, 0, leftImage.getWidth(), leftImage
				.getHeight(), 0, 10, this.getY()
				+ (this.getHeight() - leftImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		graphics.setFont(this.font);
		graphics.setColor(color);
		graphics.drawString(info, 10 + leftImage.getWidth() + 2,
				this.getY() + (this.getHeight() - this.font.getHeight())
						/ 2, Graphics.TOP | Graphics.LEFT);
	}

	public final boolean paintItem(Graphics graphics) {
		return false;
	}

	public final String getType() {
		return "search";
	}

	public final int computeDefaultWidth() {
		return this.getDisplay().getWidth();
	}

}
