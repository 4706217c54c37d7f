/*
 * Runs an online book-store tab: it turns an XML page description into a focusable list, follows
 * its links, and downloads chapters into books kept on a shelf list. Each page load goes through
 * loadUrl, which queues an HttpRequest on ReportQueue and shows loadingPanel. The request's
 * timeout field is reused as a tag that tells onRequestStart, onRequestProgress and onRequestEnd
 * what kind of answer is arriving. Visited pages sit on pageHistory, and currentPage and pageView
 * are swapped under pageLock so painting never sees a half-built view. hide must run before
 * anything else, because it creates the parser, the panels and the menu that every other method
 * uses.
 */
package unnamed;

import com.tencent.mqqreader.MQQReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class BookReaderScreen extends Container implements
		ActionListener, Callback, CommandListener, ItemStateListener,
		RequestListener, ItemActionListener {
	/**
	 * Latest request made by loadUrl or by the chapter download. navigateBack cancels it by its
	 * status code, and onItemSelect retries its URL.
	 */
	private HttpRequest request = null;

	private PageParser pageParser = null;

	private PageModel currentPage = null;

	private ListView pageView = null;

	private BottomBar retryPanel = null;

	/**
	 * Static, so every instance shares one panel. While it is visible, key presses are swallowed
	 * and the soft labels change.
	 */
	public static ProgressDialog loadingPanel = null;

	/** 页面列表 */
	private Vector pageHistory = new Vector();

	/**
	 * Progress target in the same units as scrollMax. paintCover adds it to the bar once it passes
	 * five steps, and hideLoadingAfter pushes it to scrollMax before hiding.
	 */
	private int scrollOffset = 0;

	/**
	 * One progress step per progress unit reported by a request; onRequestProgress multiplies the
	 * reported value by this.
	 */
	private int scrollStep = 30;

	/**
	 * 30 * 6 = 180. It is the loading bar maximum and the cap for scrollOffset.
	 */
	private int scrollMax = scrollStep * 6;

	/**
	 * File written by the current chapter download. closeStreams closes it together with
	 * fileOutput.
	 */
	private FileConnection fileConnection = null;

	/**
	 * Stream passed to the download request as its output, so the body goes straight into the
	 * file.
	 */
	private OutputStream fileOutput = null;

	/**
	 * Book that the last "readonline" page refers to. The chapter download callbacks write into it
	 * and may add it to the shelf.
	 */
	private Book currentBook = null;

	// 请求类型标记，保存在HttpRequest.timeout中
	private int readOnlineRequestCode = 100;

	/**
	 * Codes 101, 102, 103 and 104 follow readOnlineRequestCode = 100, so the five tags never
	 * collide.
	 */
	private int downloadRequestCode = readOnlineRequestCode + 1;

	private int downloadBookRequestCode = downloadRequestCode + 1;

	private int imageRequestCode = downloadBookRequestCode + 1;

	private int pageRequestCode = imageRequestCode + 1;

	/**
	 * Counts consecutive up presses. Any other key resets both counters to zero.
	 */
	private int upKeyCount = 0;

	private int downKeyCount = 0;

	/**
	 * Name of the record store whose first record holds the last home page that parsed.
	 */
	private String recordStoreName = "QQCity";
	
	/**
	 * Page variable whose value selects how onRequestStart handles a parsed response.
	 */
	private String commandKey = "cmd";
	
	/**
	 * Set once the home page refresh has been started from paint, so the date check does not run
	 * again.
	 */
	private boolean networkWarningShown = false;

	/**
	 * Maps an image URL to the item waiting for it. If two items share a URL, the later put wins
	 * and only that item receives the image.
	 */
	private Hashtable pendingImages = new Hashtable();

	private Menu menu;

	/**
	 * Static, so all instances serialize swapping and painting the page view on one lock.
	 */
	private static final Object pageLock = new Object();
	
	/**
	 * Link taken from a "search" or "jump-page" element. commandAction appends the typed text to
	 * it, and null means the default search URL is used.
	 */
	private String searchBaseUrl;
	
	/**
	 * Shared by the search and jump forms. Each form creates a new field when it opens, and
	 * commandAction reads whichever field was created last.
	 */
	private TextField keywordField = null;
	private ChoiceGroup searchModeGroup = null;
	private Form searchForm = null;
	private Form jumpForm = null;
	private Form resultForm = null;
	private Command submitCommand = null;


	/**
	 * Despite the name, this builds all state: parser, retry and loading panels, the start page,
	 * and the menu. It loads the start page from the bundled resource when AppSettings.resetIndex
	 * is set, and then saves it. Otherwise it loads the copy in the record store. Each stage has
	 * its own catch, so a failure in one stage still lets the next stage run.
	 */
	public final void hide() {
		super.hide();

		try {
			/*
			 * 初始化各种变量
			 */
			pageParser = new PageParser();
			currentPage = new PageModel();
			pageView = currentPage.view;

			// Both panels fill the bottom third of this container and start hidden. loadingPanel
			// uses the same height, so the two overlap exactly.
			retryPanel = new BottomBar(-1, "重试", "取消", this);
			retryPanel.setWidth(getWidth2());
			retryPanel.setHeight(getHeight2() / 3);
			retryPanel.setPosition(0, getPosY() + getHeight2() - retryPanel.getHeight2());
			retryPanel.setVisible(false);

			loadingPanel = new ProgressDialog(false);
			loadingPanel.setWidth(getWidth2());
			loadingPanel.setHeight(getHeight2() / 3);
			loadingPanel.setPosition(0, getPosY() + getHeight2() - retryPanel.getHeight2());
			loadingPanel.setVisible(false);

			scrollOffset = 0;
			currentBook = null;

			byte[] index = null;
			String indexUrl = Config.indexUrl;

			try {
				// 加载默认页面并保存，否则读取本地保存的页面
				if(AppSettings.resetIndex)
				{
					index = loadDefaultIndex();
					saveToRecordStore(index);
				}
				else
				{
					index = loadFromRecordStore();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				// 解析已保存的首页
				if (index != null) {
					pageParser.parse(index);
					// A saved page that yields fewer than five children is treated as bad, and the
					// bundled template is parsed in its place.
					if (pageParser.page.view.children.size() < 5) {
						// 模板错误则重新解析默认模板
						index = loadDefaultIndex();
						pageParser.parse(index);
					}
				} else {
					// 模板不存在则解析默认模板
					index = loadDefaultIndex();
					pageParser.parse(index);
				}
			} catch (Exception ignore) {
			}

			try {
				if (index != null) {
					if(AppSettings.resetIndex)
						AppSettings.deviceId = "unknown";
					
					// reloadCurrentPage takes pageParser.page as currentPage. The URL is set
					// before pushPage, so navigateBack can refetch this page if its view is later
					// dropped.
					reloadCurrentPage();
					currentPage.setUrl(indexUrl);
					pushPage(currentPage);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// 初始化页面菜单
			menu = new Menu(getWidth2() / 2, Config.menuItemHeight, this);
			// The ids 100 and 101 are the cases that handleMenuCommand switches on.
			menu.addItem(-1, true, -1, false, "搜索", null, true, 100);
			menu.addItem(-1, true, -1, false, "退出", null, true, 101);
			menu.place(getPosX(), ((MenuScreen) getOwner()).footer.getHeight(),
					null, Graphics.LEFT | Graphics.BOTTOM);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Makes the list fill this container exactly. It is called again after setNavigationVisible
	 * changes this container's position or height.
	 */
	private void layoutPageView(ListView view) {
		if (null == view) {
			return;
		}

		view.setPosition(getPosX(), getPosY());
		view.setWidth(getWidth2());
		view.setHeight(getHeight2());
	}

	/**
	 * Paints the list under pageLock, because reloadCurrentPage and navigateBack replace pageView
	 * on other paths. After that it may start a one-time refresh of the home page.
	 */
	public final void paint(Graphics g) {
		// 显示并处理页面元素
		synchronized (pageLock) {
			pageView.setPosition(getPosX(), getPosY());

			try {
				// 绘制页面元素
				pageView.paint(g);
			} catch (Exception ignore) {
			}
		}

		// The flag makes this check run at most once per instance. The home page is refetched when
		// nothing was ever synced or when today is a later calendar date than the last sync.
		if(!networkWarningShown)
		{
			// The day key is YEAR*10000 + MONTH*100 + DAY_OF_MONTH, where MONTH counts from 0.
			// Month is below 12 and day is below 100, so a later date always gives a larger key,
			// and "current >= last + 1" means a strictly later day.
			Calendar calendar = Calendar.getInstance();
			if(AppSettings.lastSyncTime > 0)
			{
				calendar.setTime(new Date(AppSettings.lastSyncTime));
				int lastSubUpdateDay = calendar.get(Calendar.YEAR) * 10000
						+ calendar.get(Calendar.MONTH) * 100
						+ calendar.get(Calendar.DAY_OF_MONTH);
				calendar.setTime(new Date(System.currentTimeMillis()));
				int currentDay = calendar.get(Calendar.YEAR) * 10000
						+ calendar.get(Calendar.MONTH) * 100
						+ calendar.get(Calendar.DAY_OF_MONTH);
				if (currentDay >= lastSubUpdateDay + 1)
	            {
					networkWarningShown = true;
					loadUrl(Config.indexUrl, "正在联网，请稍候", null, false);
	        	}
			}
			else
			{
				/*
				 * 首次加载
				 */
				networkWarningShown = true;
				loadUrl(Config.indexUrl, "正在联网，请稍候", null, false);
			}
		}
	}

	/**
	 * Returns true when it drew something on top of the page. While loading, it only animates the
	 * bar. Otherwise it draws the selection highlight and the footer, but only when no popup or
	 * menu is open.
	 */
	public final boolean paintCover(Graphics g) {
		if (loadingPanel.isVisible()) {

			// 显示等待进度条
			int progress = (int) loadingPanel.getProgress();
			// While scrollOffset is at most 150 (5 * 30), each paint moves the bar up by one, up
			// to 150; for example, 40 becomes 41. Above 150, scrollOffset is added on every paint;
			// for example, progress 150 with offset 180 becomes 330.
			progress = scrollOffset <= 5 * scrollStep ? (progress + 1 < 5
					* scrollStep ? progress + 1 : 5 * scrollStep)
					: progress + scrollOffset;
			loadingPanel.setProgress(progress);
			loadingPanel.paint(g);

			return true;
		} else {
			MenuScreen me = ((MenuScreen) getOwner());
			if (me.popup == null && me.menu == null) {
				boolean painted = false;
				synchronized (pageLock) {
					painted = pageView.paintSelected(g);
				}
				if (me.footer != null && me.footer.isVisible()) {
					me.footer.paint(g);
					painted = true;
				}
				return painted;
			}
		}

		return false;
	}

	/**
	 * Keys are handled in this order: block while loading, count repeated up or down presses, then
	 * either act on the focused list (fire, list scrolling, leaving the list) or, with the list
	 * unfocused, enter the list or pass the key up.
	 */
	public final boolean onKeyPressed(int keyCode) {
		try {
			// 在处理过程中始终屏蔽按键事件
			if (loadingPanel.isVisible())
				return true;

			// Any key other than up or down breaks a streak, so the hints need ten uninterrupted
			// presses.
			if (!MainCanvas.isUpKey(keyCode)
					&& !MainCanvas.isDownKey(keyCode)) {
				upKeyCount = downKeyCount = 0;
			}

			if (keyCode == Canvas.KEY_NUM7) {
				MainScreen.getInstance().tabs.navigationVisible = true;
				((MenuScreen) getOwner()).footer.showMessage("9键右切窗口",
						2000);
				if (ShelfInfo.instance.getBookCount() > 0) {
					((MenuScreen) getOwner()).footer.showMessage(new TimedName(
							"共" + ShelfInfo.instance.getBookCount() + "本",
							5000L));
				}
				return false;
			}

			if (MainCanvas.isUpKey(keyCode)) {
				upKeyCount++;
				downKeyCount = 0;
				if (upKeyCount == 10) {
					upKeyCount = 0;
					((MenuScreen) getOwner()).footer
							.showMessage(Hints.upHints[0], 2000);
				}
			}

			if (MainCanvas.isDownKey(keyCode)) {
				downKeyCount++;
				upKeyCount = 0;
				if (downKeyCount == 10) {
					downKeyCount = 0;
					((MenuScreen) getOwner()).footer.showMessage(
							Hints.downHints[0], 2000);
				}
			}

			if (this.pageView.isFocused()) {
				if (MainCanvas.isFireKey(keyCode)) {
					// 在列表位置按中间键激活链接
					Widget widget = (Widget) this.pageView.getFocused();
					// Walks down nested focused containers until it reaches the Linkable that owns
					// the link.
					while (!(widget instanceof Linkable)) {
						widget = ((Container) widget).getFocused();
					}

					Linkable linkable = (Linkable) widget;
					String link = linkable.getHref();
					// 如果有需要在链接中填转的部分，则将其中占位标记替换为当前页面的变量值
					int start = -1;
					// Replaces only the first "$name$" placeholder. For a link like
					// "a?p=$pageno$", valName is "$pageno$" with both signs, and it is replaced by
					// the current page's variable of that exact name.
					int valStart = link.indexOf("$");
					if (valStart > -1) {
						start = linkable.getHref().indexOf("$", valStart + 1);
						String valName = linkable.getHref().substring(valStart,
								start + 1);
						String modelItemValue = (String) this.currentPage
								.get(valName);
						link = TextWrapper.replace(linkable.getHref(), valName,
								modelItemValue);
					}

					if (linkable.getTagName().equals("history")) {
						// History rows are inserted starting at currentIndex, so subtracting it
						// gives the shelf position. For example, with currentIndex 3 and the focus
						// on row 5, it opens bookList element 2.
						openBookAt(link, this.pageView.indexOfFocused()
								- this.currentPage.currentIndex);
						return true;
					} else if ("search".equals(linkable.getTagName())) {
						searchBaseUrl = link;
						showSearchForm();
						return true;
					} else if ("jump-page".equals(linkable.getTagName())) {
						searchBaseUrl = link;
						String pageno = (String)currentPage.get("pageno");
						String pagetotal = (String)currentPage.get("pagetotal");
						if(pageno != null && pagetotal != null)
						{
							pageno = new StringBuffer("(")
									.append(pageno).append("/").append(pagetotal).append(")").toString();
						}
						else
						{
							pageno = "";
						}
						// The constraint value 2 is TextField.NUMERIC, so only digits can be typed
						// for the page number.
						keywordField = new TextField("请输入跳转页码" + pageno, "", 32, 2);
						keywordField.setString("");

						submitCommand = new Command("提交", Command.OK, 0);
						Command backCommand = new Command("返回", Command.BACK, 0);
						jumpForm = new Form("页码跳转");

						jumpForm.append(keywordField);

						jumpForm.addCommand(backCommand);

						jumpForm.setCommandListener(this);
						jumpForm.setItemStateListener(this);

						MainCanvas.setDisplayable(jumpForm);
						return true;
					} else {
						// A LinkItem that carries text2 is passed as readSource, which makes
						// loadUrl record the download source as "histo".
						boolean ebookLink = false;
						if (linkable instanceof LinkItem) {
							String t2 = ((LinkItem) linkable).getText2();
							if (t2 != null) {
								ebookLink = true;
							}
						}

						loadUrl(link, "正在联网，请稍候", null, ebookLink);
						return true;
					}
				}

				if (this.pageView.handleKeyEvent(keyCode))
					return true;

				// Up, 1 or 3 reach here only when the list did not use the key itself, so the
				// focus goes back to the navigation bar.
				if (MainCanvas.isUpKey(keyCode) || keyCode == Canvas.KEY_NUM1
						|| keyCode == Canvas.KEY_NUM3) {
					// 回到导航栏需要在列表顶部
					setNavigationVisible(true);
					layoutPageView(this.pageView);
					this.pageView.setFocused(false);
					return true;
				}
				return true;
			} else {
				// Entering the list hides the navigation bar. Layout has to follow, because
				// setNavigationVisible moves and resizes this container.
				if (MainCanvas.isDownKey(keyCode)
						|| keyCode == Canvas.KEY_NUM6
						|| keyCode == Canvas.KEY_NUM4) {
					// 进入列表需要把导航条隐藏，列表悬浮出来
					setNavigationVisible(false);
					layoutPageView(this.pageView);
					this.pageView.setFocused(true);
					this.pageView.resetSelection();
					return true;
				}

				if (MainCanvas.isLeftKey(keyCode)) {
					// 左键留给父级处理切换标签组
					return false;
				}
				// Any other key, except left, goes to Container handling while the list is
				// unfocused. Left is returned unhandled.
				return super.onKeyPressed(keyCode);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * BACK on any form just closes it. OK is handled for each form, by comparing the displayable
	 * to the form that was opened.
	 */
	public final void commandAction(Command cmd, Displayable d) {		
		if (cmd.getCommandType() == Command.BACK) {
			MainCanvas.setDisplayable(null);
			return;
		}

		if (d.equals(null)) {
			if (cmd.getCommandType() == Command.OK) {
				try {
					loadUrl(Config.postUrl, "正在联网，请稍候", keywordField
							.getString().getBytes("utf-8"), false);

				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				MainCanvas.setDisplayable(null);
				return;
			}
		} else if (d.equals(searchForm)) {
			String keyword = "";
			if (cmd.getCommandType() == Command.OK) {
				// A base link that already has a query gets "&keyword=", otherwise "?keyword=".
				// The "style" value is the choice index: 0 for the first option and 1 for the
				// second, in the order set in showSearchForm.
				StringBuffer url = new StringBuffer();
				if(searchBaseUrl == null)
				{
					url.append(Config.searchUrl);
					url.append("?keyword=");
				}
				else
				{
					url.append(searchBaseUrl);
					url.append(searchBaseUrl.indexOf("?") == -1 ? "?keyword=" : "&keyword=");
				}
					
				keyword = keywordField.getString();				
				keyword = UrlCodec.encode(keyword, "UTF-8");
				url.append(keyword);
				url.append("&style=");
				url.append(searchModeGroup.getSelectedIndex());
				
				loadUrl(url.toString(), "正在联网，请稍候", null, false);

				MainCanvas.setDisplayable(null);
				return;
			}
		} else if (d.equals(jumpForm)) {
			String keyword = "";
			if (cmd.getCommandType() == Command.OK) {
				StringBuffer url = new StringBuffer();
				// The encoded page number is appended directly to the link, so a jump-page link
				// must end where the number goes. Clearing searchBaseUrl keeps it out of a later
				// search.
				url.append(searchBaseUrl);				
				keyword = keywordField.getString();
				keyword = UrlCodec.encode(keyword, "UTF-8");
				url.append(keyword);
				
				loadUrl(url.toString(), "正在联网，请稍候", null, false);
				searchBaseUrl = null;

				MainCanvas.setDisplayable(null);
				return;
			}
		}
	}

	/**
	 * Shows the submit command only while the field has text, so OK never arrives with an empty
	 * keyword. It acts on whichever form is currently displayed.
	 */
	public final void itemStateChanged(Item item) {
		Form currentForm = (Form) (MQQReader.display.getCurrent());
		if (item.equals(keywordField)) {
			if (keywordField.getString().length() > 0) {
				currentForm.addCommand(submitCommand);
			} else {
				currentForm.removeCommand(submitCommand);
			}
		}
	}

	/**
	 * The back soft key does nothing while loading. Otherwise it installs this screen's menu, or
	 * activates the menu that is already open.
	 */
	public final boolean onBackPressed() {
		if (!loadingPanel.isVisible()) {
			if (((MenuScreen) getOwner()).menu == null) {
				((MenuScreen) getOwner()).setMenu(menu);
			} else {
				((MenuScreen) getOwner()).menu.activate();
			}
		}

		return true;
	}

	/**
	 * Back has three effects. With a menu open, nothing happens. While loading, the request is
	 * cancelled. Otherwise the previous history page is restored, or it is refetched if pushPage
	 * dropped its view.
	 */
	public final boolean navigateBack() {
		if (((MenuScreen) getOwner()).menu == null) {
			if (loadingPanel.isVisible()) {
				// 中止当前正在执行的操作
				if (request != null)
					ReportQueue.getInstance().cancel(request.getStatusCode());
				loadingPanel.setVisible(false);
				scrollOffset = 0;
			} else if (hasPreviousPage()) {
				try {
					if (pageHistory.size() > 1) {
						PageModel page = (PageModel) pageHistory
								.elementAt(pageHistory.size() - 2);
						if (page.view == null) {
							loadUrl(page.getUrl(), "正在联网，请稍候", null, false);
							// This tag makes onRequestStart drop the top history entry before
							// pushing the refetched page. For example, [A(no view), B] becomes
							// [A], and then pushPage replaces A with the new A because the page
							// ids match.
							request.timeout = pageRequestCode;
						} else {
							currentPage = page;
							pageView = currentPage.view;

							String pageId = page.get("pageid").toString()
									.toLowerCase();
							if (pageId.equals("index".toLowerCase())) {
								// The shelf may have changed since the home page was shown. The
								// rows are rebuilt, and a focused multiline row is unfocused and
								// refocused around pageView.hide.
								refreshHistoryList(page);
								// 重建历史列表后重新布局并恢复焦点
								Widget focusedItem = pageView.getFocused();
								boolean multiline = false;
								if (focusedItem instanceof MultilineElement) {
									multiline = true;
									focusedItem.setFocused(false);
								}
								pageView.hide();
								if (multiline) {
									focusedItem.setFocused(true);
								}
								int i = pageView.indexOfFocused();
								if (i >= 0) {
									pageView.setSelectedIndex(i);
								}
							}
							// The restored page keeps its own list focus, and the navigation bar
							// is shown exactly when that list is not focused.
							setNavigationVisible(!pageView.isFocused());
							pageHistory.removeElementAt(pageHistory.size() - 1);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return true;
	}

	/**
	 * The cases match the ids given to menu.addItem in hide. Each one increments a usage counter
	 * before it acts.
	 */
	public final void handleMenuCommand(int cmd) {
		switch (cmd) {
		case 100:
			UserStats.getInstance().menuCounts[67]++;
			searchBaseUrl = null;
			showSearchForm();
			break;
		case 101:
			UserStats.getInstance().menuCounts[69]++;
			MainScreen.getInstance().confirmExit();
			break;
		}
	}

	/**
	 * Label priority runs from popup, to retry panel, to loading (blank), to open menu ("select"),
	 * to the default menu label.
	 */
	public final String getLeftLabel() {
		if (((MenuScreen) getOwner()).popup != null) {
			return ((MenuScreen) getOwner()).popup.getName();
		} else if (retryPanel.isVisible()) {
			return "重试";
		} else if (loadingPanel.isVisible()) {
			return "";
		} else if (((MenuScreen) getOwner()).menu != null) {
			return "选择";
		} else
			return "菜单";
	}

	/**
	 * The right key reads "cancel" while loading or while a menu is open, and stays blank when
	 * there is no previous page to go back to.
	 */
	public final String getRightLabel() {
		if (((MenuScreen) getOwner()).popup != null) {
			return ((MenuScreen) getOwner()).popup.getValue();
		} else if (loadingPanel.isVisible()
				|| ((MenuScreen) getOwner()).menu != null) {
			return "取消";
		} else if (!hasPreviousPage()) {
			return "";
		} else {
			return "后退";
		}
	}

	/**
	 * Adopts the page that pageParser just produced. The home page gets its shelf rows first. The
	 * view is laid out and hidden under pageLock, then the list focus is restored if the
	 * navigation bar is not showing.
	 */
	private void reloadCurrentPage() {
		try {
			currentPage = pageParser.page;
			boolean needFocus = false;
			String pageId = currentPage.get("pageid").toString().toLowerCase();
			if (pageId.equals("index")) {
				refreshHistoryList(currentPage);
			}
			synchronized (pageLock) {
				pageView = currentPage.view;
				layoutPageView(pageView);
				pageView.hide();

				if (!MainScreen.getInstance().tabs.navigationVisible) {
					pageView.setFocused(true);
					// If no pending focus is restored, or the list was left unfocused, the
					// selection is reset to its start.
					needFocus = pageView.restorePendingFocus();
				}
				if (!needFocus)
					pageView.resetSelection();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Queues one GET for each image item on the parsed page that has no image and has an http
	 * source in its alignment field. Every item in page.items is cast to ImageItem, and any
	 * exception makes the method return false.
	 */
	private boolean prefetchImages() {
		try {
			for (int i = 0; i < pageParser.page.items.size(); i++) {
				ImageItem image = (ImageItem) (pageParser.page.items
						.elementAt(i));
				if (image.image == null) {
					String src = null;
					if ((src = image.getAlignment()) != null
							&& !src.equals("")) {
						if (src.indexOf("http://") != -1) {
							// 记录等待下载的图片，下载完成后设置到元素上
							pendingImages.put(src, image);
							HttpRequest request = new HttpRequest(src, null,
									this, true);
							request.setMethod("GET");
							request.timeout = imageRequestCode;
							ReportQueue.getInstance().report(request);
						}
					}
				}
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds a new search form each time it opens. The submit command is added by itemStateChanged
	 * only after text is typed.
	 */
	private void showSearchForm() {
		keywordField = new TextField("请输入图书或作者名", "", 32, TextField.ANY);
		keywordField.setString("");

		String[] images = { "按图书名搜索", "按作者搜索" };
		searchModeGroup = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE, images,
				null);

		submitCommand = new Command("搜索", Command.OK, 0);
		Command backCommand = new Command("返回", Command.BACK, 0);
		searchForm = new Form("搜索图书");

		searchForm.append(keywordField);
		searchForm.append(searchModeGroup);

		searchForm.addCommand(backCommand);

		searchForm.setCommandListener(this);
		searchForm.setItemStateListener(this);

		MainCanvas.setDisplayable(searchForm);
	}

	/**
	 * Opens the shelf book at index in the reader and moves it to the front of the shelf. If the
	 * book cannot be reopened, it downloads the book again from the link, when a link is given. An
	 * out-of-range index does nothing.
	 */
	private void openBookAt(String url, int index) {
		try {
			if (index < 0 || index >= AppSettings.bookList.size())
				return;

			Book book = (Book) AppSettings.bookList.elementAt(index);
			if (ReaderCanvas.getInstance().reopenBook(book)) {
				if (index > 0) {
					// Moving the book to position 0 changes the row order, so the history rows are
					// rebuilt and the selection follows the focused row.
					Object top = AppSettings.bookList.elementAt(index);
					AppSettings.bookList.removeElement(top);
					AppSettings.bookList.insertElementAt(top, 0);

					refreshHistoryList(currentPage);
					pageView.hide();
					pageView.setSelectedIndex(pageView.indexOfFocused());
				}
				MainCanvas.getInstance().setCurrentPage(2);
			} else {
				//在首页点击的话，会带着url，可以直接下载
				if (url != null && !url.equals("")) {
					loadUrl(url, "正在联网，请稍候", null, true);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces the run of shelf rows that starts at page.currentIndex with fresh rows built from
	 * AppSettings.bookList. A negative currentIndex means the page has no shelf area.
	 */
	private static void refreshHistoryList(PageModel page) {
		try {
			if (page.currentIndex < 0)
				return;

			Widget historyFocusedPage = null;
			int historyPageCount = 0;
			// Counts at most five consecutive FocusableList rows with stopAtEdge, the same as the
			// five-book cap that onRequestProgress applies, and remembers the one that has focus.
			for (int i = 0; i < 5; i++, historyPageCount++) {
				Widget view = (Widget) page.getChild(page.currentIndex + i);
				if (view instanceof FocusableList
						&& ((FocusableList) view).stopAtEdge) {
					if (view.isFocused()) {
						historyFocusedPage = view;
					}
				} else
					break;
			}

			// Removes from the highest index down, so the indices still to be removed do not
			// shift.
			for (int i = historyPageCount; i > 0; i--) {
				try {
					page.view.children.removeElementAt(page.currentIndex + i - 1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			FocusableList section = null;
			LinkItem link = null;
			ParagraphElement para = null;

			if (AppSettings.bookList.size() == 0) {
				section = new FocusableList();
				section.stopAtEdge = true;
				para = new ParagraphElement();
				para.setWidth("100%");
				para.setText("无");
				para.setAlignment("left");
				para.setSpacing(8);
				section.addChild(para);
				page.insert(section, page.currentIndex);
			} else {
				for (int i = 0; i < AppSettings.bookList.size(); i++) {
					Book book = (Book) AppSettings.bookList.elementAt(i);
					// The focused row is reused when its first LinkItem text equals the book name.
					// It is used at most once, because it is then set to null.
					if (null != historyFocusedPage) {
						Object first = ((FocusableList) historyFocusedPage).children
								.elementAt(0);
						link = first instanceof LinkItem ? (LinkItem) first : null;
						if (link != null && book.bookName.equals(link.getText())) {
							// 原始首页列表数据，直接复用
							page.insert(historyFocusedPage,
									page.currentIndex + i);
							historyFocusedPage = null;
							continue;
						}						
					}

					section = new FocusableList();
					section.stopAtEdge = true;
					link = new LinkItem();

					link.setStyleName("14-blue-p-link");
					link.setPadding(3);
					link.setTagName("history");
					link.setWidth("85%");
					link.setPadding(9);
					link.setAlignment("left");
					link.setHref(book.typeInfo);
					link.setText2(book.bookName);

					String typeInfo = book.typeInfo;
					LinkItem addLink = new LinkItem();
					addLink.setWidth("15%");
					char bookTypeValue = '0';
					try
					{
						// Takes the single character after "type=". For example, "…&type=2" gives
						// '2'. A link without "type=" keeps '0'.
						int typePos = typeInfo.indexOf("type=");
						if(typePos != -1)
						{
							bookTypeValue = typeInfo.charAt(typeInfo.indexOf("type=") + 5);
						}
					}
					catch(Exception ignore)
					{						
					}
					addLink.setHref(Config.bookDetailUrl + book.title + "&type=" + bookTypeValue);
					addLink.setImageName("icon_detail.png");

					section.addChild(link);
					section.addChild(addLink);
					page.insert(section, page.currentIndex + i);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadUrl(String url, String message, byte[] body,
			boolean readSource) {
		if (url == null || url.length() == 0 || url.indexOf("http://") == -1) {
			return;
		}
		
		if (currentPage != null) {
			String pageId = (String) currentPage.get("pageid");
			if (pageId != null) {
				if (!readSource) {
					AppSettings.downloadSource = pageId.toString()
							.toLowerCase();
				} else {
					AppSettings.downloadSource = "histo";
				}
			} else
				AppSettings.downloadSource = null;
		}

		request = new HttpRequest(url, null, this, true);
		request.setOutput((OutputStream) null);
		request.setHeader(Config.statusHeader, "" + AppSettings.updateStatus);
		if (body != null) {
			request.setBody(body);
			request.setMethod("POST");
		} else {
			request.setMethod("GET");
		}

		// The value returned by report becomes the status code, which navigateBack later passes to
		// cancel.
		int addTimeout = ReportQueue.getInstance().report(request);
		request.setStatusCode(addTimeout);

		// Resets the bar for a new load. loadingPanel being visible is the flag that other methods
		// use to block input.
		scrollOffset = 0;
		loadingPanel.setLabel(message);
		loadingPanel.setVisible(true);
		loadingPanel.setProgress(0);
		loadingPanel.setMax(scrollMax);
	}

	/**
	 * The parameter named title is stored as bookUrl, and fileExtension holds the chapter file URL
	 * that the download branch requests.
	 */
	private void setDownloadInfo(String typeInfo, String title, int currentPage,
			int maxPage, String fileExtension) {
		currentBook.bookUrl = title;
		currentBook.typeInfo = typeInfo;
		currentBook.currentPage = currentPage;
		currentBook.totalPages = maxPage;
		currentBook.fileExtension = fileExtension;
	}

	/**
	 * Parses the body of every tagged page response and retags the request from the parsed "cmd"
	 * variable. onRequestProgress then acts on the new tag. Download and image responses, and tag
	 * 51, are not parsed.
	 */
	public final void onRequestStart(HttpRequest connection,
			HttpRequest response) {
		try {
			if (connection.timeout == downloadRequestCode
					|| connection.timeout == imageRequestCode
					|| connection.timeout == 51) {
				// 不要解析下载的数据
				return;
			}

			byte[] raw = response.getBody();
			String enc = null;
			// Any Content-Encoding that contains "zip" is inflated first. An empty result stops
			// handling and leaves the tag unchanged.
			if ((enc = response.getHeader("Content-Encoding")) != null
					&& enc.indexOf("zip") != -1) {
				// 如果数据已经被压缩过
				ByteArrayInputStream bais = new ByteArrayInputStream(raw);
				byte[] b = TextWrapper.inflate(bais);
				try {
					bais.close();
				} catch (Exception ignore) {
				}
				if (null == b || b.length == 0) {
					// 没有下载到数据，不做任何处理
					return;
				}
				raw = b;
			}

			pageParser.parse(raw);

			String command = pageParser.page.get(commandKey).toString()
					.toLowerCase();
			if (command.equals("downloadbook".toLowerCase())) {
				connection.timeout = downloadBookRequestCode;
				MainScreen.getInstance().bookshelf.addLocalBook(pageParser.page.get("book_title").toString(),
						connection.getUrl(), 1, false);
				
			} else if (command.equals("readonline".toLowerCase())) {
				connection.timeout = readOnlineRequestCode;

				String bookId = pageParser.page.get("book_id").toString();
				String title = pageParser.page.get("book_title").toString();

				int currentPageId = Integer.parseInt(pageParser.page.get(
						"chapter_id").toString());
				String chapterTitle = pageParser.page.get("chapter_title")
						.toString();

				currentBook = null;
				// Looks for the book on the shelf by id. If the chapter is the same as the one
				// already stored, the tag becomes downloadRequestCode, so the completion branch
				// reopens the existing file without a new download.
				for (int i = 0; i < AppSettings.bookList.size(); i++) {
					Book book = (Book) AppSettings.bookList.elementAt(i);
					if (book.title.equals(bookId)) {						
						currentBook = book;
						if (book.currentPage == currentPageId) {
							// 已下载过的章节不重复下载
							connection.timeout = downloadRequestCode;
						} else {
							// 书架上已有该书，则重置偏移后继续下载
							currentBook.offset = 0;
							int totalPage = Integer.parseInt(pageParser.page
									.get("book_max_chapter").toString());
							String fileName = pageParser.page.get("down_url")
									.toString();
							setDownloadInfo(connection.getBaseUrl(),
									chapterTitle, currentPageId, totalPage,
									fileName);
						}

						break;
					}
				}

				if (currentBook == null) {
					// 书架上找不到指定图书，准备重新下载一份
					currentBook = new Book(1);
					currentBook.pageCode = 105;
					currentBook.bookName = title;
					currentBook.title = bookId;
					int totalPage = Integer.parseInt(pageParser.page.get(
							"book_max_chapter").toString());
					String fileName = pageParser.page.get("down_url").toString();
					setDownloadInfo(connection.getBaseUrl(), chapterTitle,
							currentPageId, totalPage, fileName);
				}
				currentBook.selected = true;
			} else if (command.equals("page".toLowerCase())) {
				// 普通页面则直接显示
				String pageId = pageParser.page.get("pageid").toString()
						.toLowerCase();
				// raw is measured after inflation. A home page under 2048 bytes is ignored:
				// nothing is pushed, saved or stamped, and the tag is left unchanged.
				if (pageId.equals("index".toLowerCase()) && raw.length < 2048) {
					// 首页数据不足2K时忽略
					return;
				}

				// Tag pageRequestCode is set here by navigateBack before the response arrives, so
				// the top history entry is dropped before the page is pushed.
				if (connection.timeout == pageRequestCode)
					pageHistory.removeElementAt(pageHistory.size() - 1);
				connection.timeout = pageRequestCode;

				reloadCurrentPage();

				currentPage.setUrl(connection.getUrl());

				pushPage(currentPage);
				if (pageId.equals("index".toLowerCase())) {
					// 缓存成功解析的首页数据
					saveToRecordStore(raw);
					// 最后同步成功时间只在首页更新
					AppSettings.lastSyncTime = System.currentTimeMillis();
				}
				AppSettings.deviceId = pageParser.page.get("userid").toString()
						.toLowerCase();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Closes the output stream before its file connection. Each field is set to null only after
	 * its own close succeeds.
	 */
	private void closeStreams() {
		try {
			if (fileOutput != null) {
				fileOutput.close();
				fileOutput = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (fileConnection != null) {
				fileConnection.close();
				fileConnection = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Every request except an image fetch ends with the retry popup, after page and download
	 * requests have hidden the loading panel. The retry button leads to onItemSelect, which
	 * reloads request's URL.
	 */
	public final void onRequestEnd(HttpRequest connection,
			HttpRequest response) {
		if (connection.timeout == pageRequestCode) {
			// 如果下载过程中出现异常，则需要清除加载屏蔽面板
			hideLoadingAfter(0);
		}

		if (connection.timeout == downloadRequestCode) {
			// 下载失败的图书，需要关闭下载使用的连接和流
			closeStreams();

			// 隐藏加载屏蔽
			hideLoadingAfter(0);
		}

		if (connection.timeout != imageRequestCode) {
			loadingPanel.setVisible(false);
			scrollOffset = 0;
			
			retryPanel.setText("联网超时，请重试" + response.getReferer(), true);
			MainCanvas.getInstance().getCurrentPage().setPopup(retryPanel);
			MainCanvas.resumeRendering();
		}
	}

	/**
	 * Values 7 and 6 take separate branches, and tag 6 branches further by request tag. Any other
	 * value while loading is turned into bar progress. Every path returns true.
	 */
	public final boolean onRequestProgress(HttpRequest connection,
			HttpRequest response, int bytesRead) {
		if (bytesRead == 7) {
			if (connection.timeout == downloadRequestCode) {
				// 关闭因网络中断无法继续的下载文件连接和流
				closeStreams();
			}

			return true;
		}

		if (bytesRead == 6) {
			if (connection.timeout == pageRequestCode) {
				prefetchImages();

				hideLoadingAfter(100);
				MainCanvas.resumeRendering();
			} else if (connection.timeout == imageRequestCode) {
				ImageItem image = (ImageItem) pendingImages.get(connection
						.getUrl());
				if (image != null) {
					byte[] raw = response.getBody();
					try {
						// 加载图片并设置到元素上
						Image img = Image.createImage(raw, 0, raw.length);
						ImageItem.defaultImage = null;
						image.image = img;
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					if (!loadingPanel.isVisible()) {
						// 图片加载完成后将界面重绘
						MainCanvas.resumeRendering();
					}
					pendingImages.remove(connection.getUrl());
				}
			} else if (connection.timeout == readOnlineRequestCode) {
				// 在线阅读：开始下载章节文件
				if (currentBook.fileExtension != null
						&& !currentBook.fileExtension.equals("")) {
					try {
						// Closes any earlier download's handles before reusing the fields.
						closeStreams();

						String url = null;
						// A book not yet on the shelf is written to a temp file whose name no
						// shelved book uses. A shelved book overwrites its own file.
						if (AppSettings.bookList.indexOf(currentBook) == -1) {
							url = freeTempUrl();
							currentBook.url = url;
						} else {
							// 使用原始文件
							url = currentBook.url;
						}

						fileConnection = (FileConnection) Connector.open(url,
								Connector.READ_WRITE);
						// An existing file is deleted and created again, so the new chapter never
						// mixes with old bytes.
						if (fileConnection != null && fileConnection.exists()) {
							// 文件不能重复创建
							fileConnection.delete();
						}

						fileConnection.create();

						// The chapter is fetched from currentBook.fileExtension. Its body streams
						// into the new file, because the file stream is set as the output.
						request = new HttpRequest(currentBook.fileExtension,
								null, this, true);
						// 标注该请求是下载
						request.timeout = downloadRequestCode;
						fileOutput = fileConnection.openOutputStream();
						request.setOutput(fileOutput);
						request.setMethod("GET");
						int addTimeout = ReportQueue.getInstance().report(
								request);
						request.setStatusCode(addTimeout);

						loadingPanel.setLabel("正在获取内容...");
					} catch (SecurityException ex) {
						// 不允许进行文件相关操作
						MainCanvas.enterErrorMode();
					} catch (Exception ex) {
						ex.printStackTrace();
					}				
				}
			} else if (connection.timeout == downloadRequestCode) {
				// Fills the bar, closes the file, then, if the response was zipped, unzips the
				// temp file in place before handing the book to the reader.
				scrollOffset = scrollMax;
				// 标记下载已完成
				connection.timeout = 50;

				try {
					closeStreams();
					connection.setOutput((OutputStream) null);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					// 如果数据已经被压缩过
					String enc = null;
					if ((enc = response.getHeader("Content-Encoding")) != null
							&& enc.indexOf("zip") != -1) {
						// currentBook.url是指向临时文件的地址
						if (!TextWrapper.unzip(currentBook.url, currentBook.url,
								true)) {
							hideLoadingAfter(0);
							MainCanvas.resumeRendering();
							return true;
						}
					}

					if (ReaderCanvas.getInstance().reopenBook(currentBook)) {
						// 将图书放到书架最前，书架最多保存5本
						if (AppSettings.bookList.indexOf(currentBook) == -1) {
							// A new book evicts the last shelf entry when five or more are stored,
							// and deletes that entry's file first. A book already on the shelf
							// just moves to position 0.
							if (AppSettings.bookList.size() >= 5) {
								Book book = (Book) AppSettings.bookList
										.lastElement();
								FileConnection fc = null;
								try {
									fc = (FileConnection) Connector.open(
											book.url, Connector.READ_WRITE);
									if (fc != null && fc.exists()) {
										fc.delete();
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								} finally {
									try{if(fc != null) fc.close();}catch(Exception e){}
								}
								AppSettings.bookList.removeElement(book);
							}

							AppSettings.bookList.insertElementAt(currentBook, 0);

						} else {
							AppSettings.bookList.removeElement(currentBook);
							AppSettings.bookList.insertElementAt(currentBook, 0);
						}
						// Changes to page 2 of MainCanvas, the same call openBookAt makes after
						// the reader reopens a book.
						MainCanvas.getInstance().setCurrentPage(2);
					}
				} catch (SecurityException ex) {
					// 不允许进行文件相关操作
					MainCanvas.enterErrorMode();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				hideLoadingAfter(0);
				MainCanvas.resumeRendering();
				return true;
			} else if (connection.timeout == downloadBookRequestCode) {
				hideLoadingAfter(0);
				MainCanvas.resumeRendering();
			} else {
				hideLoadingAfter(0);
				MainCanvas.resumeRendering();
			}
		} else if (loadingPanel.isVisible()) {
			// 动态显示进度条
			bytesRead *= scrollStep;
			bytesRead = bytesRead < scrollMax ? bytesRead : scrollMax;
			if (connection.timeout == readOnlineRequestCode) {
				scrollOffset = bytesRead < (scrollMax / 2) ? bytesRead
						: (scrollMax / 2);
			} else if (connection.timeout != downloadRequestCode
					|| scrollOffset < bytesRead) {
				// 在处理下载动作时，如果进度已处于大于进度条的位置，则不再增加
				scrollOffset = bytesRead;
			}
		}

		return true;
	}

	/**
	 * Tries "tmp.read0", "tmp.read1" and so on under the root path, and returns the first name
	 * that no shelved book's url uses. The loop ends because the shelf is finite.
	 */
	private static String freeTempUrl() {
		for (int n = 0; ; n++) {
			String url = AppSettings.rootPath + "QQReader/" + "tmp.read" + n;
			boolean used = false;
			for (int i = 0; i < AppSettings.bookList.size() && !used; i++) {
				used = url.equals(((Book) AppSettings.bookList.elementAt(i)).url);
			}
			if (!used)
				return url;
		}
	}

	/**
	 * Only acts while loading is shown. It fills the bar, sleeps on the calling thread for delay
	 * milliseconds if delay is positive, then hides the panel and resets the offset.
	 */
	private void hideLoadingAfter(int delay) {
		try {
			if (loadingPanel.isVisible()) {
				scrollOffset = scrollMax;
				if (delay > 0) {
					Thread.sleep(delay);
				}
				loadingPanel.setVisible(false);
				scrollOffset = 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Keeps views only for the last few pages. With five entries, the entry at index 1 loses its
	 * view and is refetched later if needed. A page with the same id as the top entry replaces
	 * that entry.
	 */
	private void pushPage(PageModel model) {
		// 释放前3页之外的历史页面占用的内存
		if (pageHistory.size() > 3) {
			PageModel truncate = (PageModel) pageHistory
					.elementAt(pageHistory.size() - 3 - 1);
			truncate.view = null;
		}

		// 与上一页是同一页面时，替换上一页
		if (pageHistory.size() > 0) {
			PageModel last = (PageModel) pageHistory.lastElement();
			if (last.get("pageid").toString().toLowerCase()
					.equals(model.get("pageid").toString().toLowerCase())) {
				last.view = null;
				pageHistory.removeElement(last);
			}
		}

		pageHistory.addElement(model);
	}

	/**
	 * When visible, this container sits below the tab bar's content item. When hidden, it takes
	 * the tab area's full height minus 5, starting 5 pixels down.
	 */
	private void setNavigationVisible(boolean visible) {
		MainScreen.getInstance().tabs.navigationVisible = visible;
		if (visible) {
			setPosY(MainScreen.getInstance().tabs.contentItem.getHeight());
			setHeight(MainScreen.getInstance().tabs.getHeight2()
					- MainScreen.getInstance().tabs.contentItem.getHeight());
		} else {
			setHeight(MainScreen.getInstance().tabs.getHeight2() - 5);
			setPosY(MainScreen.getInstance().tabs.getPosY() + 5);
		}
	}

	private boolean hasPreviousPage() {
		if (pageHistory.size() > 1) {
			return true;
		}
		return false;
	}

	/**
	 * Keeps one record: record 1 is overwritten once the store has any records, and otherwise the
	 * bytes are added as the first record. An empty store name disables saving.
	 */
	private void saveToRecordStore(byte[] result) {
		if (recordStoreName == null || recordStoreName.equals(""))
			return;

		RecordStore store = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.write(result, 0, result.length);
		} catch (Exception ex) {
			ex
					.printStackTrace();
		}
		try {
			dos.flush();
			byte[] b = baos.toByteArray();

			store = RecordStore.openRecordStore(recordStoreName, true);
			if (store != null) {
				if (store.getNumRecords() > 0)
					store.setRecord(1, result, 0, result.length);
				else
					store.addRecord(b, 0, b.length);
				store.closeRecordStore();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally
		{
			try{baos.close();}catch(Exception e){}
			try{dos.close();}catch(Exception e){}
		}
	}

	/**
	 * Returns record 1, or null when the store is empty, the name is empty, or opening the store
	 * fails.
	 */
	private byte[] loadFromRecordStore() {
		try {
			if (null == recordStoreName || recordStoreName.equals(""))
				return null;

			RecordStore store = RecordStore.openRecordStore(recordStoreName,
					true);
			// 本地首页始终写进第一条记录
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
				return null;
			}

			byte[] b = store.getRecord(1);
			store.closeRecordStore();
			return b;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the bundled start page. The buffer is sized by available(), and any failure returns
	 * null, which the callers pass to parse.
	 */
	private byte[] loadDefaultIndex() {
		InputStream fis = null;
		try {
			fis = this.getClass().getResourceAsStream("/res/index.xml");
			byte[] buf = new byte[fis.available()];
			new DataInputStream(fis).readFully(buf);
			return buf;
		} catch (Exception ex) {
			return null;
		}
		finally
		{
			try{if(fis != null) fis.close(); }catch(Exception e){}
		}
	}

	/**
	 * Shows the footer's status only when loading is not shown and no popup is open. Otherwise it
	 * returns an empty string.
	 */
	public final String getStatusText() {
		if (!loadingPanel.isVisible()) {
			if (((MenuScreen) getOwner()).popup == null)
				return (MainCanvas.getInstance().getCurrentPage()).footer
						.getStatusText();
		}

		return "";
	}

	/**
	 * Serves the retry button. It reloads the last request's URL as a GET without a body and keeps
	 * the "histo" source flag.
	 */
	public final boolean onItemSelect(int id, SettingItem button) {
		boolean readSource = false;
		if ("histo".equals(AppSettings.downloadSource)) {
			readSource = true;
		}
		loadUrl(request.getUrl(), "正在联网，请稍候", null, readSource);
		return true;
	}

	public final boolean onItemAction(int id, SettingItem button) {
		return onItemSelect(id, button);
	}
	
	/**
	 * When this tab gains focus while its list is already focused, the navigation bar is marked
	 * hidden to match.
	 */
	public final void setFocused(boolean focused) {
		this.focused = focused;
		if(pageView.isFocused() && focused)
		{
			MainScreen.getInstance().tabs.navigationVisible = false;
		}
	}
}
