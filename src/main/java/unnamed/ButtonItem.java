/*
 * Draws a button whose look comes from a Style looked up by getLabel. The hint picks left, middle
 * or right placement, and the focus state picks the background image. The text from getText is
 * centred over that background. getType reports "jump-page" when the jump flag is set, and
 * computeDefaultWidth sizes the item from the font that paint last set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ButtonItem extends LinkItem {
	private boolean jumpPage;

	public final void paint(Graphics g) {
		String txt = this.getLabel();
		// getLabel is the style key and defaults to "common-button". getText is the label that
		// gets drawn.
		Style style = Style.styleFor(txt);
		txt = this.getHint();
		if(txt == null) {
			// A missing hint falls back to left placement; any hint other than the three handled
			// leaves startX at 0 rather than relative to getX.
			txt = "left";
		}

		// font stays set to this style's font, and computeDefaultWidth later measures with it.
		font = style.font;
		int paddedWidth = this.getWidth();
		// With no width set, the text width plus 6 pixels is used; a 40-pixel text gives 46.
		if(paddedWidth == 0) {
			paddedWidth = font.stringWidth(this.getText()) + 6;
		}

		int startX = 0;
		if("left".equals(txt)) {
			startX = this.getX() + this.getPriority();
		} else if("middle".equals(txt)) {
			startX = this.getX() + (this.getWidth() - paddedWidth) / 2;
		} else if("right".equals(txt)) {
			startX = this.getX() + this.getWidth() - paddedWidth;
		}

		int color = style.color;
		Image bgImg;
		if(this.isFocused()) {
			bgImg = style.focusImage;
		} else {
			bgImg = style.normalImage;
		}

		if(null != bgImg) {
			int tileHeight = bgImg.getHeight();
			// Centres the background image vertically in the item's height.
			int startY = this.getY() + (this.getHeight() - bgImg.getHeight()) / 2;
			DrawUtil.drawStretchedFrame(g, bgImg, 0, 0, tileHeight, startX, startY, 5, paddedWidth);
		}

		g.setColor(color);
		g.setFont(font);
		txt = this.getText();
		// With HCENTER anchoring, this x is the middle of the padded area, so the text centres
		// over the background.
		int textX = startX + paddedWidth / 2;
		int textY = this.getY() + (this.getHeight() - font.getHeight()) / 2;
		g.drawString(txt, textX, textY, Graphics.TOP | Graphics.HCENTER);
	}

	private boolean external;

	public final boolean isExternal() {
		return external;
	}

	public final void setExternal(boolean b) {
		external = b;
	}

	public final boolean paintItem(Graphics g) {
		return false;
	}

	public final void setJumpPage(boolean b) {
		this.jumpPage = b;
	}

	public final String getType() {
		return this.jumpPage?"jump-page":super.getType();
	}

	public final String getLabel() {
		return null == this.label?"common-button":this.label;
	}

	public final int computeDefaultWidth() {
		int maxWidth = this.getDisplay().getWidth();
		// Adds the text, 6 pixels of padding and getPriority, capped at the display width; a
		// 300-pixel result on a 240-pixel display gives 240.
		int itemWidth = font.stringWidth(this.getText()) + 6 + this.getPriority();
		return Math.min(maxWidth, itemWidth);
	}
}
