/*
 * Draws a full-width top bar sized to the skin's bar image: an optional background, an optional
 * icon, then a line of text colored by the current theme. Text is cut to fit when it is set,
 * leaving room for trailing dots and, if showTime is on, a clock-width gap.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusBar2 extends Widget {
	private Image icon = null;
	private String text = null;
	private boolean showBar = false;
	private static Image barImage = null;
	/**
	 * One text color per theme, indexed by AppSettings.themeIndex, which must stay within 0..2.
	 */
	private static int[] barColors = {0xffffff, 0xcba64e, 0x87bdc9 };
	private boolean showTime = false;
	
	public StatusBar2(String text, Image image, boolean visible) {
		this.setPosX(0);
		this.setPosY(0);
		this.setWidth(MainCanvas.getInstance().getWidth());
		this.showBar = visible;
		this.barImage = ImageCache.loadSkinImage("bar.png");
		this.setHeight(barImage.getHeight());
		this.icon = image;
		this.truncateText(text);
	}
	
	private void truncateText(String text) {
		Font font = AppConfig.smallFont;
		int avgW = font.charWidth('中');
		int xOff = 0;
		if (this.showTime)
			xOff += font.stringWidth("..  88:88");
		else {
			xOff += font.stringWidth("..  ");
		}

		try {
			if ((text != null) && (!text.equals("")) && (font.stringWidth(text) > getWidth2() - xOff)) {
				int w = getWidth2() - xOff;
				// Keeps as many chars as fit at the width of one wide CJK char: a width of 240,
				// less a 30-pixel reserve, at 12 pixels each keeps 17 chars plus "...".
				String newText = text.substring(0, w / avgW) + "...";
				text = newText;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.text = text;
	}
	
	public final void setText(String text) {
		truncateText(text);
	}
	
	  public final void paint(Graphics g) {
		    barImage = null;
		    barImage = ImageCache.loadSkinImage("bar.png");
		    int startX = getPosX();
		    int startY = getPosY();
		    if (this.showBar) {
		      GraphicsUtil.tileVertically(g, this.barImage, this.barImage.getWidth() / 2, 0, this.barImage.getWidth() / 2, this.barImage.getHeight(), startX, startY, getWidth2());
		    }

		    if (this.icon != null) {
		      g.drawRegion(this.icon, 0, 0, this.icon.getWidth(), this.icon.getHeight(), 0, startX, startY, 20);
		      startX += this.icon.getWidth() + 2;
		    }
			g.setColor(barColors[AppSettings.themeIndex]);
		    g.setFont(AppConfig.smallFont);
		    if ((this.text != null) && (!this.text.equals(""))) {
		      g.drawString(this.text, startX + 5, startY + (getHeight2() - AppConfig.smallFont.getHeight()) / 2, 20);
		    }
		  }
	
	/**
	 * Affects only later setText calls; the constructor truncates while showTime is still false.
	 */
	public final void setShowTime(boolean show)
	  {
	    this.showTime = show;
	  }
}
