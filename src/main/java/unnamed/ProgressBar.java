/*
 * Draws a framed progress panel with an optional centred label. The panel is either an
 * indeterminate sweep of small blocks that moves on each paint, or a determinate bar filled in
 * proportion to progress over max. Every colour comes from tables indexed by AppConfig.themeIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Widget {
	private boolean indeterminate = false;
	/**
	 * Colour tables are indexed by AppConfig.themeIndex, so it must be 0 to 3.
	 */
	private static int[] trackColors = {16777215, 16777215, 14603195, 1324088};
	private static int[] fillColors = {16743936, 16743936, 9069094, 69394};
	private static int[] focusedTrackColors = {16186366, 16186366, 14603195, 1324088};
	private static int[] focusedFillColors = {16741632, 16741632, 9069094, 69394};
	private String label = null;
	private long max = 0L;
	private long progress = 0L;
	private int sweepOffset = 0;

	static {
		ServerConfig.smallFont.getHeight();
	}

	public ProgressBar(boolean indeterminate) {
		this.indeterminate = indeterminate;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getLabel() {
		return this.label;
	}

	public final void setMax(long max) {
		this.max = max;
	}

	public final long getMax() {
		return this.max;
	}

	public final void setProgress(long progress) {
		// Clamps to the current max, so setMax must come first; with max still 0 progress stays 0.
		this.progress = Math.min(this.max, progress);
	}

	public final void resetSweep(int value) {
		// Restarts the sweep from the left; the argument is not used.
		this.sweepOffset = 0;
	}

	public final long getProgress() {
		return this.progress;
	}

	public final void paint(Graphics g) {
		g.setColor(ServerConfig.blueTheme[AppConfig.themeIndex]);
		g.fillRect(this.x, this.y, this.getWidth(), this.getHeight());
		g.setColor(ServerConfig.pinkTheme[AppConfig.themeIndex]);
		g.fillRect(this.x + 1, this.y + 1, this.getWidth() - 2, this.getHeight() - 2);
		g.setColor(ServerConfig.purpleTheme[AppConfig.themeIndex]);
		g.fillRect(this.x + 2, this.y + 2, this.getWidth() - 4, this.getHeight() - 4);
		if(this.label != null && this.label.length() > 0) {
			int textX = this.x + this.getWidth() / 2;
			int textY = this.y + 8;
			g.setColor(ServerConfig.blackTheme[AppConfig.themeIndex]);
			g.drawString(this.label, textX, textY, Graphics.TOP | Graphics.HCENTER);
		}

		int barHeight = 12;
		if(this.indeterminate) {
			int barY = this.y + this.height - 8 - barHeight;
			g.setColor(focusedTrackColors[AppConfig.themeIndex]);
			g.fillRoundRect(this.x + 11, barY, this.width - 22, barHeight, 5, 5);
			g.setColor(focusedFillColors[AppConfig.themeIndex]);

			for(int i = 0; i < 5; ++i) {
				// Five 3-pixel blocks at 4-pixel steps span 19 pixels, shifted right by
				// sweepOffset.
				g.fillRect(this.x + 11 + (i << 2) + this.sweepOffset, barY + 2, 3, 8);
			}

			this.sweepOffset += 3;
			// Wraps before the blocks pass the track's right end; a 100-pixel bar has a 78-pixel
			// track and wraps once the offset exceeds 58.
			if(this.sweepOffset > this.width - 22 - 20) {
				this.sweepOffset = 0;
			}
		} else {
			int barY = this.y + (this.getHeight() - barHeight) / 2;
			if(this.label != null && this.label.length() > 0) {
				// With a label, the bar is centred in the space left below the label's font height
				// plus 16 pixels.
				barY = this.y + (font.getHeight() + 16) + (this.getHeight() - (font.getHeight() + 16) - barHeight) / 2;
			}

			int barX = this.x + 11;
			int barWidth = this.getWidth() - 22;
			g.setColor(trackColors[AppConfig.themeIndex]);
			g.fillRoundRect(barX, barY, barWidth, barHeight, 5, 5);
			int innerX = barX + 2;
			int innerY = barY + 2;
			int innerWidth = barWidth - 4;
			int fillColor = fillColors[AppConfig.themeIndex];
			// Works in long to avoid overflow; an inner width of 100, progress 30 and max 120 give
			// 25 pixels.
			int filled = this.max == 0L ? 0 : (int)((long)innerWidth * this.progress / this.max);

			for(int x = innerX; x < innerX + filled; x += 5) {
				// Fills 4-pixel segments every 5 pixels, trimming the last; 12 filled pixels draw
				// 4, 4 and 2.
				int segment = Math.min(innerX + filled - x, 4);
				g.setColor(fillColor);
				g.fillRect(x, innerY, segment, 8);
			}
		}

	}
}
