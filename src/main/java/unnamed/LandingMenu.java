/*
 * Draws a bordered two-entry start menu under a centered two-line greeting and tracks which entry
 * is highlighted. drawMenu vertically centers the whole block; handleKey moves the highlight with
 * up and down keys, wrapping at both ends, and getSelectedIndex reports it. drawMenu reloads the
 * skin image that releaseIcon drops.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LandingMenu extends WidgetBase {
	private Image menuIcon = null;
	private int selectedIndex = 0;
	private String[] menuItems = new String[] { "查找本地图书", "浏览QQ书城" };
	public boolean showBorder = true;

	private int[] colors = new int[] { 0x000000, 0x97794c, 0x2f5562 };

	public LandingMenu() {
		menuIcon = ImageLoader.loadSkinImage("s6.png");
	}

	public final void drawMenu(Graphics g) {
		// paint border
		if (showBorder) {
			// Three fills, each inset one pixel more, leave a two-pixel two-tone frame around the
			// inner face.
			g.setColor(0x367bbe);
			g.fillRoundRect(x, y, getWidth(), getHeight(), 16, 16);
			g.setColor(0xc3e7f3);
			g.fillRoundRect(x + 1, y + 1, getWidth() - 2, getHeight() - 2, 16,
					16);
			g.setColor(0xe0e0e0);
			g.fillRoundRect(x + 2, y + 2, getWidth() - 4, getHeight() - 4, 16,
					16);
		}

		// Division binds before the shift, so rows span eight tenths of the width, rounded down:
		// width 176 gives 17 << 3 = 136.
		int childWidth = getWidth() / 10 << 3;
		if (menuIcon == null) {
			menuIcon = ImageLoader.loadSkinImage("s6.png");
		}
		// The block holds two icon rows with a 10-pixel gap and two text lines with 2 and 20
		// pixels after them. Icon 30 and font 16 give 124.
		int top = y + (getHeight() - ((menuIcon.getHeight() << 1) + 10
				+ (font.getHeight() << 1) + 2 + 20)) / 2;
		int left = (getWidth() - childWidth) / 2 + x;

		int centerX = x + (getWidth() / 2);
		// Settings.colorIndex must lie in 0..2.
		g.setColor(colors[Settings.colorIndex]);
		g.setFont(font);
		g.drawString("亲爱的QQ书友", centerX, top, Graphics.HCENTER | Graphics.TOP);
		top += font.getHeight() + 2;
		g.drawString("欢迎来到QQ阅读", centerX, top, Graphics.HCENTER
				| Graphics.TOP);
		top += font.getHeight() + 20;

		// paint menu items
		menuIcon = ImageLoader.loadSkinImage("s6.png");
		// Centers each label vertically within its icon row.
		int textOffset = (menuIcon.getHeight() - font.getHeight()) / 2;
		for (int i = 0; i < 2; i++) {
			if (i == selectedIndex) {
				// The two branches differ only in one argument: 0 for the selected row, half the
				// icon width otherwise.
				ImageRenderer.drawRegion(g, menuIcon, 0, 0, menuIcon.getHeight(),
						left, top + i * (menuIcon.getHeight() + 10),
						8, childWidth);
				g.setColor(colors[Settings.colorIndex]);
			} else {
				ImageRenderer.drawRegion(g, menuIcon, menuIcon.getWidth() / 2, 0,
						menuIcon.getHeight(), left,
						top + i * (menuIcon.getHeight() + 10),
						8, childWidth);
				g.setColor(0x000000);
			}
			g.drawString(menuItems[i], centerX,
					top + textOffset + i * (menuIcon.getHeight() + 10),
					Graphics.HCENTER | Graphics.TOP);
		}
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final void releaseIcon() {
		menuIcon = null;
	}

	public final boolean handleKey(int keyCode) {
		if (MainCanvas.isUpKey(keyCode)) {
			if (--selectedIndex < 0) {
				selectedIndex = 1;
			}
			return true;
		} else if (MainCanvas.isDownKey(keyCode)) {
			if (++selectedIndex == 2) {
				selectedIndex = 0;
			}
			return true;
		}
		return false;
	}
}
