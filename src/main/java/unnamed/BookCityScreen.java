/*
 * Shows a catalogue screen built from page XML that the server sends. XmlParser turns each reply,
 * or at start the bundled or stored index, into a Page whose ItemListView is drawn and moved
 * through with keys. Following a link submits an HttpRequest through RequestQueue via showMessage.
 * Replies come back through onProgress, onComplete and onError, which branch on the request's type
 * field and on the reply's "cmd" value. A "readonline" reply starts a second request that streams
 * the chapter into a file, then opens it in ReaderScreen and moves the book to the front of
 * AppConfig.readHistory; the history Vector of pages backs the back key.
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

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Choice;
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
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// 书城页面
final public class BookCityScreen extends Container implements Listener,
		Navigable, Requester, CommandListener, ItemStateListener, Callback {

	/**
	 * Most recent request submitted by this screen. The right soft key cancels it by id while the
	 * progress bar shows, and the default case of onItemAction resends its URL.
	 */
	private HttpRequest http_request = null;

	/**
	 * Parser reused for every reply; its page field holds the Page parsed last, which
	 * loadCurrentPage adopts as currentPage.
	 */
	private XmlParser xmlParser = null;

	/**
	 * Page on screen; key handling, refresh and showMessage read its URL and its "pageid",
	 * "pageno" and "pagetotal" values.
	 */
	private Page currentPage = null;

	/**
	 * View of currentPage; loadCurrentPage replaces it under lock so that paint and paintCover
	 * never draw while it is being swapped.
	 */
	private ItemListView pageView = null;

	// Offset of the page view below the top of this tab; nothing is drawn above it, so 0.
	private int headerHeight = 0;

	/**
	 * Shown by onError with a timeout message; onInit places it over the bottom third of this tab.
	 */
	private RetryDialog retry_dialog = null;

	// 历史记录窗口
	private Vector history = new Vector();

	// 滚动偏移量
	private int dwPageYOff = 0;

	// 最大页滚数值
	private int m_dwMaxPageScroll = 6 * 30;

	// 每次滚动的像素
	private int m_dwPageScrollStep = 30;

	// 文件链接器
	private FileConnection m_pfc = null;

	// 用于输出缓冲区数据的的文件输出流
	private OutputStream fOut = null;

	// 当前正在下载的书
	private Book m_pDwonBook = null;

	// 操作类型
	private int m_bTypeChapter = 100; // 读取章节

	/**
	 * Request type codes run on from 100: chapter 100, download 101, book info 102, image 103,
	 * page 104. onComplete and onProgress branch on them; onProgress also sets 50 on a finished
	 * download, and onComplete ignores type 51.
	 */
	private int m_bTypeDownload = m_bTypeChapter + 1; // 下载章节文件

	private int m_bTypeBookInfo = m_bTypeDownload + 1; // 下载书籍

	/**
	 * Type for the image requests sent by startSearchCheck; their replies fill ImageItems through
	 * m_pImageRequest and never reach the page flow.
	 */
	private int m_bTypeImage = m_bTypeBookInfo + 1;

	/**
	 * Type for page requests. onComplete sets it once a page is loaded, and goBack sets it before
	 * the reply arrives, so a reply to a request already tagged this way first drops the top
	 * history entry instead of only adding one.
	 */
	private int m_bTypePage = m_bTypeImage + 1; // 页面请求

	// 按左右键的计数器，连续10次时显示隐藏提示
	private int m_bLeftCount = 0;

	/**
	 * Count of right presses in a row; any key other than left or right resets both counters, and
	 * a left press resets this one.
	 */
	private int m_bRightCount = 0;

	/**
	 * Record store that keeps one record, the last index page saved by saveIndexRecord and read
	 * back by readStoredPage.
	 */
	private String m_sRmsName = "QQCity"; // recode store name;

	/**
	 * Key in the parsed page whose value decides how onComplete treats a reply: "downloadbook",
	 * "readonline", "purchase" or "page".
	 */
	private String m_sPageKey = "cmd"; // 响应类型字段名

	/**
	 * Set once paint has started the daily index reload, so later repaints of the index page do
	 * not submit it again while this screen lives.
	 */
	private boolean booting = false;

	/**
	 * Maps an image URL to the ImageItem waiting for it; an entry is added before its request is
	 * submitted and removed when the image arrives or the request fails.
	 */
	private Hashtable m_pImageRequest = new Hashtable();

	/**
	 * Menu for the left soft key when the history list is hidden. Its items 5 and 6 (login and
	 * personal centre) are enabled by login state in onLeftSoftKey.
	 */
	private DownloadSession mainMenu;

	/**
	 * Guards every swap of pageView against paint and paintCover; it is static, so all instances
	 * of this class share it.
	 */
	private static final Object lock = new Object();
	/**
	 * Record store of cached images. Each record holds an int length, the image bytes, then the
	 * key as UTF, the layout saveImage writes and onInit reads back.
	 */
	private String m_sRmsName_figure = "QQCityPics";

	/**
	 * Submenu under "设置" with ids 602 and 401; neither is handled here, so onItemSelected passes
	 * them to the shelf panel.
	 */
	private DownloadSession settingsMenu;

	/**
	 * Menu rebuilt on each left soft key press while the reading history list shows, with read
	 * (200) and delete (201).
	 */
	private DownloadSession bookMenu;

	/**
	 * Pop-up list of reading history titles in AppConfig.readHistory order, so its selected index
	 * is a history index.
	 */
	private OptionPickerItem historyList = null;

	/**
	 * Dialog 101, shown for a recharge error; confirming opens rechargeUrl through the platform.
	 */
	private MessageBox rechargeDialog = null;

	/**
	 * Dialog 102, shown for a purchase error; confirming requests payUrl.
	 */
	private MessageBox payDialog = null;

	/**
	 * Dialog 103, a plain notice; confirming refreshes and may reopen lastUrl.
	 */
	private MessageBox notice_dialog = null;

	/**
	 * Recharge link taken from the last "readonline" or "purchase" reply.
	 */
	private String rechargeUrl;

	/**
	 * Purchase link taken from the last "readonline" reply.
	 */
	private String payUrl;

	/**
	 * URL of the last link followed from the page view; dialog 103 reopens it when pendingOpen is
	 * set.
	 */
	private String lastUrl = null;

	/**
	 * Set by a "purchase" reply with code 2 so that confirming the notice reopens lastUrl.
	 * Following a button other than "添加收藏" clears it.
	 */
	private boolean pendingOpen = false;

	/**
	 * True from the start of a chapter file download until it ends or fails; while it is set, the
	 * right soft key does not cancel the request.
	 */
	public boolean isLoading;

	/**
	 * URL of the top history page, recorded when a purchase with code 2 and paytype 0 succeeds.
	 */
	private String enterhistoryurl;

	/**
	 * Base URL for a search or a page jump. When it is null, a search uses ServerConfig.searchUrl.
	 */
	private String searchUrl;

	/**
	 * Text field of whichever search or jump form was built last; commandAction and
	 * itemStateChanged read it.
	 */
	private TextField searchItem = null;

	/**
	 * Search mode; its selected index (0 by title, 1 by author) is sent as the style parameter.
	 */
	private ChoiceGroup choice = null;

	/**
	 * Search form rebuilt by each showSearchForm call; commandAction tells it apart from the jump
	 * form by identity.
	 */
	private Form searchForm = null;

	/**
	 * Page jump form rebuilt on each "jump-page" link.
	 */
	private Form jumpForm = null;

	private Form helpFrom = null;

	/**
	 * OK command shared by the search and jump forms; itemStateChanged adds it while the field
	 * holds text and removes it when the field is empty.
	 */
	private Command ok_cmd = null;

	/**
	 * Sets up dialogs and the history list, loads the first page from the bundled or stored index,
	 * puts cached images into it and builds the menus. The page must be parsed before
	 * loadCurrentPage runs, because that method adopts whatever xmlParser.page holds.
	 */
	public final void onInit() {

		super.onInit();
		try {
			xmlParser = new XmlParser();
			currentPage = new Page();
			pageView = currentPage.view;

			retry_dialog = new RetryDialog(-1, "重试", "取消", this);
			retry_dialog.setWidth(getWidth());
			retry_dialog.setHeight(getHeight() / 3);
			retry_dialog.setPosition(0, getY() + getHeight() - retry_dialog.getHeight());
			retry_dialog.setVisible(false);

			historyList = new OptionPickerItem(new ItemViewFactory());
			historyList.setWidth(getWidth());
			historyList.setHeight(height);
			historyList.setPosition(0, getY() + height - this.historyList.height);
			historyList.onInit();
			historyList.setVisible(false);

			dwPageYOff = 0;

			m_pDwonBook = null;

			String sHomePage = ServerConfig.homeUrl;

			// get index.xml
			byte[] pStuff = null;
			// With autoSync on, the bundled index is used and also written to the record store;
			// otherwise the stored copy is read, which is null when nothing was saved.
			try {
				if (AppConfig.autoSync) {
					pStuff = readResource("/res/index.xml");
					saveIndexRecord(pStuff);
				} else {
					pStuff = readStoredPage();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (pStuff != null) {
					xmlParser.parse(pStuff);
					// A stored page whose parsed size is below 5 counts as incomplete, and the
					// bundled index is parsed in its place.
					if (xmlParser.page.size() < 5) {
						pStuff = readResource("/res/index.xml");
						xmlParser.parse(pStuff);
					}
				} else {
					pStuff = readResource("/res/index.xml");
					xmlParser.parse(pStuff);
				}
			} catch (Exception e) {
			}
			try {

				// A page is loaded only when some bytes were read; it becomes the first history
				// entry, under the home URL.
				if (pStuff != null) {
					if (AppConfig.autoSync) {
						AppConfig.deviceName = "unknown";
					}
					loadCurrentPage();
					currentPage.setUrl(sHomePage);
					pushPage(currentPage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cached images are read into a key-to-Image table, then each image item of the parsed
			// page that still has no image takes the one cached under its key.
			try {
				// 读取缓存的图片
				byte[] buffer;
				int bufLen;
				RecordStore rs = null;
				Image image;
				DataInputStream dis = null;
				ByteArrayInputStream bis = null;

				Hashtable result = new Hashtable();
				try {
					rs = RecordStore.openRecordStore(m_sRmsName_figure, true);
					RecordEnumeration im = rs.enumerateRecords(null, null, true);
					while (im.hasNextElement()) {
						buffer = im.nextRecord();
						bis = new ByteArrayInputStream(buffer);
						dis = new DataInputStream(bis);
						bufLen = dis.readInt();
						buffer = new byte[bufLen];
						dis.read(buffer, 0, bufLen);
						image = Image.createImage(buffer, 0, buffer.length);
						// The key follows the image bytes in each record, the order saveImage
						// writes. Records saved twice under one key both load, and the later put
						// wins.
						String s = dis.readUTF();
						result.put(s, image);
					}
					rs.closeRecordStore();
					rs = null;

				} catch (Exception e) {
					e.printStackTrace();
				} finally {

					try {
						if (bis != null) {
							bis.close();
						}
					} catch (Exception e) {
					}
					try {
						if (dis != null) {
							dis.close();
						}
					} catch (Exception e) {
					}
					try {
						if (rs != null) {
							rs.closeRecordStore();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Only the images of the page just parsed are filled here; any left missing are
				// fetched by startSearchCheck when a page request completes.
				for (int s = 0; s < xmlParser.page.images.size(); s++) {
					ImageItem item = (ImageItem) xmlParser.page.images.elementAt(s);
					if ((item.image == null)
							&& (result.containsKey(item.getKey()))) {
						item.setImage((Image) result.get(item.getKey()));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			getWidth();

			// Ids 102 refresh, 100 search, 103 history, 101 exit, 1011 login and 1012 personal
			// centre go to onItemSelected; the help item opens DownloadMonitor.helpMenu as a
			// submenu.
			mainMenu = new DownloadSession(ServerConfig.largeFontSize, this);

			settingsMenu = new DownloadSession(ServerConfig.largeFontSize, this);

			settingsMenu.addItem(-1, true, -1, false, "更换皮肤[0]",
					null, true, 602);

			settingsMenu
					.addItem(-1, true, -1, false, "系统设置",
							null, true, 401);

			mainMenu.addItem(-1, true, -1, false, "刷新",
					null, true, 102);
			mainMenu.addItem(-1, true, -1, false, "搜索",
					null, true, 100);
			mainMenu.addItem(-1, true, -1, false, "阅读历史",
					null, true, 103);
			mainMenu.addItem(-1, true, -1, false, "设置", settingsMenu,
					true, -1);
			mainMenu.addItem(-1, true, -1, false, "帮助",
					DownloadMonitor.helpMenu, false, -1);
			mainMenu.addItem(-1, true, -1, false, "登录",
					null, false, 1011);
			mainMenu.addItem(-1, true, -1, false, "个人中心",
					null, false, 1012);
			mainMenu.addItem(-1, true, -1, false, "退出",
					null, true, 101);

			// Menus are laid out against the status bar's y position, so they open just above it.
			mainMenu.layout(getX(),
					((DisplayInfo) getDisplay()).getStatusBar().getY(),
					null, 36);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the page view under the lock, then the container's children, then any visible dialog
	 * and the history list. Drawing in this order keeps the list on top. It then checks whether
	 * the index needs its daily reload.
	 */
	public final void paint(Graphics g) {
		synchronized (lock) {
			if (pageView != null) {
				pageView.setPosition(getX(), getY()
						+ headerHeight);
				try {
					pageView.paint(g);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.paint(g);

		if (AppScreens.dialog != null && AppScreens.dialog.isVisible()) {
			AppScreens.dialog.paint(g);
		}

		// 历史列表
		if (this.historyList.isVisible()) {
			this.historyList.paint(g);
		}
		// Stays empty when the page has no "pageid", and the exception is swallowed, so the reload
		// check below is simply skipped.
		String pageId = "";
		try {
			pageId = currentPage.get((Object) "pageid").toString()
					.toLowerCase();
		} catch (Exception e) {
		}

		// Reloads the index once per screen lifetime: either when it was never fetched, or when
		// the day of month (Calendar.DATE) differs from that of the last fetch. For example, a
		// fetch on the 15th reloads on the 16th, and one on the 31st reloads on the 1st.
		if (!booting && pageId.equals("index")) {

			Calendar cd = Calendar.getInstance();
			// AppConfig.totalBytes holds the time of the last index fetch in milliseconds, set in
			// onComplete when an index page arrives. Zero or less means it was never fetched.
			if (AppConfig.totalBytes <= 0) {
				booting = true;
				showMessage(ServerConfig.homeUrl,
						"正在联网，请稍候", null, false);

			} else {

				cd.setTime(new Date(AppConfig.totalBytes));
				int last_day = cd.get(Calendar.DATE);
				cd.setTime(new Date(System.currentTimeMillis()));
				int curr_day = cd.get(Calendar.DATE);

				if (curr_day != last_day) {
					booting = true;
					showMessage(ServerConfig.homeUrl,
							"正在联网，请稍候", null, false);

				}

			}

		}
	}

	/**
	 * Returns true when it painted over the page. While the progress dialog shows, only the dialog
	 * is painted. Otherwise a selected link, an open popup or the history list returns false so
	 * the whole screen is repainted.
	 */
	public final boolean paintCover(Graphics g) {

		if (DownloadMonitor.progressDialog.isVisible()) {
			int progress = (int) DownloadMonitor.progressDialog.getProgress();

			// While unzipping, the bar follows shelfPanel.progressValue and snaps to the dialog's
			// max once the two are equal.
			if ("正在解压缩本书".equals(DownloadMonitor.progressDialog.getLabel())) {
				int load = (int) DownloadMonitor.progressDialog.getMax();
				if (AppScreens.getInstance().shelfPanel.progressValue == load) {
					progress = load;
				} else {
					progress = AppScreens.getInstance().shelfPanel.progressValue;
				}

			}
			// 如果页卷方向没有滚动，则进度条动画滚动
			else {
				// Bar animation: while dwPageYOff is at most 150 (5 × 30), progress creeps by 1
				// per repaint up to 150. Once onProgress pushes dwPageYOff above 150, it is added
				// each time, e.g. progress 40 with an offset of 180 becomes 220.
				int end = 5 * m_dwPageScrollStep;
				if (dwPageYOff <= end) {
					progress = progress + 1 < end ? progress + 1 : end;
				} else
					progress = progress + dwPageYOff;
			}
			DownloadMonitor.progressDialog.setProgress(progress);

			DownloadMonitor.progressDialog.paint(g);

			return true;
		}

		DisplayInfo disp = (DisplayInfo) getDisplay();

		if ((disp.getSelectedLink() != null || disp.getPopup() != null)) {
			return false;
		}
		if (historyList.isVisible()) {
			return false;
		}
		boolean result = false;
		synchronized (lock) {
			// The view's own answer is returned unless the status bar is painted too, which forces
			// true.
			result = pageView.paintItem(g);
		}

		if (disp.getStatusBar() != null && disp.getStatusBar().isVisible()
				&& getStatusText() != null) {
			disp.getStatusBar().paint(g);
			result = true;
		}

		return result;
	}

	// 几个按键的处理
	public final boolean handleKey(int keyCode) {

		// Keys go to the first visible layer in this order: the progress bar or hint popup
		// swallows every key, then the history list, then a dialog. Only after these does the page
		// view see the key.
		try {

			if (DownloadMonitor.progressDialog.isVisible() || AppScreens.hintPopup != null && AppScreens.hintPopup.isVisible()) {
				return true;
			}
			// 阅读历史
			else if (this.historyList.isVisible()) {
				// 选择
				if (ItemScheduler.isFire(keyCode)) {
					this.historyList.setVisible(false);

					selectHistory((String) null,
							this.historyList.getSelectedIndex());

					return true;
				}
				// 其它按键在list内部处理
				this.historyList.handleKey(keyCode);
				return true;
			}
			// 舞台优先处理按键
			else if (AppScreens.dialog != null && AppScreens.dialog.isVisible()) {
				AppScreens.dialog.handleKey(keyCode);
				return true;
			}

			// Any key other than left or right breaks the run of presses counted for the hidden
			// hints.
			if (!ItemScheduler.isLeft(keyCode)
					&& !ItemScheduler.isRight(keyCode)) {
				this.m_bLeftCount = 0;
				this.m_bRightCount = 0;
			}

			// 7键，切屏
			if (keyCode == '7') {
				// '7' returns false so the caller goes on to switch tabs; the status bar hint and
				// the count of background downloads are shown first.
				AppScreens.getInstance().tabPanel.switchPending = true;
				((DisplayInfo) getDisplay()).getStatusBar()
						.showText("9键右切窗口", 2000);
				// 有后台下载
				if (DownloadMonitor.shelf.size() > 0) {
					((DisplayInfo) getDisplay()).getStatusBar()
							.addMessage(new TimedName("共"
									+ DownloadMonitor.shelf.size() + "本",
									5000));
				}
				// 返回，false继续处理
				return false;
			}

			if (ItemScheduler.isLeft(keyCode)) {
				// Ten left presses in a row show the first left hint and restart the count; a
				// right press in between restarts it as well.
				this.m_bLeftCount++;
				this.m_bRightCount = 0;
				// 连按10次显示隐藏提示
				if (this.m_bLeftCount == 10) {
					this.m_bLeftCount = 0;
					((DisplayInfo) getDisplay()).getStatusBar().showText(
							HintTexts.leftHints[0], 2000);
				}
			}
			if (ItemScheduler.isRight(keyCode)) {
				this.m_bRightCount++;
				this.m_bLeftCount = 0;
				// 连按10次显示隐藏提示
				if (this.m_bRightCount == 10) {
					this.m_bRightCount = 0;
					((DisplayInfo) getDisplay()).getStatusBar().showText(
							HintTexts.rightHints[0], 2000);
				}
			}

			// 书城主控件
			if (pageView.isFocused()) {

				// 选择键
				if (ItemScheduler.isFire(keyCode)) {
					// On a focused view, the fire key finds the selected link and acts on its
					// type; any other type is fetched as a page.
					Widget control = pageView.getSelected();

					// Descends through the selected containers until it reaches a LinkItem. Every
					// selected chain is expected to end in one.
					while (!(control instanceof LinkItem)) {
						control = (((Container) control).getSelected());
					}

					LinkItem binfo = (LinkItem) control;
					String url = binfo.getUrl();

					// A URL may hold a placeholder between two '$' signs, e.g. "id=$uid$". The
					// whole "$uid$", both signs included, is replaced by the current page's value
					// stored under that same key. Only the first pair is replaced.
					int sharpStart = binfo.getUrl().indexOf("$");
					if (sharpStart > -1) {

						int sharpEnd = binfo.getUrl().indexOf("$",
								sharpStart + 1);
						String sharp = binfo
								.getUrl().substring(sharpStart,
										sharpEnd + 1);
						url = ErrorLogger.replaceAll(binfo.getUrl(), sharp,
								(String) currentPage.get((Object) sharp));
					}

					// 浏览历史
					if (binfo.getType().equals("history")) {
						// "history" links are consumed with no action.
						return true;
					} else if ("search".equals(binfo.getType())) {
						// A search link's URL becomes the base that commandAction adds the keyword
						// and style to.
						searchUrl = url;
						showSearchForm();
						return true;

					} else if ("jump-page".equals(binfo.getType())) {
						// 外部链接交由平台打开
						if ((binfo instanceof ButtonItem)
								&& (((ButtonItem) binfo).isExternal())) {
							try {
								openPlatformUrl(((ButtonItem) binfo).getUrl());
							} catch (ConnectionNotFoundException e) {
								e.printStackTrace();
							}
							return true;
						}
						// 页码跳转
						searchUrl = url;
						// commandAction appends the encoded number straight onto searchUrl, so a
						// link ending in "page=" with 7 typed becomes "page=7".
						BookCityScreen bookCityScreen = this;
						String pageno = (String) currentPage
								.get((Object) "pageno");
						String pagetotal = (String) currentPage
								.get((Object) "pagetotal");
						String today = "";
						// The title shows "(pageno/pagetotal)" only when the page holds both, e.g.
						// "(3/12)".
						if (pageno != null && pagetotal != null) {

							today = "(" + pageno + "/"
									+ pagetotal + ")";

						}

						String title = "请输入跳转页码" + today;

						bookCityScreen.searchItem = new TextField(title, "",
								32, TextField.NUMERIC);
						bookCityScreen.searchItem.setString("");

						// ok_cmd is not added to the form here; itemStateChanged adds it once a
						// number is typed.
						bookCityScreen.ok_cmd = new Command("提交",
								Command.OK, 0);
						Command back_cmd = new Command("返回",
								Command.BACK, 0);

						// create jump form
						bookCityScreen.jumpForm = new Form(
								"页码跳转");
						bookCityScreen.jumpForm.append(bookCityScreen.searchItem);
						bookCityScreen.jumpForm.addCommand(back_cmd);
						bookCityScreen.jumpForm.setCommandListener(bookCityScreen);
						bookCityScreen.jumpForm.setItemStateListener(bookCityScreen);
						ItemScheduler.setPendingDisplayable(bookCityScreen.jumpForm);
						return true;
					} else if ("wap".equals(binfo.getType())) {

						// 外部链接交由平台打开
						if ((binfo instanceof WapItem)
								&& (((WapItem) binfo).isExternal())) {
							try {
								openPlatformUrl(((WapItem) binfo).getUrl());
							} catch (ConnectionNotFoundException e) {
								e.printStackTrace();
							}
							return true;
						} else {
							return true;
						}

					} else if ("openvip".equals(binfo.getType())) {
						searchUrl = url;
						// The VIP link only configures VipBindForm with the product details; no
						// request is sent from here.
						if (binfo instanceof VipItem) {
							VipItem vi = (VipItem) binfo;
							VipBindForm.getInstance().configure(url, vi.getProductCode(),
									vi.getProductName(), vi.getProductPrice());
						}
						return true;
					} else if ("logout".equals(binfo.getType())) {
						if (binfo instanceof LogoutItem) {

							// 执行注销
							LoginForm.logout();
							LoginForm.getInstance().reloadFields(true);
							// 有历史时返回上一页
							if (hasHistory()) {
								try {
									goBack();
								} catch (Exception e) {
									e.printStackTrace();
								}
								return true;
							}

						}

						return true;
					} else if ("login".equals(binfo.getType())) {
						if (binfo instanceof LoginItem) {
							LoginForm.getInstance().reloadFields(true);
						}
						return true;
					}
					// Following the "添加收藏" button keeps pendingOpen; any other button clears it.
					if (binfo instanceof ButtonItem) {
						pendingOpen = ((ButtonItem) binfo).getText().equals("添加收藏") ? pendingOpen
								: false;
					}
					boolean read = false;
					if (binfo instanceof WapItem) {
						String target = null;
						if (target != null) {
							read = true;
						}
					}
					// Other links fetch the URL as a page, and lastUrl remembers it so dialog 103
					// can reopen it.
					this.showMessage(url, "正在联网，请稍候", null,
							read);

					lastUrl = url;

					return true;
				}

				// Keys the view does not use are swallowed, except the second soft key, which
				// returns false so the caller handles it.
				if (pageView.handleKey(keyCode)) {
					return true;
				}
				if (ItemScheduler.isSoftKey2(keyCode)) {
					return false;
				}

				return true;
			} else {
				// With the view unfocused, right, '6' or '4' give it focus on its first item.
				if (ItemScheduler.isRight(keyCode) || keyCode == '6'
						|| keyCode == '4') {
					this.pageView.setSelectionActive(true);

					this.pageView.selectFirst();

					return true;
				} else if (ItemScheduler.isSoftKey2(keyCode)) {

					DisplayInfo d = (DisplayInfo) getDisplay();
					d.getStatusBar().showText(null, -1);
					return false;
				}

			}
			// Other keys on an unfocused view go to the container's own handling.
			return super.handleKey(keyCode);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// An exception anywhere above ends here, and the key is reported as not handled.
		return false;

	}

	/**
	 * Handles the search and jump forms. BACK from either clears the pending displayable, which
	 * returns to this screen without sending anything.
	 */
	public final void commandAction(Command c, Displayable d) {

		if (c.getCommandType() == Command.BACK) {
			ItemScheduler.setPendingDisplayable((Displayable) null);
		}
		// 查询输入框
		else if (d.equals((Object) null)) {
			if (c.getCommandType() == Command.OK) {
				try {
					// This branch posts the text field's UTF-8 bytes as the body; showMessage
					// switches to POST whenever data is given.
					this.showMessage(ServerConfig.submitUrl,
							"正在联网，请稍候", searchItem.getString()
									.getBytes("utf-8"), false);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ItemScheduler.setPendingDisplayable((Displayable) null);
				return;
			}
		}
		// 查询界面
		else if (d.equals(searchForm)) {
			if (c.getCommandType() == Command.OK) {
				if (searchItem.getString() == null
						|| searchItem.getString().trim().length() == 0) {
					ItemScheduler.showError("搜索内容不能为空");
					return;
				} else {

					// The query is the base plus "?keyword=" when the base has no '?', or
					// "&keyword=" when it has one, then the URL-encoded text and "&style=" with 0
					// or 1.
					StringBuffer url = new StringBuffer();

					if (searchUrl == null) {
						url.append(ServerConfig.searchUrl);
						url.append("?keyword=");

					} else {
						url.append(searchUrl);
						url
								.append(searchUrl.indexOf("?") == -1 ? "?keyword="
										: "&keyword=");
					}
					url.append(UrlEncoder.encode(searchItem.getString(), "UTF-8"));
					url.append("&style=");
					url.append(choice.getSelectedIndex());

					this.showMessage(url.toString(), "正在联网，请稍候", null, false);

					ItemScheduler.setPendingDisplayable((Displayable) null);
					return;
				}
			}
		} else if (d.equals(jumpForm)) {
			if (c.getCommandType() == Command.OK) {
				// An empty page number submits nothing and leaves the form on screen.
				if (searchItem.getString() == null
						|| searchItem.getString().trim().length() == 0) {
					return;
				} else {

					StringBuffer url = new StringBuffer();

					url.append(searchUrl);

					url.append(UrlEncoder.encode(searchItem.getString(), "UTF-8"));

					this.showMessage(url.toString(), "正在联网，请稍候", null, false);
					// Cleared after the jump; the next search or jump link sets it again.
					searchUrl = null;
					ItemScheduler.setPendingDisplayable((Displayable) null);
					return;
				}
			}
		}

	}

	/**
	 * Casts the form on display to Form and toggles ok_cmd as the field changes between empty and
	 * non-empty, so submit is offered only while there is text.
	 */
	public final void itemStateChanged(Item item) {
		Form currentForm = (Form) MQQReader.display.getCurrent();
		if (item.equals(searchItem)) {
			if (searchItem.getString().length() > 0) {

				currentForm.addCommand(ok_cmd);

			} else {
				currentForm.removeCommand(ok_cmd);

			}

		}
	}

	/**
	 * With the history list shown, the left key opens the read and delete menu; otherwise a
	 * visible dialog is confirmed, the progress bar blocks the menu, and the main menu opens.
	 */
	public final boolean onLeftSoftKey() {
		if (historyList.isVisible()) {
			DisplayInfo disp = (DisplayInfo) getDisplay();

			getWidth();

			bookMenu = new DownloadSession(ServerConfig.largeFontSize, this);

			bookMenu.addItem(-1, true, -1, false, "阅读",
					null, true, 200);
			bookMenu.addItem(-1, true, -1, false, "删除",
					null, true, 201);

			bookMenu.layout(getX(),
					((DisplayInfo) getDisplay()).getStatusBar().getY(),
					null, 36);
			// The menu is built before it is shown: shown first, the first press showed nothing.
			if (disp.getPopup() == null) {
				disp.setMenu(bookMenu);
			} else {
				disp.getPopup().activate();
			}
		} else {
			// 优先顺序==》舞台>菜单
			if (AppScreens.dialog != null && AppScreens.dialog.isVisible()) {
				AppScreens.dialog.confirm();
				return true;
			}
			// 进度框显示时不弹出菜单
			else if (DownloadMonitor.progressDialog.isVisible()) {
				return true;
			}
			DisplayInfo disp = (DisplayInfo) getDisplay();
			// The login item is enabled only while logged out and the personal centre only while
			// logged in; a popup that is already open gets activate instead.
			if (disp.getPopup() == null) {

				if (LoginForm.isLoggedIn()) {
					mainMenu.setItemEnabled(5, false);
					mainMenu.setItemEnabled(6, true);
				} else {
					mainMenu.setItemEnabled(5, true);
					mainMenu.setItemEnabled(6, false);
				}

				disp.setMenu(mainMenu);

			} else
				disp.getPopup().activate();

		}
		return true;

	}

	/**
	 * Handles the right key in priority order. The history list closes, then a dialog cancels.
	 * With no popup open, the progress bar cancels its request, history goes back, or else the tab
	 * switches.
	 */
	public final boolean onRightSoftKey() {

		// 优先顺序==》舞台>菜单
		if (historyList.isVisible()) {

			this.historyList.setVisible(false);

			return true;
		} else if (AppScreens.dialog != null && AppScreens.dialog.isVisible()) {
			AppScreens.dialog.cancel();
			return true;
		}

		DisplayInfo disp = (DisplayInfo) getDisplay();

		if (disp.getPopup() == null) {
			// 下载弹出对话框，在按返回键时，取消下载

			if (DownloadMonitor.progressDialog.isVisible()) {
				// 取消下载

				if (http_request != null) {
					// Cancelling is refused while isLoading is set, from the start of a chapter
					// download to its end.
					if (!isLoading) {
						// Cancelling removes the request from the queue by the id set in
						// showMessage, hides the bar and resets the animation offset.
						RequestQueue.getInstance().cancel(http_request.getId());

						DownloadMonitor.progressDialog.setVisible(false);
						dwPageYOff = 0;
					}
				}
				return true;

			} else if (hasHistory()) {
				// After going back, a book info page is fetched again even when its view was kept.
				// The URL is compared case-insensitively over the length of baseUrl +
				// "book/showBookInfo.sc"; passing read as true marks it "histo".
				try {
					goBack();
					BookCityScreen bookCity = AppScreens.getInstance().storePanel;
					String url;
					if (bookCity.currentPage != null)
						url = bookCity.currentPage.getUrl();
					else
						url = ServerConfig.homeUrl;
					String seg = ServerConfig.bookInfoUrl;

					boolean mode = url.regionMatches(true, 0, seg, 0,
							(ServerConfig.baseUrl + "book/showBookInfo.sc")
									.length());

					if (mode) {
						bookCity.showMessage(url,
								"正在联网，请稍候", null, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

			else {
				// 无历史时切换窗口
				AppScreens.getInstance().tabPanel.switchPending = true;

				// 55 is the code of '7', so this replays the tab switch key that handleKey passes
				// on.
				getDisplay().handleKey(55);

				return true;

			}
		}

		// With a popup open, the key is consumed without any action.
		return true;

	}

	/**
	 * Handles menu ids; ids not listed here, such as the settings submenu's 602 and 401, go to the
	 * shelf panel's handler.
	 */
	public final void onItemSelected(DownloadSession menu, int id) {
		switch (id) {
		case 100:// 搜索
			UserStats.getInstance().menuHits[67]++;
			searchUrl = null;
			showSearchForm();

			break;

		case 101:// 退出

			UserStats.getInstance().menuHits[69]++;
			AppScreens.getInstance().confirmExit();
			break;

		case 102: // 刷新
			refresh();
			break;

		case 103: // 阅读历史
			// Fills the list with book titles in readHistory order and selects the first. With no
			// history, a hint is centred over this tab just above the status bar instead.
			BookCityScreen bookCity_history = this;

			if (null != AppConfig.readHistory
					&& AppConfig.readHistory.size() != 0) {
				String[] history = new String[AppConfig.readHistory
						.size()];
				for (int i = 0; i < AppConfig.readHistory.size(); i++) {
					Book book = (Book) AppConfig.readHistory.elementAt(i);
					history[i] = book.title;
				}

				bookCity_history.historyList.setItems(history);
				bookCity_history.historyList.setTitle("阅读历史");
				bookCity_history.historyList.setSelectedIndex(0);
				bookCity_history.historyList.setVisible(true);

				return;
			}
			AppScreens.hintPopup.showTip("没有最近阅读历史");
			// Centring example: tab x 0, width 240 and hint width 200 give x = 20.
			AppScreens.hintPopup.setX(bookCity_history.getX()
					+ (bookCity_history.getWidth() - AppScreens.hintPopup.getWidth()) / 2);
			AppScreens.hintPopup.setY(AppScreens.getInstance().getStatusBar()
					.getY()
					- AppScreens.hintPopup.getHeight());

			AppScreens.hintPopup.setVisible(true);

			break;
		case 200: // 阅读
			this.historyList.setVisible(false);

			this.selectHistory((String) null, this.historyList
					.getSelectedIndex());

			return;

		case 1012:// 个人中心

			showProfile();

			break;

		// Removes the selected entry and shows the list again with the first item selected;
		// removing the last entry leaves the list shown empty. The book's files are left on disk.
		case 201:// 删除
			if (AppConfig.readHistory.size() >= 1) {
				AppConfig.readHistory.removeElementAt(this.historyList
						.getSelectedIndex());
				String[] history = new String[AppConfig.readHistory
						.size()];
				for (int i = 0; i < AppConfig.readHistory.size(); i++) {
					Book book = (Book) AppConfig.readHistory.elementAt(i);
					history[i] = book.title;
				}

				this.historyList.setItems(history);
				this.historyList.setTitle("阅读历史");
				this.historyList.setSelectedIndex(0);

				this.historyList.setVisible(true);
				return;
			}

			break;

		case 1011:// 登录
			LoginForm.getInstance().reloadFields(true);
			break;
		default:
			AppScreens.getInstance().shelfPanel.onItemSelected(menu, id);
			break;
		}

	}

	// 刷新当前页面，个人中心页面则重新显示本地个人中心
	public final void refresh() {

		// The personal centre page is built from a local resource, so it is rebuilt with
		// showProfile instead of a request. The URL is checked by a case-insensitive prefix match
		// on baseUrl + "vip/profile.sc"; other pages are fetched again with read set.
		String url;
		if (currentPage != null)
			url = currentPage.getUrl();
		else
			url = ServerConfig.homeUrl;
		String seg = ServerConfig.baseUrl + "vip/profile.sc";

		boolean mode = url.regionMatches(true, 0, seg, 0, (ServerConfig.baseUrl
				+ "vip/profile.sc").length());

		if (!mode) {
			showMessage(url, "正在联网，请稍候", null, true);

			return;
		} else
			showProfile();

	}

	// 打开首页
	public final void goHome() {

		// read is true, so showMessage records "histo" when the current page has a pageid.
		showMessage(ServerConfig.homeUrl,
				"正在联网，请稍候", null, true);

	}

	// 打开指定链接
	public final void openUrl(String url) {
		showMessage(url, "正在联网，请稍候", null, true);
	}

	/**
	 * Labels follow the same priority as the soft key handlers: selected link, retry dialog,
	 * dialog, progress bar (blank), popup, and otherwise the menu.
	 */
	public final String getLeftLabel() {
		DisplayInfo disp = (DisplayInfo) getDisplay();

		if (disp.getSelectedLink() != null) {
			return disp.getSelectedLink().getLabel();
		}
		if (retry_dialog.isVisible()) {
			return "重试";
		} else if (AppScreens.dialog != null && AppScreens.dialog.isVisible()) {
			return "保存";
		} else if (DownloadMonitor.progressDialog.isVisible())
			return "";
		else if (disp.getPopup() != null) {
			return "选择";
		} else if (this.historyList.isVisible()) {
			return "菜单";
		} else
			return "菜单";
	}

	/**
	 * "我的书架" shows when there is no history, because onRightSoftKey then switches tabs instead of
	 * going back.
	 */
	public final String getRightLabel() {
		DisplayInfo disp = (DisplayInfo) getDisplay();

		if (disp.getSelectedLink() != null) {
			return (disp.getSelectedLink().getLink());
		}

		if (DownloadMonitor.progressDialog.isVisible() ||
				disp.getPopup() != null ||
				AppScreens.dialog != null && AppScreens.dialog.isVisible()
				|| this.historyList.isVisible()) {
			return "退出";
		}
		if (!this.hasHistory()) {
			return "我的书架";
		} else {
			return "后退";
		}

	}

	/**
	 * Adopts xmlParser.page as the current page and sizes its view to fill the tab below
	 * headerHeight, all under the lock. onInit has to run before restorePendingSelection, and the
	 * first item is selected when there is no selection to restore.
	 */
	private void loadCurrentPage() {
		try {

			this.currentPage = this.xmlParser.page;

			synchronized (lock) {
				this.pageView = this.currentPage.view;
				this.pageView.setSelectionActive(true);

				ItemListView view = pageView;
				if (null != view) {
					view.setPosition(getX(), getY()
							+ headerHeight);
					view.setWidth(getWidth());
					view
							.setHeight(getHeight()
									- headerHeight);
				}
				this.pageView.onInit();
				if (!pageView.restorePendingSelection()) {

					pageView.selectFirst();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends a new record on each call, so saving one key twice leaves two records. Layout
	 * example: a 1000-byte image with key "k" gives 4 + 1000 + 2 + 1 = 1007 bytes, since writeUTF
	 * adds a 2-byte length.
	 */
	public final void saveImage(String k, byte[] v) {

		if (m_sRmsName_figure == null || m_sRmsName_figure.equals("")
				|| k == null || k.equals("")) {
			return;
		}

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);

		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(m_sRmsName_figure, true);

			dos.writeInt(v.length);
			dos.write(v);
			dos.writeUTF(k);
			byte[] recods = os.toByteArray();
			rs.addRecord(recods, 0, recods.length);
			rs.closeRecordStore();
			rs = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				os.close();
			} catch (Exception e) {

			}
			try {
				dos.close();
			} catch (Exception e) {

			}

			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception e) {

			}
		}
	}

	private boolean startSearchCheck() {
		try {

			if (AppConfig.version == 0) {
				return false;
			}
			for (int s = 0; s < xmlParser.page.images.size(); s++) {
				ImageItem item = (ImageItem) xmlParser.page.images.elementAt(s);
				if (item.image == null) {
					String url = null;
					url = item.getKey();
					if (url == null || url.equals("")
							|| url.indexOf("http://") == -1)
						continue;

					String realUrl = url;
					// The item is registered before submitting, so the reply's URL finds it in
					// onProgress.
					m_pImageRequest.put(url, item);
					HttpRequest httpRequest = new HttpRequest(realUrl, null,
							this, true);
					httpRequest.setMethod("GET");
					httpRequest.type = m_bTypeImage;
					RequestQueue.getInstance().submit(
							httpRequest);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}

	/**
	 * Builds a fresh search form on each call. The form starts without its OK command, which
	 * itemStateChanged adds once text is typed.
	 */
	private void showSearchForm() {

		searchItem = new TextField("请输入图书或作者名", "", 32, TextField.ANY);
		searchItem.setString("");
		String[] choices = { "按图书名搜索", "按作者搜索" };
		choice = new ChoiceGroup("", Choice.EXCLUSIVE, choices, null);

		ok_cmd = new Command("搜索",
				Command.OK, 0);
		Command back_cmd = new Command("返回",
				Command.BACK, 0);

		// create search form
		searchForm = new Form("搜索图书");
		searchForm.append(searchItem);
		searchForm.append(choice);
		searchForm.addCommand(back_cmd);
		searchForm.setCommandListener(this);
		searchForm.setItemStateListener(this);

		ItemScheduler.setPendingDisplayable(searchForm);

	}

	/**
	 * Opens the history book at index id in the reader. Only when opening succeeds does the book
	 * move to the front, e.g. id 3 goes to 0 while entries 0 to 2 shift to 1 to 3, and the screen
	 * switches to 2.
	 */
	private void selectHistory(String url, int id) {

		try {
			if (id < 0 || id >= AppConfig.readHistory.size()) {
				return;
			}

			Book init = (Book) AppConfig.readHistory
					.elementAt(id);

			if (!ReaderScreen.getInstance().openChapterAndRead(init)) {
				return;
			}

			if (id > 0) {
				Object removed = AppConfig.readHistory
						.elementAt(id);
				AppConfig.readHistory
						.removeElement(removed);

				AppConfig.readHistory
						.insertElementAt(removed, 0);
			}
			ItemScheduler.getInstance().switchScreen(2);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final HttpRequest getHttpRequest() {
		return http_request;
	}

	public final void showMessage(String result, String msg, byte[] data,
			boolean read) {
		if (result == null || result.length() == 0
				|| result.indexOf("http://") == -1) {
			return;
		}

		if (currentPage != null) {
			String id = (String) currentPage.get((Object) "pageid");
			if (id != null) {
				// AppConfig.deviceInfo records the current page id in lower case, or "histo" when
				// read is set; the default case of onItemAction checks it to resend with the same
				// flag.
				if (!read)
					AppConfig.deviceInfo = id.toString()
							.toLowerCase();
				else
					AppConfig.deviceInfo = "histo";
			} else {
				AppConfig.deviceInfo = null;
			}

		}

		http_request = new HttpRequest(result, null, this, true);

		http_request.setOutput((OutputStream) null);
		http_request.setHeader(ServerConfig.checkVersionKey,
				AppConfig.version + "");

		if (data != null) {
			http_request.setBody(data);
			http_request.setMethod("POST");

		} else {
			http_request.setMethod("GET");

		}

		int id = RequestQueue.getInstance().submit(http_request);
		http_request.setId(id);
		dwPageYOff = 0;
		DownloadMonitor.progressDialog.setLabel(msg);
		DownloadMonitor.progressDialog.setVisible(true);
		DownloadMonitor.progressDialog.setProgress(0);
		DownloadMonitor.progressDialog
				.setMax(m_dwMaxPageScroll);

	}

	/**
	 * Handles a finished reply. Image and download replies are handled in onProgress, so they
	 * return at once. A body whose Content-Encoding contains "zip" is gunzipped first, and an
	 * empty result drops the reply.
	 */
	public final void onComplete(HttpRequest param, HttpRequest result) {
		System.out
				.println("In QQBookCity.java decode()-----------------------------17:30------------------------------");
		try {
			// 屏蔽图片显示
			if (param.type == m_bTypeDownload
					|| param.type == m_bTypeImage) {
				return;
			} else if (param.type == 51) {
				return;
			}
			byte[] bDecodedData = result.getBody();
			// 处理zip页面
			String sEncoding = result.getHeader("Content-Encoding");
			if ((sEncoding != null) && (sEncoding.indexOf("zip") != -1)) {
				ByteArrayInputStream bais = new ByteArrayInputStream(
						bDecodedData);
				bDecodedData = ErrorLogger.gunzip(bais);
				try {
					bais.close();
				} catch (Exception ex) {
				}
				if (null == bDecodedData || bDecodedData.length == 0) {
					return;
				}

			}

			xmlParser.parse(bDecodedData);
			String opcode = xmlParser.page.get((Object) this.m_sPageKey)
					.toString().toLowerCase();

			// downloadbook
			if (opcode.equals("downloadbook".toLowerCase())) {

				// A "downloadbook" reply adds a local book to the shelf, marked encrypted only
				// when "encrypt" is 1.
				param.type = m_bTypeBookInfo;

				AppScreens screens = AppScreens.getInstance();

				String name = ErrorLogger.decode(new StringBuffer(xmlParser.page
						.get((Object) "book_title").toString()));

				int taste = Integer.parseInt(xmlParser.page
						.get((Object) "encrypt").toString());

				boolean encyrt = taste == 1;

				screens.shelfPanel.addLocalBook(name, param.getUrl(),
						1, false, encyrt);

			}

			// chapter
			else if (opcode.equals("readonline".toLowerCase())) {
				int error_code = Integer.parseInt(xmlParser.page
						.get((Object) "code").toString());
				String msg = xmlParser.page.get((Object) "message")
						.toString();

				rechargeUrl = xmlParser.page
						.get((Object) "chargeurl").toString();
				payUrl = xmlParser.page
						.get((Object) "purchaseurl").toString();

				// A nonzero code with an empty down_url shows a dialog and stops. A nonzero code
				// with a down_url falls through to the chapter download. Dialog ids 100–103 come
				// back to onItemAction(int, SettingItem).
				if (error_code != 0) {
					try {
						String url = xmlParser.page
								.get((Object) "down_url").toString();
						// 没有下载地址时提示错误信息
						if (url == null || url.equals("")) {
							// The progress bar is hidden before any dialog is shown.
							onResult(0);
							// A user who is not logged in gets dialog 100, whose confirm opens
							// login through onItemAction.
							if (!LoginForm.isLoggedIn()) {
								MessageBox dialog = new MessageBox(100,
										msg, "确定", "取消", this);
								ItemScheduler.getInstance().getDisplay().showDialog(dialog);
								return;
							}

							// Code -10 offers recharge (dialog 101); -6, -9 and -5 offer purchase
							// (102); any other nonzero code shows a notice (103).
							switch (error_code) {
							case -10:

								rechargeDialog = new MessageBox(101,
										msg, "元宝充值", "取消",
										this);
								ItemScheduler.getInstance().getDisplay().showDialog(rechargeDialog);
								return;
							case -6:
							case -9:
							case -5:

								payDialog = new MessageBox(102,
										msg, "购买", "取消", this);
								ItemScheduler.getInstance().getDisplay()
										.showDialog(payDialog);
								return;
							default: {
								notice_dialog = new MessageBox(103,
										msg, "确定", "", this);
								ItemScheduler.getInstance().getDisplay().showDialog(
										notice_dialog);
								return;
							}
							}
						}
					} catch (Exception e) {
						// A reply without a down_url value makes toString throw, and nothing
						// further is done.
						return;
					}
				}

				// onProgress's completion branch (pace 6) branches on this type, so the value set
				// here decides what happens to this same request.
				param.type = m_bTypeChapter;

				String bookid = xmlParser.page.get(
						(Object) "book_id").toString();
				String bname = ErrorLogger.decode(new StringBuffer(xmlParser.page
						.get((Object) "book_title").toString()));
				int bid = Integer.parseInt(xmlParser.page
						.get((Object) "chapter_id").toString());
				String name = ErrorLogger.decode(new StringBuffer(xmlParser.page
						.get((Object) "chapter_title").toString()));
				Object size = xmlParser.page.get((Object) "encode");
				int max_chapter = Integer.parseInt(xmlParser.page
						.get((Object) "book_max_chapter")
						.toString());
				String encry = size != null ? size.toString() : "0";
				m_pDwonBook = null;

				// A book already in history with the same id is reused. A different chapter or a
				// missing file resets its offset and refills it for download; the same chapter
				// with its file present becomes a download type, so onProgress opens the existing
				// file.
				for (int i = 0; i < AppConfig.readHistory
						.size(); i++) {
					Book oldBook = (Book) AppConfig.readHistory
							.elementAt(i);

					// 这本书已经下载
					if (oldBook.id.equals(bookid)) {
						m_pDwonBook = oldBook;
						// 判断书的文件是否存在
						boolean book_exist = false;

						FileConnection fc = (FileConnection) Connector.open(
								oldBook.path,
								Connector.READ_WRITE);
						if (fc != null && fc.exists()) {
							book_exist = true;
						}
						if (null != fc)
							fc.close();

						// 插入章节，重新下载
						if (oldBook.chapterIndex != bid
								|| !book_exist) {
							// fillBook writes into m_pDwonBook, which was just set to the history
							// book.
							m_pDwonBook.offset = 0;
							fillBook(param.getOriginalUrl(), name, bid,
									max_chapter, xmlParser.page
											.get((Object) "down_url")
											.toString(), encry);
						} else {
							// 阅读本地
							param.type = m_bTypeDownload;
						}

						break;
					}

				}

				// 新的书
				if (m_pDwonBook == null) {
					// A book not in history starts as a new Book with status 105 and the reply's
					// title and id.
					m_pDwonBook = new Book(1);
					m_pDwonBook.status = 105;
					m_pDwonBook.title = bname;
					m_pDwonBook.id = bookid;

					fillBook(param.getOriginalUrl(), name, bid,
							max_chapter, xmlParser.page
									.get((Object) "down_url")
									.toString(), encry);
				}
				m_pDwonBook.online = true;

				// book
			} else if (opcode.equals("purchase".toLowerCase())) {

				String msg = xmlParser.page.get((Object) "message")
						.toString();
				int error_code = Integer.parseInt(xmlParser.page
						.get((Object) "code").toString());
				int type = Integer.parseInt(xmlParser.page
						.get((Object) "paytype").toString());
				rechargeUrl = xmlParser.page
						.get((Object) "chargeurl").toString();
				// Code 2 shows a notice. With paytype 0, pendingOpen is set only when the top
				// history page is not a book info page; any other paytype always sets it.
				switch (error_code) {
					// 属于正常订购对话框
					case 2: {
						if (type == 0) {
							notice_dialog = new MessageBox(103,
									msg, "确定", "", this);
							ItemScheduler.getInstance().getDisplay().showDialog(
									notice_dialog);
							enterhistoryurl = ((Page) history
											.elementAt(history.size() - 1))
									.getUrl();
							// 当前页不是图书信息页时，确认后重新打开上次的链接
							if (!enterhistoryurl
									.regionMatches(
											true,
											0,
											ServerConfig.bookInfoUrl,
											0,
											(ServerConfig.baseUrl + "book/showBookInfo.sc")
													.length())) {
								pendingOpen = true;
							}

						} else {
							notice_dialog = new MessageBox(103,
									msg, "确定", "", this);
							ItemScheduler.getInstance().getDisplay().showDialog(
									notice_dialog);
							pendingOpen = true;

						}
					}
					default: {
					}
				}

				// A non-empty downloadurl ends handling here. With an empty one the bar is hidden,
				// then login, recharge (code 3) or a notice (code 4) follows.
				try {
					String url = null;
					url = this.xmlParser.page
							.get((Object) "downloadurl").toString();
					// download
					if (url == null || url.equals("")) {
						onResult(0);
					}

					else {
						return;
					}

					// A user who is not logged in gets dialog 100, which leads to login.
					if (!LoginForm.isLoggedIn()) {
						MessageBox dialog = new MessageBox(100,
								msg, "确定", "取消", this);
						ItemScheduler.getInstance().getDisplay().showDialog(dialog);
						return;
					}

					switch (error_code) {
					case 3:

						rechargeDialog = new MessageBox(101,
								msg, "元宝充值", "取消",
								this);
						ItemScheduler.getInstance().getDisplay().showDialog(rechargeDialog);
						break;
					case 4: {
						notice_dialog = new MessageBox(103,
								msg, "确定", "", this);
						ItemScheduler.getInstance().getDisplay().showDialog(
								notice_dialog);

					}
					}
				} catch (Exception e) {

				}

			} else if (opcode.equals("page".toLowerCase())) {

				String url = this.xmlParser.page
						.get((Object) "pageid").toString().toLowerCase();

				// 首页数据过短时忽略
				if (url.equals("index".toLowerCase())
						&& bDecodedData.length < 2048) {
					return;
				}

				// 移除旧重定向页面的历史记录
				if (param.type == m_bTypePage) {

					history.removeElementAt(history.size() - 1);
				}
				// Tagging the request as a page request lets a later reply to it replace this
				// entry.
				param.type = m_bTypePage;
				loadCurrentPage();

				currentPage.setUrl(param.getUrl());

				pushPage(currentPage);

				// A fresh index is stored for the next start, and its time feeds paint's daily
				// reload check.
				if (url.equals("index".toLowerCase())) {
					this.saveIndexRecord(bDecodedData);
					AppConfig.totalBytes = System
							.currentTimeMillis();
				}
				// The page's "userid" is kept in lower case as AppConfig.deviceName.
				AppConfig.deviceName = this.xmlParser.page
						.get((Object) "userid").toString()
						.toLowerCase();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 将书名等文本转换为单个文件名片段（替换路径分隔符及转义符）
	private static String toFileNamePart(String s) {
		// Each '/', '\\' and '%' becomes '_', e.g. "a/b%c" becomes "a_b_c"; a null input gives
		// "null".
		StringBuffer sb = new StringBuffer(String.valueOf(s));
		for (int i = 0; i < sb.length(); i++) {
			char ch = sb.charAt(i);
			if (ch == '/' || ch == '\\' || ch == '%') {
				sb.setCharAt(i, '_');
			}
		}
		return sb.toString();
	}

	/**
	 * Copies the reply's chapter fields into m_pDwonBook, which must already be set; the book
	 * counts as encrypted only when encry is "1".
	 */
	private void fillBook(String url, String chapterName, int chapterId, int max,
			String downUrl, String encry) {
		m_pDwonBook.chapterTitle = chapterName;
		m_pDwonBook.bookUrl = url;
		m_pDwonBook.chapterIndex = chapterId;
		m_pDwonBook.maxChapter = max;
		m_pDwonBook.downloadUrl = downUrl;
		m_pDwonBook.encrypted = "1"
				.equals(encry);
	}

	/**
	 * Closes the chapter file's output stream before its connection and clears both, so a second
	 * call does nothing.
	 */
	private void hideProgress() {

		try {
			if (fOut != null) {
				fOut.close();
				fOut = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (m_pfc != null) {
				m_pfc.close();
				m_pfc = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A failed page request hides the bar, and a failed download closes its file and clears
	 * isLoading. A failed image request only drops its entry. Every other failure shows the retry
	 * dialog with the referer appended, and confirming it resends http_request's URL through
	 * onItemAction's default case.
	 */
	public final void onError(HttpRequest param, HttpRequest result) {
		if (param.type == this.m_bTypePage) {
			this.onResult(0);
		}

		if (param.type == m_bTypeDownload) {
			hideProgress();
			isLoading = false;
			this.onResult(0);
		}
		// Image failures are quiet; the item keeps no image and may be requested again by a later
		// startSearchCheck.
		if (param.type == m_bTypeImage) {
			m_pImageRequest.remove(param.getUrl());
		} else {
			// 弹出错误信息对话窗口

			DownloadMonitor.progressDialog.setVisible(false);

			dwPageYOff = 0;

			retry_dialog.setMessage("联网超时，请重试"
					+ result.getReferer(), true);
			ItemScheduler.getInstance().getDisplay().showDialog(retry_dialog);
			ItemScheduler.requestRepaint();

		}

		return;

	}

	/**
	 * Pace 7 closes a download's file and pace 6 marks completion; any other pace drives the bar
	 * animation while the progress dialog shows. The return value is always true.
	 */
	public final boolean onProgress(HttpRequest param, HttpRequest result,
			int pace) {

		if (pace == 7) {

			if (param.type == m_bTypeDownload) {

				hideProgress();

			}
			return true;

		} else if (pace == 6) {

			AppScreens.getInstance().tabPanel.loadState = 1;

			if (param.type == m_bTypePage) {
				// A completed page fetches its missing images, then the bar shows full for 100 ms
				// before it hides.
				startSearchCheck();
				this.onResult(100);
				ItemScheduler.requestRepaint();

			} else if (param.type == m_bTypeImage) {
				Object item = m_pImageRequest.get(param
						.getUrl());

				if (item != null) {
					ImageItem hit = (ImageItem) item;
					byte[] pic = result.getBody();
					try {
						hit.setImage(Image.createImage(pic, 0, pic
								.length));
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (!DownloadMonitor.progressDialog.isVisible())
						ItemScheduler.requestRepaint();
					m_pImageRequest.remove(param
							.getUrl());

					// The decoded item is repainted at once, and the raw bytes go to an ImageSaver
					// thread together with the item.
					new ImageSaver(this, hit, pic).start();
				}
				// The first image reply of a run builds the update check request once, guarded by
				// MQQReader.isUpdated, and shows the bar for it when one is returned.
				if (!MQQReader.isUpdated) {
					AppConfig.checkedToday = true;
					http_request = AppConfig.buildUpdateRequest();

					if (http_request != null) {

						dwPageYOff = 0;

						DownloadMonitor.progressDialog
								.setLabel("正在检查更新...");
						DownloadMonitor.progressDialog.setVisible(true);

						DownloadMonitor.progressDialog.setProgress(0);
						DownloadMonitor.progressDialog
								.setMax(m_dwMaxPageScroll);

					}
					MQQReader.isUpdated = true;
				}

			}
			// 保存并隐藏文件
			else {
				// The chapter reply's download URL is fetched into a file. isLoading blocks
				// cancelling until the file is complete or fails.
				if (param.type == m_bTypeChapter) {
					isLoading = true;

					String url = m_pDwonBook.downloadUrl;
					if (url != null && !url.equals("")) {
						try {
							hideProgress();

							String writePath = null;
							if (!AppConfig.readHistory
									.contains(this.m_pDwonBook)) {

								// A book not yet in history gets a path under
								// AppConfig.currentPath, e.g. title "a/b", id "9" and chapter 3
								// give the name "a_b9.3".
								writePath = AppConfig.currentPath
										+ "QQReader_New/"
										+ toFileNamePart(this.m_pDwonBook.title)
										+ toFileNamePart(this.m_pDwonBook.id)
										+ "."
										+ this.m_pDwonBook.chapterIndex;
								this.m_pDwonBook.path = writePath;
							} else {
								writePath = this.m_pDwonBook.path;
							}

							m_pfc = (FileConnection) Connector.open(
									writePath, Connector.READ_WRITE);

							if (m_pfc != null) {
								// An existing file is deleted and created again, so the chapter is
								// always written from the start.
								if (m_pfc.exists()) {
									m_pfc.delete();

								}
							}
							m_pfc.create();

							http_request = new HttpRequest(url, null,
									this, true);
							http_request.type = m_bTypeDownload;
							// 设置输出
							fOut = m_pfc.openOutputStream();

							http_request.setOutput(fOut);

							// 支持断点续传
							http_request.setHeader("range",
									"bytes=--1");

							http_request.setMethod("GET");
							int id = RequestQueue.getInstance().submit(
									http_request);
							http_request.setId(id);

							DownloadMonitor.progressDialog
									.setLabel("正在获取内容...");
						} catch (SecurityException ex) {
							ErrorLogger.onSecurityError();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

				} else if (param.type == m_bTypeDownload) {

					// Fills the bar at once; the file is closed and detached from the request
					// before it is read.
					dwPageYOff = m_dwMaxPageScroll;

					param.type = 50;
					// The chapter file is complete: the bar may be cancelled again.
					isLoading = false;

					try {
						hideProgress();
						param.setOutput((OutputStream) null);

					} catch (Exception e1) {
						e1.printStackTrace();
					}

					try {
						String encoding = result.getHeader("Content-Encoding");
						boolean feeOrNo = m_pDwonBook.encrypted;

						// A gzip chapter is unpacked in place through moveFile, using the same
						// path as source and target; if that fails, the bar hides and the reader
						// is not opened.
						if (encoding != null && encoding.indexOf("zip") != -1) {

							if (ErrorLogger.moveFile(
									this.m_pDwonBook.path,
									this.m_pDwonBook.path, true, feeOrNo)) {

							} else {
								onResult(0);
								ItemScheduler.requestRepaint();
								return true;
							}

						}

						m_pDwonBook.encoding = 4;

						// 放在管理器里管理

						if ((ReaderScreen.getInstance()
								.openChapterAndRead(m_pDwonBook))) {

							// History holds at most 10 books. When a new book arrives and it is
							// full, the last book's file and index file are deleted and the book
							// is removed, then the new one goes to the front. A book already in
							// history just moves to the front.
							if (!AppConfig.readHistory
									.contains(this.m_pDwonBook)) {
								if (AppConfig.readHistory
										.size() >= 10) {

									// The last element is the oldest, since books are always
									// inserted at index 0.
									Book tmp = (Book) AppConfig.readHistory
											.lastElement();
									try {

										// 删除最旧一本书的文件
										FileConnection c = null;
										c = (FileConnection) Connector.open(
												tmp.path,
												Connector.READ_WRITE);
										if (c != null && c.exists()) {

											c.delete();
										}
										if (c != null)
											c.close();
										ReaderScreen r = ReaderScreen.getInstance();
										c = (FileConnection) Connector.open(
												r.getIndexPath(tmp),
												Connector.READ_WRITE);
										if (c != null && c.exists()) {

											c.delete();
										}
										if (c != null)
											c.close();

									} catch (Exception e) {
										e.printStackTrace();
									}

									// 删除指定的书籍
									AppConfig.readHistory
											.removeElement(tmp);
								}
								AppConfig.readHistory
										.insertElementAt(m_pDwonBook, 0);
							} else {
								AppConfig.readHistory
										.removeElement(m_pDwonBook);
								AppConfig.readHistory
										.insertElementAt(m_pDwonBook, 0);
							}

							ItemScheduler.getInstance().switchScreen(2);
						}

					} catch (SecurityException ex) {
						ErrorLogger.onSecurityError();

					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// 无论后来咋样，都结束进度条更新
					this.onResult(0);

					ItemScheduler.requestRepaint();
					return true;
				} else if (param.type == m_bTypeBookInfo) {
					this.onResult(0);
					ItemScheduler.requestRepaint();

				} else {
					this.onResult(0);
					ItemScheduler.requestRepaint();

				}
			}
		} else if (DownloadMonitor.progressDialog.isVisible()) {

			// 按进度计算滚动量
			int progress = pace * m_dwPageScrollStep < m_dwMaxPageScroll ? pace
					* m_dwPageScrollStep
					: m_dwMaxPageScroll;

			// The offset is pace × 30, capped at 180, e.g. pace 3 gives 90 and pace 10 gives 180.
			// Chapter replies stop at 90, download offsets never go back, and other types follow
			// pace directly.
			if (param.type == m_bTypeChapter) {
				// 预读部分修正动画
				dwPageYOff = progress < m_dwMaxPageScroll / 2 ? progress
						: m_dwMaxPageScroll / 2;
			} else if (param.type == m_bTypeDownload) {

				if (dwPageYOff < progress) {
					dwPageYOff = progress;

				}

			} else
				dwPageYOff = progress;

		}
		return true;
	}

	/**
	 * Shows the bar full, waits millis milliseconds on the calling thread when positive, then
	 * hides it; nothing happens when the bar is hidden.
	 */
	private void onResult(int millis) {
		try {
			if (DownloadMonitor.progressDialog.isVisible()) {

				// 自动填满进度条
				this.dwPageYOff = m_dwMaxPageScroll;

				if (millis > 0)
					Thread.sleep(millis);
				// 防止再一次卷动
				DownloadMonitor.progressDialog.setVisible(false);

				this.dwPageYOff = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void pushPage(Page page) {

		Page top;

		// Once there are more than three entries, the entry four from the end loses its view, e.g.
		// with five entries index 1 does, so going back to it fetches it again.
		if ((history.size() > 3)) {

			top = (Page) history.elementAt(history.size() - 3
					- 1);

			top.view = null;

			top = null;
		}
		// Two pages in a row with the same pageid, compared in lower case, keep only the newer
		// one.
		if (history.size() > 0) {

			top = (Page) history.lastElement();

			// 如果连续的页面是两个名相同的,则以最近的方面为替换代码
			if (top.get((Object) "pageid").toString().toLowerCase()
					.equals(page.get((Object) "pageid").toString()
							.toLowerCase())) {
				top.view = null;
				// 从历史中移除该页
				history.removeElement(top);

			}
		}
		history.addElement(page);
		page = null;
	}

	/**
	 * Returns false when only the first page is left. A previous page whose view was dropped is
	 * fetched again as a page request. Otherwise its view is restored and the top entry is
	 * removed.
	 */
	private boolean goBack() {

		// 第一页返回退出
		if (history.size() <= 1) {

			return false;
		}

		Page getBack = (Page) history.elementAt(history.size() - 2);

		// A null view marks a page dropped by pushPage.
		boolean ref = getBack.view == null;

		if (ref) {

			showMessage(getBack.getUrl(), "正在联网，请稍候", null, false);

			http_request.type = m_bTypePage;

		} else {
			currentPage = getBack;
			pageView = currentPage.view;
			String pageid = getBack.get((Object) "pageid").toString()
					.toLowerCase();
			if (pageid.equals("myfavorite")) {
				refresh();
			}

			// The index view is set up again. A selected MultilineElement is kept from taking part
			// in that, and focus is restored to the view's focused item afterwards.
			if (pageid.equals("index".toLowerCase())) {

				Widget control = pageView.getSelected();
				boolean selectionlocked = false;
				if (control instanceof MultilineElement) {
					selectionlocked = true;
					control.setSelectionActive(false);
				}

				pageView.onInit();

				if (selectionlocked) {
					control.setSelectionActive(true);
				}

				int idx = pageView.indexOfFocused();
				if (idx >= 0) {
					pageView.setSelectedIndex(idx);
				}

			}

			// The page being left loses its view before it is removed from history.
			getBack = (Page) history.lastElement();

			if (null != getBack) {
				getBack.view = null;
				getBack = null;
			}
			xmlParser.page = null;
			history.removeElementAt(history.size() - 1);

		}
		getBack = null;
		return true;

	}

	/**
	 * More than one entry means there is a page to go back to; the first page is the root.
	 */
	private boolean hasHistory() {
		if (history.size() > 1) {

			return true;
		}
		return false;

	}

	/**
	 * Keeps the index as a single record: record 1 is overwritten when any record exists,
	 * otherwise a new one is added.
	 */
	private void saveIndexRecord(byte[] v) {
		if (m_sRmsName == null || m_sRmsName.equals("")) {
			return;
		}

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		try {
			dos.write(v, 0, v.length);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			dos.flush();
			byte[] data = os.toByteArray();

			RecordStore rs = RecordStore.openRecordStore(m_sRmsName, true);
			if (rs != null) {

				// The first record added to a new store gets id 1, which is why setRecord and
				// readStoredPage use 1.
				if (rs.getNumRecords() > 0) {
					rs.setRecord(1, v,

					0, v.length);
				} else
					rs.addRecord(data, 0, data.length);

				rs.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				os.close();
			} catch (Exception e) {

			}
			try {
				dos.close();
			} catch (Exception e) {

			}

		}

	}

	/**
	 * Returns record 1 of the index store, or null when the store is empty or cannot be read.
	 */
	private byte[] readStoredPage() {

		if (m_sRmsName == null || m_sRmsName.equals("")) {
			return null;

		}

		try {
			RecordStore rs = RecordStore
					.openRecordStore(m_sRmsName, true);

			if (rs.getNumRecords() == 0) {
				rs.closeRecordStore();
				return null;
			}
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	private byte[] readResource(String path) {

		InputStream in = null;
		try {
			in = this.getClass().getResourceAsStream(path);
			// The resource is read whole, available() bytes. A missing resource throws and
			// returns null.
			byte[] data = new byte[in.available()];
			new DataInputStream(in).readFully(data);
			return data;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Blank while the progress bar shows or a link is selected, so neither is covered by status
	 * text.
	 */
	public final String getStatusText() {
		if (DownloadMonitor.progressDialog.isVisible()
				|| ((DisplayInfo) getDisplay()).getSelectedLink() != null) {
			return "";
		}

		return ItemScheduler.getInstance().getDisplay().getStatusBar().getText();

	}

	/**
	 * Handles dialog choices by id: 100 opens the personal centre or login, 101 opens the recharge
	 * link through the platform, 102 requests the purchase link, and 103 refreshes and may reopen
	 * lastUrl. Any other id, such as the retry dialog's -1, resends http_request's URL.
	 */
	public final boolean onItemAction(int code, SettingItem menu) {

		int id = code;
		switch (id) {
		case 100: {
			// 已登录则打开个人中心，否则登录
			if (LoginForm.isLoggedIn())
				showProfile();
			else

				LoginForm.getInstance().reloadFields(false);
		}
			break;

		case 102: {
			/* 打开购买链接 */
			showMessage(
					payUrl,
					"正在联网，请稍候", null, false);

		}
			break;
		case 101:
			// When the platform cannot take the link, the exception is swallowed and nothing else
			// happens.
			if (rechargeUrl != null) {

				try {
					openPlatformUrl(rechargeUrl);
				} catch (ConnectionNotFoundException e) {
				}

			}
			break;
		case 103: {
			refresh();
			// With pendingOpen set, lastUrl is fetched again, the flag is cleared and the reader's
			// readingMode is set.
			if (pendingOpen)

			{
				showMessage(
						lastUrl,
						"正在联网，请稍候", null, false);
				pendingOpen = false;
				ReaderScreen.getInstance().readingMode = true;

			} else
				refresh();

		}
			break;

		// read is true when the last showMessage recorded "histo", so a retry repeats the same
		// flag.
		default:
			boolean read = false;
			if ("histo".equals(AppConfig.deviceInfo)) {
				read = true;
			}
			showMessage(http_request.getUrl(), "正在联网，请稍候", null,
					read);

			return true;

		}
		return true;
	}

	/**
	 * MIDP's platformRequest returns true when the application has to exit before the platform can
	 * serve the request, so the app then ends.
	 */
	private static void openPlatformUrl(String url)
			throws ConnectionNotFoundException {
		if (MQQReader.instance.platformRequest(url)) {
			MQQReader.instance.notifyDestroyed();
		}
	}

	public final boolean onItemSelect(int code, SettingItem widget) {
		return onItemAction(code, widget);

	}

	/**
	 * Every command is reported as handled without any action.
	 */
	public final boolean handleCommand(int code, SettingItem widget) {
		return true;

	}

	/**
	 * Builds the personal centre from a bundled resource, the VIP variant when LoginForm.isVip,
	 * and pushes it under ServerConfig.vipProfileUrl like a fetched page.
	 */
	public final void showProfile() {

		byte[] pStuff = null;

		pStuff = readResource("/res/profile"
				+ (LoginForm.isVip() ? "vip.xml" : ".xml"));

		xmlParser.parse(pStuff);

		loadCurrentPage();

		currentPage.setUrl(ServerConfig.vipProfileUrl);
		pushPage(currentPage);

	}

}
