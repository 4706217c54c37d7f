/*
 * Paints one list row for a Bookmark, and its height is the height of the focus-bar image. paint
 * draws the focus bar when the row is focused and selectable, then a 16-pixel icon cell cut from
 * an icon strip, then the name, then the detail text clipped to the width that is left. Active
 * items get a fixed icon cell, and inactive ones get another cell with the item's number drawn
 * over it as two digits. paintItem repaints only the detail text, and only while it scrolls.
 * setItem must be called before either paint method.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconTextRow extends Widget {
    private Bookmark item = null;
    private Image iconImage = null;
    private Image focusImage = null;
    private Image digitImage = null;
    /**
     * Text color for active items, one per theme, indexed by AppSettings.themeIndex; there are
     * three entries, so themeIndex must stay in 0..2.
     */
    private static int[] activeColors = {0xff0000, 0xcd7400, 0x785622};
    private static int[] normalColors = {0, 0x5b2a09, 0x5b818a};
    
    public IconTextRow() {
    	digitImage = ImageCache.loadSkinImage("num.png");
        iconImage = ImageCache.loadSkinImage("icon_16.png");
        focusImage = ImageCache.loadSkinImage("line_focus.png");
    }
    
    public final void setItem(Bookmark item) {
        this.item = item;
    }
    
    public final void paint(Graphics g) {
        digitImage = null;
        iconImage = null;
        focusImage = null;

        digitImage = ImageCache.loadSkinImage("num.png");
        iconImage = ImageCache.loadSkinImage("icon_16.png");
        focusImage = ImageCache.loadSkinImage("line_focus.png");
        int i = item.isActive() ? activeColors[AppSettings.themeIndex]:normalColors[AppSettings.themeIndex];
        
        if (this.isFocused() && isSelectable()) {
        	// 绘制焦点背景
            GraphicsUtil.tileHorizontally(g, focusImage, 0, 0, focusImage.getHeight(),
            		this.posX, this.posY, 8, this.width);
        }
        
    	// 绘制数字图标
    	int k = posX + 4 + 20;
    	int j;
    	// The icon cell starts 24 pixels right of posX. Active items use the strip cell at x 80
    	// and nothing else, while inactive items use the cell at x 64 plus the number.
    	if (item.isActive()) {
    		// 绘制图标
    		g.drawRegion(iconImage, 80, 0, 16, iconImage.getHeight(), 0,
    				k, posY + (focusImage.getHeight() - iconImage.getHeight()) / 2, 
    				Graphics.LEFT | Graphics.TOP);
    		k += 16 + 2;
    	} else {
    		// Centers the icon in the row: with a 24-pixel focus bar and a 16-pixel icon, j is
    		// posY + 4.
    		j = posY + (focusImage.getHeight() - iconImage.getHeight()) / 2;
    		// 绘制图标
    		g.drawRegion(iconImage, 64, 0, 16, iconImage.getHeight(), 0,
    				k, j, 
    				Graphics.LEFT | Graphics.TOP);
    		
	        // The digit image holds ten equal-width glyphs side by side, so one glyph is a tenth
	        // of its width, for example 6 pixels for a 60-pixel strip.
	        int xx = digitImage.getWidth() / 10;
	    	// 两位数字在图标内居中
	    	int digitX = k + (16 - (xx << 1)) / 2;
	    	j = j + (iconImage.getHeight() - digitImage.getHeight()) / 2;
	        // For number 37 the tens digit is 37 / 10 = 3, so with 6-pixel glyphs the source x is
	        // 18; the units digit 37 % 10 = 7 is read from x 42.
	        g.drawRegion(digitImage, xx * (item.getNumber() / 10), 
	        			0, xx, digitImage.getHeight(), 0,
	        			digitX, j, Graphics.LEFT | Graphics.TOP);
	        
	        g.drawRegion(digitImage, xx * (item.getNumber() % 10),
	        			0, xx, digitImage.getHeight(), 0,
	        			digitX + xx, j, Graphics.LEFT | Graphics.TOP);
	        // Both branches move past the 16-pixel icon plus a 2-pixel gap, so the name starts at
	        // posX + 42 either way, which is where paintItem expects it.
	        k += 16 + 2;
    	}

        // 计算文本显示在中间的坐标
        int xx = k;
        j = posY + (focusImage.getHeight() - titleFont.getHeight()) / 2;
        
        g.setColor(i);
        g.setFont(titleFont);
        String text = item.getName();
        int widt = titleFont.stringWidth(text);
        g.drawString(text, xx, j, Graphics.LEFT | Graphics.TOP);

        byte byte1 = 2;
        // The detail starts 2 pixels after the name: with posX 0 and a 60-pixel name, it starts at
        // x 104.
        int l = xx + (widt + byte1);
        
        // 绘制线条内容
        int width1 = width - (l - posX) - 4;
        saveClip(g);
        g.setClip(l, g.getClipY(), width1, g.getClipHeight());
        i = g.getFont().stringWidth(item.getDetail());
        // Scrolls only when the row is focused and the detail is too wide; instanceCount carries
        // the scroll position that drawScrollingText returns into the next frame.
        if (i > width1 && this.isFocused()) {
            instanceCount = GraphicsUtil.drawScrollingText(g, item.getDetail(), 
            		l, j, width1, instanceCount, super.titleFont);
        } else {
            g.drawString(item.getDetail(), l, j, Graphics.LEFT | Graphics.TOP);
        }
        restoreClip(g);
    }
    
    public final boolean paintItem(Graphics g) {
        if (isFocused() && isSelectable()) {
	        int i = item.isActive() ? activeColors[AppSettings.themeIndex]:normalColors[AppSettings.themeIndex];
	        
	    	// 扣去图标长度
	    	int k = posX + 4 + 20;
	        k += 16 + 2;
	        
	        // 计算文本显示在中间的坐标
	        int xx = k;
	        int j = posY + (focusImage.getHeight() - titleFont.getHeight()) / 2;

	        String text = item.getName();
	        int widt = titleFont.stringWidth(text);
	        
	        byte byte1 = 2;
	        
	        int l = xx + (widt + byte1);
	        
	        // 绘制线条内容
	        int width1 = width - (l - posX) - 4;
	        int i1 = g.getFont().stringWidth(item.getDetail());
	        if (i1 > width1 && isFocused()) {
	        	saveClip(g);
	        	g.setClip(l, g.getClipY(), width1, g.getClipHeight());
	        	// 重新绘制一下
	        	g.setColor(AppConfig.colorSchemeL[AppSettings.themeIndex]);
	            g.fillRect(this.posX, this.posY, this.width, focusImage.getHeight());
	            GraphicsUtil.tileHorizontally(g, focusImage, 0, 0, focusImage.getHeight(),
		            		this.posX, this.posY, 8, this.width);
	            // 绘制文本
	            g.setColor(i);
		        g.setFont(titleFont);
	            instanceCount = GraphicsUtil.drawScrollingText(g, item.getDetail(), l, j,
	            		width1, instanceCount, titleFont);
	            restoreClip(g);
	            return true;
	        }
        }
        // False means nothing was painted, because the row is unfocused or unselectable, or
        // because its detail fits.
        return false;
    }
    
    public final int getHeight2() {
        return focusImage.getHeight();
    }
}
