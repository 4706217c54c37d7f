/*
 * Runs the reading screen: one shared canvas lays out a page view, a status strip, a clock, menus
 * and pop-up panels over a ReaderFacade. It routes keys, menu ids and dialog results to page
 * turns, settings changes, bookmarks and chapter jumps. hide() must run first, because it builds
 * every child component the other methods use. For online books, moving past a chapter edge
 * fetches a chapter page over HTTP, then downloads the chapter file into a temp file, swaps it in
 * for the book's file and reopens the book; fetchState and scrollPos carry that two-step load and
 * its progress bar between callbacks. Every drawn part switches its layout on AppSettings.spacing
 * values 0, 1 and 3, drawn unrotated, rotated 90 and rotated 270.
 */
package unnamed;

import com.tencent.mqqreader.MQQReader;

import java.io.OutputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

/**
 * One object serves as HTTP listener, chapter-detection listener, form command and item-state
 * listener, and dialog item handler, so every callback below works on the same fields and panels.
 */
public final class ReaderCanvas
extends MenuScreen
implements IRequestListener, ChapterLoaderListener, ItemStateListener, CommandListener, IAction, ItemActionListener {

	// 当前书籍
	private Book currentBook = null;
	/**
	 * Shared reader that owns pagination and the reading offset; it is fetched in hide() and used
	 * throughout, so nothing here works before hide() has run.
	 */
	private ReaderFacade reader = null; // 阅读器

	/**
	 * Created lazily; getInstance does no locking.
	 */
	private static ReaderCanvas instance = null;

	/**
	 * Page view sized by getPageWidth and getPageHeight; its position and size are reset whenever
	 * spacing, full screen or auto reading changes, as openBook, reopenBook, handleAction and
	 * setFullScreen do.
	 */
	private IconView pageView = null; // 阅读区
	private TextSettingsPanel settingsPanel = null;
	private ColorPicker colorPanel = null;
	private PercentJumpPanel percentPanel = null;
	/**
	 * One list reused for both the chapter table and the bookmark table; confirming either opens
	 * the selected Bookmark's book at its offset.
	 */
	private OptionItem chapterList = null;
	private ProgressDialog loadingPanel = null;
	/**
	 * Retry prompt created with id 8, the same key onItemSelect treats as a retry of the last
	 * chapter fetch.
	 */
	private MessageBox2 retryPanel = null;
	private MessageBox messagePanel = null;

	private Menu mainMenu = null;
	private Menu bookmarkMenu = null;
	private Menu jumpMenu = null;
	private Menu displayMenu = null;

	/**
	 * Chapter detection; its progress and results arrive in onChapterResult.
	 */
	private ChapterLoader chapterGuesser = null;
	// 最后活动场景
	public int lastMode = -1;
	
	/**
	 * Request currently in flight; onKeyPressed cancels it through ReportQueue using the status
	 * code stored on it after reporting.
	 */
	private HttpRequest downloader = null; // 当前下载请求

	/**
	 * Progress and fetch state for online chapter loads: maxScroll is 30 * 6 = 180 progress units,
	 * stateFetching (100) means the chapter page request is running, stateFetchingNext (101) means
	 * the chapter file download is running, and -1 means idle.
	 */
	private int scrollPos = 0, chunkSize = 30, maxScroll = chunkSize * 6, 
	        stateFetching = 100, stateFetchingNext = stateFetching + 1,
	        fetchState = -1;
	
	/**
	 * Temp download target, kept open between the start of the second request and the completion
	 * callback; closeTempFile releases both and nulls them.
	 */
	private FileConnection tempFile;
    private OutputStream tempStream;
	
	/**
	 * Set by openBook and cleared by reopenBook or the next onStart. While it is set, onStart
	 * returns after clearing it, refreshMenus builds no menu, and page turns skip saving the
	 * position.
	 */
	private boolean busy = false; // 忙标志
	/**
	 * pendingAutoRead remembers whether auto reading was on when a next-chapter load began, so
	 * onRequestProgress can restart it in the new chapter. The two speed tables that follow both
	 * have 20 entries indexed by AppSettings.lastPage: a higher index scrolls by a larger step at
	 * a shorter interval.
	 */
	private boolean autoReading = false, pendingAutoRead = false; // 是否正在自动翻页
	// 自动浏览步长
	private int[] scrollSteps = new int[] { 3, 4, 5, 6, 7, 7, 8, 9, 10, 11, 11, 12, 13, 14, 15, 15, 16, 17, 18, 19 };
	// 自动浏览刷新间隔
    private int[] scrollIntervals = new int[] { 400, 400, 400, 400, 400, 300, 300, 300, 300, 300, 200, 200, 200, 200,
            200, 100, 100, 100, 100, 100 };

	/**
	 * Skin images are drawn by cell: readIcon in 16-pixel cells, numberImage in 7x9 digit cells
	 * with cell 10 used for the percent sign, and wordImage in 24x11 label cells.
	 */
	private Image frameImage = null;
	private Image readIcon = null;
	private Image numberImage = null;
	private Image wordImage = null;

	// 进度条底色
	private int[] progressBackColors = { 13156519, 13615778, 1649708 };
	// 文字及进度颜色
	private int[] textColors = { 8807168, 11310711, 2508874 };
    /**
     * The two tables above are indexed by themeIndex and these four by the level derived from it;
     * each has three entries, so the index must stay within 0 to 2.
     */
    private int[] thumbFillColors = { 13024933, 9403993, 2242616 };
    private int[] thumbColors = { 5452288, 6964480, 5402224 };
    private int[] thumbBorderColors = { 3085824, 5057280, 6852761 };
    private int[] thumbHighlightColors = { 5452288, 7688465, 5931145 };

	/**
	 * Copy of AppSettings.digitCodes taken when the colour panel opens; cancelling the panel
	 * writes it back over the live-edited value.
	 */
	private String savedColorCode = null;
	/**
	 * Off-screen strips are drawn first and then copied, rotated as a whole, onto the canvas.
	 * statusBuffer is 35 pixels narrower than the page, the clock's width, so the two strips
	 * together span the page width; rebuildBuffers recreates statusBuffer and barBuffer after
	 * layout changes.
	 */
	private Image statusBuffer, barBuffer, clockImage = Image.createImage(35, 21);
	/**
	 * Time of the last auto-scroll step; 0 makes the next cover paint scroll at once.
	 */
	private long lastScrollTime = 0;
	// 待重试的章节跳转命令
	private int pendingChapterOffset = -1;
	// 确定命令
	private Command okCommand = new Command("确定", 4, 0);
	// 返回命令
	private Command backCommand = new Command("返回", 2, 0);
	/**
	 * Text field of the bookmark-name form built in onItemSelect; commandAction reads it and
	 * itemStateChanged watches it.
	 */
	private TextField titleField = null;

	// 无实例化构造器
	private ReaderCanvas() {
	}

	// 取得实例
	public static ReaderCanvas getInstance() {
		// Only the first call creates the instance; its child components stay null until hide()
		// runs.
		if (instance == null) {
			instance = new ReaderCanvas();
		}

		return instance;
	}

	// 初始化场景
	public final void hide() {
		// Builds every child component: bars, page view, menus and pop-up panels. Each panel is
		// sized to a fraction of the screen and placed directly above the footer. Calling this
		// again replaces all of them.
		super.hide();

		reader = ReaderFacade.getInstance();
		header = new StatusBar2(null, null, true);
		header.setVisible(true);

		// 初始化状态栏
		footer = new StatusBar(this);
		footer.setTitle("菜单");
		footer.setSubtitle("返回");
		footer.setCallback(this);
		// 添加状态栏
		this.setFooter(footer);

		// 初始化工具栏控制
		this.header.setVisible(AppSettings.nightMode ? false : true);
		// Both bars are hidden while AppSettings.nightMode is set, which is the flag setFullScreen
		// writes.
		this.footer.setVisible(AppSettings.nightMode ? false : true);

		pageView = new IconView();
		pageView.setSource(reader);
		pageView.setPosX(0);
		// In full screen the page starts at the top; otherwise it starts below the header.
		pageView.setPosY(AppSettings.nightMode ? 0 : header.getHeight2());
		pageView.setWidth(getPageWidth());
		pageView.setHeight(getPageHeight());
		this.addChild(pageView);
		this.setFocus(pageView);

		// 状态栏显示时间
		header.setShowTime(true);

		// Each item carries the action id that handleAction switches on, for example 5 adds a
		// bookmark and 6 lists bookmarks; items that open a submenu use -1.
		bookmarkMenu = new Menu(this.getWidth2() / 2, AppConfig.titleFontSize, this);
		bookmarkMenu.addItem(-1, true, -1, false, "添加书签[5]", null, true, 5);
		bookmarkMenu.addItem(-1, true, -1, false, "查看书签", null, true, 6);

		// 快速导航菜单
		jumpMenu = new Menu(this.getWidth2() / 2, AppConfig.titleFontSize, this);
		jumpMenu.addItem(-1, true, -1, false, "百分比[2]", null, true, 9);
		jumpMenu.addItem(-1, true, -1, false, "首页", null, true, 10);
		jumpMenu.addItem(-1, true, -1, false, "尾页", null, true, 11);
		jumpMenu.addItem(-1, true, -1, false, "上一章节", null, true, 7);
		jumpMenu.addItem(-1, true, -1, false, "下一章节", null, true, 8);

		// 显示设置菜单
		displayMenu = new Menu(getWidth2() / 2, AppConfig.titleFontSize, this);
		displayMenu.addItem(-1, true, 0, false, "全屏阅读[ok]", null, true, 12);
		displayMenu.addItem(-1, true, -1, false, "旋转屏幕[#]", null, true, 13);

		// 主菜单
		mainMenu = new Menu(this.getWidth2() / 2, AppConfig.titleFontSize, this);
		// Item order matters: refreshMenus toggles entries 0 and 7 by index, which are the
		// bookmark submenu and the chapter list here.
		mainMenu.addItem(-1, true, -1, false, "书签", bookmarkMenu, true, -1);
		mainMenu.addItem(-1, true, -1, false, "自动浏览[*]", null, true, 200);
		mainMenu.addItem(-1, true, -1, false, "全文跳转", jumpMenu, true, -1);
		mainMenu.addItem(-1, true, -1, false, "屏幕显示", displayMenu, true, -1);
		mainMenu.addItem(-1, true, -1, false, "文字大小", null, true, 0);
		mainMenu.addItem(-1, true, -1, false, "背景配色", null, true, 1);
		mainMenu.addItem(-1, true, -1, false, "阅读设置", null, true, 201);
		mainMenu.addItem(-1, true, -1, false, "章节目录", null, true, 2);
		// The main menu is anchored by its bottom-left corner at the footer's top edge.
		this.mainMenu.place(this.getPosX(), this.footer.getPosY(), null, Graphics.BOTTOM | Graphics.LEFT);

		// 字体设置
		settingsPanel = new TextSettingsPanel();
		settingsPanel.setWidth(this.getWidth2());
		settingsPanel.setHeight(this.getHeight2() / 2);
		// Panel y is screen height minus footer height minus panel height. With a 320-pixel screen
		// and a 30-pixel footer, the 160-pixel settings panel starts at y 130.
		settingsPanel.setPosition(0, this.getHeight2() - this.footer.getHeight2() - settingsPanel.getHeight2());
		settingsPanel.setVisible(false);

		// 背景配色
		colorPanel = new ColorPicker();
		colorPanel.setWidth(this.getWidth2());
		colorPanel.setHeight(this.getHeight2() / 2);
		colorPanel.setPosition(0, this.getHeight2() - this.footer.getHeight2() - colorPanel.getHeight2());
		colorPanel.setVisible(false);

		// 百分比
		percentPanel = new PercentJumpPanel();
		percentPanel.setWidth(this.getWidth2());
		percentPanel.setHeight(this.getHeight2() / 3);
		percentPanel.setPosition(0, this.getHeight2() - this.footer.getHeight2() - percentPanel.getHeight2());
		percentPanel.setVisible(false);

		// 章节列表
		chapterList = new OptionItem(new ItemViewFactory());
		chapterList.setWidth(this.getWidth2());
		// Two thirds of the screen height, computed as (h / 3) << 1; a height of 320 gives 106 * 2
		// = 212.
		chapterList.setHeight((this.getHeight2() / 3) << 1);
		chapterList.setPosition(0, this.getHeight2() - this.footer.getHeight2() - chapterList.getHeight2());
		chapterList.hide();
		chapterList.setVisible(false);

		// 下载失败
		retryPanel = new MessageBox2(8, "重试", "取消", this);
		// Unlike the other panels it is not set invisible here; onRequestEnd shows it by giving it
		// focus.
		retryPanel.setWidth(this.getWidth2());
		retryPanel.setHeight(this.getHeight2() / 4);
		retryPanel.setPosition(0, this.getHeight2() - this.footer.getHeight2() - this.retryPanel.getHeight2());

		// 初始化下载窗口控件
		loadingPanel = new ProgressDialog(false);
		loadingPanel.setWidth(this.getWidth2());
		loadingPanel.setHeight(this.getHeight2() / 4);
		loadingPanel.setPosition(0, this.getHeight2() - this.footer.getHeight2() - loadingPanel.getHeight2());
		loadingPanel.setVisible(false);

		// 信息提示对话框
		messagePanel = new MessageBox();
		messagePanel.setPosX(this.getPosX() + (this.getWidth2() - this.messagePanel.getWidth2()) / 2);
		messagePanel.setPosY(this.getPosY() + this.getHeight2() - this.footer.getHeight2() - this.messagePanel.getHeight2());
		messagePanel.setVisible(false);

		// 智能断章
		chapterGuesser = new ChapterLoader();
		// Registering this object routes progress and completion of chapter detection to
		// onChapterResult.
		chapterGuesser.setListener(this);

		pendingAutoRead = false;
		loadImages();

		// Border piece that paint() draws in all four corners and stretches along the edges.
		frameImage = ImageCache.loadResImage("read_border_frame.png");
	}

	// 载入图标资源
	private void loadImages() {
		// 释放图像
		readIcon = null;
		// Drops and reloads the three skin images; paint() calls this on every frame, so a skin
		// change shows on the next paint.
		numberImage = null;
		wordImage = null;
		// 重新加载
		readIcon = ImageCache.loadSkinImage("icon_read.png");
		numberImage = ImageCache.loadSkinImage("number.png");
		wordImage = ImageCache.loadSkinImage("word.png");
	}

	// 取得阅读区宽度
	private int getPageWidth() {
		// An odd spacing value (1 or 3) means the page is drawn rotated, so its width comes from
		// the screen height. On a 240x320 screen, normal orientation gives 240 - 24 = 216, and
		// rotated full screen gives 320 - 24 = 296.
		int w = 0;

		if ((AppSettings.spacing % 2) == 1) {
			if (AppSettings.nightMode) {
				w = getHeight2() - 12 * 2;
			} else {
				w = this.getHeight2() - header.getHeight2() - footer.getHeight2();
			}
		} else {
			w = this.getWidth2() - 12 * 2;
		}

		return w;
	}

	// 取得阅读区高度
	private int getPageHeight() {
        // Reserves room for the status strip, and more when auto reading adds its control bar: 45
        // or 60 when rotated or in full screen, 21 or 48 between the bars. Because it reads
        // autoReading, any change to that flag needs a fresh scrollTo with the new size. Rotated
        // on a 240-wide screen, this gives 195, or 180 while auto reading.
        int h = 0;

        if ((AppSettings.spacing % 2) == 1) {
            h = getWidth2() - (autoReading ? 60 : 45);
        } else {
            if (AppSettings.nightMode) {
                h = getHeight2() - (autoReading ? 60 : 45);
            }

            else {
                h = this.getHeight2() - header.getHeight2() - footer.getHeight2()
                        - (autoReading ? 12 * 4 : 21);
            }
        }

        return h;
    }

	// 关闭当前场景回调
	public final void onStart() {
		// Save-and-close step. The first call after openBook only clears busy. Online books are
		// dropped without saving. An offline book has its position saved, becomes the shelf
		// selection, and gets a visible position bookmark holding the current percent.
		try {
			if (busy) {
				busy = false;
				return;
			}

			if (currentBook.online) {
				currentBook = null;
				return;
			}

			// 保存阅读位置
			saveReadPosition();

			// 最近阅读书单
			BookshelfScreen shopScr = MainScreen.getInstance().bookshelf;

			// Keeps the shelf selection and its saved index in step with the book being closed.
			if (currentBook != null) {
				if (BookshelfScreen.selectedBook != currentBook) {
					BookshelfScreen.selectedBook = currentBook;
					AppSettings.selectedIndex = BookshelfScreen.bookShelf.indexOf(currentBook);
				}
			}

			// 定位焦点
			shopScr.recentSelected = true;
            shopScr.resetListPosition();
			shopScr.bookList.setFocused(false);

			// 按阅读时间排序
			if (AppSettings.readMode == 1) {
			    // Read mode 1 keeps the shelf ordered by reading time.
			    BookshelfScreen.sortBooksByTime();
			}

			// 保存阅读位置书签
			if (reader.getOffset() >= 0) {
				// A negative offset means there is no valid position, so no bookmark is written.
				Bookmark bmk = new Bookmark();
				bmk.setPercentText(String.valueOf(reader.getZoom()) + "%");
				bmk.setOffset(reader.getOffset());
				bmk.setVisible(true);
				BookStore.saveBookmark(currentBook, bmk);
			}

			// Cleared last, so saveReadPosition no longer writes to this book.
			this.currentBook = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 打开图书
	public final boolean openBook(Book book) {
		// Sets busy before loading, so the next onStart call only clears the flag. The page view
		// is placed by spacing first, because loadBook paginates to the view's width and height;
		// spacing values other than 0, 1 and 3 keep the previous x.
		try {
			busy = true;
			// 载入部件位置
			if (AppSettings.spacing == 0) {
			    pageView.setPosX(12);
			} else if (AppSettings.spacing == 1) {
	            pageView.setPosX(autoReading ? 48 : 33);
            } else if (AppSettings.spacing == 3) {
                pageView.setPosX(12);
            }
			pageView.setPosY(AppSettings.nightMode ? 12 : header.getHeight2());
			pageView.setWidth(getPageWidth());
			pageView.setHeight(getPageHeight());

			// 创建图像空间
			rebuildBuffers();
			// On success the current page is remembered in lastMode, so onHide can return to it.
			if (reader.loadBook(book, pageView.getWidth2(), pageView.getHeight2())) {
				lastMode = MainCanvas.getInstance().currentPage;
				currentBook = book;
				header.setText(book.title);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 重打开书籍，需要初始化工具栏，页面位置
	public final boolean reopenBook(Book book) {
		// Follows the same layout steps as openBook, but also titles online books by chapter,
		// stamps the open time on offline ones and restores bar visibility; onRequestProgress uses
		// it after a chapter download.
		if (book == null) {
			return false;
		}

		try {
			// Cleared here, unlike openBook, so the next onStart saves normally.
			busy = false;
			// 载入部件位置
			if (AppSettings.spacing == 0) {
                pageView.setPosX(12);
            } else if (AppSettings.spacing == 1) {
                pageView.setPosX(autoReading ? 48 : 33);
            } else if (AppSettings.spacing == 3) {
                pageView.setPosX(12);
            }
			pageView.setPosY(AppSettings.nightMode ? 12 : header.getHeight2());
			pageView.setWidth(getPageWidth());
			pageView.setHeight(getPageHeight());
			// 重建图像空间
			rebuildBuffers();

			if (reader.loadBook(book, pageView.getWidth2(), pageView.getHeight2())) {
				lastMode = MainCanvas.getInstance().currentPage;
				this.currentBook = book;
				if (this.currentBook.online) {
					this.header.setText(book.chapterTitle);
				} else {
					// 更新上次阅读时间
					book.lastOpenedTime = System.currentTimeMillis();
					this.header.setText(book.title);
				}

				String perc = String.valueOf(reader.getZoom());
				if (perc != null) {
					perc = perc + "%";
				}

				this.header.setVisible(AppSettings.nightMode ? false : true);
				this.footer.setVisible(AppSettings.nightMode ? false : true);
				return true;
			}

			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 菜单动作事件处理回调
	public final void handleAction(int id) {
	    // Runs a menu action by id; most ids first bump a usage counter, using a different counter
	    // slot for online and offline books.
	    switch (id) {
            case 200:
                if (currentBook.online) {
                    UserStats.getInstance().menuCounts[73]++;
                } else {
                    UserStats.getInstance().menuCounts[72]++;
                }

                // 自动阅读
                AppSettings.volume = 1;
                // 阅读到最后一页直接翻页
                if (reader.hasNext()) {
                    // The page-turn keys treat hasNext as being on the last page and load the next
                    // chapter there, so starting auto reading on that page loads the next chapter
                    // instead. Otherwise auto reading starts and the page is laid out again with
                    // the auto-reading heights.
                    goNextChapter();
                } else {
                    autoReading = true;
                    // While bookmarkCount equals logLevel, paintCover calls flashBacklight(200) on
                    // each cover paint.
                    AppSettings.bookmarkCount = AppConfig.logLevel;
                    // 垂直布局，预留顶部显示进度
                    if (AppSettings.spacing == 1) {
                        pageView.setPosX(48);
                    }

                    // 重新排版
                    reader.scrollTo(getPageWidth(), getPageHeight(), true);
                }

                return;
            case 0:
                if (currentBook.online) {
                    UserStats.getInstance().menuCounts[61]++;
                } else {
                    UserStats.getInstance().menuCounts[47]++;
                }

                // 展开字体设置
                settingsPanel.setFontSize(AppSettings.backgroundIndex);
                // The panel opens on the stored values; the settings only change when the panel is
                // confirmed in onKeyPressed.
                settingsPanel.setLineSpacing(AppSettings.textColorIndex);
                settingsPanel.setVisible(true);
                return;
            case 1:
                if (currentBook.online) {
                    UserStats.getInstance().menuCounts[62]++;
                } else {
                    UserStats.getInstance().menuCounts[48]++;
                }

                // 展开颜色设置
                colorPanel.selectSecondValue(reader.getCurrentPage());
                // Preselects the panel from the reader's current values, and saves digitCodes so
                // that cancelling can restore them.
                colorPanel.selectFirstValue(reader.getPageCount());
                colorPanel.setVisible(true);
                savedColorCode = AppSettings.digitCodes;
                return;
            case 2:
                UserStats.getInstance().menuCounts[49]++;

                // 展开章节目录
                showChapterList();
                return;
            case 5:
                UserStats.getInstance().menuCounts[36]++;

                // 保存书签
                if (reader.getOffset() >= 0) {
                    // A reader offset below zero means no valid position, so no bookmark is added.
                    addBookmark(reader.getText(), reader.getZoom(), reader.getOffset());
                }
                return;
            case 6:
                UserStats.getInstance().menuCounts[37]++;

                // 列出书签
                Bookmark[] bookmarks = BookStore.getBookmarks(currentBook);
                // A null or empty list shows a dialog; otherwise the shared list switches to
                // bookmarks with the first entry selected.
                if (bookmarks == null || bookmarks.length == 0) {
                    setFocus(new MessageDialog(2, "您没有给本书添加过书签",
                            "确定", "", this));
                    MainCanvas.repaintNeeded = true;
                } else {
                    // 展开书签列表
                    chapterList.setItems(bookmarks);
                    chapterList.setTitle("书签目录");
                    chapterList.setSelection(0);
                    chapterList.setVisible(true);
                }

                return;
            case 7:
                if (currentBook.online) {
                    UserStats.getInstance().menuCounts[52]++;

                    // 加载前章
                    if (currentBook.chapterIndex <= 1) {
                        // Online books move chapter by chapter over the network. chapterIndex 1 is
                        // the first chapter, so from chapter 3 a previous-chapter load (key 6)
                        // fetches chapter 2.
                        showToast("已至本书第一章");
                    } else {
                        loadChapter(6);
                    }

                    return;
                } else {
                    UserStats.getInstance().menuCounts[38]++;

                    Bookmark[] chapters = BookStore.getChapters(currentBook);
                    // Offline books jump through the stored chapter table; an index of -1 or one
                    // past the end only shows a toast inside openChapterAt.
                    openChapterAt(chapters, findCurrentChapter(chapters) - 1);
                }

                return;
            case 8:
                if (currentBook.online) {
                    UserStats.getInstance().menuCounts[53]++;

                    // When chapterIndex equals totalChapters, no further chapter is requested.
                    if (currentBook.chapterIndex >= currentBook.totalChapters) {
                        showToast("已至本书最后一章");
                    } else {
                        loadChapter(7);
                    }

                    return;
                } else {
                    UserStats.getInstance().menuCounts[39]++;

                    Bookmark[] chapters = BookStore.getChapters(currentBook);
                    openChapterAt(chapters, findCurrentChapter(chapters) + 1);
                }

                return;
            case 9:
                if (currentBook.online) {
                    UserStats.getInstance().menuCounts[54]++;
                } else {
                    UserStats.getInstance().menuCounts[40]++;
                }

                try {
                    // A failure to read the percentage is printed, and the panel still opens with
                    // its last value.
                    percentPanel.setValue(reader.getZoom());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // 显示百分比面板
                percentPanel.setVisible(true);
                return;
            case 10:
                if (currentBook.online) {
                    UserStats.getInstance().menuCounts[55]++;
                } else {
                    UserStats.getInstance().menuCounts[41]++;
                }

                // The jump to the first page is handed to reader.hide().
                reader.hide();
                String.valueOf(0.0F);

                return;
            case 11:
                if (currentBook.online) {
                    UserStats.getInstance().menuCounts[56]++;
                } else {
                    UserStats.getInstance().menuCounts[42]++;
                }

                // The jump to the last page uses reader.clearCache(), the same call
                // onRequestProgress makes to land on a previous chapter's end.
                reader.clearCache();
                String.valueOf(reader.getZoom());

                return;
            case 12:
                // 切换全屏显示
                setFullScreen(!AppSettings.nightMode);

                if (currentBook.online) {
                    UserStats.getInstance().menuCounts[57]++;
                } else {
                    UserStats.getInstance().menuCounts[43]++;
                }

                return;
            case 13:
                if (currentBook.online) {
                    UserStats.getInstance().menuCounts[60]++;
                } else {
                    UserStats.getInstance().menuCounts[46]++;
                }

                // 切换屏幕方向: 0 -> 1 -> 3 -> 0
                if (AppSettings.spacing == 0) {
                    // Rotation cycles 0 -> 1 -> 3 -> 0. Value 1 shifts the page right to x 33, or
                    // 48 while auto reading, beside the rotated status strip drawn at the left.
                    AppSettings.spacing = 1;
                    pageView.setPosX(autoReading ? 48 : 33);
                } else if (AppSettings.spacing == 1) {
                    AppSettings.spacing = 3;
                    pageView.setPosX(12);
                } else if (AppSettings.spacing == 3) {
                    AppSettings.spacing = 0;
                    pageView.setPosX(12);
                }

                // Buffers are rebuilt first because their widths depend on spacing; then the page
                // is laid out at the rotated size.
                rebuildBuffers();
                reader.scrollTo(getPageWidth(), getPageHeight(), true);
                return;
            case 201:
                if (currentBook.online) {
                    UserStats.getInstance().menuCounts[75]++;
                } else {
                    UserStats.getInstance().menuCounts[74]++;
                }

                // Opens the options form in mode 1.
                OptionsForm.getInstance().showMode(1);
                return;
        }
	}

	// 刷新菜单
	public final boolean refreshMenus() {
		try {
			// Opens the menu. It stops auto reading first and, if auto reading had been on, asks
			// for a full repaint so the control bar disappears. While busy, no menu is built but
			// true is still returned; an existing menu is only reactivated.
			boolean pre = autoReading;

			autoReading = false;
			if (busy) {
				return true;
			}

			if (this.menu == null) {
				if (this.currentBook.online) {
					// Index 0 is the bookmark submenu and index 7 the chapter list; both are set
					// false for online books and true for offline ones.
					this.mainMenu.setChecked(0, false);
					this.mainMenu.setChecked(7, false);
				} else {
					this.mainMenu.setChecked(0, true);
					this.mainMenu.setChecked(7, true);
				}

				this.mainMenu.focusFirstChecked();
				// The full-screen item's enabled state follows the current full-screen flag.
				this.displayMenu.getItem(0).setEnabled(AppSettings.nightMode ? true : false);

				setMenu(mainMenu);
				// 需要重绘
				if (pre) {
					MainCanvas.repaintNeeded = true;
				}
			} else {
				this.menu.activate();
			}

			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	// 关闭回调
	public final boolean onHide() {
		try {
			// Leaves the screen only when no menu is open: it stops reading and returns to the
			// page saved in lastMode. Page 4 goes through onStart to save the position, then to
			// page 0 with the directory search cancelled; unknown pages fall back to 0. Always
			// returns true.
			if (this.menu == null) {
				reader.stopReading();

				if (lastMode == 1) {
					MainCanvas.getInstance().setCurrentPage(lastMode);
				} else if (lastMode == 3) {
					BookmarkScreen.getInstance().setSource(BookshelfScreen.bookShelf);
					MainCanvas.getInstance().setCurrentPage(lastMode);
				} else if (lastMode == 4) {
					this.onStart();
					MainCanvas.getInstance().currentPage = 0;
					BookshelfScreen.directorySearcher.cancel();
				} else {
					MainCanvas.getInstance().setCurrentPage(0);
				}

				// Reset to 0, so a later onHide without a new open falls back to page 0.
				lastMode = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	// 重建图像空间
	private void rebuildBuffers() {
		try {
            // 缓存无效
            statusBuffer = null;
            barBuffer = null;

            // With a page width of 216, the status buffer is 181x21.
            statusBuffer = Image.createImage(this.getPageWidth() - 35, 21);

            // 自动浏览控制条背景
            int width = 0;

            // The control bar spans the long side when rotated: the screen height minus the bars,
            // or the full height in full screen.
            if ((AppSettings.spacing % 2) == 1) {
                if (AppSettings.nightMode) {
                    width = getHeight2();
                } else {
                    width = this.getHeight2() - header.getHeight2() - footer.getHeight2();
                }
            } else {
                width = this.getWidth2();
            }

            // A 27-pixel-high bar image; paint() draws it with the same transform as the rest of
            // the control bar.
            barBuffer = ImageCache.createSolidImage(width, 27, 0x19000000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	// 绘制状态栏
    private void drawStatusBar(Graphics g) {
        // Redraws the status strip off screen on every call, then copies it rotated to match
        // spacing. The icon moves down 5 pixels, and the bar and digits 3 pixels, in full screen
        // outside auto reading.
        int width = 0, iconY = (AppSettings.nightMode && !autoReading) ? 5 : 0;

        Graphics statusGraphics = statusBuffer.getGraphics();
        statusGraphics.setColor(AppConfig.themeColorsB[AppSettings.getDigitHigh(AppSettings.themeIndex)]);
        statusGraphics.fillRect(0, 0, statusBuffer.getWidth(), statusBuffer.getHeight());
        // Icon cell 0 is used for online books and cell 1 (x 16) for offline books.
        statusGraphics.drawRegion(readIcon, (currentBook.online ? 0 : 1) << 4, 0, 16, 16, Sprite.TRANS_NONE, 0, iconY,
                Graphics.LEFT | Graphics.TOP);

        // 测量进度条宽度
        if ((AppSettings.spacing % 2) == 1) {
            // Track length is 185, or 207 minus the bars, when rotated, and 106 otherwise.
            if (AppSettings.nightMode) {
                width = 185;
            } else {
                width = 207 - header.getHeight2() - footer.getHeight2();
            }
        } else {
            width = 106;
        }

        int barY = 9 + ((AppSettings.nightMode && !autoReading) ? 3 : 0);

        // 绘制进度条
        statusGraphics.setColor(progressBackColors[AppSettings.themeIndex]);
        statusGraphics.fillRect(24, barY, width, 3);
        statusGraphics.setColor(textColors[AppSettings.themeIndex]);
        // When hasNext is true the bar is drawn full. Otherwise it fills zoom percent of the
        // length; for example, 106 * 42.5 / 100 = 45 pixels.
        if (reader.hasNext()) {
            statusGraphics.fillRect(24, barY, width, 3);
        } else {
            statusGraphics.fillRect(24, barY, (int) (width * reader.getZoom() / 100F), 3);
        }

        // 绘制阅读百分比
        int posX = width + 24 + 5;
        int posY = 6 + ((AppSettings.nightMode && !autoReading) ? 3 : 0);
        String s = String.valueOf(reader.getZoom());
        for (int i = 0, len = s.length(); i < len; i++) {
            char c = s.charAt(i);

            // Each digit takes a 7-pixel cell from numberImage, a decimal point is drawn as
            // small-font text and advances by its width, and any other character is skipped. For
            // example, "42.5" draws cells 4 and 2, a dot, then cell 5.
            if (c != '.') {
                int digitCode = (c >= '0' && c <= '9') ? c - '0' : -1;

                // 跳过非数字字符
                if (digitCode != -1) {
                    statusGraphics.drawRegion(numberImage, digitCode * 7, 0, 7, 9, Sprite.TRANS_NONE, posX, posY, Graphics.LEFT | Graphics.TOP);
                    posX += 7;
                }
            } else {
                Font f = AppConfig.smallFont;

                statusGraphics.setFont(f);
                statusGraphics.setColor(textColors[AppSettings.themeIndex]);
                statusGraphics.drawString(".", posX, posY + 9 + 4 - 2, Graphics.BOTTOM | Graphics.LEFT);
                posX += f.stringWidth(".");
            }
        }

        // 百分号
        statusGraphics.drawRegion(numberImage, 10 * 7, 0, 7, 9, Sprite.TRANS_NONE, posX, posY, Graphics.LEFT | Graphics.TOP);

        // Placement per spacing: 0 draws under the page unrotated; 1 draws at the left rotated 90
        // degrees; 3 draws past the page's far edge rotated 270 and shifted down by the clock
        // width, leaving the clock's slot first.
        int destX = 0, destY = 0, transform = Sprite.TRANS_NONE;

        if (AppSettings.spacing == 0) {
            destX = 12;
            destY = AppSettings.nightMode ? pageView.getPosY() + getPageHeight() : header.height + getPageHeight();
            transform = Sprite.TRANS_NONE;
        } else if (AppSettings.spacing == 1) {
            destX = autoReading ? 12 * 2 + 3 : 12; 
            destY = AppSettings.nightMode ? 12 : getPosY() + header.height;
            transform = Sprite.TRANS_ROT90;
        } else if (AppSettings.spacing == 3) {
            destX = pageView.getPosX() + getPageHeight();
            destY = AppSettings.nightMode ? 12 + clockImage.getWidth() : getPosY() + header.height + clockImage.getWidth();
            transform = Sprite.TRANS_ROT270;
        }

        // Other spacing values leave the strip at (0, 0), unrotated.
        g.drawRegion(statusBuffer, 0, 0, statusBuffer.getWidth(), statusBuffer.getHeight(),
                transform, destX, destY, Graphics.LEFT | Graphics.TOP);
    }

    // 绘制阅读区
	public final void paint(Graphics g) {
		// 清屏
        g.setColor(AppConfig.themeColorsB[AppSettings.getDigitHigh(AppSettings.themeIndex)]);
        // Full repaint: clears to the theme background, then draws the frame, page, status strip
        // and bars. An open menu or popup is painted last and ends the frame; otherwise the
        // auto-reading bar and at most one panel follow.
        g.fillRect(0, 0, this.width, this.height);

        // 绘制边框：四角及四边
        int frameWidth = frameImage.getWidth(), frameHeight = frameImage.getHeight();
        // All four corners come from one image with transforms: as is at top-left, rotated 270 at
        // bottom-left, mirrored at top-right and rotated 180 at bottom-right.
        g.drawRegion(frameImage, 0, 0, frameWidth, frameHeight, Sprite.TRANS_NONE, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(frameImage, 0, 0, frameWidth, frameHeight, Sprite.TRANS_ROT270, 0, this.height, Graphics.LEFT | Graphics.BOTTOM);
        // Edges are stretched by repeating the image's last column (top and bottom) or last row
        // (left and right), one pixel at a time between the corners.
        for (int x = frameWidth, end = this.width - frameWidth + 1; x < end; x++) {
            g.drawRegion(frameImage, frameWidth - 1, 0, 1, frameHeight, Sprite.TRANS_NONE, x, 0, Graphics.LEFT | Graphics.TOP);
            g.drawRegion(frameImage, frameWidth - 1, 0, 1, frameHeight, Sprite.TRANS_ROT180, x, this.height, Graphics.LEFT | Graphics.BOTTOM);
        }
        g.drawRegion(frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), Sprite.TRANS_MIRROR, this.width, 0, Graphics.RIGHT | Graphics.TOP);
        g.drawRegion(frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), Sprite.TRANS_ROT180, this.width, this.height, Graphics.RIGHT | Graphics.BOTTOM);
        for (int y = frameHeight, end = this.height - frameHeight + 1; y < end; y++) {
            g.drawRegion(frameImage, 0, frameHeight - 1, frameWidth, 1, Sprite.TRANS_NONE, 0, y, Graphics.LEFT | Graphics.TOP);
            g.drawRegion(frameImage, 0, frameHeight - 1, frameWidth, 1, Sprite.TRANS_MIRROR, this.width, y, Graphics.RIGHT | Graphics.TOP);
        }

        loadImages();
        // Page text is drawn after the frame, so it sits on top of it.
        pageView.paint(g);
        // 显示状态栏
        drawStatusBar(g);

		if (header != null) {
			if (header.isVisible()) {
				header.paint(g);
			}
		}

		if (footer != null) {
			// The footer also shows while a menu is open, even in full screen, so the soft-key
			// labels from getTitle and getSubtitle appear.
			if (footer.isVisible() || menu != null) {
				footer.paint(g);
			}
		}

		// Returning here skips the auto-reading bar and the panels while a menu or popup is up.
		if (menu != null) {
			menu.paint(g);
			return;
		} else if (popup != null) {
		    popup.paint(g);
            return;
        }
		
		if (autoReading) {
			// 自动浏览控制条各部件位置
			int barX = 0, barY = 0, labelX = 0, labelY = 0, trackX = 0, trackY = 0, trackWidth = 0, trackHeight = 0,
			    fillY = 0, fillWidth = 0, fillHeight = 0, thumbX = 0, thumbY = 0, thumbWidth = 0, thumbHeight = 0,
			    speedX = 0, speedY = 0, modeX = 0, modeY = 0, iconX = 0, iconY = 0,
			    transform = Sprite.TRANS_NONE;

            int width = barBuffer.getWidth(), height = barBuffer.getHeight(), barLength = 0;

            if ((AppSettings.spacing % 2) == 1) {
                // Track length matches drawStatusBar, except it uses 206 instead of 207 in rotated
                // non-full-screen mode.
                if (AppSettings.nightMode) {
                    barLength = 185;
                } else {
                    barLength = 206 - header.getHeight2() - footer.getHeight2();
                }
            } else {
                barLength = 106;
            }

            int pageHeight = this.getPageHeight();

			if (AppSettings.spacing == 0) {
				// Spacing 0 puts the bar 21 pixels below the page, under the status strip, with a
				// horizontal track starting at x 36.
				barX = 0;
				barY = (AppSettings.nightMode ? pageView.getPosY() : header.height) + pageHeight + 21;

				labelX = 9;
				labelY = barY + 8;
				trackX = 36;
				trackY = barY + 12;
				trackWidth = barLength;
				trackHeight = 3;
				speedX = trackWidth + 36 + 3;
				speedY = barY + 8;
				modeX = 198;
				modeY = barY + 8;
				iconX = 222;
				iconY = barY + (height - 16) / 2;
				fillY = trackY;
				// Fill is (track - 5) * speed / 19, so speed index 19 fills all but the 5-pixel
				// thumb. A track of 106 at index 10 gives 101 * 10 / 19 = 53, and the thumb sits
				// at x 89.
				fillWidth = (trackWidth - 5) * AppSettings.lastPage / 19;
				fillHeight = 3;
				thumbX = fillWidth + 36;
				thumbY = barY + 8;
				thumbWidth = 5;
				thumbHeight = 11;
				transform = Sprite.TRANS_NONE;
			} else if (AppSettings.spacing == 1) {
				// Spacing 1 stacks the label, vertical track, speed label, mode label and icon
				// from top to bottom; the fill grows downward.
				barX = 0;
				barY = AppSettings.nightMode ? 0 : getPosY() + header.height;

				labelX = 8;
				labelY = AppSettings.nightMode ? barY + 9 : barY;
				trackX = 12;
				trackY = labelY + 24 + 3;
				trackWidth = 3;
				trackHeight = barLength;
				fillY = trackY;
				fillWidth = 3;
				fillHeight = (trackHeight - 5) * AppSettings.lastPage / 19;
				speedX = 8;
				speedY = trackY + trackHeight + 3;
				modeX = 8;
				modeY = speedY + (AppSettings.nightMode ? 30 : 17) + 24;
				iconX = (height - 16) / 2;
				iconY = modeY + 24;
				thumbX = 8;
				thumbY = trackY + fillHeight;
				thumbWidth = 11;
				thumbHeight = 5;
				transform = Sprite.TRANS_ROT90;
			} else if (AppSettings.spacing == 3) {
				// Spacing 3 places the bar past the page's far edge and mirrors the spacing 1
				// layout from its bottom, so the track fills upward: the thumb sits fillHeight + 5
				// above the track's end, with the fill below it.
				barX = pageView.getPosX() + pageHeight + 21;
				barY = AppSettings.nightMode ? 0 : getPosY() + header.height;

				labelX = barX + 8;
				labelY = AppSettings.nightMode ? barY + width - 9 - 24 : barY + width - 24;
				trackX = barX + 12;
				trackY = labelY - 3 - barLength;
				trackWidth = 3;
				trackHeight = barLength;
				speedX = barX + 8;
				speedY = trackY - 3 - 24;
				modeX = barX + 8;
				modeY = speedY - (AppSettings.nightMode ? 30 : 17) - 24;
				iconX = barX + (height - 16) / 2;
				iconY = modeY - 16;
				thumbX = barX + 8;
				thumbY = trackY + (trackHeight - (trackHeight - 5) * AppSettings.lastPage / 19 - 5);
				thumbWidth = 11;
				thumbHeight = 5;
				fillY = thumbY + 5;
				fillWidth = 3;
				fillHeight = (trackHeight - 5) * AppSettings.lastPage / 19;
				transform = Sprite.TRANS_ROT270;
			}

			// The bar background is the buffer from rebuildBuffers, rotated with the same
			// transform as its parts.
			g.drawRegion(barBuffer, 0, 0, barBuffer.getWidth(), barBuffer.getHeight(),
					transform, barX, barY, Graphics.LEFT | Graphics.TOP);

			// wordImage cells: 0 is the label before the track, 1 the label after it, and 2 +
			// AppSettings.progress the mode label, so the two modes show cells 2 and 3.
			g.drawRegion(wordImage, 0 * 24, 0, 24, 11, transform, labelX, labelY, Graphics.LEFT | Graphics.TOP);
			g.setColor(thumbFillColors[AppSettings.getLevel(AppSettings.getDigitHigh(AppSettings.themeIndex))]);
			g.fillRect(trackX, trackY, trackWidth, trackHeight);
			g.setColor(thumbColors[AppSettings.getLevel(AppSettings.getDigitHigh(AppSettings.themeIndex))]);
			g.fillRect(trackX, fillY, fillWidth, fillHeight);
			g.setColor(thumbBorderColors[AppSettings.getLevel(AppSettings.getDigitHigh(AppSettings.themeIndex))]);
			g.drawRoundRect(thumbX, thumbY, thumbWidth - 1, thumbHeight - 1, 4, 4);
			g.setColor(thumbHighlightColors[AppSettings.getLevel(AppSettings.getDigitHigh(AppSettings.themeIndex))]);
			g.fillRoundRect(thumbX, thumbY, thumbWidth, thumbHeight, 4, 4);
			g.drawRegion(wordImage, 1 * 24, 0, 24, 11, transform, speedX, speedY, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(wordImage, (2 + AppSettings.progress) * 24, 0, 24, 11, transform, modeX, modeY, Graphics.LEFT | Graphics.TOP);
			g.drawRegion(readIcon, 2 << 4, 0, 16, 16, transform, iconX, iconY, Graphics.LEFT | Graphics.TOP);
		}
		
		// Only the first visible panel is painted, in the order settings, colour, percent, chapter
		// list.
		if (settingsPanel.isVisible()) {
		    settingsPanel.paint(g);
            return;
        }
		
		if (colorPanel.isVisible()) {
			colorPanel.paint(g);
			return;
		}

		if (percentPanel.isVisible()) {
			percentPanel.paint(g);
			return;
		}

		if (chapterList.isVisible()) {
		    chapterList.paint(g);
		}
	}

	// 外观绘制
	public final boolean paintCover(Graphics g) {
		// Light repaint run between full paints: it advances auto reading and redraws the clock,
		// toast, loading panel and footer as needed. It returns true when it drew something
		// itself; otherwise the base class's version runs.
		boolean ctxPaped = false;

		// handleAction sets bookmarkCount to logLevel when auto reading starts; while the two are
		// equal, each cover paint calls flashBacklight(200).
		if (AppSettings.bookmarkCount == AppConfig.logLevel) {
		    MQQReader.flashBacklight(200);
		}
		
		// 自动阅读模式
		if (autoReading) {
		    // 到达结尾
			if (reader.isLoading()) { 
				// isLoading ends auto reading: the next chapter is requested, the reader goes to
				// page AppSettings.progress, and the page returns to its non-auto position and
				// size.
				goNextChapter();
				autoReading = false;
				reader.goToPage(AppSettings.progress);
				// 垂直方向预留高度
				if (AppSettings.spacing == 1) {
					pageView.setPosX(33);
				}
				// 重新排版
				reader.scrollTo(getPageWidth(), getPageHeight(), true);
				lastScrollTime = 0;
				MainCanvas.repaintNeeded = true;
			} 
			// 自动阅读
			else {
				// Steps only once the interval for the current speed has passed. At speed index 10
				// the view moves by 11 every 200 ms; at 19 it moves by 19 every 100 ms.
				if (lastScrollTime == 0 || System.currentTimeMillis() - lastScrollTime >= scrollIntervals[AppSettings.lastPage]) {
					pageView.paintItem(g, scrollSteps[AppSettings.lastPage]);
					lastScrollTime = System.currentTimeMillis();
				}
			}
			
			// 绘制状态栏
			drawStatusBar(g);
		}

        // 绘制时钟
		boolean idle = menu == null && fetchState == -1 && !loadingPanel.isVisible()
		        && !settingsPanel.isVisible() && !colorPanel.isVisible() && !percentPanel.isVisible()
		        && !chapterList.isVisible() && popup == null;
		// The clock is redrawn when nothing overlays the page, in every spacing 3 frame, and in
		// spacing 0 while a menu is open but not expanded.
		if (idle || AppSettings.spacing == 3 
		        || (AppSettings.spacing == 0 && menu != null && !menu.expanded)) {
			ctxPaped = true;
			int width = clockImage.getWidth(), height = clockImage.getHeight();

            Graphics clockGraphics = clockImage.getGraphics();
            clockGraphics.setColor(AppConfig.themeColorsB[AppSettings.getDigitHigh(AppSettings.themeIndex)]);
		    clockGraphics.fillRect(0, 0, width, height);

			Font f = AppConfig.smallFont;
	        int y = 6 + ((AppSettings.nightMode && !autoReading) ? 3 : 0);
			Calendar cal = Calendar.getInstance();
			int digit = cal.get(Calendar.HOUR_OF_DAY);

			// Hours and minutes are two digit cells each, with a text colon between them; 09:41
			// draws cells 0 and 9, a colon, then cells 4 and 1.
			clockGraphics.drawRegion(numberImage, digit / 10 * 7, 0, 7, 9, Sprite.TRANS_NONE, 0, y, Graphics.LEFT | Graphics.TOP);
			clockGraphics.drawRegion(numberImage, digit % 10 * 7, 0, 7, 9, Sprite.TRANS_NONE, 7, y, Graphics.LEFT | Graphics.TOP);

			clockGraphics.setFont(f);
			clockGraphics.setColor(textColors[AppSettings.themeIndex]);
			clockGraphics.drawString(":", 14, y + (9 - f.getHeight()) / 2 - 2, Graphics.LEFT | Graphics.TOP);

			int x = 14 + f.stringWidth(":");
			digit = cal.get(Calendar.MINUTE);

			clockGraphics.drawRegion(numberImage, digit / 10 * 7, 0, 7, 9, Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
			x += 7;
			clockGraphics.drawRegion(numberImage, digit % 10 * 7, 0, 7, 9, Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);

			int posX = 0, posY = 0, transform = Sprite.TRANS_NONE;

            // Spacing 0 puts the clock at the right end of the status row, spacing 1 after the
            // rotated status strip, and spacing 3 before it.
            if (AppSettings.spacing == 0) {
                posX = this.getWidth2() - frameImage.getWidth() - clockImage.getWidth();
                posY = AppSettings.nightMode ? pageView.getPosY() + getPageHeight() 
                        : header.height + getPageHeight();
            } else if (AppSettings.spacing == 1) {
                posX = autoReading ? 12 * 2 + 3 : 12;
                posY = AppSettings.nightMode ? 12 + statusBuffer.getWidth() : getPosY() + header.height + statusBuffer.getWidth() - 3;
                transform = Sprite.TRANS_ROT90;
            } else if (AppSettings.spacing == 3) {
                posX = pageView.getPosX() + getPageHeight();
                posY = AppSettings.nightMode ? 12 : getPosY() + header.height + 3;
                transform = Sprite.TRANS_ROT270;
            }

			g.drawRegion(clockImage, 0, 0, clockImage.getWidth(), clockImage.getHeight(), transform, posX, posY, Graphics.LEFT | Graphics.TOP);
		}

		// 显示消息
		if (messagePanel.isVisible()) {
			ctxPaped = true;
			messagePanel.paint(g);
		}

		if (loadingPanel.isVisible()) {
			ctxPaped = true;
			if (loadingPanel.getLabel().equals("正在获取上一章...")
					|| loadingPanel.getLabel().equals("正在获取下一章...")) {
				// Chapter fetches move the bar toward scrollPos by 2 units per cover paint instead
				// of jumping. From 40 with a target of 90 the bar shows 42; before any progress it
				// rises until it reaches 30; once the download ends (scrollPos 180) it jumps to
				// full.
				int value = (int) loadingPanel.getProgress();
				int stepValue = 0;
				if (scrollPos == maxScroll) {
					stepValue = maxScroll;
				} else if (scrollPos == 0) {
					stepValue = (value + 2 < chunkSize) ? value + 2 : chunkSize;
				} else {
					stepValue = (value + 2 < scrollPos) ? value + 2 : scrollPos;
				}

				loadingPanel.setProgress(stepValue);
			} else {
				// Chapter detection shows scrollPos directly; onChapterResult sets it from the
				// loader's position.
				loadingPanel.setProgress(scrollPos);
			}

			loadingPanel.paint(g);
		}		

		// The footer is drawn whenever any overlay is up, even in full screen.
		if (footer != null) {
		    if (footer.isVisible() || loadingPanel.isVisible() 
		            || menu != null || settingsPanel.isVisible() || colorPanel.isVisible() 
		            || percentPanel.isVisible() || chapterList.isVisible() || popup != null) {
				ctxPaped = true;
				footer.paint(g);
			}
		}
		
		// 需要作绘制更新显示则清除其它部件
		if (ctxPaped) {
			return true;
		}

		return super.paintCover(g);
	}

	// 项动作回调
	public final boolean onItemAction(int key, SettingItem item) {
		// Key 1, the id of the bookmark-limit dialog, is consumed with no action; all other keys
		// go to onItemSelect.
		switch (key) {
		case 1:
		    return true;
		default:
		    return onItemSelect(key, item);
		}
		
	}

	// 项点击回调
	public final boolean onItemSelect(int key, SettingItem item) {
		// Keys match ids given to dialogs and panels here: 0 comes from the duplicate-bookmark
		// dialog and opens a rename form, 3 comes from the no-chapter-table dialog and starts
		// chapter detection, 8 comes from the retry panel, 2 and 4 are consumed, and 5 shows the
		// chapter list.
		switch (key) {
			case 0:
			    // The form is prefilled with the reader's current text and accepts up to 50
			    // characters; this object handles its commands and edits.
			    String title = reader.getText();
			    // 修改书签
			    titleField = new TextField("请输入书签名：", title, 50, TextField.ANY);
			    Form form = new Form("更改书签");
			    form.append(titleField);
			    form.addCommand(this.okCommand);
			    form.addCommand(this.backCommand);
			    form.setCommandListener(this);
			    form.setItemStateListener(this);
			    MainCanvas.setDisplayable(form);
			    return true;
			case 2:
			case 4:
			    // 选项目录
			    return true;
			case 5:
			    // 选择章节
			    showChapterList();
			    return true;
			// Progress is measured against the book's loadSize, starting from 0.
			case 3:
				UserStats.getInstance().menuCounts[51]++;
				// 进度条
				scrollPos = 0;
				loadingPanel.setLabel("正在进行智能断章");
				loadingPanel.setMax(currentBook.loadSize);
				loadingPanel.setProgress(scrollPos);
				loadingPanel.setVisible(true);

				// 章节智能提取
				reader.stopReading();
				// Reading stops before detection starts; the result comes back through
				// onChapterResult.
				chapterGuesser.start3(currentBook);
				return true;
			// Repeats the direction stored by the last loadChapter call.
			case 8:
				// 重试章节跳转
				loadChapter(pendingChapterOffset);
				return true;
		}

		return false;
	}

	// 按键回调
	public final boolean onKeyPressed(int keyCode) {
		// Key handling is layered: auto reading takes every key first, then theme shortcuts, then
		// the open panel or toast, then the base screen, then page turns and shortcuts. Each layer
		// returns as soon as it handles the key.
		int actionKeyCode = -1;

		// 自动阅读模式
		if (autoReading) {
		    // Keys are remapped first, so direction keys act along the rotated page.
		    actionKeyCode = mapKeyCode(keyCode);

			// Up and down toggle between display modes 0 and 1; left and right step the speed
			// index and clamp it to 0..19.
			if (MainCanvas.isUpKey(actionKeyCode) || MainCanvas.isDownKey(actionKeyCode)) {
				// 切换显示模式，只有两种
				AppSettings.progress = (AppSettings.progress == 1 ? 0 : 1);
			} else if (MainCanvas.isLeftKey(actionKeyCode)) {
                // 上一档速度
                AppSettings.lastPage = (AppSettings.lastPage - 1 < 0 
                        ? 0 : AppSettings.lastPage - 1);
            } else if (MainCanvas.isRightKey(actionKeyCode)) {
                // 下一档速度
                AppSettings.lastPage = (AppSettings.lastPage + 1 >= scrollSteps.length 
                        ? scrollSteps.length - 1 : AppSettings.lastPage + 1);
            } else {
				// Any other key ends auto reading except the left soft key, which keeps the flag
				// at this point. In both cases the page and layout are reset.
				autoReading = MainCanvas.isLeftSoftKey(actionKeyCode);
				// 复位
				reader.goToPage(AppSettings.progress);
				// 预留高度
				if (AppSettings.spacing == 1) {
					pageView.setPosX(33);
				}

				// 重新排版
				reader.scrollTo(getPageWidth(), getPageHeight(), true);

				// Only the left soft key is then passed on to the base screen handler.
				if (MainCanvas.isLeftSoftKey(actionKeyCode)) {
                    super.onKeyPressed(actionKeyCode);
                }
			}

			return true;
		}
		
		// 主题切换快捷键
		if (!percentPanel.isVisible() && MenuScreen.handleThemeKey(keyCode)) {
		    // A theme key recolours the reader with the new theme's colours; theme keys are
		    // ignored while the percent panel is open.
		    UserStats.getInstance().shortcutCounts[12]++;
			reader.refresh(true, AppConfig.themeColorsA[AppSettings.getDigitLow(AppSettings.themeIndex)],
					AppConfig.themeColorsB[AppSettings.getDigitHigh(AppSettings.themeIndex)]);
			return true;
		}

		// 屏蔽按键
		if (messagePanel.isVisible()) {
			// While a toast is visible, every remaining key is swallowed.
			return true;
		}

		// 文字设置
		if (settingsPanel.isVisible()) {
		    // 方向键改变字体大小或行距
			if (settingsPanel.handleKey(keyCode)) {
				// Left and right change the value and preview it immediately through
				// reader.resize; other handled keys only repaint.
				if (MainCanvas.isLeftKey(keyCode) || MainCanvas.isRightKey(keyCode)) {
				    int fssi = settingsPanel.getFontSize(), lssi = settingsPanel.getLineSpacing();
				    reader.resize(fssi, lssi);
				}

				MainCanvas.repaintNeeded = true;
			} 
			// 取消
			else if (MainCanvas.isRightSoftKey(keyCode)) {
				// Cancel lays the page out again with the stored settings; confirm stores the
				// panel values first and lays out with them.
				reader.layout(false, AppSettings.backgroundIndex, AppSettings.textColorIndex);
				settingsPanel.setVisible(false);
			} 
			// 确定
			else if (MainCanvas.isLeftSoftKey(keyCode) || MainCanvas.isFireKey(keyCode)) {
				AppSettings.backgroundIndex = settingsPanel.getFontSize();
				AppSettings.textColorIndex = settingsPanel.getLineSpacing();
				reader.layout(true, AppSettings.backgroundIndex, AppSettings.textColorIndex);
				settingsPanel.setVisible(false);
			}

			return true;
		}

		// 颜色设置
		if (colorPanel.isVisible()) {
			// Left and right preview the colours and also write the panel indices into digitCodes
			// at once, which is why cancel restores savedColorCode.
			if (colorPanel.handleKey(keyCode)) {
				if (MainCanvas.isLeftKey(keyCode) || MainCanvas.isRightKey(keyCode)) {
				    int background = colorPanel.getFirstSelectedValue();
                    int textColor = colorPanel.getSecondSelectedValue();
                    reader.move(background, textColor);

                    char[] cs = AppSettings.digitCodes.toCharArray();
                    // Each theme owns two characters of digitCodes, each stored as '0' + index:
                    // position themeIndex*2 holds the second index and the next position the
                    // first. With themeIndex 1, first index 3 and second index 5, it writes '5' at
                    // position 2 and '3' at position 3.
                    cs[AppSettings.themeIndex << 1] = (char) ('0' + colorPanel.getSecondSelectedIndex());
                    cs[(AppSettings.themeIndex << 1) + 1] = (char) ('0' + colorPanel.getFirstSelectedIndex());
                    AppSettings.digitCodes = new String(cs);
				}
				
                MainCanvas.repaintNeeded = true;
			} else if (MainCanvas.isRightSoftKey(keyCode)) {// 恢复
				// Cancel reverts both the reader colours and the code string.
				reader.refresh(false, 0, 0);
				colorPanel.setVisible(false);
				AppSettings.digitCodes = savedColorCode;
			} else if (MainCanvas.isLeftSoftKey(keyCode) || MainCanvas.isFireKey(keyCode)) { // 确定
			    int background = colorPanel.getFirstSelectedValue();
			    int textColor = colorPanel.getSecondSelectedValue();
				reader.refresh(true, background, textColor);
				colorPanel.setVisible(false);
				// 保存配色方案
				AppSettings.fontSize = colorPanel.getFirstSelectedIndex();
				AppSettings.pageTurnMode = colorPanel.getSecondSelectedIndex(); 

	            // Confirm also stores the indices in fontSize and pageTurnMode, then updates
	            // digitCodes the same way as the preview.
	            char[] cs = AppSettings.digitCodes.toCharArray();
                cs[AppSettings.themeIndex << 1] = (char) ('0' + colorPanel.getSecondSelectedIndex());
                cs[(AppSettings.themeIndex << 1) + 1] = (char) ('0' + colorPanel.getFirstSelectedIndex());
                AppSettings.digitCodes = new String(cs);
			}
			
			return true;
		} 
		// 百分比设置
		else if (percentPanel.isVisible()) {
		    if (percentPanel.handleKey(keyCode)) {
			    MainCanvas.repaintNeeded = true;
			} else if (MainCanvas.isRightSoftKey(keyCode)) {
			    percentPanel.setVisible(false);
			} else if (MainCanvas.isLeftSoftKey(keyCode) || MainCanvas.isFireKey(keyCode)) {
			    // Confirm moves the reader to the chosen percentage and saves the new position.
			    reader.setZoom(percentPanel.getValue());
				percentPanel.setVisible(false);
				saveReadPosition();
				String.valueOf(reader.getZoom());
			}

			return true;
		} 
		// 章节列表
		else if (chapterList.isVisible()) {
		    // For keys the list does not use, right soft closes it; left soft or fire opens the
		    // selected entry at its offset, whether it is a chapter or a bookmark.
		    if (!chapterList.handleKey(keyCode)) {
			    if (MainCanvas.isRightSoftKey(keyCode)) {
	                chapterList.setVisible(false);
	            } else if (MainCanvas.isLeftSoftKey(keyCode) || MainCanvas.isFireKey(keyCode)) {
	                chapterList.setVisible(false);
	                // The cast holds because both the chapter and bookmark views are filled from
	                // Bookmark arrays.
	                Bookmark bc = ((Bookmark) chapterList.getSelectedItem());
	                onBookLoaded(bc.getUrl(), bc.getOffset());
	            }
			}

			return true;
		} 
		// 下载提示
		else if (loadingPanel.isVisible()) {
		    if (MainCanvas.isRightSoftKey(keyCode)) {
		        // Cancelling a chapter fetch resets to idle and cancels the request by its stored
		        // status code. Otherwise the loading panel belongs to chapter detection, which is
		        // cancelled.
		        if (fetchState == stateFetching || fetchState == stateFetchingNext) {
	                fetchState = -1;
	                ReportQueue.getInstance().cancel(downloader.getStatusCode());
	                loadingPanel.setVisible(false);
	                reader.pause();
		        } else {
		            chapterGuesser.cancel(true);
		        }

		        return true;
            }
			
			// Other keys are not consumed while loading.
			return false;
		} 
		// 处理事件
		else if (super.onKeyPressed(keyCode)) {
			// Keys the base screen handles stop here.
			return true;
		}

		// 方向键映射
		if (MainCanvas.isUpKey(keyCode) || MainCanvas.isDownKey(keyCode) || MainCanvas.isLeftKey(keyCode) || MainCanvas.isRightKey(keyCode)) {
			// Only direction keys are remapped for rotation; number keys keep their codes.
			keyCode = mapKeyCode(keyCode);
		}

		if (MainCanvas.isUpKey(keyCode)) { // 上方向键
			UserStats.getInstance().shortcutCounts[17]++;
			// isReady is treated as being on the first page, so the previous chapter is requested.
			// Otherwise reader.release() turns back and, unless busy, the position is saved.
			if (reader.isReady()) {
				// 已到首页则加载上一章
				goPrevChapter();
			} else {
				reader.release();
				// 保存阅读位置
				if (!busy) {
					String.valueOf(reader.getZoom());
					saveReadPosition();
				}
			}
		} else if (MainCanvas.isDownKey(keyCode)) { // 下方向键
		    // Down is ignored while a chapter fetch is running.
		    if (fetchState == stateFetchingNext || fetchState == stateFetching) {
                return true;
            }

            UserStats.getInstance().shortcutCounts[18]++;

            // hasNext is treated as being on the last page, so the next chapter is requested;
            // otherwise reader.show() advances.
            if (reader.hasNext()) {
				// 已到尾页则加载下一章
				goNextChapter();
			} else {
				reader.show();
				// 保存阅读位置
				if (!busy) {
					String.valueOf(reader.getZoom());
					saveReadPosition();
				}
			}
		} else if (MainCanvas.isLeftKey(keyCode) ||
			        (AppSettings.lineCount == AppConfig.logLevel && keyCode == Canvas.KEY_NUM1) ||
			        (AppSettings.lineCount == 0 && keyCode == Canvas.KEY_NUM4)) {
			// Left also fires on key 1 when lineCount equals logLevel, or on key 4 when lineCount
			// is 0. Number-key presses use counter 13 and direction-key presses counter 16.
			if (keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM4) {
                UserStats.getInstance().shortcutCounts[13]++;
            } else {
                UserStats.getInstance().shortcutCounts[16]++;
            }

            if (reader.isReady()) {
				// 已到首页则加载上一章
				goPrevChapter();
			} else {
				reader.close();
				// 保存阅读位置
				if (!busy) {
					String.valueOf(reader.getZoom());
					saveReadPosition();
				}
			}
		} else if (MainCanvas.isRightKey(keyCode) ||
			        (AppSettings.lineCount == AppConfig.logLevel && keyCode == Canvas.KEY_NUM4) ||
			        (AppSettings.lineCount == 0 && keyCode == Canvas.KEY_NUM6)) {
			// Right also fires on key 4 when lineCount equals logLevel, or on key 6 when lineCount
			// is 0.
			if (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6) {
                UserStats.getInstance().shortcutCounts[14]++;
            } else {
			    UserStats.getInstance().shortcutCounts[15]++;
			}

            if (reader.hasNext()) {
                // 已到尾页则加载下一章
                goNextChapter();
            } else {
                reader.reset();
                // 保存阅读位置
                if (!busy) {
                    String.valueOf(reader.getZoom());
                    saveReadPosition();
                }
            }
        } else {
			// Shortcut keys do nothing while busy and report the key as unhandled.
			if (busy) {
				return false;
			}

			// 全屏显示
			if (MainCanvas.isFireKey(keyCode)) {
				// Fire toggles full screen.
				setFullScreen(!AppSettings.nightMode);
				return true;
			} 
			// 添加书签
			else if (keyCode == Canvas.KEY_NUM5) {
				// Key 5 adds a bookmark only for offline books, but it is consumed either way.
				if (currentBook != null) {
                    if (!currentBook.online) {
                        // 添加书签
                        handleAction(5);
                        UserStats.getInstance().shortcutCounts[4]++;
                    }
                }

                return true;
			} 
			// 自动阅读
			else if (keyCode == Canvas.KEY_STAR) {
                // Star and pound act only when no menu is open.
                if (this.menu == null) {
                    UserStats.getInstance().shortcutCounts[10]++;
                    handleAction(200);
                }
                return true;
            }
			// 方向
			else if (keyCode == Canvas.KEY_POUND) {
                if (this.menu == null) {
                    UserStats.getInstance().shortcutCounts[11]++;
                    handleAction(13);
                }

                return true;
            }
			// 快捷百分比跳转
			else if (keyCode == Canvas.KEY_NUM2) {
                UserStats.getInstance().shortcutCounts[1]++;
                handleAction(9);
                return true;
			}
			
			// Any other key is left unhandled.
			return false;
		}

		// Every page-turn branch counts as handled.
		return true;
	}

    private static int mapKeyCode(int keyCode) {
        // Swaps direction key codes for rotated layouts: spacing 1 maps right, left, up, down to
        // -1, -2, -3, -4, and spacing 3 maps them to -2, -1, -4, -3. Non-direction keys and other
        // spacing values pass through unchanged.
        if (AppSettings.spacing == 1) {
            if (MainCanvas.isRightKey(keyCode)) {
                keyCode = -1;
            } else if (MainCanvas.isLeftKey(keyCode)) {
                keyCode = -2;
            } else if (MainCanvas.isUpKey(keyCode)) {
                keyCode = -3;
            } else if (MainCanvas.isDownKey(keyCode)) {
                keyCode = -4;
            }
        }

        if (AppSettings.spacing == 3) {
            if (MainCanvas.isRightKey(keyCode)) {
                keyCode = -2;
            } else if (MainCanvas.isLeftKey(keyCode)) {
                keyCode = -1;
            } else if (MainCanvas.isUpKey(keyCode)) {
                keyCode = -4;
            } else if (MainCanvas.isDownKey(keyCode)) {
                keyCode = -3;
            }
        }

        return keyCode;
    }

	// 上一章
	private void goPrevChapter() {
		// Acts only on the first page with no fetch in flight. Online books past chapter 1 load
		// the previous chapter; every other case shows a first-page toast.
		if (reader.isReady()) {
			if (this.fetchState == stateFetchingNext || this.fetchState == stateFetching) {
				return;
			}

			// 翻上章
			if (currentBook != null && currentBook.online && currentBook.chapterIndex > 1) {
				loadChapter(6);
			} else {
				showToast("已至本书首页");
			}
		}
	}

	// 下一章
	private void goNextChapter() {
		// Acts only on the last page with no fetch in flight; the next chapter is requested only
		// for an online book below its chapter count.
		if (reader.hasNext()) {
			if (this.fetchState == stateFetchingNext || this.fetchState == stateFetching) {
				return;
			}

			// 翻下章
			if (currentBook != null && currentBook.online && currentBook.chapterIndex < currentBook.totalChapters) {
				// Remembers auto reading so that onRequestProgress can restart it once the next
				// chapter is open.
				pendingAutoRead = this.autoReading;
				loadChapter(7);
			} else {
				// 显示提示
				showToast("已至本书尾页");
			}
		}
	}

	// 显示提示
	private void showToast(String message) {
		// Centres the toast horizontally, just above the footer.
		messagePanel.setText(message);
		messagePanel.setPosX(this.getPosX() + (this.getWidth2() - this.messagePanel.getWidth2()) / 2);
		messagePanel.setPosY(this.footer.getPosY() - this.messagePanel.getHeight2());
		messagePanel.setVisible(true);
	}

	// 保存阅读进度
	private void saveReadPosition() {
		// Copies the reader's offset and page text into the book only when the offset is zero or
		// more; errors are printed and dropped.
		try {
			if (currentBook != null) {
				long offset = reader.getOffset();
				if (offset >= 0) {
					currentBook.offset = offset;
					currentBook.pageText = reader.getPageText();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 章节加载，6 为上一章，7 为下一章
	private void loadChapter(int key) {
		// Ignored while a fetch runs. Key 6 requests the previous chapter and 7 the next; any
		// other key only stops reading.
		if (this.fetchState == stateFetchingNext || this.fetchState == stateFetching) {
			return;
		}

		try {
			// Stored so the retry panel repeats the same direction.
			pendingChapterOffset = key;

			// 停止读取
			reader.stopReading();

			String baseUrl = currentBook.chapterUrl;
			// A URL without a chapterid parameter, matched case-insensitively, cannot be
			// rewritten, so nothing is fetched.
			int fid = baseUrl.toLowerCase().indexOf("chapterid");
			if (fid == -1) {
				return;
			}

			if (key == 6) { // 上章
				// 指定加载上一章
				if (currentBook == null) {
					return;
				}

				// Keeps the URL up to the 9-letter name plus one following character (fid + 10)
				// and appends the target number. For example, "...chapterId=12" with chapterIndex
				// 12 becomes "...chapterId=11". chapterIndex itself changes only after the
				// download completes.
				currentBook.chapterUrl = baseUrl.substring(0, fid + 10) + (currentBook.chapterIndex - 1);
				fetchChapter(currentBook.chapterUrl, "正在获取上一章...");
			} else if (key == 7) { // 下章
				// 指定加载下一章
				if (currentBook == null) {
					return;
				}

				currentBook.chapterUrl = baseUrl.substring(0, fid + 10) + (currentBook.chapterIndex + 1);
				fetchChapter(currentBook.chapterUrl, "正在获取下一章...");
			}
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	}

	/**
	 * Starts the first of two requests, for the chapter page: it sets stateFetching, reports the
	 * request to ReportQueue, stores the returned code on the request for cancelling, and shows
	 * the loading panel at 0 of 180. Null or empty URLs are ignored.
	 */
	private void fetchChapter(String url, String title) {
		if (url == null || url.equals("")) {
			return;
		}

		try {
			// Set before the request is reported, so any callback from the request sees the
			// page-request state.
			this.fetchState = stateFetching;
			downloader = new HttpRequest(url, null, this, true);
			downloader.setOutput((OutputStream) null);
			downloader.setMethod("GET");
			
			int result = ReportQueue.getInstance().report(downloader);
			downloader.setStatusCode(result);

			// 显示加载进度
			scrollPos = 0;
			loadingPanel.setLabel(title);
			loadingPanel.setProgress(0L);
			loadingPanel.setMax(maxScroll);
			loadingPanel.setVisible(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Progress callback that drives the two-step chapter load. Phase 6 ends a request: after the
	 * page request it starts the file download, and after the download it installs the file and
	 * reopens the book. Phase 7 closes the temp file; any other phase moves the progress target.
	 */
	public final boolean onRequestProgress(HttpRequest request, HttpRequest httpConnection, int phase) {
		if (phase == 6) {
			// The page request has finished, so the state moves to the download step, whose URL
			// came from onRequestStart. With no download URL the state still moves on, but no
			// second request starts.
			if (this.fetchState == stateFetching) {
				this.fetchState = stateFetchingNext;
				String url = currentBook.downloadUrl;
				if (url != null && !url.equals("")) { // 下载文件
					try {
						closeTempFile();
						// Any previous temp file is closed and a stale copy deleted, so the
						// download starts from an empty file.
						tempFile = (FileConnection) Connector.open(AppSettings.rootPath + "QQReader/" + "tmp.down", Connector.READ_WRITE);
				        if (tempFile != null) {
                            if (tempFile.exists()) {
                                tempFile.delete();
                            }
                        }

				        tempFile.create();
						downloader = new HttpRequest(url, null, this, true);
						tempStream = tempFile.openOutputStream();
						// The download writes straight into the temp file's stream, which stays
						// open until phase 6 or closeTempFile.
						downloader.setOutput(tempStream);
						downloader.setMethod("GET");
						int result = ReportQueue.getInstance().report(downloader);
						downloader.setStatusCode(result);
					} catch (SecurityException e) {// 无文件访问权限
				        MainCanvas.enterErrorMode(); 
				    } catch (Exception ex) {
				        ex.printStackTrace();
				    }
				}
			} else if (this.fetchState == stateFetchingNext) {
                // The download has finished: progress is set to full and the book is switched to
                // the fetched chapter.
                scrollPos = maxScroll;

                try {
                    String cURL = currentBook.chapterUrl;
                    int fid = cURL.toLowerCase().indexOf("chapterid");

                    // 指定前一章
                    if (loadingPanel.getLabel().equals("正在获取上一章...")) {
                        // chapterIndex moves by one to the chapter just fetched; loadChapter
                        // rebuilds the number from chapterIndex, so only the URL prefix matters
                        // later.
                        currentBook.chapterIndex--;
                        currentBook.chapterUrl = cURL.substring(0, fid + 10) + (currentBook.chapterIndex - 1);
                    }

                    // 指定下一章
                    if (loadingPanel.getLabel().equals("正在获取下一章...")) {
                        currentBook.chapterIndex++;
                        currentBook.chapterUrl = cURL.substring(0, fid + 10) + (currentBook.chapterIndex + 1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The new chapter opens from the start, with loadSize and downloadState reset.
                currentBook.loadSize = 0;
                currentBook.downloadState = 4;
                currentBook.offset = 0;

                // 用下载的临时文件替换章节文件
                try {
                    // The old chapter file is deleted and the temp file is renamed to its name, so
                    // the download takes its place; the stream is closed before the rename.
                    String fileName = currentBook.filePath.substring(currentBook.filePath.lastIndexOf(47) + 1,
                            currentBook.filePath.length());
                    FileConnection c = (FileConnection) Connector.open(currentBook.filePath, Connector.READ_WRITE);
                    if (c != null && c.exists()) {
                        c.delete();
                    }
                    if (c != null) {
                        c.close();
                    }

                    if (tempStream != null) {
                        tempStream.close();
                        tempStream = null;
                    }

                    if (tempFile != null) {
                        tempFile.rename(fileName);
                        tempFile.close();
                        tempFile = null;
                    }
                } catch (SecurityException e) {// 无文件访问权限
                    MainCanvas.enterErrorMode(); 
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // 解压
                String encoding = httpConnection.getHeader("Content-Encoding");
                // A Content-Encoding containing "zip" means the file is unpacked in place. If
                // unpacking fails, the load ends with the loading panel hidden and the book not
                // reopened.
                if (encoding != null && encoding.indexOf("zip") != -1) {
                    // 解压缩失败
                    if (TextWrapper.unzip(currentBook.filePath, currentBook.filePath, true) == false) {
                        fetchState = -1;
                        loadingPanel.setVisible(false);
                        MainCanvas.resumeRendering();
                        return true;
                    }
                }

                // 重新打开图书
                reopenBook(currentBook);
                // Auto reading resumes in the new chapter if it was on when the load began.
                if (pendingAutoRead) {
                    autoReading = pendingAutoRead;
                    pendingAutoRead = false;

                    // 继续自动翻页
                    this.handleAction(200);
                }

                // After a previous-chapter load, the reader jumps to that chapter's last page.
                if (loadingPanel.getLabel().equals("正在获取上一章...")) {
                    // 跳到上一章最后一页
                    reader.clearCache();
                    String.valueOf(reader.getZoom());
                }

                // Returns to idle, so the next chapter load is allowed.
                fetchState = -1;
                loadingPanel.setVisible(false);
            }

			// Both phase 6 branches let rendering resume and report the phase as handled.
			MainCanvas.resumeRendering();
			return true;
		}

		// Phase 7 only releases the temp file.
		if (phase == 7) {
			closeTempFile();
			return true;
		}

		{
			// Each phase is worth 30 units, capped at 180. During the page request the target
			// stops at half (90), so phase 4 gives 120 but shows 90. During the download the
			// target never moves back; otherwise it follows the phase.
			int pos = (phase * chunkSize < maxScroll ? phase * chunkSize : maxScroll);
			if (this.fetchState == stateFetching) {
				scrollPos = pos < maxScroll / 2 ? pos : maxScroll / 2;
			} else if (this.fetchState == stateFetchingNext) {
				scrollPos = scrollPos < pos ? pos : scrollPos;
			} else {
				scrollPos = pos;
			}
		}

		return true;
	}

	/**
	 * Closes the stream, then the file, each in its own try so a failure closing one still lets
	 * the other close; a field is nulled only when its close succeeds.
	 */
	private void closeTempFile() {
		try {
			if (tempStream != null) {
				tempStream.close();
				tempStream = null;
			}
		} catch (Exception ignore) {
		}

		try {
			if (tempFile != null) {
				tempFile.close();
				tempFile = null;
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Runs only during the page request. The body is parsed and, for a "readonline" cmd in any
	 * case, the chapter title, chapter count and download URL are stored on the book. Missing keys
	 * or a bad number are printed; fields set before the failure keep their new values.
	 */
	public final void onRequestStart(HttpRequest request, HttpRequest httpConnection) {
		try {
			if (this.fetchState == stateFetching) {
				// 解析内容
				PageParser parser = new PageParser();
				parser.parse(httpConnection.getBody());

				if (parser.page.get("cmd").toString().toLowerCase().equals("readonline")) {
					currentBook.chapterTitle = parser.page.get("chapter_title").toString();
					currentBook.totalChapters = Integer.parseInt(parser.page.get("book_max_chapter").toString());
					currentBook.downloadUrl = parser.page.get("down_url").toString();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Closes any temp file, returns to idle, and focuses the retry panel with a network-timeout
	 * message followed by the request's referer.
	 */
	public final void onRequestEnd(HttpRequest request, HttpRequest httpConnection) {
		closeTempFile();
		loadingPanel.setVisible(false);
		fetchState = -1;
		retryPanel.setText("联网超时，请重试" + httpConnection.getReferer(), true);
		this.setFocus(retryPanel);
		MainCanvas.resumeRendering();
	}

	// 设置全屏显示
	private void setFullScreen(boolean fullScreen) {
		// 全屏显示
		AppSettings.nightMode = fullScreen;
		// nightMode is set before scrollTo because getPageWidth and getPageHeight read it. On a
		// 320-high screen, full screen gives the page a height of 320 at y 12.
		if (fullScreen) {
			this.pageView.setHeight(this.getHeight2());
			this.pageView.setPosY(12);
			reader.scrollTo(this.getPageWidth(), this.getPageHeight(), true);
			this.header.setVisible(false);
			this.footer.setVisible(false);
		} else { // 非全屏
			this.pageView.setHeight(this.getHeight2() - this.header.getHeight2() - this.footer.getHeight2());
			this.pageView.setPosY(this.header.getHeight2());
			reader.scrollTo(this.getPageWidth(), this.getPageHeight(), true);
			this.header.setVisible(true);
			this.footer.setVisible(true);
		}

		// 重建图像空间
		rebuildBuffers();
	}

	/**
	 * With no chapter table it offers chapter detection (dialog id 3); an out-of-range index only
	 * shows a toast; otherwise the chapter opens at its stored offset.
	 */
	private void openChapterAt(Bookmark[] chapters, int index) {
		if (chapters == null || chapters.length == 0) {
			setFocus(new MessageDialog(3,
				"本书暂时没有章节目录，是否进行智能断章?", "确定",
				"取消", this));
			MainCanvas.repaintNeeded = true;
			return;
		} else if (index < 0) {
			showToast("已至本书第一章");
			return;
		} else if (index >= chapters.length) {
			showToast("已至本书最后一章");
			return;
		}

		// 载入章节
		this.onBookLoaded(chapters[index].getUrl(), chapters[index].getOffset());
	}

	/**
	 * Returns the index of the last chapter whose offset is at or before the reader's offset: with
	 * chapter offsets 0, 500, 1200 and offset 800 it returns 1. An offset before the first chapter
	 * gives -1; an offset past every chapter start gives the last index; an empty table gives 0.
	 */
	private int findCurrentChapter(Bookmark[] chapters) {
		if (chapters == null || chapters.length == 0) {
			return 0;
		}

		// 查找当前章索引
		int nIdx = 0;
		for (int i = 0; i < chapters.length; i++) {
			// A negative reader offset never matches, so the loop runs to the end and yields the
			// last index.
			if (reader.getOffset() >= 0 && (reader.getOffset() < chapters[i].getOffset())) {
				nIdx = i - 1;
				break;
			}

			nIdx = chapters.length - 1;
		}

		return nIdx;
	}

	// 添加书签
	private void addBookmark(String title, float percent, long offset) {
		// Builds a bookmark with the given title, percent text (42.5 becomes "42.5%"), offset and
		// current time, then reports BookStore's status. 4 (success), 2 (save error) and 1 (book
		// not found) show toasts; 0 (duplicate name) opens dialog id 0, which leads to the rename
		// form; 3 reports the 50-bookmark limit. Other codes show nothing.
		Bookmark bmk = new Bookmark();

		// 添加书签
		bmk.setTitle(title);
		bmk.setPercentText(String.valueOf(percent) + "%");
		bmk.setOffset(offset);
		bmk.setTimeText(AppSettings.formatDateTime(System.currentTimeMillis()));

		int newStatus = BookStore.addBookmark(currentBook, bmk);
		switch (newStatus) {
            case 2:
                messagePanel.setText("保存书签错误");
                messagePanel.setPosX(getPosX() + (getWidth2() - this.messagePanel.getWidth2()) / 2);
                messagePanel.setPosY(this.footer.getPosY() - this.messagePanel.getHeight2());
                messagePanel.setVisible(true);
                break;
            case 0:
                setFocus(new MessageDialog(0, "此书签名已存在，需重新命名才能添加，是否继续?",
                        "确定", "取消", this));
                MainCanvas.repaintNeeded = true;
                break;
            case 3:
                setFocus(new MessageDialog(1, "已达到书签上限50个，请删除一些后再重试",
                        "", "取消", this));
                MainCanvas.repaintNeeded = true;
                break;
            case 4:
                messagePanel.setText("书签添加成功");
                messagePanel.setPosX(getPosX() + (getWidth2() - this.messagePanel.getWidth2()) / 2);
                messagePanel.setPosY(this.footer.getPosY() - this.messagePanel.getHeight2());
                messagePanel.setVisible(true);
                break;
            case 1:
                messagePanel.setText("没有找到书");
                messagePanel.setPosX(getPosX() + (getWidth2() - this.messagePanel.getWidth2()) / 2);
                messagePanel.setPosY(this.footer.getPosY() - this.messagePanel.getHeight2());
                messagePanel.setVisible(true);
                break;
        }
    }

	// 显示章节列表
	private void showChapterList() {
		try {
		    // With no stored chapter table it offers chapter detection. Otherwise the list opens
		    // on the current chapter, clamped to 0 when reading before the first chapter.
		    Bookmark[] chapters = BookStore.getChapters(currentBook);

			if (chapters == null || chapters.length == 0) {
				setFocus(new MessageDialog(3,
						"本书暂时没有章节目录，是否进行智能断章?", "确定", "取消", this));

				MainCanvas.repaintNeeded = true;
				UserStats.getInstance().menuCounts[50]++;
				return;
			}
			
			// 显示章节目录
			chapterList.setTitle("章节目录");
			chapterList.setItems(chapters);
			chapterList.setSelection(Math.max(0, findCurrentChapter(chapters)));
			chapterList.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 书籍加载事件
	public final void onBookLoaded(Settings pref, long newOffset) {
		try {
			// Opens the given book at newOffset: it records the offset and open time, resets the
			// page view layout, remembers the current page in lastMode and loads through
			// loadBookAt. A non-Book argument fails the cast and is printed.
			Book book = (Book) pref;

			book.offset = newOffset;
			// 更新上次阅读时间
			book.lastOpenedTime = System.currentTimeMillis();
			// 载入阅读区
			pageView.setPosX(12);
	        pageView.setPosY(AppSettings.nightMode ? 12 : header.getHeight2());
			pageView.setWidth(getPageWidth());
			pageView.setHeight(getPageHeight());
			// 重建图像空间
			rebuildBuffers();
			this.lastMode = MainCanvas.getInstance().currentPage;
			// loadBookAt uses the view size just set, so the layout steps must come first.
			reader.loadBookAt(book, pageView.getWidth2(), pageView.getHeight2());
			currentBook = book;
			header.setText(book.title);
			String.valueOf(reader.getZoom());

			header.setVisible(AppSettings.nightMode ? false : true);
			footer.setVisible(AppSettings.nightMode ? false : true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 智能断章回调：0 完成，1 进度，2 取消
	public final void onChapterResult(ChapterLoader loader, int success) {
		// Codes: 1 is progress and only updates scrollPos; 0 is completion, which saves and shows
		// the detected chapters or reports that none were found; 2 is cancellation. Completion and
		// cancellation then pause the reader and hide the loading panel; any other code returns
		// without doing so.
		if (success != 2) {
			if (success == 1) {
	            scrollPos = (int) loader.getPosition();
	            return;
			}

			if (success != 0) {
	            return;
	        }

			// An empty result shows dialog id 4, which onItemSelect consumes.
			if (loader.getItems().size() == 0) { // 未找到章节信息
				this.setFocus(new MessageDialog(4, "未找到章节信息", "确定", "", this));
			} else {
			    Bookmark[] chapters = new Bookmark[loader.getItems().size()];
                loader.getItems().copyInto(chapters);
                BookStore.saveChapters(currentBook, chapters);
                showChapterList();
			}
		}
		
		reader.pause();
		loadingPanel.setVisible(false);
		MainCanvas.repaintNeeded = true;
	}

	/**
	 * Back dismisses the form. OK adds the bookmark under the typed name only when the reader has
	 * a valid offset; otherwise the form stays open.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.backCommand) {
            MainCanvas.setDisplayable((Displayable) null);
        } else if (command == this.okCommand) {
            // 确定当前阅读位置
            if (reader.getOffset() >= 0) {
                addBookmark(titleField.getString(), reader.getZoom(), reader.getOffset());
                MainCanvas.setDisplayable((Displayable) null);
            }
        }
    }

	public final void itemStateChanged(Item item) {
		// Keeps OK only while the name is non-empty; the cast requires the current displayable to
		// be a Form, as the bookmark-name form is.
		Form form = (Form) MQQReader.display.getCurrent();

		if (item.equals(this.titleField)) {
            if (titleField.getString().length() > 0) {
                form.addCommand(this.okCommand);
            } else {
                form.removeCommand(this.okCommand);
            }
        }
	}

	/**
	 * Left soft-key label, in order of precedence: the popup's current item, the menu, the loading
	 * panel (blank), an open panel (confirm), then blank while busy or menu otherwise.
	 */
	public final String getTitle() {
		if (this.popup != null) {
            return popup.currentItem();
        }
		
		if (menu != null) {
            return "选择";
        }
		
		if (loadingPanel.isVisible()) {
            return "";
        }
		
		// 显示选择
		if (settingsPanel.isVisible() || colorPanel.isVisible() || chapterList.isVisible()
		        || percentPanel.isVisible()) {
            return "确定";
        }
		
		return busy ? "" : "菜单";
	}

	/**
	 * Right soft-key label with the same precedence; anything but a popup or the bare page shows
	 * cancel.
	 */
	public final String getSubtitle() {
        if (this.popup != null) {
            return popup.focusFirstChecked();
        }
        
        if (menu != null) {
            return "取消";
        }
        
        if (loadingPanel.isVisible()) {
            return "取消";
        }
        
        // 显示选择
        if (settingsPanel.isVisible() || colorPanel.isVisible() || chapterList.isVisible()
                || percentPanel.isVisible()) {
            return "取消";
        }

        return "返回";
    }

	/**
	 * This screen has no hint text.
	 */
	public final String getHint() {
		return "";
	}
}
