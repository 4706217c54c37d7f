/*
 * Holds a row of content widgets under a tab bar. addTab sizes each widget to the area below the
 * bar and records its label, and paint draws the selected widget first and then the bar over its
 * top. Key presses go to the selected widget before the panel switches tabs, while pointer presses
 * test the tab labels first and otherwise go to the selected widget. The selected index is static
 * and so is shared by every panel. paint and onPointerPressed compute the label layout with the
 * same rules, so a change to one must be mirrored in the other.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 导航选项卡面板
 */
public final class TabPanel extends Widget {

    /**
     * 定义常量和属性
     */
    public static int selectedIndex = 0; //当前选中的选项卡

    /**
     * Parallel to tabLabels: element i of each describes the same tab, in the order addTab was
     * called.
     */
    private Vector tabs = new Vector(); //选项卡

    /**
     * Each entry is an Object[] of the label String and an Integer icon index; only the label is
     * read by the code shown.
     */
    private Vector tabLabels = new Vector(); //页卡信息，每项为标签名和图标索引号

    public boolean switchPending = false;

    private int hoverIndex = -1;

    private int lastIndex = -1;

    /**
     * 设置颜色的常量
     */
    private static int[] barColors = {0x193C5C, 0xF13272, 0x3E1803, 0x000000};

    private static int[] tabSelectColors = {0x31A3E8, 0xFFB3B7, 0x9D640F, 0x153E42};

    private static int[] tabColors = {0x135086, 0xF13272, 0x5F3D0B, 0x102021};
    private static int[] selectedTextColors = {0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0x3E696C};
    private static int[] tabTextColors = {0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0x193437};

    /**
     * Height of the bar strip, font height plus 10; content starts this far below the panel top.
     */
    private int tabHeight = 0;

    /**
     * Set to 1 by the store tab once a requested page has arrived.
     */
    public int loadState;

    /**
     * While true the home screen paints nothing.
     */
    public static boolean skipPaint = false;

    /**
     * 解释：板块初始化
     * 参数：x、y 左上角位置   width、height 宽高
     */
    public TabPanel(int x, int y, int width, int height) {
        //基础内容初始化
        setX(x);
        setY(y);
        setWidth(width);
        setHeight(height);

        //选项卡高度设定
        //高度等于字体高度加上留白
        tabHeight = ServerConfig.smallFont.getHeight() + 10;
    }

    /**
     * 解释：添加选项卡
     * 参数：tab 选项卡的内容界面
     * label 选项卡名字
     * index 选项卡的图标索引号
     */
    public final void addTab(Widget tab, String label, int index) {


        //设定位置和尺寸
        tab.setX(getX());
        // The content is pushed below the bar and given the remaining height, and onInit then lays
        // it out at that size.
        tab.setY(getY() + tabHeight);
        //宽度与面板相同
        tab.setWidth(getWidth());
        //高度为面板高度减去选项卡高度
        tab.setHeight(getHeight() - tabHeight);

        //按新尺寸布局
        tab.onInit();

        //添加选项卡
        tabs.addElement(tab);

        //把选项卡信息加入表中
        tabLabels.addElement(new Object[]{label, new Integer(index)});
    }

    /**
     * 解释：处理键位操作
     * 参数：keyCode  要接收的键值码
     *
     * @return 是否处理了该按键
     */
    public final boolean handleKey(int keyCode) {

        //先交给当前选项卡处理
        Widget tab = (Widget) tabs.elementAt(selectedIndex);
        // The selected tab gets the key first, so left and right only switch tabs when that tab
        // does not consume them.
        if (tab != null && tab.handleKey(keyCode)) return true;


        //当前选项卡未处理时切换选项卡
        //左键或数字键7：切换到上一个选项卡
        if (ItemScheduler.isLeft(keyCode) || keyCode == '7') {
            //如果是第一页直接进行不处理
            if (selectedIndex <= 0) {
                // Returning false at either end leaves the key unhandled for the caller instead of
                // wrapping around.
                return false;
            }
            selectTab(selectedIndex - 1);
            return true;
            //右键或数字键9：切换到下一个选项卡
        } else if (ItemScheduler.isRight(keyCode) || keyCode == '9') {
            //如果是最后一页直接进行不处理
            if (selectedIndex >= tabs.size() - 1) {
                return false;
            }
            selectTab(selectedIndex + 1);
            return true;
        }
        return false;
    }

    /**
     * 解释：选中选项卡
     * 参数：index 选项卡的索引
     */
    public final void selectTab(int index) {
        //索引越界时不处理
        if (index < 0 || index >= tabs.size()) {
            // Out-of-range indexes are ignored; a valid index deactivates the old tab before
            // activating the new one, so at most one tab is marked active.
            return;
        }
        //取消原选项卡的选中状态
        Widget perTab = (Widget) tabs.elementAt(selectedIndex);
        perTab.setSelectionActive(false);

        //替换掉选中的
        selectedIndex = index;

        //选中新选项卡
        Widget nowTab = (Widget) tabs.elementAt(selectedIndex);
        nowTab.setSelectionActive(true);
    }

    /**
     * 解释：处理绘制
     * 说明：先绘制当前选项卡的内容，再绘制顶部的选项卡栏
     * 参数：graphics 绘制设备
     */
    public final void paint(Graphics graphics) {
        //先绘制当前选项卡的内容
        ((Widget) tabs.elementAt(selectedIndex)).paint(graphics);

        // Needs at least one tab, since the content of element selectedIndex is painted first.
        int x = getX();
        int y = getY();
        int width = getWidth();
        // The bar is drawn 4 pixels shorter than tabHeight; those 4 pixels hold the separator
        // stripe drawn at the end.
        int barHeight = tabHeight - 4;

        //选项卡背景
        graphics.setColor(barColors[AppConfig.themeIndex]);
        graphics.fillRect(x, y, width, barHeight);

        //选项卡文本标签
        String label;
        //标签文字两侧的留白
        int tabinik = 20;
        //所有选项卡的总宽度
        int w = 0;

        //遍历所有选项卡
        for (int i = 0; i < tabs.size(); i++) {
            //计算所有选项卡的宽度
            label = (String) ((Object[]) tabLabels.elementAt(i))[0];
            // Each tab is its label width plus 20 of padding on each side; if the total does not
            // fit, padding drops to 5 per side.
            w = w + ServerConfig.smallFont.stringWidth(label) + tabinik * 2;
        }

        //如果宽度不够，则压缩留白
        if (width - w <= 0) {
            tabinik = 5;
            //重新计算所有选项卡的宽度
            w = 0;
            for (int i = 0; i < tabs.size(); i++) {
                label = (String) ((Object[]) tabLabels.elementAt(i))[0];
                w = w + ServerConfig.smallFont.stringWidth(label) + tabinik * 2;
            }
        }

        //选项卡之间的偏移
        int tabOffset = 2;
        //有剩余空间时平均分配给各选项卡
        if (width - w > 0) {
            // Spare width is divided by the tab count and used only as the left margin before the
            // first tab; after that, tabs sit edge to edge. For example, 3 tabs with labels 30, 40
            // and 50 wide on a 240-pixel panel total 240, which does not fit, so padding becomes
            // 5, the total becomes 150, and the first tab starts 30 pixels in.
            tabOffset = (width - w) / tabs.size();
        }

        //再次遍历所有选项卡，进行绘制
        for (int i = 0; i < tabs.size(); i++) {
            //计算标签长度
            label = (String) ((Object[]) tabLabels.elementAt(i))[0];
            w = ServerConfig.smallFont.stringWidth(label);

            //选中项使用单独颜色填充显示
            if (i == selectedIndex) {
                graphics.setColor(tabSelectColors[AppConfig.themeIndex]);
                // The selected tab is a rounded block within the bar, while unselected tabs start
                // 3 pixels lower and reach the bottom of the strip, under the separator stripe.
                graphics.fillRoundRect(x + tabOffset, y + 1, w + (tabinik << 1), barHeight, 4, 4);
                //选项卡文本
                graphics.setColor(selectedTextColors[AppConfig.themeIndex]);
                graphics.drawString(label, x + tabOffset + tabinik, y + barHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                //未被选中
                graphics.setColor(tabColors[AppConfig.themeIndex]);
                graphics.fillRect(x + tabOffset, y + 3, w + (tabinik << 1), tabHeight - 3);
                //选项卡文本
                graphics.setColor(tabTextColors[AppConfig.themeIndex]);
                graphics.drawString(label, x + tabOffset + tabinik, y + barHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
            }

            //偏移递进到下一个选项卡
            tabOffset += w + (tabinik << 1);
        }

        //选项卡下方的分隔线
        graphics.setColor(tabSelectColors[AppConfig.themeIndex]);
        // Drawn last so it covers the lower edge of the unselected tab blocks.
        graphics.fillRect(x, y + tabHeight - 4, width, 4);

    }

    /**
     * Delegates cover painting to the current tab, which must be a Container.
     */
    public final boolean paintExtra(Graphics graphics) {
        // The current tab must be a Container, or this cast fails.
        return ((Container) getCurrentTab()).paintCover(graphics);
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 解释：获取当前选项卡实例
     */
    public final Widget getCurrentTab() {
        Widget dialog = (Widget) tabs.elementAt(selectedIndex);
        return dialog;
    }

    /**
     * 解释：处理鼠标指针点击事件
     * 参数：x、y  鼠标指针坐标
     */
    public final boolean onPointerPressed(int x, int y) {
        //存在显示中的浮层时不处理
        Widget dialog = DownloadMonitor.progressDialog;
        // While the progress dialog is visible, presses are consumed by nothing here and reported
        // as unhandled.
        if (dialog != null && dialog.isVisible()) {
            return false;
        }

        //存在显示中的对话框时交给当前选项卡处理
        if (AppScreens.dialog != null && AppScreens.dialog.isVisible()) {
            // With a screen dialog open, the press bypasses tab hit-testing and goes straight to
            // the current tab's content.
            return getCurrentTab().onPointerPressed(x, y);
        }

        if (AppScreens.dialog != null && AppScreens.dialog.isVisible()) {
            return getCurrentTab().onPointerPressed(x, y);
        }


        //每个选项卡的点击区域与绘制时的布局一致
        int tabinik = 20;
        int w = 0;
        for (int i = 0; i < tabs.size(); i++) {
            w = w + ServerConfig.smallFont.stringWidth((String) ((Object[]) tabLabels.elementAt(i))[0]) + tabinik * 2;
        }
        if (getWidth() - w <= 0) {
            tabinik = 5;
            // Same result as the recount in paint: dropping from 20 to 5 pixels of padding per
            // side removes 30 pixels per tab from the total.
            w = w - (20 - tabinik) * 2 * tabs.size();
        }
        // The margin before the first tab follows paint: spare width divided by the tab count, or
        // 2 when nothing is spare.
        int tabOffset = (getWidth() - w > 0) ? (getWidth() - w) / tabs.size() : 2;

        //检测是否点中了某个选项卡
        for (int i = 0; i < tabs.size(); i++) {
            w = ServerConfig.smallFont.stringWidth((String) ((Object[]) tabLabels.elementAt(i))[0]) + tabinik * 2;
            //碰撞检测
            //参数1、2：响应起点x、y轴
            //参数3、4：可选项的宽和高
            if (ItemScheduler.isPointerInRect(getX() + tabOffset, getY(), w, tabHeight)) {
                // A hit on the already selected tab does not return here, so that press falls
                // through to the content below.
                if (selectedIndex != i) {
                    //切换到该选项卡
                    selectTab(i);
                    return true;
                }
            }
            // Advances by label plus padding, keeping each hit region aligned with where paint
            // drew that tab.
            tabOffset += w;
        }

        //没有触发选项卡，让内容响应这次鼠标指针点击事件
        return getCurrentTab().onPointerPressed(x, y);
    }
}
