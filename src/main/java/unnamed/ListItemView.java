/*
 * Draws one book row of a list: a status icon, the item's path, then its display name, which
 * scrolls as a marquee when the row is focused and the name is too wide. paint lays out the whole
 * row, while paintItem repeats the same horizontal layout to redraw only the name area on later
 * ticks; both read and update marqueeOffset. Text colours come from two four-entry tables indexed
 * by AppConfig.themeIndex, and the row height is the focus-strip image's height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListItemView extends Widget {

	private Bookmark item = null;
	private Image iconImage = null;
	private Image focusImage = null;
	private Image numberImage = null;

	/**
	 * Indexed by AppConfig.themeIndex, so it must stay in 0-3; activeColors is used for recent
	 * items, inactiveColors for the rest.
	 */
	private static int[] activeColors = { 0xff0000, 0xff0000, 0xcd7400,
			0x785622 };
	private static int[] inactiveColors = { 0x0, 0x0, 0x5b2a09, 0x5b818a };

	public ListItemView() {
		this.numberImage = ImageLoader.loadSkinImage("num.png");
		this.iconImage = ImageLoader.loadSkinImage("icon_16.png");
		this.focusImage = ImageLoader.loadSkinImage("line_focus.png");
	}

	public final void setItem(Bookmark item) {
		this.item = item;
	}

	/**
	 * setItem must have been called first. Every paint reloads the three skin images rather than
	 * using the constructor's copies.
	 */
	public final void paint(Graphics graphics) {
		this.numberImage = null;
		this.iconImage = null;
		this.focusImage = null;

		this.numberImage = ImageLoader.loadSkinImage("num.png");
		this.iconImage = ImageLoader.loadSkinImage("icon_16.png");
		this.focusImage = ImageLoader.loadSkinImage("line_focus.png");

		int textColor = 0;
		if (this.item.isRecent()) {
			textColor = activeColors[AppConfig.themeIndex];
		} else {
			textColor = inactiveColors[AppConfig.themeIndex];
		}

		int startX = this.x + 4;
		int startY = this.y;
		int textWidth = 0;
		int clipWidth = 0;

		if (this.isFocused() && this.isVisible()) {
			DrawUtil.drawStretchedFrame(graphics, this.focusImage, 0, 0,
					this.focusImage.getHeight(), this.x, this.y, 8, this.width);
		}
		// Recent items use the 16-pixel slice at x=80 of the icon strip; others use the slice at
		// x=64 with the progress drawn over it. Both advance x by 18 (16 icon + 2 gap).
		if (this.item.isRecent()) {
			graphics.drawRegion(this.iconImage, 80, 0, 16, this.iconImage
					.getHeight(), 0, startX, startY
					+ (this.focusImage.getHeight() - this.iconImage.getHeight())
					/ 2, Graphics.TOP | Graphics.LEFT);
			startX += 18;
		} else {
			graphics.drawRegion(this.iconImage, 64, 0, 16, this.iconImage
					.getHeight(), 0, startX, startY
					+ (this.focusImage.getHeight() - this.iconImage.getHeight())
					/ 2, Graphics.TOP | Graphics.LEFT);
			// The number image is a strip of ten equal glyphs, so digit d starts at d*perNumWidth;
			// e.g. progress 37 draws glyph 3 then glyph 7. Only progress 0-99 maps to two glyphs
			// of the strip.
			int perNumWidth = this.numberImage.getWidth() / 10;
			// two digits centred inside the 16px icon
			int numX = startX + (16 - perNumWidth * 2) / 2;
			int centerY = startY
					+ (this.focusImage.getHeight() - this.iconImage.getHeight())
					/ 2;
			graphics.drawRegion(this.numberImage, perNumWidth
					* (this.item.getProgress() / 10), 0, perNumWidth,
					this.numberImage.getHeight(), 0, numX, centerY
							+ (this.iconImage.getHeight() - this.numberImage
									.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			graphics.drawRegion(this.numberImage, perNumWidth
					* (this.item.getProgress() % 10), 0, perNumWidth,
					this.numberImage.getHeight(), 0, numX + perNumWidth,
					centerY
							+ (this.iconImage.getHeight() - this.numberImage
									.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			startX += 18;
		}

		String text = this.item.getPath();
		textWidth = this.font.stringWidth(text);
		int textX = startX;
		int textY = startY
				+ (this.focusImage.getHeight() - this.font.getHeight()) / 2;

		graphics.setColor(textColor);
		graphics.setFont(this.font);
		graphics.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);

		// name
		startX += textWidth + 2;
		text = this.item.getName();
		// The name gets the width left after the path, less a 4-pixel right margin that matches
		// the left inset.
		clipWidth = this.width - (startX - this.x) - 4;
		this.saveClip(graphics);
		graphics.setClip(startX, graphics.getClipY(), clipWidth,
				graphics.getClipHeight());
		// Only a focused row scrolls; an unfocused over-long name is drawn from its start and cut
		// off by the clip.
		if (graphics.getFont().stringWidth(text) > clipWidth && this.isFocused()) {
			this.marqueeOffset = DrawUtil.drawScrollingText(graphics, text,
					startX, textY, clipWidth, this.marqueeOffset, this.font);
		} else {
			graphics.drawString(text, startX, textY, Graphics.TOP | Graphics.LEFT);
		}
		this.restoreClip(graphics);
	}

	/**
	 * Redraws only the name area for the marquee and returns true only when it drew. It repeats
	 * paint's x arithmetic with a fixed 18-pixel icon step, so the two must change together.
	 */
	public final boolean paintItem(Graphics graphics) {
		if (this.isFocused() && this.isVisible()) {
			int textColor = 0;
			if (this.item.isRecent()) {
				textColor = activeColors[AppConfig.themeIndex];
			} else {
				textColor = inactiveColors[AppConfig.themeIndex];
			}
			int startX = x + 4;
			startX += 18;
			String text = this.item.getPath();
			startX += this.font.stringWidth(text) + 2;
			int textY = this.y
					+ (this.focusImage.getHeight() - this.font.getHeight()) / 2;
			int realControlWidth = this.width - (startX - this.x) - 4;
			boolean flag = false;
			if (graphics.getFont().stringWidth(this.item.getName()) > realControlWidth
					&& this.isFocused()) {
				this.saveClip(graphics);
				graphics.setClip(startX, graphics.getClipY(), realControlWidth,
						graphics.getClipHeight());
				// The clip is already set to the name area, so this fill and the redrawn focus
				// strip erase only the previous marquee frame before the new offset is drawn.
				graphics.setColor(ServerConfig.sepiaTheme[AppConfig.themeIndex]);
				graphics.fillRect(this.x, this.y, this.width,
						this.focusImage.getHeight());
				DrawUtil.drawStretchedFrame(graphics, this.focusImage, 0, 0,
						this.focusImage.getHeight(), this.x, this.y, 8,
						this.width);
				graphics.setColor(textColor);
				graphics.setFont(this.font);
				this.marqueeOffset = DrawUtil.drawScrollingText(graphics, this.item.getName(),
						startX, textY, realControlWidth, this.marqueeOffset, this.font);
				flag = true;
				this.restoreClip(graphics);
			}
			return flag;
		}
		return false;
	}

	/**
	 * The focus strip is loaded in the constructor, so the height is available before the first
	 * paint.
	 */
	public final int getHeight() {
		return this.focusImage.getHeight();
	}
}
