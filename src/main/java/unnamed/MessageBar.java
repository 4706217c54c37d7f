/*
 * Status bar for the reader screen: a tiled background, header text on the left and footer text on
 * the right from the ReaderScreen2 provider, and a centre slot showing the provider's tip text or
 * a clock. showText starts a timed text, and paint checks that timer on every repaint, moving
 * through queued Message objects once it runs out. Text colours come from four-entry tables
 * indexed by AppConfig.themeIndex.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBar extends Widget {

	/**
	 * Pending Message objects; paint takes them oldest first when the current text's time is up,
	 * and a timed showText discards them all.
	 */
	private Vector messages = new Vector();
	private Callback target;
	private String title;
	private String summary;
	private String label;
	private String text;
	private static Image barImage = null;
	private boolean visible = true;
	private DisplayInfo provider;
	/**
	 * shownAt and duration time the current text in milliseconds; a duration of 0 or less never
	 * expires, and paint sets both to -1 once the text is cleared.
	 */
	private long shownAt;
	private long duration;

	private static int[] textColors = { 0xffffff, 0x450110, 0xe5d4ac, 0x5b818a };
	private static int[] alternateColors = { 0xffffff, 0x450110, 0x97794c,
			0x5b818a };

	public MessageBar(DisplayInfo provider) {
		this.provider = provider;
		barImage = ImageLoader.loadSkinImage("bar.png");
		int barHeight = ServerConfig.smallFont.getHeight() > barImage
				.getHeight() ? ServerConfig.smallFont.getHeight() : barImage
				.getHeight();
		this.setX(0);
		this.setY(ItemScheduler.getInstance().getHeight() - barHeight);
		this.setWidth(ItemScheduler.getInstance().getWidth());
		this.setHeight(barHeight);
		label = null;
	}

	public final Callback getCallback() {
		return target;
	}

	public final void setTarget(Callback listener) {
		target = listener;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setSummary(String summary) {
		this.summary = summary;
	}

	public final void addMessage(TimedName msg) {
		messages.addElement(msg);
	}

	public final String getText() {
		return text;
	}

	public final void showText(String txt, long duration) {
		text = txt;
		// Null or blank text, or a duration of -1, only replaces the text and leaves the timer and
		// queue as they were; a duration of 0 still clears the queue but never expires.
		if (null != text && text.trim().length() != 0 && -1 != duration) {
			this.duration = duration;
			shownAt = System.currentTimeMillis();
			if (messages.size() > 0) {
				messages.removeAllElements();
			}
		}

	}

	public final void paint(Graphics graphics) {
		barImage = null;
		barImage = ImageLoader.loadSkinImage("bar.png");
		int startX = this.getX();
		int startY = this.getY();
		int endX = this.getWidth();
		int endY = this.getHeight();
		// Only the left half of bar.png is tiled across the bar width.
		if (null != barImage)
			DrawUtil.tileHorizontally(graphics, barImage, 0, 0, barImage
					.getWidth() / 2, barImage.getHeight(), startX, startY, endX);
		graphics.setFont(ServerConfig.smallFont);
		graphics.setColor(textColors[AppConfig.themeIndex]);
		graphics.drawString(provider.getHeaderText(), startX + 5, startY
				+ (endY - ServerConfig.smallFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(provider.getFooterText(), startX + endX - 5, startY
				+ (endY - ServerConfig.smallFont.getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
		if (this.visible) {
			graphics.setColor(alternateColors[AppConfig.themeIndex]);
			String tipText = this.provider.getTipText();
			if (null != tipText) {
				// Expiry is checked only here, so a text outlives its duration until the next
				// repaint; e.g. 3000 ms shown at time t is dropped on the first paint after
				// t+3000.
				if (duration > 0
						&& System.currentTimeMillis() - shownAt > duration) {
					text = null;
					duration = -1;
					shownAt = -1;
					if (messages.size() > 0) {
						TimedName msg = null;
						msg = (TimedName) messages.firstElement();
						text = msg.getName();
						duration = msg.getTimestamp();
						shownAt = System.currentTimeMillis();
						messages.removeElement(msg);
					}
					// With the queue empty, the clock takes the centre slot.
					if (null == text) {
						drawClock(graphics, startX + endX / 2, startY
								+ (endY - ServerConfig.smallFont.getHeight())
								/ 2, 17, ServerConfig.smallFont);
					}
				} else {
					graphics.drawString(tipText, startX + endX / 2, startY
							+ (endY - ServerConfig.smallFont.getHeight()) / 2,
							Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				drawClock(graphics, startX + endX / 2, startY
						+ (endY - ServerConfig.smallFont.getHeight()) / 2, 17,
						ServerConfig.smallFont);
			}
		}
	}

	/**
	 * Formats the current time as zero-padded 24-hour HH:MM, e.g. 9:05 becomes 09:05, and centres
	 * it at the top.
	 */
	private static void drawClock(Graphics g, int x, int y, int anchor, Font font) {
		Calendar c = Calendar.getInstance();
		StringBuffer sb = new StringBuffer();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		if (hour < 10)
			sb.append(0);
		sb.append(hour);
		sb.append(":");
		int min = c.get(Calendar.MINUTE);
		if (min < 10)
			sb.append(0);
		sb.append(min);
		g.setFont(font);
		g.drawString(sb.toString(), x, y, Graphics.TOP | Graphics.HCENTER);
	}
}
