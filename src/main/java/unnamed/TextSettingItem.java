/*
 * Paints a settings panel with a title bar and two horizontal sliders: font size (0 to 2) and line
 * spacing (0 to 10), both held in selectedValues. Up or down keys move focus between the sliders,
 * and left or right step the focused value within its bounds. A tap on a track picks a value from
 * where along the track it lands. paint and handlePointer each work out the same layout on their
 * own, so a layout change must be made in both.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextSettingItem extends Widget{

    private int minRowHeight = 16;
    /**
     * Font height is raised to at least 16, then 4 is added: a 12 px font gives 20, an 18 px font
     * gives 22. Field initialisers run in textual order, so minRowHeight is already set here.
     */
    private int rowHeight = ((ServerConfig.smallFont.getHeight() < minRowHeight ? minRowHeight : (ServerConfig.smallFont.getHeight())) + 4);
    private int paddingX = 6;
    private int paddingY = 6;
    private int labelX = paddingX + 4;
    private String titleText = "文字设置";
    private String fontSizeLabel = "文字大小";
    private String lineSpacingLabel = "行间距";
    /**
     * Upper bound for each slider, index 0 font size and index 1 line spacing; paint also divides
     * by it to place the thumb.
     */
    private int[] maxValues = {2, 10};
    private int[] selectedValues = {0, 0};
    private int selectedIndex = 0;
    /**
     * Colour tables indexed by AppConfig.themeIndex, so each needs an entry for every theme index
     * in use.
     */
    private static int[] sliderTrackColorsA = {3255006, 3255006, 12425810, 2175025};
    private static int[] sliderFillColorsA = {15716219, 15716219, 10253617, 4351331};
    private static int[] sliderBorderColorsA = {13535826, 13535826, 7292932, 1585201};
    private static int[] sliderFillColorsB = {16245660, 16245660, 10253617, 4351331};
    private static int[] sliderTrackColorsB = {10278903, 10278903, 12425810, 2175025};
    private int itemHeight;
    private int thumbWidth;
    private int thumbHeight;
    
    {
        // Same formula as rowHeight; the thumb is 8 px shorter than a row, so a 20 px row gives a
        // 12 px thumb.
        itemHeight = ((ServerConfig.smallFont.getHeight() < minRowHeight ? minRowHeight : (ServerConfig.smallFont.getHeight())) + 4);
        thumbWidth = 6;
        thumbHeight = this.itemHeight - 8;
    }
    
    public TextSettingItem() {
    }

    public final void setHeight(int h) {
        // Enforces room for six rows: with rowHeight 20, any request under 120 becomes 120.
        if(h < 6 * this.rowHeight) {
            this.height = 6 * this.rowHeight;
        }
        else {
            this.height = h;
        }
    }

    public final void paint(Graphics g) {
        final int wid = this.getWidth();
        final int hei = this.getHeight();

        g.setColor(ServerConfig.blueTheme[AppConfig.themeIndex]);
        g.fillRect(this.x, this.y, wid, hei);

        int rowH = this.rowHeight;
        int boxX = this.x + this.paddingX;
        int boxY = this.y + this.paddingY;
        int boxW = wid - this.paddingX * 2;
        g.setColor(ServerConfig.titleBarColors[AppConfig.themeIndex]);
        g.fillRoundRect(boxX, boxY, boxW, rowH, 8, 8);
        int textX = this.x + this.labelX;
        int textY = boxY + (rowH - this.font.getHeight()) / 2;
        g.setColor(ServerConfig.whiteTheme[AppConfig.themeIndex]);
        g.drawString(this.titleText, textX, textY, Graphics.LEFT | Graphics.TOP);

        // Centres four item rows (label, slider, label, slider) in the space under the title row
        // and top padding. With height 120, row 20 and padding 6: (120 - 20 - 6 - 80) / 2 = 7, so
        // rows start at y + 33.
        int rowsStartY = this.y + this.rowHeight + this.paddingY + (this.getHeight() - this.rowHeight - this.paddingY - this.itemHeight * 4) / 2;

        // The highlight spans the width minus 10, centred, which leaves a 5 px margin on each
        // side.
        int trackWidth = this.getWidth() - 10;
        int trackX = this.x + (this.getWidth() - trackWidth) / 2;

        g.setColor(ServerConfig.paperTheme[AppConfig.themeIndex]);
        g.setFont(this.font);
        g.drawString(this.fontSizeLabel, textX, rowsStartY + (this.itemHeight - this.font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        g.drawString(this.lineSpacingLabel, textX, rowsStartY + this.itemHeight * 2 + (this.itemHeight - this.font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        for(int i = 0; i < 2; ++i) {
            // Sliders use rows 1 and 3; their labels are drawn in rows 0 and 2.
            int trackStartY = rowsStartY + (1 + (2 * i)) * this.itemHeight;
            int maxValue = maxValues[i];
            int value = selectedValues[i];
            int sliderWidth = trackWidth;
            int sliderX = trackX;
            int sliderY = trackStartY;
            boolean selected = this.selectedIndex == i;

            if(selected) {
                g.setColor(ServerConfig.purpleTheme[AppConfig.themeIndex]);
                g.fillRoundRect(sliderX, sliderY, sliderWidth, this.itemHeight, 4, 4);
                g.setColor(ServerConfig.blueTheme[AppConfig.themeIndex]);
                g.drawRoundRect(sliderX, sliderY, sliderWidth, this.itemHeight, 4, 4);
            }

            // The track is the middle two-thirds of the row: for width 170 it starts 28 px in and
            // is 340 / 3 = 113 px wide.
            sliderX = sliderX + sliderWidth / 6;
            sliderWidth *= 2;
            sliderWidth /= 3;
            // The track is half the thumb's height and is centred vertically in the row.
            int trackY = sliderY + (this.itemHeight - this.thumbHeight / 2) / 2;
            int trackH = this.thumbHeight / 2;

            if(selected) {
                g.setColor(sliderFillColorsA[AppConfig.themeIndex]);
                g.fillRect(sliderX, trackY, sliderWidth, trackH);
                g.setColor(sliderBorderColorsA[AppConfig.themeIndex]);
                g.drawRoundRect(sliderX - 2, trackY - 2, sliderWidth + 3, trackH + 3, 4, 4);
            }
            else {
                g.setColor(sliderTrackColorsA[AppConfig.themeIndex]);
                g.fillRect(sliderX, trackY, sliderWidth, trackH);
                g.setColor(ServerConfig.blueTheme[AppConfig.themeIndex]);
                g.drawRoundRect(sliderX - 2, trackY - 2, sliderWidth + 3, trackH + 3, 4, 4);
            }

            // The thumb moves in proportion to value / max across the track minus the thumb width,
            // so the maximum puts its right edge at the track end. Width 113, thumb 6, value 5 of
            // 10 gives 107 * 5 / 10 = 53.
            sliderX += value * (sliderWidth - this.thumbWidth) / maxValue;
            // Centres the thumb vertically over the track.
            sliderY = trackY + (trackH - this.thumbHeight) / 2;
            if(selected) {
                g.setColor(sliderFillColorsB[AppConfig.themeIndex]);
                g.fillRect(sliderX, sliderY, this.thumbWidth, this.thumbHeight);
                g.setColor(sliderBorderColorsA[AppConfig.themeIndex]);
                g.drawRect(sliderX, sliderY, this.thumbWidth, this.thumbHeight);
            }
            else {
                g.setColor(sliderTrackColorsB[AppConfig.themeIndex]);
                g.fillRect(sliderX, sliderY, this.thumbWidth, this.thumbHeight);
                g.setColor(ServerConfig.blueTheme[AppConfig.themeIndex]);
                g.drawRect(sliderX, sliderY, this.thumbWidth, this.thumbHeight);
            }
        }
    }

    public final int getFontSize() {
        return this.selectedValues[0];
    }

    public final int getLineSpacing() {
        return this.selectedValues[1];
    }

    public final void setFontSize(int size) {
        this.selectedValues[0] = size;
    }

    public final void setLineSpacing(int spacing) {
        this.selectedValues[1] = spacing;
    }

    public final boolean handleKey(int keyCode) {
        if(ItemScheduler.isUp(keyCode) || ItemScheduler.isDown(keyCode)) {
            // With only two sliders, up and down both just toggle focus between them.
            this.selectedIndex = (this.selectedIndex + 1) % 2;
            return true;
        }
        else if(ItemScheduler.isLeft(keyCode)) {
            // Left lowers the value but stops at 0; right raises it but stops at that slider's
            // maximum.
            this.selectedValues[this.selectedIndex] = Math.max(0, this.selectedValues[this.selectedIndex] - 1);
            return true;
        }
        else if(ItemScheduler.isRight(keyCode)) {
            this.selectedValues[this.selectedIndex] = Math.min(this.maxValues[this.selectedIndex], this.selectedValues[this.selectedIndex] + 1);
            return true;
        }
        else {
            // Returns false so the caller can handle any other key.
            return false;
        }
    }

    public final boolean handlePointer() {
        // Rebuilds paint's layout; sliderX below equals paint's trackX + trackWidth / 6, since
        // trackX is x + 5.
        int sliderAreaY = this.y + this.rowHeight + this.paddingY + (this.getHeight() - this.rowHeight - this.paddingY - this.itemHeight * 4) / 2;
        int sliderAreaX = this.x + 5;

        for(int i = 0; i < 2; ++i) {
            int sliderX = sliderAreaX + (this.getWidth() - 10) / 6;
            int sliderWidth = (this.getWidth() - 10) * 2 / 3;
            int sliderY = sliderAreaY + (1 + (2 * i)) * this.itemHeight;
            // The hit box is the two-thirds track width wide and one thumb height tall, starting
            // at the top of the slider row.
            if(ItemScheduler.isPointerInRect(sliderX, sliderY, sliderWidth, this.thumbHeight)) {
                this.selectedIndex = i;
                // Map the touch position along the track to a slider value
                float ratio = (float)(ItemScheduler.pointerX - sliderX) / (float)sliderWidth;
                if(i == 0) {
                    // The font size track is split into thirds: a ratio of 0.2 gives 0, 0.5 gives
                    // 1 and 0.8 gives 2.
                    if(ratio <= 0.34) {
                        this.selectedValues[this.selectedIndex] = 0;
                    }
                    else if(ratio >= 0.66) {
                        this.selectedValues[this.selectedIndex] = 2;
                    }
                    else {
                        this.selectedValues[this.selectedIndex] = 1;
                    }
                }

                if(i == 1) {
                    // The line-spacing track is split into tenths, starting from 1: a ratio of
                    // 0.25 gives 3, and anything above 0.9 gives 10.
                    if(ratio <= 0.1) {
                        this.selectedValues[this.selectedIndex] = 1;
                    }
                    else if(ratio > 0.1 && ratio <= 0.2) {
                        this.selectedValues[this.selectedIndex] = 2;
                    }
                    else if(ratio > 0.2 && ratio <= 0.3) {
                        this.selectedValues[this.selectedIndex] = 3;
                    }
                    else if(ratio > 0.3 && ratio <= 0.4) {
                        this.selectedValues[this.selectedIndex] = 4;
                    }
                    else if(ratio > 0.4 && ratio <= 0.5) {
                        this.selectedValues[this.selectedIndex] = 5;
                    }
                    else if(ratio > 0.5 && ratio <= 0.6) {
                        this.selectedValues[this.selectedIndex] = 6;
                    }
                    else if(ratio > 0.6 && ratio <= 0.7) {
                        this.selectedValues[this.selectedIndex] = 7;
                    }
                    else if(ratio > 0.7 && ratio <= 0.8) {
                        this.selectedValues[this.selectedIndex] = 8;
                    }
                    else if(ratio > 0.8 && ratio <= 0.9) {
                        this.selectedValues[this.selectedIndex] = 9;
                    }
                    else {
                        this.selectedValues[this.selectedIndex] = 10;
                    }
                }

                // The first slider whose box contains the pointer takes the tap and gets focus.
                return true;
            }
        }

        // Returns false when the tap misses both tracks.
        return false;
    }
}
