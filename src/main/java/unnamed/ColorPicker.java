package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Two rows of colour swatches, one selection index per row. selectedRow is the row that left and
 * right keys change.
 */
public final class ColorPicker extends Widget {


  private int[][] colorOptions;
  /**
   * These three arrays are indexed by AppSettings.themeIndex, so it must stay within 0..2.
   */
  private static int[] selectedHighlightColors = {0x3CA7D7,0xFF0000,0x87BDC9};
  private static int[] borderColors = {0x699B,0x0,0x152B2E};
  private static int[] highlightColors = {0xFFFFFF,0xFF0000,0x87BDC9};

  private String titleCaption;
  private String firstRowCaption;
  private String secondRowCaption;
  private Image swatchImage;
  private Image markerImage;
  private int selectedRow = 0;

  private int[] selectedIndices={0,0};

  public ColorPicker() {
    titleCaption = "颜色设置";
    firstRowCaption ="文字颜色";
    secondRowCaption ="背景颜色";
    swatchImage = null;
    markerImage = null;
    swatchImage = ImageCache.loadSkinImage("s1.png");
	markerImage = ImageCache.loadSkinImage("icon_2.png");
    colorOptions = new int[][] {
        AppConfig.themeColorsA,
        AppConfig.themeColorsB
    };

  }
  public final void paint(Graphics g) {
    swatchImage = null;
	markerImage = null;
	// The images are fetched again on every paint, not only in the constructor.
	swatchImage = ImageCache.loadSkinImage("s1.png");
	markerImage = ImageCache.loadSkinImage("icon_2.png");
    // Three nested fills, each inset by 1px, draw the frame.
    g.setColor(AppConfig.colorSchemeE[AppSettings.themeIndex]);
    g.fillRect(posX, posY, getWidth2(), getHeight2());
    g.setColor(AppConfig.colorSchemeF[AppSettings.themeIndex]);
    g.fillRect(posX + 1, posY + 1, getWidth2() - 2,
               getHeight2() - 2);
    g.setColor(AppConfig.colorSchemeG[AppSettings.themeIndex]);
    g.fillRect(posX + 2, posY + 2, getWidth2() - 4,
               getHeight2() - 4);
    int fx = posX + 6;
    int fy = posY + 6;
    int fw = getWidth2() - 6 * 2;
    g.setColor(AppConfig.colorSchemeH[AppSettings.themeIndex]);
    g.fillRoundRect(fx,fy, fw, 23, 8, 8);
    int titleX = posX + 6 +
        4;
    int titleY = fy + (23 - titleFont.getHeight()) / 2;

    g.setColor(AppConfig.colorSchemeI[AppSettings.themeIndex]);
    g.drawString(titleCaption, titleX, titleY, Graphics.TOP | Graphics.LEFT);

    int swatchHeight = swatchImage.getHeight();

    int swatchPadding = 5;
    int swatchWidth = 16;
    int swatchMargin = 12;


    // Centres four swatch-height rows under the 23px title bar and 6px inset. Captions go in rows
    // 0 and 2, swatches in rows 1 and 3.
    int margin =  (getHeight2() - 23 - 6 - swatchHeight * 4) / 2;
    int startY = posY + 23 + 6 + margin;
    int rowWidth = getWidth2() - swatchPadding * 2;
    int startX = posX + (getWidth2() - rowWidth) / 2;

    g.setColor(AppConfig.colorSchemeK[AppSettings.themeIndex]);
    g.setFont(titleFont);
    g.drawString(firstRowCaption, titleX, startY + (swatchHeight - titleFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    g.drawString(secondRowCaption, titleX, startY + (swatchHeight * 2) + (swatchHeight - titleFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);


    for (int i = 0; i < colorOptions.length; i++) {
      // For i=0 this is row 1 and for i=1 row 3, just below each caption.
      int y = startY + (1 + i * 2) * swatchHeight;
      int[] currentColors = colorOptions[i];
      // Total width of a row. For example, 5 colours give 5*16 + 4*12 = 128, and fillX centres
      // that width in rowWidth.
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
	    GraphicsUtil.drawImageBar(g,
                 swatchImage,
                 0, 0,
                 swatchHeight,
                 startX, y, 8, rowWidth);
      }

      for (int j = 0; j < currentColors.length; j++) {


        if (colorIndex == j) {
          if (selectedRow == i) {
            g.setColor(selectedHighlightColors[AppSettings.themeIndex]);
            // A 20px box offset by -2 leaves a 2px ring around the 16px swatch.
            g.fillRoundRect(fillX + boxX - 2, fillY - 2, boxWidth,
                            boxHeight, boxArc, boxArc);

          } else {
            g.setColor(highlightColors[AppSettings.themeIndex]);
            g.fillRoundRect(fillX + boxX - 2, fillY - 2, boxWidth,
                            boxHeight, boxArc, boxArc);
          }
        }

        g.setColor(borderColors[AppSettings.themeIndex]);
        // The border colour shows as a 1px edge around the inner fill.
        g.fillRect(fillX, fillY, swatchWidth, swatchWidth);

        g.setColor(currentColors[j]);
        g.fillRect(fillX + 1, fillY + 1, swatchWidth - 2, swatchWidth - 2);

        if (colorIndex == j && selectedRow == i) {
          // 20 is Graphics.TOP | Graphics.LEFT.
          g.drawImage(markerImage, fillX + 8, fillY + 4, 20);
        }
        fillX += (swatchWidth + swatchMargin);
      }
    }

  }



  public final int getFirstSelectedIndex() {
    return selectedIndices[0];
  }

  public final int getFirstSelectedValue() {
    return colorOptions[0][selectedIndices[0]];
  }

  /**
   * Takes a colour value, not an index. A value not in the row leaves the selection unchanged.
   */
  public final void selectFirstValue(int index) {
    for (int i = 0; i < colorOptions[0].length; i++) {
      if (index == colorOptions[0][i]) {
        selectedIndices[0] = i;
        return;
      }
    }
  }
  public final int getSecondSelectedIndex() {
    return selectedIndices[1];
  }

  public final int getSecondSelectedValue() {
    return colorOptions[1][selectedIndices[1]];
  }

  public final void selectSecondValue(int index) {
    for (int i = 0; i < colorOptions[1].length; i++) {
      if (index == colorOptions[1][i]) {
        selectedIndices[1] = i;
        return;
      }
    }
  }
  public final boolean handleKey(int keyCode) {
    if ((MainCanvas.isUpKey(keyCode)) || (MainCanvas.isDownKey(keyCode))) {
      // With only two rows, up and down both toggle between them.
      selectedRow = (selectedRow + 1) % 2;
      return true;
    } else if (MainCanvas.isLeftKey(keyCode)) {
      selectedIndices[selectedRow]--;
      if (selectedIndices[selectedRow] < 0) {
        // Left and right wrap around. With 5 colours, left from 0 goes to 4 and right from 4 goes
        // to 0, so the index always stays valid for the getters.
        selectedIndices[selectedRow] = colorOptions[selectedRow].length -
            1;
      }
      return true;
    } else if (MainCanvas.isRightKey(keyCode)) {
      selectedIndices[selectedRow]++;
      if (selectedIndices[selectedRow] == colorOptions[selectedRow].length) {
        selectedIndices[selectedRow] = 0;
      }
      return true;
    }
    return false;
  }
}
