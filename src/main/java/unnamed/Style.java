/*
 * Supplies theme-aware drawing styles. styleFor maps a spec string to one of a set of lazily
 * created Style instances, and on every call it rewrites that instance's colours from per-theme
 * arrays indexed by AppConfig.themeIndex. Instances are cached, so every caller that asked for the
 * same spec holds the same object, and a theme change reaches that object the next time its spec
 * is requested. lineColorFor, getFocusColor and getBorderColor return single per-theme colours the
 * same way. searchBarStyle also reloads skin images through ImageLoader.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * 样式类
 * 主要功能：描述字体颜色和背景颜色等
 */
public final class Style {

    /**
     * 定义常量
     */
    //用颜色、字体等描述
    public Font font = ServerConfig.smallFont;
    /**
     * These defaults stay in effect for any field a given spec does not overwrite; the font is
     * read from ServerConfig.smallFont when each Style is constructed.
     */
    public int color = 0x0056E4;
    public int hoverColor = 0x0056E4;
    public int backgroundColor = 0xDDEBF0;
    public int focusBackgroundColor = 0xFFE17D;
    public int focusBorderColor = 0xE58D03;

    public int buttonFillColor = 0xC3D9E1;
    public int buttonBorderColor = 0xC3D9E1;
    public int buttonTextColor = 0xC3D9E1;

    public int lineColor = 0xB9D9E5;


    //搜索栏样式使用的图片
    public Image normalImage;
    public Image focusImage;
    public Image iconImage;

    public Image mirrorNormalImage;
    public Image mirrorFocusImage;
    // the search bar's backdrop (search_bg.png); null when the skin has no such image
    public Image background;

    /**
     * Both default to 3 and no branch in styleFor or searchBarStyle changes them.
     */
    public int lineWidth = 3;
    public int lineSpacing = 3;

    /**
     * 静态变量，各样式只创建一次，之后重复使用
     */
    private static Style blockTitleStyle;
    /**
     * One cached instance per spec family; each is created on first request and then mutated in
     * place on later requests, so a caller should not change a returned Style expecting the change
     * to stay private.
     */
    private static Style defaultStyle;
    private static Style blueTextStyle;
    private static Style yellowTextStyle;
    private static Style blackTextStyle;
    private static Style brownTextStyle;
    private static Style blueLinkStyle;
    private static Style pinkLinkStyle;
    private static Style hoverLinkStyle;
    private static Style boldBlueLinkStyle;
    private static Style commonButtonStyle;
    private static Style searchBarStyle;
    private static Style circleStyle;
    private static Style focusStyle;
    private static Style blueLinkPlainStyle;

    /**
     * 默认属性列表，均按主题索引取值
     */
    private static int[] defaultColors = {0x464646, 0xA07C3D, 0x97794C, 0x2F5562};
    /**
     * Every array here has four entries, one per theme, so AppConfig.themeIndex must be 0 to 3 or
     * an ArrayIndexOutOfBoundsException is thrown.
     */
    private static int[] linkColors = {0x0056E4, 0x0056E4, 0x5B2A09, 0x5B818A};
    private static int[] blueLinkColors = {0x000000, 0xC70000, 0x5B2A09, 0x5B818A};
    private static int[] blockTitleColors = {0x000000, 0x450110, 0xE5D4AC, 0x000000};
    private static int[] pinkLinkColors = {0xCC009E, 0xCC009E, 0xCD7400, 0x5B818A};
    private static int[] hoverColors = {0x000000, 0xCA1B54, 0xCBA64E, 0x5B818A};
    private static int[] hoverLinkColors = {0x000000, 0xED4277, 0x5B2A09, 0x5B818A};
    private static int[] buttonColors = {0x000000, 0xC74600, 0x5B2A09, 0x5B818A};
    private static int[] yellowTextColors = {0x857360, 0x4B0000, 0x97794C, 0x2F5562};
    private static int[] searchBarFillColors = {0xAAAAAA, 0xAAAAAA, 0x97794C, 0x5B818A};
    private static int[] searchBarBorderColors = {0x000000, 0xC70000, 0x5B2A09, 0x5B818A};
    private static int[] blackTextColors = {0x000000, 0xC70000, 0x5B2A09, 0x5B818A};
    private static int[] focusColors = {0x0056E4, 0x0056E4, 0x6A450E, 0x2F5562};
    private static int[] blueLineColors = {0xD4E7F5, 0xFFF2F6, 0x491B02, 0x0F282B};
    private static int[] searchLineColors = {0xC2D5E3, 0xFFE3D7, 0xC6B69B, 0x0B2427};
    private static int[] brownTextColors = {0xE28500, 0xE28500, 0xB33B00, 0x6D0000};
    private static int[] blockTitleBgColors = {0xDDEBF0, 0xFFD3D3, 0xB59866, 0x183C40};
    private static int[] fillColors = {0xFFE17D, 0xFEC6C5, 0xF8F4E9, 0x0D1C23};
    private static int[] focusBorderColors = {0xE58D03, 0xED4277, 0xF8F4E9, 0x091419};
    private static int[] buttonFocusColors = {0xC3D9E1, 0xFFF5F8, 0xE7DAC4, 0x183E42};
    private static int[] buttonBorderColors = {0x9DB9C9, 0xFF7F7D, 0xC39A55, 0x0B2B2F};
    private static int[] buttonTextColors = {0xF3F7F9, 0xFF7F7D, 0xF8F4ED, 0x305357};
    private static int[] searchBarBgColors = {0xB9D9E5, 0xFFEEED, 0x9D640F, 0x305257};
    // frame colour of a focused image, per theme
    private static int[] borderColors;

    static {
        // Filled in the static initializer rather than inline, with the same four-entry, per-theme
        // layout as the arrays above.
        borderColors = new int[] {0x000000, 0x4B0000, 0x6A450E, 0x000000};
    }

    /**
     * Comparisons are written as constant.equals(spec), so a null spec matches no branch and gets
     * the default style, as any unknown spec does.
     */
    public static Style styleFor(String spec) {
        //根据spec寻找对应的类型样式
        if ("14-block-title".equals(spec)) {
            //首次使用时创建，之后复用并按当前主题更新颜色
            if (blockTitleStyle == null) {
                blockTitleStyle = new Style();
            }

            // Colours are reassigned on every call, not only on creation, so the cached instance
            // always reflects the current theme when it is returned.
            blockTitleStyle.color = blockTitleColors[AppConfig.themeIndex];
            blockTitleStyle.backgroundColor = blockTitleBgColors[AppConfig.themeIndex];

            return blockTitleStyle;
        } else if ("14-gray-text".equals(spec) || "12-gray-text".equals(spec) || "12-black-text".equals(spec)) {
            return defaultStyle();
        } else if ("14-black-text".equals(spec)) {
            if (blackTextStyle == null) {
                blackTextStyle = new Style();
            }
            blackTextStyle.color = blackTextColors[AppConfig.themeIndex];
            return blackTextStyle;
        } else if ("14-yellow-text".equals(spec)) {
            if (yellowTextStyle == null) {
                yellowTextStyle = new Style();
            }
            yellowTextStyle.color = yellowTextColors[AppConfig.themeIndex];
            return yellowTextStyle;
        } else if ("14-blue-link".equals(spec)) {
            if (blueLinkStyle == null) {
                blueLinkStyle = new Style();
            }
            blueLinkStyle.color = linkColors[AppConfig.themeIndex];
            blueLinkStyle.hoverColor = linkColors[AppConfig.themeIndex];
            return blueLinkStyle;
        } else if ("14-bold-blue-link".equals(spec)) {
            if (boldBlueLinkStyle == null) {
                boldBlueLinkStyle = new Style();
            }
            boldBlueLinkStyle.color = linkColors[AppConfig.themeIndex];
            boldBlueLinkStyle.hoverColor = linkColors[AppConfig.themeIndex];
            // Unlike the plain blue link, this instance swaps in the bold font; its colours come
            // from the same linkColors array.
            boldBlueLinkStyle.font = ServerConfig.smallBoldFont;
            return boldBlueLinkStyle;
        } else if ("14-hover-link".equals(spec)) {
            if (hoverLinkStyle == null) {
                hoverLinkStyle = new Style();
            }
            // This is the only link style whose hover colour comes from a different array than its
            // normal colour.
            hoverLinkStyle.color = hoverColors[AppConfig.themeIndex];
            hoverLinkStyle.hoverColor = hoverLinkColors[AppConfig.themeIndex];
            return hoverLinkStyle;
        } else if ("14-pink-link".equals(spec)) {
            if (pinkLinkStyle == null) {
                pinkLinkStyle = new Style();
            }
            pinkLinkStyle.color = pinkLinkColors[AppConfig.themeIndex];
            pinkLinkStyle.hoverColor = pinkLinkColors[AppConfig.themeIndex];
            return pinkLinkStyle;
        } else if ("common-button".equals(spec)) {
            if (commonButtonStyle == null) {
                commonButtonStyle = new Style();
            }
            // The button branch fills the button-specific fields plus the focus background; the
            // other fields keep their construction defaults.
            commonButtonStyle.color = buttonColors[AppConfig.themeIndex];
            commonButtonStyle.buttonFillColor = buttonFocusColors[AppConfig.themeIndex];
            commonButtonStyle.buttonBorderColor = buttonBorderColors[AppConfig.themeIndex];
            commonButtonStyle.buttonTextColor = buttonTextColors[AppConfig.themeIndex];
            commonButtonStyle.focusBackgroundColor = fillColors[AppConfig.themeIndex];
            return commonButtonStyle;
        } else if ("14-blue-text".equals(spec)) {
            if (blueTextStyle == null) {
                blueTextStyle = new Style();
            }
            blueTextStyle.color = linkColors[AppConfig.themeIndex];
            return blueTextStyle;
        } else if ("blue-circle".equals(spec)) {
            // Both circle specs return the same instance, and its colours are never updated by
            // theme.
            return circleStyle();
        } else if ("pink-circle".equals(spec)) {
            return circleStyle();
        } else if ("focus".equals(spec)) {
            if (focusStyle == null) {
                focusStyle = new Style();
            }
            focusStyle.focusBackgroundColor = fillColors[AppConfig.themeIndex];
            focusStyle.focusBorderColor = focusBorderColors[AppConfig.themeIndex];
            // The focus image is fetched through ImageLoader on each request, along with the two
            // focus colours.
            focusStyle.focusImage = ImageLoader.loadSkinImage("line_focus.png");
            return focusStyle;
        } else if ("14-brown-text".equals(spec)) {
            if (brownTextStyle == null) {
                brownTextStyle = new Style();
            }
            brownTextStyle.color = brownTextColors[AppConfig.themeIndex];
            return brownTextStyle;
        } else if ("14-blue-p-link".equals(spec)) {
            if (blueLinkPlainStyle == null) {
                blueLinkPlainStyle = new Style();
            }
            // Despite the name, this branch takes blueLinkColors, while the plain 14-blue-link
            // branch takes linkColors.
            blueLinkPlainStyle.color = blueLinkColors[AppConfig.themeIndex];
            blueLinkPlainStyle.hoverColor = blueLinkColors[AppConfig.themeIndex];
            return blueLinkPlainStyle;
        }

        //默认，返回默认样式
        return defaultStyle();
    }

    /**
     * 用以获取选择聚焦框的颜色
     */
    public static int getFocusColor() {
        // Returns the per-theme colour used for a selection focus frame.
        return focusColors[AppConfig.themeIndex];
    }

    /**
     * The colour that frames a focused image in the current theme.
     */
    public static int getBorderColor() {
        return borderColors[AppConfig.themeIndex];
    }

    /**
     * Returns a bare colour rather than a Style; any spec other than the two known line names
     * yields 0xFFFFFF.
     */
    public static int lineColorFor(String spec) {
        if ("blue-line".equals(spec)) {
            return blueLineColors[AppConfig.themeIndex];
        } else if ("search-bar-line".equals(spec)) {
            return searchLineColors[AppConfig.themeIndex];
        }
        //不存在此颜色，返回白色
        return 0xFFFFFF;
    }

    /**
     * Reuses one instance but reloads all six skin images on every call, so each call costs image
     * lookups; an image field is null when ImageLoader yields none for that name.
     */
    public static Style searchBarStyle() {
        if (searchBarStyle == null) {
            searchBarStyle = new Style();
        }
        // The images are fetched again through ImageLoader on every call. lineColor, color and
        // hoverColor hold the bar background, fill and border colors for this style.
        searchBarStyle.normalImage = ImageLoader.loadSkinImage("searchbar_normal.png");
        searchBarStyle.focusImage = ImageLoader.loadSkinImage("searchbar_focus.png");
        searchBarStyle.iconImage = ImageLoader.loadSkinImage("icon_search.png");
        searchBarStyle.mirrorNormalImage = ImageLoader.loadSkinImage("searchbar_mirror_normal.png");
        searchBarStyle.mirrorFocusImage = ImageLoader.loadSkinImage("searchbar_mirror_focus.png");
        searchBarStyle.background = ImageLoader.loadSkinImage("search_bg.png");
        searchBarStyle.lineColor = searchBarBgColors[AppConfig.themeIndex];
        searchBarStyle.color = searchBarFillColors[AppConfig.themeIndex];
        searchBarStyle.hoverColor = searchBarBorderColors[AppConfig.themeIndex];
        return searchBarStyle;
    }

    /**
     * Creates the shared default style on first use and refreshes only its text colour from the
     * current theme.
     */
    private static Style defaultStyle() {

        if (defaultStyle == null) {
            defaultStyle = new Style();
        }

        defaultStyle.color = defaultColors[AppConfig.themeIndex];
        return defaultStyle;
    }

    /**
     * Only creates the shared instance; no field is set, so it carries the plain construction
     * defaults.
     */
    private static Style circleStyle() {

        if (circleStyle == null) {
            circleStyle = new Style();
        }

        return circleStyle;
    }
}
