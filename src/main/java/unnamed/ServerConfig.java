/*
 * Holds static client configuration: request endpoints, fonts, on/off value and colour tables. The
 * static initializer builds every endpoint once by joining one of two base addresses with a path.
 * The URL fields are final, so later changes to the public baseUrl do not reach them. Colour
 * arrays hold 0xRRGGBB integers for use by drawing code.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class ServerConfig {

    public static String checkVersionKey;
    public static String baseUrl;
    private static String altBaseUrl;
    public static int itemSpacing = 50;
    public static float unsetValue = 999F;
    public static float scrollOffset = 0.0F;
    public static int currentPage = 0;
    // value stored in the on/off settings when an option is switched on
    public static int readMode = 1;
    public static final String homeUrl;
    public static final String updateUrl;
    public static final String feedbackUrl;
    public static final String searchUrl;
    public static final String reportUrl;
    public static final String bookInfoUrl;
    public static final String vipProfileUrl;
    public static final String submitUrl;
    public static int largeFontSize;
    public static int smallFontSize;
    public static final Font largeFont;
    public static final Font defaultFont;
    public static final Font smallFont;
    public static final Font smallBoldFont;
    public static int dayThemeColors[];
    public static int nightThemeColors[];
    public static int themeIndex;
    public static int whiteColor;
    /**
     * The only instance state; the constructor fills it with a fixed RGB value.
     */
    private int textColor;
    public static final int greenTheme[];
    public static final int yellowTheme[];
    public static final int blueTheme[];
    public static final int pinkTheme[];
    public static final int purpleTheme[];
    public static final int whiteTheme[];
    public static final int blackTheme[];
    public static final int paperTheme[];
    public static final int sepiaTheme[];
    // title-bar colour per theme (blue, pink, brown, black), indexed by AppConfig.themeIndex
    public static final int titleBarColors[];

    static {
        checkVersionKey = "check_ver";
        baseUrl = "http://pay.books.example/";
        altBaseUrl = "http://main.books.example/";
        homeUrl = (new StringBuffer()).append(baseUrl).append("index.sc").toString();
        updateUrl = (new StringBuffer()).append(altBaseUrl).append("checkupdate").toString();
        feedbackUrl = (new StringBuffer()).append(altBaseUrl).append("feedback").toString();
        searchUrl = (new StringBuffer()).append(baseUrl).append("search/searchBook.sc").toString();
        reportUrl = (new StringBuffer()).append(altBaseUrl).append("report").toString();
        // Ends with an open query parameter so that callers can append a book id directly.
        bookInfoUrl = (new StringBuffer()).append(baseUrl).append("book/showBookInfo.sc?bookId=").toString();
        vipProfileUrl = (new StringBuffer()).append(baseUrl).append("vip/profile.sc").toString();
        submitUrl = (new StringBuffer()).append(baseUrl).append("vip/openVip.sc").toString();
        largeFontSize = 16;
        smallFontSize = 10;
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Math.max(smallFont.getHeight() + 8, 28);
        // The day and night tables each have seven entries, so they can be indexed by the same
        // position.
        dayThemeColors = new int[] {
            5518080, 5907456, 5996938, 10461087, 2634756, 4915227, 15832
        };
        nightThemeColors = new int[] {
            15065807, 16775673, 15192739, 1321003, 10077675, 10007143, 0
        };
        themeIndex = 0;
        whiteColor = 0xffffff;
        // Each named theme is a four-entry RGB table with the same layout across all nine themes.
        greenTheme = new int[] {
            2648734, 15614326, 10120988, 3037023
        };
        yellowTheme = new int[] {
            11842740, 11272192, 4791042, 0
        };
        blueTheme = new int[] {
            3570622, 16726852, 8873527, 69394
        };
        pinkTheme = new int[] {
            12838899, 16758714, 7228699, 1518639
        };
        purpleTheme = new int[] {
            6735083, 16753576, 9069094, 69394
        };
        whiteTheme = new int[] {
            16777215, 16777215, 15129540, 3102050
        };
        blackTheme = new int[] {
            0, 16777215, 15062188, 3102050
        };
        paperTheme = new int[] {
            0, 16774336, 5974537, 3102050
        };
        sepiaTheme = new int[] {
            16186366, 16186366, 13944743, 1258038
        };
        titleBarColors = new int[] {
            0x31A3E8, 0xFFB3B7, 0x9D640F, 0x153E42
        };
        String setupHints[] = {
            "\u4e3a\u4e86\u60a8\u66f4\u597d\u7684\u4f7f\u7528QQ\u9605\u8bfb,\u6211\u4eec\u5efa\u8bae\u60a8\u5148\u8fdb\u884c\u4e00\u4e9b\u7b80\u5355\u7684\u8bbe\u7f6e\n\u8bbe\u7f6e\u540e\u4e0d\u4f1a\u989d\u5916\u4ea7\u751fGPRS\u6d41\u91cf,\u5982\u4e0d\u8bbe\u7f6e\u53ef\u80fd\u4f1a\u9891\u7e41\u5f39\u51fa\u63d0\u793a\u6846,\u5bfc\u81f4\u90e8\u5206\u529f\u80fd\u4e0d\u53ef\u7528", "\u9009\u4e2dQQ\u9605\u8bfb\u56fe\u6807\uff0c\u70b9\u51fb\u5de6\u83dc\u5355\uff1a\u9009\u62e9\u201c\u5e94\u7528\u8f6f\u4ef6\u63a5\u5165\u201d-\u201c\u6570\u636e\u63a5\u5165\u201d\n\u5c06\u201c\u8bfb\u53d6\u7528\u6237\u6570\u636e\u201d\u548c\u201c\u589e\u52a0\u548c\u7f16\u8f91\u6570\u636e\u201d\u4e24\u9879\u5747\u8bbe\u7f6e\u4e3a\u201c\u603b\u662f\u5141\u8bb8\u201d\n\u8bbe\u7f6e\u5b8c\u6bd5\u540e\u518d\u542f\u52a8\u8f6f\u4ef6\u5373\u53ef"
        };
    }

    public ServerConfig() {
        textColor = 8210709;
    }
}
