package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 主题选择菜单，支持四种主题切换显示
 */
public final class ThemePanel extends Widget {

    /**
     * 定义常量
     */
    //菜单项的高度：字体高度加上上下边距
    public static final int itemHeight = ServerConfig.smallFont.getHeight() + 3 * 2;

    //菜单项的显示内容：主题名
    private static String[] labels = {
            "经典蓝色",
            "粉红记忆",
            "古典风格",
            "夜间模式",
    };

    /**
     * 定义样式常量
     */
    //以下颜色数组均按主题索引取值
    private static int[] borderColors = {0x367BBE, 0xFFB7BA, 0x422B09, 0x000000};

    private static int[] fillColors = {0xECF7FD, 0xFFA3A8, 0x8A6226, 0x010F12};
    private static int[] textColors = {0x000000, 0xFFFFFF, 0xE5D4AC, 0x2F5562};
    private static int[] selectedTextColors = {0x000000, 0xFFFFFF, 0x5B2A09, 0x5B818A};
    private static int[] selectedFillColors = {0x199BDB, 0xFFB5B8, 0xF2EBDA, 0x2F4249};

    /**
     * Every color array here is indexed by AppConfig.themeIndex and has four entries, matching the four
     * labels and the loop bound of 4 in paint and onPointerPressed.
     */
    public final void paint(Graphics graphics) {
        //绘制菜单框外框
        //首先设定x、y、宽、高属性，用于绘制菜单
        int x = getX();
        // The frame starts 20 pixels above the widget's own top and grows by the same amount, so
        // the first row is drawn at getY() - 20.
        int y = getY() - 20;
        int width = getWidth();
        //增加额外的高度
        int height = getHeight() + 20;
        //绘制背景边框
        graphics.setColor(borderColors[AppConfig.themeIndex]);
        //使用填充矩形的方法来绘制边框
        graphics.fillRect(x, y, width, height);
        //绘制背景
        graphics.setColor(fillColors[AppConfig.themeIndex]);
        //四周各留出一像素作为边框
        graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        //文本在菜单项内垂直居中的偏移量
        int midHeight = (itemHeight - ServerConfig.smallFont.getHeight()) / 2 - 1;
        // With itemHeight equal to the font height plus 6, this gives (6 / 2) - 1 = 2, so text
        // sits 2 pixels below each row's top.
        if (midHeight < 0) midHeight = 0;

        //字体设置
        graphics.setFont(ServerConfig.smallFont);
        //绘制各项内容
        for (int index = 0; index < 4; index++) {
            //当前使用的主题项以高亮颜色显示
            if (index == AppConfig.themeIndex) {

                //高亮背景
                graphics.setColor(selectedFillColors[AppConfig.themeIndex]);
                // The highlight is inset 2 pixels from the row edges so the one-pixel border stays
                // visible.
                graphics.fillRect(x + 2, y + 2, getWidth() - 4, itemHeight - 4);
                //文本颜色
                graphics.setColor(selectedTextColors[AppConfig.themeIndex]);
                //否则使用正常颜色
            } else {
                //文本颜色
                graphics.setColor(textColors[AppConfig.themeIndex]);
            }
            //偏移
            x += 4;
            //打印左边的序号
            graphics.drawString((index + 1) + ".", x, y + midHeight, Graphics.TOP | Graphics.LEFT);
            //打印主题名称
            x += 2 + ServerConfig.smallFont.stringWidth((index + 1) + ".");
            graphics.drawString(
                    labels[index], x, y + midHeight, Graphics.TOP | Graphics.LEFT);
            //在打开菜单时使用的主题后面打对号
            x += 2 + ServerConfig.smallFont.stringWidth(labels[index]);
            // originalIndex is -1 while the menu is closed, so the check mark only appears while
            // it is open.
            if (AppConfig.lastIndex == index) {
                graphics.drawString("√", x, y + midHeight, Graphics.TOP | Graphics.LEFT);
            }
            //y轴和x轴移动
            x = getX();
            y += itemHeight;
        }
    }

    /**
     * 打开时记下当前使用的主题，关闭时清除
     *
     * @param focus
     */
    public final void setVisible(boolean focus) {
        if (focus) {
            // Remember the theme in use on opening so cancel can restore it after Up and Down
            // have previewed others.
            AppConfig.lastIndex = AppConfig.themeIndex;
        } else {
            AppConfig.lastIndex = -1;
        }
        super.setVisible(focus);
    }

    /**
     * 解释：处理键位操作
     * 参数：keyCode  要接收的键值码
     *
     * @return 是否处理了该按键
     */
    public final boolean handleKey(int keyCode) {
        //上键：切换到上一个主题，越过首项时回到末项
        if (ItemScheduler.isUp(keyCode)) {
            int index = AppConfig.themeIndex - 1;
            if (index < 0) {
                index = 3;
            }
            // apply switches the theme immediately, so the menu and the page behind it repaint in
            // the new colors.
            AppConfig.setTheme(index);
            return true;
            //下键：切换到下一个主题，越过末项时回到首项
        } else if (ItemScheduler.isDown(keyCode)) {
            int index = AppConfig.themeIndex + 1;
            if (index == 4) {
                index = 0;
            }
            AppConfig.setTheme(index);
            return true;
            //确认键：保存当前主题并关闭菜单
        } else if (ItemScheduler.isFire(keyCode)) {
            // The fire key goes through confirm, so it keeps and saves the previewed theme.
            confirm();
            return true;
        }
        return false;
    }

    public final boolean confirm() {
        //保存当前主题并关闭菜单
        AppConfig.save();
        setVisible(false);
        return true;
    }

    public final boolean cancel() {
        //恢复打开菜单时的主题并关闭菜单
        AppConfig.setTheme(AppConfig.lastIndex);
        setVisible(false);
        return true;
    }

    public final boolean onPointerPressed(int x, int y) {
        for (int index = 0; index < 4; index++) {
            //碰撞检测
            //参数1、2：可选项的x、y轴
            //参数3、4：可选项的宽和高
            if (ItemScheduler.isPointerInRect(getX(), getY() - 20 + index * itemHeight, getWidth(), itemHeight)) {
                //选中该主题
                AppConfig.setTheme(index);
                return true;
            }
        }
        return false;
    }
}
