package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Row with an icon, a title that scrolls when focused, and a right-aligned "[n/50]" counter.
 */
public final class PageCounterRow extends Widget {
    private Settings pageInfo = null;
    private Image iconImage = null;
    private Image focusImage = null;
    private int iconIndex = 0;
    /**
     * One entry per theme, so AppSettings.themeIndex must stay in 0..2.
     */
    private static int[] normalColors = {0, 0x5b2a09, 0x5b818a};
    
    public PageCounterRow() {
        iconImage = ImageCache.loadSkinImage("icon_16.png");
        focusImage = ImageCache.loadSkinImage("line_focus.png");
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

        iconImage = ImageCache.loadSkinImage("icon_16.png");
        focusImage = ImageCache.loadSkinImage("line_focus.png");
        int i = normalColors[AppSettings.themeIndex];
        
        if (this.isFocused() && isSelectable()) {
        	// 绘制焦点背景
            GraphicsUtil.tileHorizontally(g, focusImage, 0, 0, focusImage.getHeight(),
            		this.posX, this.posY, 8, this.width);
        }
        
        // 绘制图标
        int k = posX + 4 + 2;
        int j1 = posY + (focusImage.getHeight() - iconImage.getHeight()) / 2;
        // iconIndex << 4 selects a 16px cell. For example, index 3 reads from x 48, so the index
        // must stay inside the strip.
        g.drawRegion(iconImage, iconIndex << 4, 0, 16, 16, 0, k, j1, Graphics.LEFT | Graphics.TOP);
        k += 16 + 2;
        
        g.setColor(i);
        g.setFont(titleFont);
        
        StringBuffer stringbuffer;
        (stringbuffer = new StringBuffer()).append("[");
        // Example output: a font size of 12 gives "[12/50]". The 50 is fixed.
        stringbuffer.append(pageInfo.getFontSize());
        stringbuffer.append("/");
        stringbuffer.append(50);
        stringbuffer.append("]");
        String s4 = stringbuffer.toString();
        
        int widt = titleFont.stringWidth(s4);
        // 计算文本显示在中间的坐标
        int j = posY + (getHeight2() - titleFont.getHeight()) / 2;
        // 计数显示在右方
        g.drawString(s4, (posX + width - 4) - widt, j, Graphics.LEFT | Graphics.TOP);
        
        // 绘制线条内容
        int width1 = width - (k - posX) - 4 - widt - 2;
        
        saveClip(g);
        g.setClip(k, g.getClipY(), width1, g.getClipHeight());
        
        int i1 = g.getFont().stringWidth(pageInfo.getTitle());
        if (i1 > width1 && this.isFocused()) {
            // 滚屏显示
            instanceCount = GraphicsUtil.drawScrollingText(g, pageInfo.getTitle()
            		, k, j, width1, instanceCount, super.titleFont);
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
	        int i = normalColors[AppSettings.themeIndex];
	        
	        // 扣去图标长度
	        int k = posX + 4 + 2 + 16 + 2;
	        
	        // 计算文本显示在中间的坐标
	        int j = posY + (focusImage.getHeight() - titleFont.getHeight()) / 2;
	        
	        // The counter is built the same way as in paint so that width1 matches.
	        StringBuffer stringbuffer;
	        (stringbuffer = new StringBuffer()).append("[");
	        stringbuffer.append(pageInfo.getFontSize());
	        stringbuffer.append("/");
	        stringbuffer.append(50);
	        stringbuffer.append("]");
	        String s4 = stringbuffer.toString();
	    
	        int widt = titleFont.stringWidth(s4);
	        
	        // 绘制线条内容
	        int width1 = width - (k - posX) - 4 - widt - 2;
	        
	        int i1 = g.getFont().stringWidth(pageInfo.getTitle());
	        if (i1 > width1 && this.isFocused()) {
		        // 滚屏显示
		        saveClip(g);
		        g.setClip(k, g.getClipY(), width1, g.getClipHeight());
		        // The clip confines this clear and the tile to the title column, which wipes the
		        // previous scroll frame.
		        g.setColor(AppConfig.colorSchemeL[AppSettings.themeIndex]);
		        g.fillRect(this.posX, this.posY, this.width, focusImage.getHeight());
		        GraphicsUtil.tileHorizontally(g, focusImage, 0, 0, focusImage.getHeight(), 
		        		this.posX, this.posY, 8, this.width);
		        
		        g.setColor(i);
	    		g.setFont(titleFont);
		        instanceCount = GraphicsUtil.drawScrollingText(g, pageInfo.getTitle(), 
		        		k, j, width1, instanceCount, super.titleFont);
		        restoreClip(g);
		        return true;
	        }
    	}
        return false;
    }
    
    /**
     * Row height always equals the focus image height.
     */
    public final int getHeight2() {
        return focusImage.getHeight();
    }
}
