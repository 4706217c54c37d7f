/*
 * Maps style names to shared, lazily created Theme objects and refreshes their colors on every
 * lookup. Colors come from the three-entry tables using AppSettings.themeIndex, so a theme change
 * shows on the next lookup of each style. Skin images are fetched again from ImageCache on each
 * lookup that uses them. Several names resolve to the same object, and unknown names fall back to
 * the default style. Callers receive these shared objects, so a field changed on one is seen by
 * every holder until the next lookup overwrites it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Theme {
	/**
	 * One cached instance per style; each is created on first use and never reset.
	 */
	private static Theme defaultStyle = null;
	private static Theme blackTextStyle = null;
	private static Theme blueTextStyle = null;
	private static Theme brownTextStyle = null;
	private static Theme yellowTextStyle = null;

	private static Theme blueLinkStyle = null;
	private static Theme boldBlueLinkStyle = null;
	private static Theme blueParagraphLinkStyle = null;
	private static Theme hoverLinkStyle = null;
	private static Theme pinkLinkStyle = null;
	private static Theme commonButtonStyle = null;
	private static Theme searchBarStyle = null;
	private static Theme blockTitleStyle = null;
	private static Theme circleStyle = null;
	private static Theme focusStyle = null;

	// Each color table is indexed by AppSettings.themeIndex
	private static int[] defaultColors = { 0x464646,
			0x97794C, 0x2F5562 };
	private static int[] blueLinkColors = { 0x0056E4,
			0x5B2A09, 0x5B818A };

	private static int[] blueParagraphLinkColors = { 0x000000, 0x5B2A09,
			0x5B818A };
	private static int[] blockTitleColors = { 0x000000, 0xE5D4AC, 0x000000 };
	private static int[] pinkLinkColors = { 0xCC009E, 0xCD7400, 0x785622 };
	private static int[] hoverLinkTextColors = { 0x000000, 0xCBA64E, 0x5B818A };
	private static int[] hoverLinkBgColors = { 0x000000, 0x5B2A09, 0x5B818A };
	private static int[] commonButtonColors = { 0x000000, 0x5B2A09, 0x5B818A };
	private static int[] yellowTextColors = { 0x857360, 0x97794C, 0x2F5562 };
	private static int[] searchBarColors = { 0xAAAAAA, 0x97794C, 0x5B818A };
	private static int[] searchBarBorderColors = { 0x000000, 0x5B2A09, 0x5B818A };
	private static int[] blackTextColors = { 0x000000, 0x5B2A09, 0x5B818A };
	/**
	 * Returned unchanged by getPadding for the current theme index.
	 */
	private static int[] listPaddings = { 0x0056E4,
			0x6A450E, 0x2F5562 };
	private static int[] listSpacings = { 0, 0x6A450E,
			0 };
	private static int[] blueLineColors = { 0xD4E7F5,
			0x491B02, 0x143438 };
	private static int[] searchBarLineColors = {
			0xC2D5E3, 0xC6B69B, 0x0B2427 };
	private static int[] brownTextColors = { 0xE28500, 0xB33B00, 0x6D0000 };

	/**
	 * Names are matched with literal.equals(name), so a null name matches nothing and gets the
	 * default style. The two gray-text names and "12-black-text" share the default instance, and
	 * the blue and pink circle names share one circle instance. With themeIndex 1, "14-pink-link"
	 * sets both textColor and shadowColor to 0xCD7400.
	 */
	public static Theme getStyle(String styleName) {
		if ("14-block-title".equals(styleName)) {
			if (null == blockTitleStyle) {
				blockTitleStyle = new Theme();
			}
			blockTitleStyle.textColor = blockTitleColors[AppSettings.themeIndex];
			// Fetched again on every lookup, along with the text color.
			blockTitleStyle.titleImage = ImageCache.loadSkinImage("title.png");
			return blockTitleStyle;
		} else if ("14-gray-text".equals(styleName)) {
			return getDefaultStyle();
		} else if ("12-gray-text".equals(styleName)) {
			return getDefaultStyle();
		} else if ("12-black-text".equals(styleName)) {
			return getDefaultStyle();
		} else if ("common-button".equals(styleName)) {
			if (null == commonButtonStyle) {
				commonButtonStyle = new Theme();
			}
			commonButtonStyle.textColor = commonButtonColors[AppSettings.themeIndex];
			commonButtonStyle.normalImage = ImageCache
					.loadSkinImage("btn_normal.png");

			commonButtonStyle.focusImage = ImageCache
					.loadSkinImage("btn_focus.png");
			return commonButtonStyle;
		} else if ("14-black-text".equals(styleName)) {
			if (null == blackTextStyle) {
				blackTextStyle = new Theme();
			}
			blackTextStyle.textColor = blackTextColors[AppSettings.themeIndex];
			return blackTextStyle;
		} else if ("14-bold-blue-link".equals(styleName)) {
			if (null == boldBlueLinkStyle) {
				boldBlueLinkStyle = new Theme();
			}
			boldBlueLinkStyle.textColor = blueLinkColors[AppSettings.themeIndex];
			boldBlueLinkStyle.shadowColor = blueLinkColors[AppSettings.themeIndex];
			// This is the only style whose font is set here; the others keep the smallFont given
			// by the field initializer.
			boldBlueLinkStyle.font = AppConfig.smallBoldFont;
			return boldBlueLinkStyle;
		} else if ("14-brown-text".equals(styleName)) {
			if (null == brownTextStyle) {
				brownTextStyle = new Theme();
			}
			brownTextStyle.textColor = brownTextColors[AppSettings.themeIndex];
			return brownTextStyle;
		} else if ("14-yellow-text".equals(styleName)) {
			if (null == yellowTextStyle) {
				yellowTextStyle = new Theme();
			}
			yellowTextStyle.textColor = yellowTextColors[AppSettings.themeIndex];
			return yellowTextStyle;
		} else if ("14-blue-text".equals(styleName)) {
			if (null == blueTextStyle) {
				blueTextStyle = new Theme();
			}
			blueTextStyle.textColor = blueLinkColors[AppSettings.themeIndex];
			return blueTextStyle;
		} else if ("14-blue-link".equals(styleName)) {
			if (null == blueLinkStyle) {
				blueLinkStyle = new Theme();
			}
			blueLinkStyle.textColor = blueLinkColors[AppSettings.themeIndex];
			blueLinkStyle.shadowColor = blueLinkColors[AppSettings.themeIndex];
			return blueLinkStyle;
		} else if ("14-blue-p-link".equals(styleName)) {
			if (null == blueParagraphLinkStyle) {
				blueParagraphLinkStyle = new Theme();
			}
			blueParagraphLinkStyle.textColor = blueParagraphLinkColors[AppSettings.themeIndex];
			blueParagraphLinkStyle.shadowColor = blueParagraphLinkColors[AppSettings.themeIndex];
			return blueParagraphLinkStyle;
		} else if ("14-hover-link".equals(styleName)) {
			if (null == hoverLinkStyle) {
				hoverLinkStyle = new Theme();
			}
			// This is the only link style whose shadow comes from a separate table. With
			// themeIndex 1, text is 0xCBA64E and shadow is 0x5B2A09.
			hoverLinkStyle.textColor = hoverLinkTextColors[AppSettings.themeIndex];
			hoverLinkStyle.shadowColor = hoverLinkBgColors[AppSettings.themeIndex];
			return hoverLinkStyle;
		} else if ("14-pink-link".equals(styleName)) {
			if (null == pinkLinkStyle) {
				pinkLinkStyle = new Theme();
			}
			pinkLinkStyle.textColor = pinkLinkColors[AppSettings.themeIndex];
			pinkLinkStyle.shadowColor = pinkLinkColors[AppSettings.themeIndex];
			return pinkLinkStyle;
		} else if ("blue-circle".equals(styleName)) {
			return getCircleStyle();
		} else if ("pink-circle".equals(styleName)) {
			return getCircleStyle();
		} else if ("focus".equals(styleName)) {
			// Only images are set, so the colors stay at their initial 0x0056E4 values.
			if (null == focusStyle) {
				focusStyle = new Theme();
			}
			focusStyle.lineFocusImage = ImageCache.loadSkinImage("line_focus.png");
			focusStyle.multilineImage = ImageCache.loadSkinImage("multiline.png");
			return focusStyle;
		}
		return getDefaultStyle();
	}

	public static int getPadding() {
		return listPaddings[AppSettings.themeIndex];
	}

	/**
	 * Any name other than the two listed returns white, 0xFFFFFF.
	 */
	public static int getLineColor(String styleName) {
		if ("blue-line".equals(styleName)) {
			return blueLineColors[AppSettings.themeIndex];
		} else if ("search-bar-line".equals(styleName)) {
			return searchBarLineColors[AppSettings.themeIndex];
		}
		return 0xFFFFFF;
	}

	public static int getSpacing() {
		return listSpacings[AppSettings.themeIndex];
	}

	/**
	 * getStyle has no name that reaches this style. Each call reloads all six search-bar images
	 * and refreshes the text and border colors.
	 */
	public static Theme getSearchBarStyle() {
		if (null == searchBarStyle) {
			searchBarStyle = new Theme();
		}
		searchBarStyle.searchNormalImage = ImageCache
				.loadSkinImage("searchbar_normal.png");
		searchBarStyle.searchFocusImage = ImageCache
				.loadSkinImage("searchbar_focus.png");
		searchBarStyle.searchIcon = ImageCache.loadSkinImage("icon_search.png");
		searchBarStyle.searchMirrorNormalImage = ImageCache
				.loadSkinImage("searchbar_mirror_normal.png");
		searchBarStyle.searchMirrorFocusImage = ImageCache
				.loadSkinImage("searchbar_mirror_focus.png");
		searchBarStyle.searchBgImage = ImageCache.loadSkinImage("search_bg.png");
		searchBarStyle.textColor = searchBarColors[AppSettings.themeIndex];
		searchBarStyle.shadowColor = searchBarBorderColors[AppSettings.themeIndex];
		return searchBarStyle;
	}

	/**
	 * These defaults stay in place on any style whose lookup does not overwrite them; the circle
	 * and focus styles never set a color.
	 */
	public Font font = AppConfig.smallFont;
	public int textColor = 0x0056E4;
	public int shadowColor = 0x0056E4;

	public Image normalImage;
	public Image focusImage;
	public Image searchNormalImage;
	public Image searchFocusImage;
	public Image searchIcon;
	public Image searchMirrorNormalImage;
	public Image searchMirrorFocusImage;
	public Image searchBgImage;
	public Image titleImage;
	public Image circleImage;
	public Image cityNumberImage;
	public Image lineFocusImage;
	public Image multilineImage;
	/**
	 * Neither lineCount nor gap is changed by any lookup here, so both stay 3 on every instance.
	 */
	public int lineCount = 3;
	public int gap = 3;

	/**
	 * Shared by every name that falls back to the default; with themeIndex 2 its textColor becomes
	 * 0x2F5562.
	 */
	private static Theme getDefaultStyle() {
		if (null == defaultStyle) {
			defaultStyle = new Theme();
		}
		defaultStyle.textColor = defaultColors[AppSettings.themeIndex];
		return defaultStyle;
	}

	/**
	 * Sets only the two images, so both circle names get the same images and the initial colors.
	 */
	private static Theme getCircleStyle() {
		if (null == circleStyle) {
			circleStyle = new Theme();
		}
		circleStyle.circleImage = ImageCache.loadSkinImage("circle.png");
		circleStyle.cityNumberImage = ImageCache.loadSkinImage("city_number.png");
		return circleStyle;
	}
}
