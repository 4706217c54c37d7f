/*
 * Shows a temporary rounded popup with a wrapped message. showTip wraps the text and sizes the
 * widget, and paint draws the frame, the fill and the centred lines. setVisible(true) arms a
 * ten-frame countdown that paint decrements, and when it ends the popup hides itself and requests
 * a repaint. Colours come from per-theme arrays indexed by AppConfig.themeIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 消息悬浮框
 */
public final class LoadingHint extends Widget {

    /**
     * 定义属性
     */
    //默认的文本框宽度
    private static int popupWidth = 180;
    //默认的最小文本框高度
    private static int minHeight = 40;
    //按宽度折行后的文字内容
    private String[] lines = null;
    //剩余显示帧数
    private int framesLeft = 0;

    /**
     * 定义样式常量
     */
    private static int[] borderColors = {0x80AEC7, 0xFF3B44, 0xD6BA91, 0x000000};

    private static int[] fillColors = {0x1119446E, 0xFFA3A8, 0xF8EAC4, 0x004650};
    private static int[] textColors = {0xFFFFFF, 0xFFFFFF, 0x5B2A09, 0x5B818A};

    /**
     * 构造方法
     */
    public LoadingHint() {
        //屏幕宽度大于180时取180，否则取屏幕宽度的3/4
        popupWidth = (ItemScheduler.getInstance().getScreenWidth() > 180) ? 180 : (ItemScheduler.getInstance().getScreenWidth() * 3 / 4);
        // popupWidth is static, so each new instance resets it for all of them; a 240-pixel screen
        // gives 180 and a 160-pixel screen gives 120.
        setWidth(popupWidth);
    }


    /**
     * 设置要显示的消息，并据此调整弹窗尺寸
     */
    public final void showTip(String message) {
        //绑定文本内容
        if (message == null) {
            return;
        }
        try {
            // Wraps to popupWidth minus 20, leaving 10 pixels on each side; any exception while
            // wrapping falls back to a fixed one-line message.
            lines = ErrorLogger.wrapText(message, ServerConfig.smallFont, popupWidth - 20, true);
        } catch (Exception exception2) {
            lines = new String[]{"操作完成"};
        }


        //计算高度
        int h = ServerConfig.smallFont.getHeight();
        // Each line takes the font height plus 2, less the final gap, plus 10 of padding: with a
        // 16-pixel font two lines give 44, above the 40 minimum, while one line gives 26 and is
        // raised to 40.
        int height = lines.length * (h + 2) - 2 + 10;

        if (height > minHeight) {
            setHeight(height);
        } else {
            setHeight(minHeight);
        }

        //确定宽度
        int width;
        //如果第一行的文本超过了宽度上限则将其作为弹窗宽度
        if ((width = ServerConfig.smallFont.stringWidth(lines[0])) > popupWidth) {
            // Only the first line is measured; if wrapping still left it wider than popupWidth,
            // the popup grows to fit it.
            setWidth(width + 10);
        } else {
            setWidth(popupWidth);
        }
    }

    /**
     * 解释：处理绘制
     * 参数：graphics 绘制设备
     */
    public final void paint(Graphics graphics) {
        //先绘制出对话框的样式，此处给出的是浮空的圆角矩形
        //获取位置
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();

        //绘制背景边框
        graphics.setColor(borderColors[AppConfig.themeIndex]);
        graphics.fillRoundRect(x, y, w, h, 10, 10);
        //绘制填充
        graphics.setColor(fillColors[AppConfig.themeIndex]);
        graphics.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 10, 10);


        //绘制文本
        String str;
        //起始偏移
        int textY = y + 5;
        //计算每行的高度和文本总高度
        int h2 = ServerConfig.smallFont.getHeight();
        int sumHeight = lines.length * (h2 + 2) - 2 + 10;
        //文本总高度小于最小高度时垂直居中
        if (sumHeight < minHeight) {
            setHeight(h);
            // Text shorter than the minimum box is centred vertically instead of starting 5 pixels
            // down: with height 40 and a 16-pixel font the line starts 12 pixels below the top.
            textY = y + (h - h2) / 2;
        }
        //计算居中偏移
        x += w / 2;

        //字体设置
        graphics.setColor(textColors[AppConfig.themeIndex]);
        graphics.setFont(ServerConfig.smallFont);

        //逐行绘制文字
        for (int i = 0; i < lines.length; i++) {
            str = lines[i];
            //横向居中，纵向增加高度
            graphics.drawString(str, x, textY + (i * (ServerConfig.smallFont.getHeight() + 2)), Graphics.HCENTER | Graphics.TOP);
        }
        //倒计时结束后自动关闭
        framesLeft--;
        // setVisible(true) sets the count to 10, so the popup closes on the tenth paint after it
        // is shown.
        if (framesLeft == 0) {
            setVisible(false);
            ItemScheduler.repaintRequested = true;
        }
    }

    /**
     * 解释：设置显示状态
     * 参数：focus 显示状态
     */
    public final void setVisible(boolean focus) {
        super.setVisible(focus);
        if (focus) {
            //设定显示的帧数
            framesLeft = 10;
        }
    }
}
