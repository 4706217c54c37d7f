/*
 * Draws a fixed 36-pixel search field in a list: a tiled background strip, a three-part rounded
 * box, an icon and a prompt, all vertically centered. Focus swaps the box images, the text color
 * and the prompt. computeValue reports the owner's width, and paintItem reports false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SearchBox extends LinkItem {
	public final int getHeight2() {
		return 36;
	}

	public final void paint(Graphics g) {
		Theme searchStyle = Theme.getSearchBarStyle();
		Image bgImg = searchStyle.searchBgImage;
		if (null != bgImg) {
			GraphicsUtil.tileHorizontally(g, bgImg, 0, 0, bgImg.getHeight(), getPosX() - 5, getPosY(), 2, getWidth2() + 5 + 7);
		}

		int color;
		String str;
		Image leftImg;
		Image iconImg;
		Image rightImg;
		if (isFocused()) {
			color = searchStyle.shadowColor;
			str = "按确认键搜索";
			leftImg = searchStyle.searchFocusImage;
			iconImg = searchStyle.searchIcon;
			rightImg = searchStyle.searchMirrorFocusImage;
		} else {
			leftImg = searchStyle.searchNormalImage;
			color = searchStyle.textColor;
			str = "搜索图书";
			iconImg = searchStyle.searchIcon;
			rightImg = searchStyle.searchMirrorNormalImage;
		}
		int midH = leftImg.getHeight();
		int midY = this.getPosY() + (getHeight2() - midH) / 2;
		int rightX = getWidth2() - 5;
		// left cap, then the middle tiled in 5px steps, then the right cap
		g.drawRegion(leftImg, 0, 0, 5, midH, 0, 5, midY, 20);
		int endX = rightX + 1;
		// Columns 5 onward of leftImg fill the middle from x = 10 to rightX; with getWidth2() =
		// 100, rightX is 95 and the last step, at x = 95, draws 1 column.
		for (int x = 10; x < endX; x += 5) {
			g.drawRegion(leftImg, 5, 0, Math.min(endX - x, 5), midH, 0, x, midY, 20);
		}
		// Anchor 24 puts the cap's right edge at rightX + 5, while anchor 20 elsewhere aligns
		// top-left.
		g.drawRegion(rightImg, 5, 0, 5, midH, 0, rightX + 5, midY, 24);
		int iconY = this.getPosY() + (getHeight2() - iconImg.getHeight()) / 2;
		g.drawRegion(iconImg, 0, 0, iconImg.getWidth(), iconImg.getHeight(), 0, 10, iconY, 20);
		int textY = this.getPosY() + (getHeight2() - titleFont.getHeight()) / 2;
		int textX = 10 + iconImg.getWidth() + 2;
		g.setFont(titleFont);
		g.setColor(color);
		g.drawString(str, textX, textY, 20);
	}

	public final boolean paintItem(Graphics g) {
		return false;
	}

	public final String getTagName() {
		return "search";
	}

	public final int computeValue() {
		return getOwner().getWidth2();
	}
}
