package unnamed;

/**
 * 按键提示：同一方向键连按10次后，屏幕在底栏显示对应的提示（2秒）。
 * Each array holds the tips for one direction; callers show entry 0. The texts name the shortcut
 * keys the screens handle: '1'/'4' page the lists up and down, '7'/'9' switch the main tabs.
 */
public final class HintTexts {

	/** Shown after ten presses of Up. */
	public static final String[] upHints = {"按1键可以向上翻页"};

	/** Shown after ten presses of Down. */
	public static final String[] downHints = {"按4键可以向下翻页"};

	/** Shown after ten presses of Left (Up on the shelf). */
	public static final String[] leftHints = {"1键上翻页，7键左切窗口"};

	/** Shown after ten presses of Right (Down on the shelf). */
	public static final String[] rightHints = {"4键下翻页，9键右切窗口"};

	private HintTexts() {
	}
}
