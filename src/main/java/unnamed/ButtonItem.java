package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ButtonItem extends LinkItem {
	private boolean jumpPage;

	public final void paint(Graphics g) {
		String txt = this.getText();
		// getText is the style key and defaults to "common-button". getText2 is the label that
		// gets drawn.
		Theme style = Theme.getStyle(txt);
		txt = this.getAlign();
		if(txt == null) {
			txt = "left";
		}

		// titleFont stays set to this style's font, and computeValue later measures with it.
		titleFont = style.font;
		int paddedWidth = this.getWidth2();
		if(paddedWidth == 0) {
			// A width of zero means the button is sized to the label plus 6 px.
			paddedWidth = titleFont.stringWidth(this.getText2()) + 6;
		}

		// Any align other than left, middle or right leaves startX at 0.
		int startX = 0;
		if("left".equals(txt)) {
			startX = this.getPosX() + this.getPadding();
		} else if("middle".equals(txt)) {
			startX = this.getPosX() + (this.getWidth2() - paddedWidth) / 2;
		} else if("right".equals(txt)) {
			startX = this.getPosX() + this.getWidth2() - paddedWidth;
		}

		int color = style.textColor;
		Image bgImg;
		if(this.isFocused()) {
			bgImg = style.focusImage;
		} else {
			bgImg = style.normalImage;
		}

		if(null != bgImg) {
			int tileHeight = bgImg.getHeight();
			int startY = this.getPosY() + (this.getHeight2() - bgImg.getHeight()) / 2;
			GraphicsUtil.tileHorizontally(g, bgImg, 0, 0, tileHeight, startX, startY, 5, paddedWidth);
		}

		g.setColor(color);
		g.setFont(titleFont);
		txt = this.getText2();
		int textX = startX + paddedWidth / 2;
		int textY = this.getPosY() + (this.getHeight2() - titleFont.getHeight()) / 2;
		// Anchor 17 is HCENTER | TOP.
		g.drawString(txt, textX, textY, 17);
	}

	public final boolean paintItem(Graphics g) {
		return false;
	}

	public final void setJumpPage(boolean b) {
		this.jumpPage = true;
	}

	public final String getTagName() {
		return this.jumpPage?"jump-page":super.getTagName();
	}

	public final String getText() {
		return null == this.text?"common-button":this.text;
	}

	public final int computeValue() {
		int maxWidth = this.getOwner().getWidth2();
		// Example: a 50 px label with padding 4 gives 60, capped at the owner's width.
		int itemWidth = titleFont.stringWidth(this.getText2()) + 6 + this.getPadding();
		return Math.min(maxWidth, itemWidth);
	}
}
