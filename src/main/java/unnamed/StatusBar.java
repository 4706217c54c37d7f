/*
 * Draws the bottom bar: a tiled background image, the MenuScreen's title on the left and subtitle
 * on the right, and in the middle either that screen's hint or an HH:MM clock. The bar sits at the
 * bottom of MainCanvas and is as tall as the larger of the small font and bar.png. Timed messages
 * can be queued. showText sets the current text and its timer, and while a hint is shown, paint
 * expires that text and promotes the next queued TimedName.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusBar extends Widget {
	private Vector messages;
	private String title;
	private String subtitle;
	private String clockText;
	private String currentText;
	private long shownAt;
	private long duration;


	/**
	 * Shared across instances and reloaded from ImageCache on every paint.
	 */
	private static Image barImage = null;

	private boolean showClock = true;
	/**
	 * Indexed by AppSettings.themeIndex.
	 */
	private static int[] clockColors = {0xFFFFFF, 0x97794C, 0x5B818A};
	private static int[] titleColors = {0xFFFFFF, 0xE5D4AC, 0x5B818A};
	private Callback callback;

	private MenuScreen info = null;
	public StatusBar(MenuScreen info) {
		messages = new Vector();
		this.info = info;

		barImage = ImageCache.loadSkinImage("bar.png");
		int barHeight = AppConfig.smallFont.getHeight() > barImage.getHeight() ? AppConfig.smallFont.getHeight() : barImage.getHeight();
		setPosX(0);
		setPosY(MainCanvas.getInstance().getHeight() - barHeight);
		this.setWidth(MainCanvas.getInstance().getWidth());
		this.setHeight(barHeight);

		clockText = null;
	}

	public final Callback getCallback(){
		return callback;
	}
	public final void setCallback(Callback callback){
		this.callback = callback;
	}

	public final void setTitle(String title){
		this.title = title;
	}

	public final void setSubtitle(String subtitle){
		this.subtitle = subtitle;
	}
	public final void addMessage(TimedName timedName){
		messages.addElement(timedName);
	}

	public final String getCurrentText(){
		return currentText;
	}

	public final void showText(String text, long duration) {
		currentText = text;
		// Blank text or a duration of -1 stores the text but leaves the timer unchanged. Otherwise
		// a new timer starts and any queued messages are dropped.
		if(currentText == null || currentText.trim().length() == 0) {
			return;
		}
		if(duration == -1) {
			return;
		}

		this.duration = duration;
		shownAt = System.currentTimeMillis();
		if(messages.size() > 0) {
			messages.removeAllElements();
		}

	}

	public final void paint(Graphics g){
		if(MainCanvas.showingError) {
			return;
		}
		barImage = null;
		barImage = ImageCache.loadSkinImage("bar.png");
		int posX = getPosX(), posY = getPosY();
		int width = getWidth2(), height = getHeight2();
		if(barImage != null){
			// Tiles the left half of bar.png across the bar width.
			GraphicsUtil.tileVertically(g, barImage, 0, 0, barImage.getWidth()/2, barImage.getHeight(), posX, posY, width);
		}
		g.setFont(AppConfig.smallFont);
		g.setColor(titleColors[AppSettings.themeIndex]);
		g.drawString(info.getTitle(), posX + 5, posY + (height - AppConfig.smallFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		g.drawString(info.getSubtitle(), posX + width - 5, posY + (height - AppConfig.smallFont.getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
		if(showClock){
			int text;
			g.setColor(clockColors[AppSettings.themeIndex]);
			String hint = info.getHint();
			if(hint != null) {
				// When the text expires, this paint draws no hint. The next queued message becomes
				// current, and its timestamp is used as its duration.
				if(duration > 0 && System.currentTimeMillis() - shownAt > duration) {
					currentText = null;
					duration = -1;
					shownAt = -1;
					if(messages.size() > 0) {
						TimedName timed = (TimedName)messages.firstElement();
						this.currentText = timed.getName();
						duration = timed.getTimestamp();
						shownAt = System.currentTimeMillis();
						messages.removeElement(timed);
					}
					return;
				}
				text = posX + width/2;
				g.drawString(hint, text, posY + (height - AppConfig.smallFont.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
				return;
			}
			text = posY + (height - AppConfig.smallFont.getHeight()) / 2;
			g.setFont(AppConfig.smallFont);
			Calendar cal = Calendar.getInstance();
			StringBuffer buffer = new StringBuffer();
			int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
			// Hours and minutes are zero-padded, so 9:05 prints as 09:05.
			if (hourOfDay < 10) {
				buffer.append(0);
			}
			buffer.append(hourOfDay).append(":");
			int minute = cal.get(Calendar.MINUTE);
			if (minute < 10) {
				buffer.append(0);
			}
			buffer.append(minute);
			String result = buffer.toString();
			g.drawString(result, posX + width/2, text, Graphics.TOP | Graphics.HCENTER);
		}
	}

}
