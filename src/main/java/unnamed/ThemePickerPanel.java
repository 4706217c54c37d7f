/*
 * Shows a three-row list of themes, drawn in the colours of the current
 * ReaderSettings.networkMode. Moving with keys or a tap applies the highlighted mode at once
 * through setNetworkMode. ReaderSettings.selectedIndex holds the mode that was active when the
 * panel opened, which the check mark points to and cancel restores. Fire or confirm saves and
 * hides the panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ThemePickerPanel extends Widget {
	public static final int ROW_HEIGHT = AppConfig.fontSmall.getHeight() + 6;
	private static String[] THEME_NAMES = {"经典蓝色", "古典风格", "夜间模式"};
	/**
	 * Every colour table is indexed by networkMode, so each needs three entries.
	 */
	private static int[] frameColors = {3570622, 4336393, 0};
	private static int[] innerColors = {15529981, 9069094, 69394};
	private static int[] textColors = {0, 15062188, 3102050};
	private static int[] selectedTextColors = {16777215, 5974537, 5996938};
	private static int[] selectedBackColors = {1678299, 15920090, 3097161};
	public ThemePickerPanel() {

	}
	
	public final void paint(Graphics graphics) {
		int x = this.getX();
		int y = this.getY();
		int width = this.getWidth();
		int height = this.getHeight2();
		graphics.setColor(frameColors[ReaderSettings.networkMode]);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(innerColors[ReaderSettings.networkMode]);
		graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
		// Text sits one pixel above centre: a 6 px gap gives 3 - 1 = 2, never below 0.
		int i = (ROW_HEIGHT - AppConfig.fontSmall.getHeight()) / 2;
		i -= 1;
		if(i < 0) {
			i = 0;
		}

		graphics.setFont(AppConfig.fontSmall);

		for(int selectedIndex = 0; selectedIndex < 3; ++selectedIndex) {
			if(selectedIndex == ReaderSettings.networkMode) {
				graphics.setColor(selectedBackColors[ReaderSettings.networkMode]);
				// y advances by ROW_HEIGHT each pass, so this highlight fills the current row,
				// inset 2 px.
				graphics.fillRect(x + 2, y + 2, this.getWidth() - 4, ROW_HEIGHT - 4);
				graphics.setColor(selectedTextColors[ReaderSettings.networkMode]);
			}
			else {
				graphics.setColor(textColors[ReaderSettings.networkMode]);
			}

			// x walks along the row (number, 2 px gap, name, 2 px gap, check mark) and is reset to
			// the left edge after each row.
			x = x + 4;
			graphics.drawString((selectedIndex + 1) + ".", x, y + i, Graphics.LEFT | Graphics.TOP);
			x = x + AppConfig.fontSmall.stringWidth((selectedIndex + 1) + ".") + 2;
			graphics.drawString(THEME_NAMES[selectedIndex], x, y + i, Graphics.LEFT | Graphics.TOP);
			x = x + AppConfig.fontSmall.stringWidth(THEME_NAMES[selectedIndex]) + 2;
			if(ReaderSettings.selectedIndex == selectedIndex) {
				graphics.drawString("√", x, y + i, Graphics.LEFT | Graphics.TOP);
			}

			y = y + ROW_HEIGHT;
			x = this.getX();
		}
	}

	/**
	 * Showing the panel records the active mode; hiding it sets -1, which matches no row, so no
	 * check mark is drawn.
	 */
	public final void setVisible(boolean visible) {
		if(visible) {
			ReaderSettings.selectedIndex = ReaderSettings.networkMode;
		}
		else {
			ReaderSettings.selectedIndex = -1;
		}

		super.setVisible(visible);
	}

	public final boolean handleKey(int keyCode) {
		int index;
		if(MainCanvas.isUpKey(keyCode)) {
			index = ReaderSettings.networkMode;
			// Up wraps from 0 to 2, and down wraps from 2 to 0.
			--index;
			if(index < 0) {
				index = 2;
			}

			ReaderSettings.setNetworkMode(index);
			return true;
		}
		else if(MainCanvas.isDownKey(keyCode)) {
			index = ReaderSettings.networkMode;
			++index;
			if(index == 3) {
				index = 0;
			}

			ReaderSettings.setNetworkMode(index);
			return true;
		}
		else if(MainCanvas.isFireKey(keyCode)) {
			// Fire keeps the mode now applied and saves it.
			ReaderSettings.save();
			this.setVisible(false);
			return true;
		}
		else {
			return false;
		}
	}

	public final boolean confirmSelection() {
		ReaderSettings.save();
		this.setVisible(false);
		return true;
	}

	public final boolean cancelSelection() {
		// Restores the mode recorded at open; this must come before setVisible(false), which
		// overwrites selectedIndex with -1.
		ReaderSettings.setNetworkMode(ReaderSettings.selectedIndex);
		this.setVisible(false);
		return true;
	}

	public final boolean handlePointer(int pointerX, int pointerY) {
		for(int i = 0; i < 3; ++i) {
			// Hit rows divide the panel height into thirds rather than using ROW_HEIGHT, so a 60
			// px panel has 20 px bands.
			if(MainCanvas.isPointerInRect(this.x, this.y + i * (this.height / 3), this.width, this.height / 3)) {
				ReaderSettings.setNetworkMode(i);
				return true;
			}
		}

		return false;
	}
}
