/*
 * Paints a settings row: a 16-pixel icon picked from a strip by iconIndex, a counter "[n/50]" on
 * the right where n is pageInfo.getFontSize(), and the title in the space between. The title is
 * clipped, and it scrolls when the row is focused and the title is too wide. paintItem repaints
 * only that scrolling title and returns whether it drew. The row height is the height of the
 * focus-bar image, which the constructor loads so getHeight works before the first paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageCounterRow extends Widget {
    private Settings pageInfo = null;
    private Image iconImage = null;
    private Image focusImage = null;
    /**
     * Selects the icon cell: the source x is iconIndex << 4, so index 3 reads from x 48.
     */
    private int iconIndex = 0;
    /**
     * One entry per theme, indexed by AppConfig.themeIndex (0..3).
     */
    private static int[] normalColors = {0, 0, 0x5b2a09, 0x5b818a};
    
    public PageCounterRow() {
        iconImage = ImageLoader.loadSkinImage("icon_16.png");
        focusImage = ImageLoader.loadSkinImage("line_focus.png");
    }
    
    public final void setPageInfo(Settings s) {
        pageInfo = s;
    }
    
    public final void setIconIndex(int i) {
        iconIndex = i;
    }
    
    /**
     * 绘制整行
     */
    public final void paint(Graphics g) {
        iconImage = null;
        focusImage = null;

        iconImage = ImageLoader.loadSkinImage("icon_16.png");
        focusImage = ImageLoader.loadSkinImage("line_focus.png");
        int i = normalColors[AppConfig.themeIndex];
        
        if (this.isFocused() && isSelectable()) {
        	// 绘制焦点背景
            DrawUtil.drawStretchedFrame(g, focusImage, 0, 0, focusImage.getHeight(),
            		this.x, this.y, 8, this.width);
        }
        
        // 绘制图标
        int k = x + 4 + 2;
        // The icon sits 6 pixels right of x and is centered vertically within the focus-bar
        // height.
        int j1 = y + (focusImage.getHeight() - iconImage.getHeight()) / 2;
        g.drawRegion(iconImage, iconIndex << 4, 0, 16, 16, 0, k, j1, Graphics.LEFT | Graphics.TOP);
        k += 16 + 2;
        
        g.setColor(i);
        g.setFont(font);
        
        StringBuffer stringbuffer;
        (stringbuffer = new StringBuffer()).append("[");
        // Builds the counter text, for example "[12/50]" for a value of 12.
        stringbuffer.append(pageInfo.getFontSize());
        stringbuffer.append("/");
        stringbuffer.append(50);
        stringbuffer.append("]");
        String s4 = stringbuffer.toString();
        
        int widt = font.stringWidth(s4);
        // 计算文本显示在中间的坐标
        int j = y + (getHeight() - font.getHeight()) / 2;
        // 计数显示在右方
        g.drawString(s4, (x + width - 4) - widt, j, Graphics.LEFT | Graphics.TOP);
        
        // 绘制线条内容
        int width1 = width - (k - x) - 4 - widt - 2;
        
        // The title area lies between the icon and the counter: for width 240 and a 40-pixel
        // counter it is 240 - 24 - 4 - 40 - 2 = 170 pixels.
        saveClip(g);
        g.setClip(k, g.getClipY(), width1, g.getClipHeight());
        
        int i1 = g.getFont().stringWidth(pageInfo.getTitle());
        // marqueeOffset is the scroll state that drawScrollingText hands back and that is passed
        // in again on the next frame.
        if (i1 > width1 && this.isFocused()) {
            // 滚屏显示
            marqueeOffset = DrawUtil.drawScrollingText(g, pageInfo.getTitle()
            		, k, j, width1, marqueeOffset, super.font);
        } else {
            g.drawString(pageInfo.getTitle(), k, j, Graphics.LEFT | Graphics.TOP);
        }
        
        restoreClip(g);
    }
    
    /**
     * 只绘制横向滚屏的文本
     */
    public final boolean paintItem(Graphics g) {
    	if (this.isFocused() && isSelectable()) {
	        // Repeats paint's layout: the title starts 24 pixels right of x, after the icon and
	        // gap, and the counter width gives the same title area.
	        int i = normalColors[AppConfig.themeIndex];
	        
	        // 扣去图标长度
	        int k = x + 4 + 2 + 16 + 2;
	        
	        // 计算文本显示在中间的坐标
	        int j = y + (focusImage.getHeight() - font.getHeight()) / 2;
	        
	        StringBuffer stringbuffer;
	        (stringbuffer = new StringBuffer()).append("[");
	        stringbuffer.append(pageInfo.getFontSize());
	        stringbuffer.append("/");
	        stringbuffer.append(50);
	        stringbuffer.append("]");
	        String s4 = stringbuffer.toString();
	    
	        int widt = font.stringWidth(s4);
	        
	        // 绘制线条内容
	        int width1 = width - (k - x) - 4 - widt - 2;
	        
	        int i1 = g.getFont().stringWidth(pageInfo.getTitle());
	        if (i1 > width1 && this.isFocused()) {
		        // 滚屏显示
		        saveClip(g);
		        g.setClip(k, g.getClipY(), width1, g.getClipHeight());
		        // The clip is already set to the title area, so this fill and the focus bar erase
		        // only the old title frame.
		        g.setColor(ServerConfig.sepiaTheme[AppConfig.themeIndex]);
		        g.fillRect(this.x, this.y, this.width, focusImage.getHeight());
		        DrawUtil.drawStretchedFrame(g, focusImage, 0, 0, focusImage.getHeight(), 
		        		this.x, this.y, 8, this.width);
		        
		        g.setColor(i);
	    		g.setFont(font);
		        marqueeOffset = DrawUtil.drawScrollingText(g, pageInfo.getTitle(), 
		        		k, j, width1, marqueeOffset, super.font);
		        restoreClip(g);
		        return true;
	        }
    	}
        // False when the row is unfocused or unselectable, or when the title fits and no scroll
        // frame is needed.
        return false;
    }
    
    public final int getHeight() {
        return focusImage.getHeight();
    }
}
