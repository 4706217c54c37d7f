/*
 * Draws a framed dialog with a title bar and two captioned rows of color swatches: row 0 from
 * ServerConfig.dayThemeColors and row 1 from nightThemeColors. selectedRow marks the focused row,
 * and selectedIndices holds the chosen swatch in each row. Keys and pointer taps change both, and
 * the getters read them back as indices or color values. handlePointer repeats paint's layout
 * arithmetic, so any change to the sizes must be made in both methods.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ColorPicker extends Widget {


  /**
   * Two rows of color values; each row's length sets how many swatches it shows and where the
   * left/right keys wrap.
   */
  private int[][] colorOptions;
  /**
   * These three arrays are indexed by AppConfig.themeIndex, 0..3.
   */
  private static int[] selectedHighlightColors = {0x3CA7D7,0x3CA7D7,0xFF0000,0x87BDC9};
  private static int[] borderColors = {0x699B,0x699B,0x0,0x152B2E};
  private static int[] highlightColors = {0xFFFFFF,0xFFFFFF,0xFF0000,0x87BDC9};

  private String titleCaption;
  private String firstRowCaption;
  private String secondRowCaption;
  private Image swatchImage;
  private Image markerImage;
  /**
   * 0 or 1; only the focused row gets the stretched frame and the marker image.
   */
  private int selectedRow = 0;

  /**
   * Chosen swatch index per row, each kept between 0 and that row's length minus 1.
   */
  private int[] selectedIndices={0,0};

  public ColorPicker() {
    titleCaption = "颜色设置";
    firstRowCaption ="文字颜色";
    secondRowCaption ="背景颜色";
    swatchImage = null;
    markerImage = null;
    swatchImage = ImageLoader.loadSkinImage("s1.png");
	markerImage = ImageLoader.loadSkinImage("icon_2.png");
    colorOptions = new int[][] {
        ServerConfig.dayThemeColors,
        ServerConfig.nightThemeColors
    };

  }
  /**
   * Repaints the whole dialog and reloads both skin images on every call, which handlePointer then
   * relies on.
   */
  public final void paint(Graphics g) {
    swatchImage = null;
	markerImage = null;
	swatchImage = ImageLoader.loadSkinImage("s1.png");
	markerImage = ImageLoader.loadSkinImage("icon_2.png");
    g.setColor(ServerConfig.blueTheme[AppConfig.themeIndex]);
    g.fillRect(x, y, getWidth(), getHeight());
    g.setColor(ServerConfig.pinkTheme[AppConfig.themeIndex]);
    g.fillRect(x + 1, y + 1, getWidth() - 2,
               getHeight() - 2);
    g.setColor(ServerConfig.purpleTheme[AppConfig.themeIndex]);
    g.fillRect(x + 2, y + 2, getWidth() - 4,
               getHeight() - 4);
    int fx = x + 6;
    int fy = y + 6;
    int fw = getWidth() - 6 * 2;
    g.setColor(ServerConfig.titleBarColors[AppConfig.themeIndex]);
    g.fillRoundRect(fx,fy, fw, 23, 8, 8);
    int titleX = x + 6 +
        4;
    int titleY = fy + (23 - font.getHeight()) / 2;

    g.setColor(ServerConfig.whiteTheme[AppConfig.themeIndex]);
    g.drawString(titleCaption, titleX, titleY, Graphics.TOP | Graphics.LEFT);

    int swatchHeight = swatchImage.getHeight();

    int swatchPadding = 5;
    int swatchWidth = 16;
    int swatchMargin = 12;


    // Splits the space below the 23px title and 6px inset into four bands of swatch height,
    // centered vertically. With height 150 and a 20px swatch image, margin is (150-29-80)/2 = 20.
    int margin =  (getHeight() - 23 - 6 - swatchHeight * 4) / 2;
    int startY = y + 23 + 6 + margin;
    int rowWidth = getWidth() - swatchPadding * 2;
    int startX = x + (getWidth() - rowWidth) / 2;

    g.setColor(ServerConfig.paperTheme[AppConfig.themeIndex]);
    g.setFont(font);
    g.drawString(firstRowCaption, titleX, startY + (swatchHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    // Captions fill bands 0 and 2; the swatch rows fill bands 1 and 3.
    g.drawString(secondRowCaption, titleX, startY + (swatchHeight * 2) + (swatchHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);


    for (int i = 0; i < colorOptions.length; i++) {
      // Band 1 or 3: in the example above, row 0 sits at y+69 and row 1 at y+109.
      int y = startY + (1 + i * 2) * swatchHeight;
      int[] currentColors = colorOptions[i];
      // Width of a row of 16px swatches with 12px gaps: 5 colors give 80+48 = 128, centered within
      // rowWidth.
      int itemRight = currentColors.length * swatchWidth;
      itemRight += ( (currentColors.length - 1) * swatchMargin);
      int fillX = startX + (rowWidth - itemRight) / 2;
      int fillY = y + (swatchHeight - swatchWidth) / 2;
      int boxX = 0;
      int boxWidth = 20;
      int boxHeight = 20;
      int boxArc = 6;
      int colorIndex = selectedIndices[i];

      if (selectedRow == i) {
	    DrawUtil.drawStretchedFrame(g,
                 swatchImage,
                 0, 0,
                 swatchHeight,
                 startX, y, 8, rowWidth);
      }

      for (int j = 0; j < currentColors.length; j++) {


        // The chosen swatch gets a 20px rounded box starting 2px up and left, which leaves a 2px
        // rim around the 16px swatch. The focused row and the other row use different highlight
        // colors.
        if (colorIndex == j) {
          if (selectedRow == i) {
            g.setColor(selectedHighlightColors[AppConfig.themeIndex]);
            g.fillRoundRect(fillX + boxX - 2, fillY - 2, boxWidth,
                            boxHeight, boxArc, boxArc);

          } else {
            g.setColor(highlightColors[AppConfig.themeIndex]);
            g.fillRoundRect(fillX + boxX - 2, fillY - 2, boxWidth,
                            boxHeight, boxArc, boxArc);
          }
        }

        // 1px border, then the color itself inside it.
        g.setColor(borderColors[AppConfig.themeIndex]);
        g.fillRect(fillX, fillY, swatchWidth, swatchWidth);

        g.setColor(currentColors[j]);
        g.fillRect(fillX + 1, fillY + 1, swatchWidth - 2, swatchWidth - 2);

        if (colorIndex == j && selectedRow == i) {
          g.drawImage(markerImage, fillX + 8, fillY + 4, Graphics.TOP | Graphics.LEFT);
        }
        fillX += (swatchWidth + swatchMargin);
      }
    }

  }



  /**
   * Despite the name, this reads row 0, the row setFont selects in.
   */
  public final int getSecondaryIndex() {
    return selectedIndices[0];
  }

  public final int getSecondaryColor() {
    return colorOptions[0][selectedIndices[0]];
  }

  /**
   * The argument is a color value, not an index: the first matching option in row 0 becomes
   * selected, and no match leaves the selection unchanged.
   */
  public final void setFont(int index) {
    for (int i = 0; i < colorOptions[0].length; i++) {
      if (index == colorOptions[0][i]) {
        selectedIndices[0] = i;
        return;
      }
    }
  }
  public final int getPrimaryIndex() {
    return selectedIndices[1];
  }

  public final int getPrimaryColor() {
    return colorOptions[1][selectedIndices[1]];
  }

  /**
   * Same matching as setFont, applied to row 1.
   */
  public final void setBackground(int index) {
    for (int i = 0; i < colorOptions[1].length; i++) {
      if (index == colorOptions[1][i]) {
        selectedIndices[1] = i;
        return;
      }
    }
  }
  /**
   * Up and down both toggle between the two rows. Left and right step the focused row's choice
   * with wrap-around: with 5 colors, left from 0 gives 4 and right from 4 gives 0. Other keys
   * return false so the caller can handle them.
   */
  public final boolean handleKey(int keyCode) {
    if ((ItemScheduler.isUp(keyCode)) || (ItemScheduler.isDown(keyCode))) {
      selectedRow = (selectedRow + 1) % 2;
      return true;
    } else if (ItemScheduler.isLeft(keyCode)) {
      selectedIndices[selectedRow]--;
      if (selectedIndices[selectedRow] < 0) {
        selectedIndices[selectedRow] = colorOptions[selectedRow].length -
            1;
      }
      return true;
    } else if (ItemScheduler.isRight(keyCode)) {
      selectedIndices[selectedRow]++;
      if (selectedIndices[selectedRow] == colorOptions[selectedRow].length) {
        selectedIndices[selectedRow] = 0;
      }
      return true;
    }
    return false;
  }

  /**
   * Selects the swatch under the pointer, laid out as paint lays it out: each swatch answers to
   * the 20px box drawn around it when it is selected. Returns whether a swatch was hit.
   */
  public final boolean handlePointer() {
    if (swatchImage == null) {
      return false;
    }
    int swatchHeight = swatchImage.getHeight();
    int swatchPadding = 5;
    int swatchWidth = 16;
    int swatchMargin = 12;
    int margin = (getHeight() - 23 - 6 - swatchHeight * 4) / 2;
    int startY = y + 23 + 6 + margin;
    int rowWidth = getWidth() - swatchPadding * 2;
    int startX = x + (getWidth() - rowWidth) / 2;
    // The first swatch whose box contains the pointer wins; it becomes the chosen swatch and its
    // row takes the focus.
    for (int i = 0; i < colorOptions.length; i++) {
      int rowY = startY + (1 + i * 2) * swatchHeight;
      int[] currentColors = colorOptions[i];
      int itemRight = currentColors.length * swatchWidth + (currentColors.length - 1) * swatchMargin;
      int fillX = startX + (rowWidth - itemRight) / 2;
      int fillY = rowY + (swatchHeight - swatchWidth) / 2;
      for (int j = 0; j < currentColors.length; j++) {
        if (ItemScheduler.isPointerInRect(fillX - 2, fillY - 2, 20, 20)) {
          selectedRow = i;
          selectedIndices[i] = j;
          return true;
        }
        fillX += swatchWidth + swatchMargin;
      }
    }
    return false;
  }
}
