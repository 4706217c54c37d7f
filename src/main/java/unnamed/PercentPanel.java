/*
 * Edits a percentage shown as a five-character array "DD.D%", drawing it in a bordered box and
 * changing it from key presses. handleKey moves a cursor over the three editable slots (array
 * indices 0, 1 and 3, skipping the point and the percent sign) and reads or writes the digit
 * there, while paint highlights that slot. setPercent and getPercent convert between the array
 * and a float, so the array is the one state shared by drawing, input and value access.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 百分比编辑器
 */
public final class PercentPanel extends Widget {

	/** 行的最小高度 */
	private int minRowHeight = 16;
	/** 行的高度 */
	private int rowHeight = (ServerConfig.smallFont.getHeight() < minRowHeight ? minRowHeight
			: ServerConfig.smallFont.getHeight()) + 4;
	/** 边框到其内部的边距 */
	private int padding = 6;
	/** 内部元素之间的边距 */
	private int margin = 6;
	/** 标题文本缩进 */
	private int textInset = padding + 4;
	/** 标题 */
	private String title = "\u8df3\u8f6c\u81f3\u767e\u5206\u6bd4";
	/** 输入的数字 */
	private char digits[] = { '0', '0', '.', '0', '%' };
	/** 编辑光标的位置 */
	private int cursor = 0;
	/** 数字在数组中的下标 */
	private final int digitSlots[] = { 0, 1, 3 };
	/** 获得焦点时背景颜色 */
	private int[] focusBackgrounds = { 0x2186BC, 0x2186BC, 0x8A6226, 0x000000 };
	/** 普通文本颜色 */
	private int[] textColors = { 0x000000, 0xC70000, 0x5B2A09, 0x2F5562 };
	/** 获得焦点的文本颜色 */
	private int[] focusTextColors = { 0xFFFFFF, 0xFFFFFF, 0xFFFFFF,
			0x5B818A, };

	/**
	 * 绘制
	 */
	public final void paint(Graphics g) {
		// 绘制边框
		g.setColor(ServerConfig.blueTheme[AppConfig.themeIndex]);
		// Three fills, each inset one pixel, leave two one-pixel border lines around the innermost
		// fill.
		g.fillRect(x, y, getWidth(), getHeight());
		g.setColor(ServerConfig.pinkTheme[AppConfig.themeIndex]);
		g.fillRect(x + 1, y + 1, getWidth() - 2, getHeight() - 2);
		g.setColor(ServerConfig.purpleTheme[AppConfig.themeIndex]);
		g.fillRect(x + 2, y + 2, getWidth() - 4, getHeight() - 4);
		// 绘制标题
		int rowHeight = this.rowHeight;
		String text = title;
		int textX = x + textInset;
		int textY = y + margin + (rowHeight - font.getHeight()) / 2;
		g.setColor(ServerConfig.whiteTheme[AppConfig.themeIndex]);
		g.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
		// 绘制数字底框
		int shJ = (getHeight() - ((margin << 1) + this.rowHeight) - this.rowHeight) / 2;
		int editorBoxY = y + margin + rowHeight + shJ;
		int editorBoxX = x + 9;
		int editorBoxW = width - 2 - 2 - 7 - 7;
		int editorBoxH = this.rowHeight;
		// Uses the colour still set for the title text.
		g.fillRoundRect(editorBoxX, editorBoxY, editorBoxW, this.rowHeight, 4, 4);
		// 绘制数字
		// 计算第一个数字绘制坐标
		int digitWSum = font.charsWidth(digits, 0, digits.length);
		int digitMargin = 2;
		// Adds a 2-pixel gap after every character, including the last, so centering counts that
		// trailing gap too.
		int digitBlockTotalW = digitWSum + (digits.length * digitMargin);
		int digitX = editorBoxX + (editorBoxW - digitBlockTotalW) / 2;
		int digitY = editorBoxY + (editorBoxH - font.getHeight()) / 2;
		// 绘制编辑背景
		int backgroundH = this.rowHeight - 6;
		int backgroundY = editorBoxY + (editorBoxH - backgroundH) / 2;

		new String(digits);

		for (int i = 0; i < digits.length; i++) {
			// cursor indexes digitSlots, not digits, so cursor 2 highlights array index 3, the
			// tenths digit.
			if (i == digitSlots[cursor]) {
				// 绘制编辑框
				g.setColor(focusBackgrounds[AppConfig.themeIndex]);
				g.fillRect(digitX - 1, backgroundY, font.charWidth(digits[i]) + 1, backgroundH);
				// 绘制数字(聚焦)
				g.setColor(focusTextColors[AppConfig.themeIndex]);
				g.drawChar(digits[i], digitX, digitY,
						Graphics.TOP | Graphics.LEFT);
			} else {
				// 绘制数字(普通)
				g.setColor(textColors[AppConfig.themeIndex]);
				g.drawChar(digits[i], digitX, digitY,
						Graphics.TOP | Graphics.LEFT);
			}
			digitX += font.charWidth(digits[i]) + digitMargin;
		}
	}

	/**
	 * 事件
	 */
	public final boolean handleKey(int k) {
		// 上
		if (ItemScheduler.isUp(k)) {
			int n = readDigit();
			n--;
			// Up lowers the digit and wraps 0 to 9; down raises it and wraps 9 to 0.
			if (n == -1) {
				n = 9;
			}
			writeDigit(n);
			return true;
		}
		// 下
		if (ItemScheduler.isDown(k)) {
			int n = readDigit();
			n++;
			if (n == 10) {
				n = 0;
			}
			writeDigit(n);
			return true;
		}
		// 左
		if (ItemScheduler.isLeft(k)) {
			// Left and right wrap the cursor within the three editable slots.
			cursor--;
			if (cursor == -1) {
				cursor = digitSlots.length - 1;
			}
			return true;
		}
		// 右
		if (ItemScheduler.isRight(k)) {
			cursor++;
			if (cursor == digitSlots.length) {
				cursor = 0;
			}
			return true;
		}
		// 0 - 9
		if (k >= Canvas.KEY_NUM0 && k <= Canvas.KEY_NUM9) {
			// After writing, the cursor advances as with right, so typing 4, 2, 5 from slot 0
			// gives 42.5%.
			int n = Math.abs(k - Canvas.KEY_NUM0);
			writeDigit(n);
			cursor++;
			if (cursor == digitSlots.length) {
				cursor = 0;
			}
			return true;
		}
		return false;
	}

	/**
	 * 设置百分比数值
	 */
	public final void setPercent(float value) {
		if (value == 100) {
			digits[0] = '0';
			digits[1] = '0';
			digits[3] = '0';
		} else {
			// For 42.5 this yields tens 4, units 2 and 425 % 10 = 5 for the tenths.
			digits[0] = String.valueOf((int) (value / 10)).charAt(0);
			digits[1] = String.valueOf((int) (value % 10)).charAt(0);
			digits[3] = String.valueOf((int) (value * 10 % 10)).charAt(0);
		}
	}

	/**
	 * 获得百分比数值
	 */
	public final float getPercent() {
		// Drops the trailing '%' and parses the rest, e.g. "42.5".
		return Float.parseFloat(String.valueOf(digits, 0, digits.length - 1));
	}

	/**
	 * 读取数字
	 */
	private int readDigit() {
		return Integer.parseInt(String.valueOf(digits[digitSlots[cursor]]));
	}

	/**
	 * 写入数字
	 */
	private void writeDigit(int number) {
		// Callers pass only 0 to 9, so the first character is the whole digit.
		digits[digitSlots[cursor]] = String.valueOf(number).charAt(0);
	}

}
