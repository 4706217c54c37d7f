/*
 * Runs the reading screen as one shared instance: a FileTextPager lays out and draws the book,
 * with a title bar, a footer and at most one overlay on top (menu, dialog, or the font, colour,
 * percent or chapter-list panel). Key and pointer input go first to whichever overlay is open and
 * only then to paging; each page turn in normal mode writes the position back into the Book. For
 * online books, reaching either end of the text starts two requests in turn: a GET for chapter
 * info, whose XML reply fills Book fields in onComplete, then a GET that streams the chapter into
 * a temp file that replaces the book file before the book is laid out again. requestMode tracks
 * which of the two is running, and the loading bar's label records the direction. Local books can
 * instead be split into chapters by a ChapterParser, whose events in onSplitEvent drive the same
 * loading bar.
 */
package unnamed;

import java.io.OutputStream;

import com.tencent.mqqreader.MQQReader;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * 阅读页面：正文分页显示、阅读菜单、书签/章节跳转及在线章节下载。
 */
public final class ReaderScreen extends DisplayInfo
        implements Callback, Listener, Navigable, Requester, CommandListener
{
    /** 当前阅读的图书 */
    private Book currentBook = null;
    /** 页面渲染引擎 */
    private FileTextPager pageEngine = null;
    /** 单例引用 */
    private static ReaderScreen instance = null;
    /** 文字大小面板 */
    private TextSettingItem  colorPanel  = null;
    /** 配色方案面板 */
    private ColorPicker      schemePanel = null;
    /** 百分比面板 */
    private PercentPanel     percentPanel = null;
    /** 章节/书签列表面板 */
    private OptionPickerItem  chapterListPanel     = null;
    /** 加载进度条 */
    private ProgressBar         loadingBar      = null;
    /** 提示信息 */
    private LoadingHint               toast           = null;

    /** 主菜单 */
    private DownloadSession mainMenu = null;
    /** 章节菜单*/
    private DownloadSession chapterMenu = null;
    /** 样式菜单*/
    private DownloadSession styleMenu = null;

    /** 智能断章引擎 */
    private ChapterParser splitter = null;
    /** 进入阅读界面前的界面编号（用于返回） */
    public int previousMode = -1;
    /** 由书城在线阅读打开时置位（目前无处读取） */
    public boolean readingMode;

    /** 网络请求任务 */
    private HttpRequest httpRequest = null;
    /** 下载进度 */
    private int      loadProgress   = 0;
    /** 进度条每步增量 */
    private int      linesPerPage   = 30;
    /** 最大的进度值 */
    private int      maxLoadProgress = linesPerPage * 6;
    /** 请求阶段：获取章节信息 */
    private int downloadMode = 100;
    /** 请求阶段：下载章节内容 */
    private int parseMode = downloadMode + 1;
    /** 当前网络请求阶段 */
    private int      requestMode = -1;
    /** 临时下载文件 */
    private javax.microedition.io.file.FileConnection tempFile;
    /** 临时下载文件输出流 */
    private java.io.OutputStream tempStream;
    /** 是否为仅预览模式（由openBook进入） */
    private boolean busy    = false;
    /** 打开配色面板前的配色代码 */
    private String savedScheme=null;
    /** 待重试的章节方向(6=上一章，7=下一章) */
    private int pendingDirection = -1;
    /** 确定按钮命令 */
    private Command okCommand = new Command("确定",Command.OK,0);
    /** 百分比确定*/
    private Command percentOkCommand = new Command("确定",Command.OK,0);
    /** 返回 */
    private Command backCommand=new Command("返回",Command.BACK,0);
    /** 书签名称 */
    private TextField bookmarkField = null;
    /** 百分比 */
    private TextField percentField = null;
    /** 阅读进度文字（菜单栏中间显示） */
    private String progressText = null;



    /**
     * Instances come only from getInstance, which also runs init exactly once.
     */
    private ReaderScreen() { }

    /**
     * 获取单例实例
     */
    public static ReaderScreen getInstance()
    {
        // The first call builds and initialises the screen; later calls return the same object, so
        // fields such as currentBook and previousMode carry over from one opening to the next.
        if (instance == null) {
            (instance = new ReaderScreen()).init();
        }
        return instance;
    }

    /**
     * 初始化阅读界面
     */
    public final void init()
    {
        // Base-class setup runs before the bars and menus are built.
        super.onInit();
        pageEngine = new FileTextPager();

        titleBar = new TitleBar(null, null, true);
        titleBar.setVisible(true);

        footer = new MessageBar(this);
        footer.setTitle("菜单");
        footer.setSummary("返回");
        footer.setTarget(this);
        setFooter(footer);

        // AppConfig.notify is the full-screen flag that setFullScreen toggles; when it is set,
        // both bars start hidden so that the page can use the whole height, as getContentHeight
        // assumes.
        titleBar.setVisible(!AppConfig.notify);
        footer.setVisible(!AppConfig.notify);
        titleBar.setSelected(true);

        //添加章节菜单
        chapterMenu = new DownloadSession(ServerConfig.largeFontSize, this);
        // The final argument of each item matches a case label in onItemSelected: 9 percent panel,
        // 10 first page, 11 last page, 7 previous chapter, 8 next chapter.
        chapterMenu.addItem(-1,true,-1,false,"百分比[2]",null,true,9);
        chapterMenu.addItem(-1,true,-1,false,"首页",null,true,10);
        chapterMenu.addItem(-1,true,-1,false,"尾页",null,true,11);
        chapterMenu.addItem(-1,true,-1,false,"上一章节",null,true,7);
        chapterMenu.addItem(-1,true,-1,false,"下一章节",null,true,8);
        //添加样式菜单
        styleMenu = new DownloadSession(ServerConfig.largeFontSize, this);
        styleMenu.addItem(-1,true,-1,false,"背景配色",null,true,1);
        styleMenu.addItem(-1,true,-1,false,"文字大小",null,true,0);
        //添加主目录
        mainMenu = new DownloadSession(ServerConfig.largeFontSize, this);
        // The first three items sit at positions 0, 1 and 2, which onLeftSoftKey enables or
        // disables by index for online books, so inserting an item above them would shift those
        // indexes.
        mainMenu.addItem(-1,true,-1,false,"添加书签[5]",null,true,5);
        mainMenu.addItem(-1,true,-1,false,"查看书签",null,true,6);
        mainMenu.addItem(-1,true,-1,false,"章节目录",null,true,2);
        // Items that open a submenu pass the submenu object and -1 in place of a command id.
        mainMenu.addItem(-1,true,-1,false,"全文跳转",chapterMenu,true,-1);
        mainMenu.addItem(-1,true,0,false,"全屏阅读[ok]",null,true,12);
        mainMenu.addItem(-1,true,-1,false,"背景文字",styleMenu,true,-1);
        mainMenu.addItem(-1,true,-1,false,"阅读设置",null,true,201);
        // The main menu is anchored bottom-left at the footer's top edge, so it opens upward from
        // the footer.
        mainMenu.layout(getX(), footer.getY(), null, Graphics.BOTTOM|Graphics.LEFT);
    }

    /**
     * 关闭图书文件并释放分页数据（下次打开图书时重新分页）
     */
    private void release()
    {
        pageEngine.stop();
        pageEngine.release();
    }

    /**
     * 离开阅读界面（ItemScheduler.switchScreen 通知被离开的界面）：保存进度并关闭
     */
    public final void onStart()
    {
        // Because the scheduler calls this whenever it leaves this screen, a book left through
        // switchScreen still gets its position and shelf state saved.
        saveAndClose();
    }

    // ==================================================================================
    //  内容区域高度
    // ==================================================================================

    /**
     * 计算内容区域高度(全屏时为整屏，否则扣除标题栏和菜单栏)
     */
    private int getContentHeight()
    {
        // Example: on a 320-pixel screen with a 30-pixel title bar and a 30-pixel footer, the
        // result is 260 in normal mode and 320 in full screen.
        return AppConfig.notify ? getHeight() :
               getHeight() - titleBar.getHeight() - footer.getHeight();
    }

    // ==================================================================================
    //  生命周期
    // ==================================================================================

    /**
     * 保存阅读状态并关闭
     */
    public final void saveAndClose()
    {
        // The whole body is wrapped so that a failure while saving never stops the screen from
        // being left; exceptions are only printed.
        try {
        // 预览模式：直接释放
        if (busy) {
            // In preview mode (busy, set by openBook) only the pager is released: no position or
            // shelf state is written and currentBook is kept.
            release();
            busy = false;
            return;
        }
        // 本地书：保存阅读进度并同步书架状态
        if (!currentBook.online) {
            // The offset and subtitle are written into the Book first, so that the shelf sees the
            // latest position.
            saveReadingPosition();

            DownloadMonitor shelfPanel = AppScreens.getInstance().shelfPanel;
            // When the shelf's current book differs from this one, this book becomes the current
            // one and AppConfig.lastCode records its index in the shelf.
            if (currentBook != null && DownloadMonitor.currentBook!=currentBook) {
                DownloadMonitor.currentBook=currentBook;
                AppConfig.lastCode = DownloadMonitor.shelf.indexOf(currentBook);
            }
            shelfPanel.bookSelected = true;
            shelfPanel.resetScroll();
            shelfPanel.bookList.setSelectionActive(false);

            // 记录最近阅读位置
            if(pageEngine.getPosition() >= 0L) {
                // Only a valid (non-negative) position is recorded; as with every bookmark in this
                // class, the percent text goes into the path (37.5 becomes "37.5%") and the
                // position goes into lastReadTime.
                Bookmark tempMark = new Bookmark();
                tempMark.setPath(String.valueOf(pageEngine.getPercent())+"%");
                tempMark.setLastReadTime(pageEngine.getPosition());
                tempMark.setFirst(true);
                BookStore.setFirstBookmark(currentBook,tempMark);
            }
        }
        // From here on the screen holds no book until one of the open methods runs again.
        currentBook = null;
        release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ==================================================================================
    //  打开书籍
    // ==================================================================================

    /**
     * 以预览模式分页，标题栏和菜单栏始终显示
     */
    public final boolean openBook(Book book)
    {
        try {
            // busy is set before layout, which puts page turns, the left soft key and the extra
            // shortcut keys in preview behaviour.
            busy = true;
            // The height always leaves room for both bars, whatever the full-screen flag says,
            // because preview mode forces both bars to be shown below.
            boolean result = pageEngine.layoutBook(book, getWidth(), getHeight() - titleBar.getHeight() - footer.getHeight());
            if (result) {
                // previousMode is recorded only when layout succeeds; onRightSoftKey treats 3 as
                // "came from the shelf".
                previousMode = ItemScheduler.getInstance().currentScreen;
                currentBook = book;
                titleBar.setText(book.title);
                titleBar.setVisible(true);
                footer.setVisible(true);
            }
            return result;
        } catch (Exception ex) { ex.printStackTrace(); return false; }
    }

    /**
     * 正常阅读模式打开图书
     */
    public final boolean openChapterAndRead(Book book)
    {
        // A null book returns false and leaves every field untouched.
        if(book == null) return false;
        try {
            // busy is cleared so that page turns save the position and the menu keys work.
            busy = false;
            boolean result = pageEngine.layoutBook(book, getWidth(), getContentHeight());
            if (result) {
                previousMode = ItemScheduler.getInstance().currentScreen;
                currentBook = book;
                // Online books show the chapter title taken from the chapter-info reply, while
                // local books show the book title and get their open time stamped.
                if (currentBook.online) {
                    titleBar.setText(book.chapterTitle);
                } else {
                    book.lastOpenTime = System.currentTimeMillis();
                    titleBar.setText(book.title);
                }
                // Unlike preview mode, the bars here follow the full-screen flag.
                titleBar.setVisible(!AppConfig.notify);
                footer.setVisible(!AppConfig.notify);
            }
            return result;
        } catch (Exception ex) { ex.printStackTrace(); return false; }
    }

    // ==================================================================================
    //  菜单回调
    // ==================================================================================

    /**
     * 菜单项选择回调 — 按 command ID 分发到各子面板/动作
     */
    public final void onItemSelected(DownloadSession source, int taskId)
    {
        Object result = null;
        switch (taskId) {
            case 0: // 文字大小面板
                // Each panel is created on demand because handleKey sets the field to null when
                // the panel closes. Example: with a 320-pixel screen and a 30-pixel footer, the
                // panel is 160 high and placed at y = 320 - 30 - 160 = 130, just above the footer.
                if (colorPanel == null) {
                    colorPanel = new TextSettingItem();
                    colorPanel.setWidth(getWidth());
                    colorPanel.setHeight(getHeight() / 2);
                    colorPanel.setPosition(0,getHeight() - footer.getHeight() - colorPanel.getHeight());
                    colorPanel.setVisible(false);
                }
                // AppConfig.cacheSize and AppConfig.pageLimit hold the committed font size and
                // line spacing; handleKey writes them only on confirm, so the panel always opens
                // with the saved values.
                colorPanel.setFontSize(AppConfig.cacheSize);
                colorPanel.setLineSpacing(AppConfig.pageLimit);
                colorPanel.setVisible(true);
                break;
            case 1: // 配色方案面板
                if (schemePanel == null) {
                    schemePanel = new ColorPicker();
                    schemePanel.setWidth(getWidth());
                    schemePanel.setHeight(getHeight() / 2);
                    schemePanel.setPosition(0,getHeight() - footer.getHeight()-schemePanel.getHeight());
                    schemePanel.setVisible(false);
                }
                // The picker starts from the pager's current background and font indexes.
                schemePanel.setBackground(pageEngine.getBackgroundIndex());
                schemePanel.setFont(pageEngine.getFontIndex());
                schemePanel.setVisible(true);
                // Previews rewrite AppConfig.hexKey live, so the value is saved here so that
                // cancelling in handleKey can restore it.
                savedScheme = AppConfig.hexKey;
                break;
            case 2: // 章节目录
                try {
                    // Chapters come from stored data for the current book; an empty or missing
                    // list raises dialog code 3, which onItemAction answers by starting a
                    // ChapterParser.
                    Bookmark[] chapterList = BookStore.loadChapters(currentBook);
                    if(chapterList == null || chapterList.length == 0) {
                        showDialog(
                                new MessageBox(3,
                                        "本书暂时没有章节目录，是否进行智能断章?",
                                        "确定",
                                        "取消",
                                        this));
                        ItemScheduler.repaintRequested = true;
                        return;
                    }
                    // findChapterIndex returns -1 when the position lies before the first chapter
                    // start, so the selection is clamped to row 0.
                    showChapterList("章节目录", chapterList,
                            Math.max(0,findChapterIndex(chapterList)));
                } catch (Exception ex) { ex.printStackTrace(); }
                break;
            case 5: // 添加书签
                // A negative position means there is no valid page, and no bookmark is offered.
                if(pageEngine.getPosition() >= 0L) {
                    showAddBookmark(pageEngine.getCurrentTitle(),pageEngine.getPercent(),pageEngine.getPosition());
                }
                break;
            case 6: // 查看书签
                // The "no bookmarks" dialog uses code 2, which onItemAction accepts without doing
                // anything.
                Bookmark[] markers = BookStore.loadBookmarks(currentBook);
                if (markers == null || markers.length == 0) {
                    showDialog(
                            new MessageBox(2,
                                    "您没有给本书添加过书签",
                                    "确定",
                                    "",
                                    this));
                    ItemScheduler.repaintRequested = true;
                } else {
                    showChapterList("书签目录", markers, 0);
                }
                break;
            case 7: // 上一章节
                // Online chapter numbers start at 1. The menu ids 7 and 8 become direction codes 6
                // and 7 for loadAdjacentChapter, which asks for chapterIndex - 1 or + 1.
                if (currentBook.online) {
                    // Example: at chapter 1 only the toast appears and no request is sent.
                    if (currentBook.chapterIndex <= 1) {
                        showToast("已至本书第一章");
                        break;
                    }
                    loadAdjacentChapter(6);
                } else {
                    // Local books jump within their stored chapter list; showChapter handles an
                    // empty list and a target index outside the bounds. Example: reading inside
                    // chapter 0 gives 0 - 1 = -1, which produces the "first chapter" toast.
                    Bookmark[] prevList = BookStore.loadChapters(currentBook);
                    int newIdx = findChapterIndex(prevList);
                    showChapter(prevList, newIdx - 1);
                }
                break;
            case 8: // 下一章节
                if (currentBook.online) {
                    if (currentBook.chapterIndex >= currentBook.maxChapter) {
                        showToast("已至本书最后一章");
                        break;
                    }
                    loadAdjacentChapter(7);
                } else {
                    Bookmark[] nextList = BookStore.loadChapters(currentBook);
                    int newIdx = findChapterIndex(nextList);
                    showChapter(nextList, newIdx + 1);
                }
                break;
            case 9: // 百分比面板
                // The percent panel takes one third of the screen height and sits just above the
                // footer.
                if(null==percentPanel){
                    percentPanel = new PercentPanel();
                    percentPanel.setWidth(getWidth());
                    percentPanel.setHeight(getHeight() / 3);
                    percentPanel.setPosition(0,getHeight() - footer.getHeight()-percentPanel.getHeight());
                }
                try {
                    // If setting the percent fails, the exception is printed and the panel is
                    // still shown.
                    percentPanel.setPercent(pageEngine.getPercent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                percentPanel.setVisible(true);
                break;
            case 10: // 首页
                pageEngine.goFirstPage();
                break;
            case 11: // 尾页
                pageEngine.goLastPage();
                break;
            case 12: // 全屏阅读
                // Same toggle as the fire key and a tap in the middle of the page.
                setFullScreen(!AppConfig.notify);
                break;

            case 201: // 阅读设置
                // Opens the settings form on its page 1.
                new SettingsForm().showPage(1);
                break;
            default:
                break;
        }
    }

    /**
     * 左软键：打开主菜单或激活当前菜单
     */
    public final boolean onLeftSoftKey()
    {
        try {
            // In preview mode the key is consumed without opening any menu.
            if (busy) return true;
            if (menu == null) {
                // The same mainMenu serves both online and local books, so the three index-based
                // items are re-enabled or disabled each time it opens.
                if (currentBook.online) {
                    // 在线书不支持书签和章节目录
                    mainMenu.setItemEnabled(0, false); // 添加书签
                    mainMenu.setItemEnabled(1, false); // 查看书签
                    mainMenu.setItemEnabled(2, false); // 章节目录
                } else {
                    mainMenu.setItemEnabled(0, true);
                    mainMenu.setItemEnabled(1, true);
                    mainMenu.setItemEnabled(2, true);
                }
                mainMenu.selectFirstChecked();
                setMenu(mainMenu);
            } else {
                menu.activate();
            }
            return true;
        } catch (Exception ex) {
            // Any exception reports the key as not handled.
            return false;
        }
    }

    // ==================================================================================
    //  右键 — 保存阅读进度并返回
    // ==================================================================================

    /**
     * 右软键：无菜单时退出阅读界面
     */
    public final boolean onRightSoftKey() {
        try {
            // 来自书架(界面3)则保存进度后回到主界面,否则直接切回主界面
            if (menu == null) {
                // When the reader came from the shelf (3), the state is saved here and
                // currentScreen is set directly, without switchScreen, so onStart does not run
                // saveAndClose a second time; the local scanner is also cancelled.
                if (previousMode == 3) {
                    saveAndClose();
                    // Setting the field directly changes the current screen without the
                    // notification that switchScreen sends.
                    ItemScheduler.getInstance().currentScreen = 0;
                    DownloadMonitor.localScanner.cancel();
                } else {
                    ItemScheduler.getInstance().switchScreen(0);
                }
                // Reset so that the next exit does not reuse the old origin.
                previousMode = 0;
            }
        } catch (Exception ex) { ex.printStackTrace(); }
        // Always reports the key as handled; while a menu is open nothing happens here.
        return true;
    }

    // ==================================================================================
    //  绘制、支持全屏阅读
    // ==================================================================================

    /**
     * 绘制正文、标题栏、菜单栏及各面板
     */
    public final void paint(Graphics g)
    {
        // Text starts at y = 0 only in full screen outside preview mode; otherwise it starts below
        // the title bar, matching the height used at layout.
        pageEngine.paint(g, (!busy && AppConfig.notify) ? 0 : titleBar.getHeight());

        // The percent text is cached for getTipText, so the footer shows the percent from the last
        // paint (12.5 becomes "12.5%").
        String progressStr = String.valueOf(pageEngine.getPercent());
        progressStr = progressStr==null?"":progressStr+"%";
        progressText = progressStr;

        if (titleBar!=null&&titleBar.isVisible()) {
            titleBar.paint(g);
        }
        if (footer!= null) {
            // In full screen the footer is hidden, but it is still painted while any overlay is
            // open, so the soft-key labels for that overlay remain visible.
            if (footer.isVisible() || menu != null
                    || (loadingBar != null && loadingBar.isVisible())
                    || (colorPanel != null && colorPanel.isVisible())
                    || (schemePanel != null && schemePanel.isVisible())
                    || (percentPanel!= null && percentPanel.isVisible())
                    || (chapterListPanel != null && chapterListPanel.isVisible())
                    || (popup != null)) {
                footer.paint(g);
            }
        }
        // Only one overlay is drawn, in this priority: menu, popup, font panel, colour panel,
        // percent panel, chapter list.
        if (menu != null) {
            menu.paint(g);
        } else if (popup != null) {
            popup.paint(g);
        } else if (colorPanel != null && colorPanel.isVisible()) {
            colorPanel.paint(g);
        } else if (schemePanel != null && schemePanel.isVisible()) {
            schemePanel.paint(g);
        } else if (percentPanel != null && percentPanel.isVisible()) {
            percentPanel.paint(g);
        } else if (chapterListPanel != null && chapterListPanel.isVisible()) {
            chapterListPanel.paint(g);
        }
    }

    /**
     * 最上层：提示信息和加载进度条
     */
    public final boolean paintCover(Graphics g)
    {
        // 阅读设置"背光灯常亮"开启时，每次绘制都点亮背光
        if (AppConfig.retries == ServerConfig.readMode) {
            MQQReader.flashBacklight(200);
        }
        boolean toastVisible = false;
        // A toast that has hidden itself is dropped, so the next showToast builds a new one.
        if(toast != null && toast.isVisible()){
            toast.paint(g);
            toastVisible = true;
        }else {
            // Clearing the field here also lets handleKey accept keys again.
            toast = null;
        }
        if(loadingBar != null && loadingBar.isVisible()){
            // 获取相邻章节时进度条逐步追赶实际进度
            if(loadingBar.getLabel().equals("正在获取上一章...") || loadingBar.getLabel().equals("正在获取下一章...")) {
                // For adjacent-chapter loads, the bar moves at most 2 per paint toward a target.
                // With linesPerPage 30 and a maximum of 180: with no progress yet, the display
                // goes 10 to 12 and stops at 30; with real progress of 90 it goes 40 to 42; once
                // progress reaches 180 it jumps straight to full.
                int display = (int) loadingBar.getProgress();
                int target;
                if (loadProgress == maxLoadProgress) {
                    target = maxLoadProgress; // 已完成→直接满格
                }else if (loadProgress == 0) {
                    target = (display + 2 < linesPerPage) ? display + 2 : linesPerPage; // 尚无进度→渐进至第一段
                } else {
                    target = (display + 2 < loadProgress) ? display + 2 : loadProgress; // 渐进追赶实际进度
                }
                loadingBar.setProgress((long) target);
            }else{
                // Any other label, such as chapter splitting, shows loadProgress directly.
                loadingBar.setProgress((long) loadProgress);
            }
            loadingBar.paint(g);
            toastVisible = true;
        }
        // While a toast or the bar is showing, the base cover painting is skipped.
        if(toastVisible) return true;
        return super.paintCover(g);
    }

    // ==================================================================================
    //  按键 — 翻页 + 各面板
    // ==================================================================================

    /**
     * 按键处理
     */
    public final boolean handleKey(int keyCode)
    {
        // Theme keys work only while no percent panel exists; they apply the day and night colours
        // picked by the two hex digits of the current theme index.
        if(percentPanel == null && DisplayInfo.handleThemeKey(keyCode)){
            pageEngine.applyPalette(true,
                    ServerConfig.dayThemeColors[AppConfig.getHexLow(AppConfig.themeIndex)],
                    ServerConfig.nightThemeColors[AppConfig.getHexHigh(AppConfig.themeIndex)]);
            return true;
        }
        // A visible toast swallows every key until it hides.
        if (toast != null && toast.isVisible()) {
            return true;
        }
        // 文字大小面板
        if (colorPanel != null && colorPanel.isVisible()) {
            // The panel takes its own keys; left and right only preview the font and do not touch
            // AppConfig.
            if (colorPanel.handleKey(keyCode)) {
                if (ItemScheduler.isLeft(keyCode) || ItemScheduler.isRight(keyCode)) {
                    int fontSize = colorPanel.getFontSize();
                    int lineSpacing = colorPanel.getLineSpacing();
                    pageEngine.previewFont(fontSize, lineSpacing);
                }
                ItemScheduler.repaintRequested = true;
            } else if (ItemScheduler.isSoftKey2(keyCode)) {
                // Cancel lays the text out again with the stored AppConfig values, discarding the
                // preview.
                pageEngine.applyFont(false, AppConfig.cacheSize, AppConfig.pageLimit);
                colorPanel.setVisible(false);
                colorPanel = null;
            } else if (ItemScheduler.isSoftKey1(keyCode) || ItemScheduler.isFire(keyCode)) {
                // Confirm first stores the panel's values in AppConfig and then applies them, so
                // that later layouts use them too.
                AppConfig.cacheSize = colorPanel.getFontSize();
                AppConfig.pageLimit = colorPanel.getLineSpacing();
                pageEngine.applyFont(true, AppConfig.cacheSize, AppConfig.pageLimit);
                colorPanel.setVisible(false);
                colorPanel = null;
            }
            // Every key is consumed while this panel is open.
            return true;
        }
        // 配色方案面板
        if (schemePanel != null && schemePanel.isVisible()) {
            // The picker's primary row is the background and its secondary row the text colour; the
            // pager takes the text colour first. hexKey keeps the background index at 2n and the text
            // index at 2n+1 (getHexHigh / getHexLow).
            if (schemePanel.handleKey(keyCode)) {
                if (ItemScheduler.isLeft(keyCode) || ItemScheduler.isRight(keyCode)) {
                    int primaryColor = schemePanel.getPrimaryColor();
                    int secondaryColor = schemePanel.getSecondaryColor();
                    // As noted above, the pager receives the text colour first.
                    pageEngine.previewPalette(secondaryColor, primaryColor);
                    char[] codes;
                    (codes = AppConfig.hexKey.toCharArray())[AppConfig.themeIndex << 1] = (char) (schemePanel.getPrimaryIndex() + 48);
                    // index + 48 turns an index of 0 to 9 into the digit character '0' to '9'.
                    // Example: themeIndex 1, primary 3 and secondary 5 write '3' at position 2 and
                    // '5' at position 3.
                    codes[(AppConfig.themeIndex << 1) + 1] = (char) (schemePanel.getSecondaryIndex() + 48);
                    AppConfig.hexKey = new String(codes);
                }
                ItemScheduler.repaintRequested = true;
            } else if (ItemScheduler.isSoftKey2(keyCode)) {
                // Cancel reverts the pager palette and puts back the hexKey saved when the panel
                // opened.
                pageEngine.applyPalette(false, 0, 0);
                schemePanel.setVisible(false);
                schemePanel = null;
                AppConfig.hexKey = savedScheme;
            } else if (ItemScheduler.isSoftKey1(keyCode) || ItemScheduler.isFire(keyCode)) {
                int primaryColor = schemePanel.getPrimaryColor();
                int secondaryColor = schemePanel.getSecondaryColor();
                pageEngine.applyPalette(true, secondaryColor, primaryColor);
                schemePanel.setVisible(false);
                // Confirm also stores the text index in AppConfig.level and the background index
                // in AppConfig.maxLevel.
                AppConfig.level = schemePanel.getSecondaryIndex();
                AppConfig.maxLevel = schemePanel.getPrimaryIndex();
                char[] codes;
                (codes = AppConfig.hexKey.toCharArray())[AppConfig.themeIndex << 1] = (char) (schemePanel.getPrimaryIndex() + 48);
                codes[(AppConfig.themeIndex << 1) + 1] = (char) (schemePanel.getSecondaryIndex() + 48);
                AppConfig.hexKey = new String(codes);
                schemePanel = null;
            }
            return true;
        }
        // 百分比面板
        if (percentPanel != null && percentPanel.isVisible()) {
            // Only confirm moves the text; the target percent is taken from the panel, which the
            // tap-to-type form in commandAction can also set.
            if (percentPanel.handleKey(keyCode)) {
                ItemScheduler.repaintRequested = true;
            } else if (ItemScheduler.isSoftKey2(keyCode)) {
                percentPanel.setVisible(false);
                percentPanel = null;
            } else if (ItemScheduler.isSoftKey1(keyCode) || ItemScheduler.isFire(keyCode)) {
                // The seek is followed by saving the new position into the Book.
                pageEngine.seekPercent(percentPanel.getPercent());
                percentPanel.setVisible(false);
                saveReadingPosition();
                percentPanel = null;
            }
            return true;
        }
        // 章节/书签列表
        if (chapterListPanel != null && chapterListPanel.isVisible()) {
            // Keys the list's selector does not take are treated as cancel or confirm.
            if (!chapterListPanel.selector.handleKey(keyCode)) {
                if (ItemScheduler.isSoftKey2(keyCode)) {
                    chapterListPanel.setVisible(false);
                    // The items are cleared so the panel drops its reference to the Bookmark array
                    // before it is discarded.
                    chapterListPanel.setItems((Object[]) null);
                    chapterListPanel = null;
                } else if (ItemScheduler.isSoftKey1(keyCode) || ItemScheduler.isFire(keyCode)) {
                    chapterListPanel.setVisible(false);
                    // A chapter or bookmark carries its own book and position, which
                    // openAtPosition lays out from.
                    Bookmark chapter = (Bookmark) chapterListPanel.getSelectedOption();
                    openAtPosition((Book) chapter.getBook(), chapter.getPosition());
                    chapterListPanel.setItems((Object[]) null);
                    chapterListPanel = null;
                }
            }
            return true;
        }
        // 加载中：只响应取消
        if (loadingBar != null && loadingBar.isVisible()) {
            // While loading, only the right soft key does anything; other keys are reported as not
            // handled.
            if (ItemScheduler.isSoftKey2(keyCode)) {
                // Outside the two network phases the bar belongs to chapter splitting, so
                // cancelling goes to the parser, whose later event through onSplitEvent hides the
                // bar.
                if (requestMode != downloadMode && requestMode != parseMode) {
                    if (null != splitter) {
                        splitter.cancel(true);
                    }
                } else {
                    // Clearing the phase first allows new chapter requests; the queued request is
                    // cancelled by the id stored when it was submitted.
                    requestMode = -1;
                    RequestQueue.getInstance().cancel(httpRequest.getId());
                    loadingBar.setVisible(false);
                    // The pager is resumed only if the download had not already finished.
                    if (loadProgress != maxLoadProgress) {
                        pageEngine.resume();
                    }
                }
                return true;
            }
            return false;
        }
        // Keys the base class handles stop here, before any paging.
        if (super.handleKey(keyCode)) {
            return true;
        }
        // At the first page, Up may load the previous online chapter; otherwise it scrolls, and
        // the position is saved only outside preview mode.
        if (ItemScheduler.isUp(keyCode)) {
            if (pageEngine.isFirstPage()) {
                onFirstPageReached();
            } else {
                pageEngine.scrollUp();
                if (!busy) {
                    saveReadingPosition();
                }
            }
            return true;
        }
        if (ItemScheduler.isDown(keyCode)) {
            // While a chapter request is running, Down is consumed without scrolling.
            if (requestMode != parseMode && requestMode != downloadMode) {
                if (pageEngine.isLastPage()) {
                    onLastPageReached();
                } else {
                    pageEngine.scrollDown();
                    if (!busy) {
                        saveReadingPosition();
                    }
                }
                return true;
            }
            return true;
        }
        // 上一页：左键，或按键布局对应的数字键('1'/'4')
        boolean previousKey = ItemScheduler.isLeft(keyCode)
                || (AppConfig.lastSync == ServerConfig.readMode && keyCode == 49)
                || (AppConfig.lastSync == 0 && keyCode == 52);
        // Which digits turn pages depends on AppConfig.lastSync: when it equals
        // ServerConfig.readMode, '1' goes back and '4' forward; when it is 0, '4' goes back and
        // '6' forward.
        if (previousKey) {
            if (pageEngine.isFirstPage()) {
                onFirstPageReached();
            } else {
                pageEngine.previousPage();
                if (!busy) {
                    saveReadingPosition();
                }
            }
            return true;
        }
        // 下一页：右键，或按键布局对应的数字键('4'/'6')
        boolean nextKey = ItemScheduler.isRight(keyCode)
                || (AppConfig.lastSync == ServerConfig.readMode && keyCode == 52)
                || (AppConfig.lastSync == 0 && keyCode == 54);
        // Mirrors the previous-page branch; at the last page it may load the next online chapter.
        if (nextKey) {
            if (pageEngine.isLastPage()) {
                onLastPageReached();
            } else {
                pageEngine.nextPage();
                if (!busy) {
                    saveReadingPosition();
                }
            }
            return true;
        }
        // Preview mode stops here, so fire and the '5' and '2' shortcuts are unavailable in it.
        if (busy) {
            return false;
        }
        if (ItemScheduler.isFire(keyCode)) {
            setFullScreen(!AppConfig.notify);
            return true;
        }
        // '5'：添加书签
        if (keyCode == 53) {
            // Bookmarks are offered only for local books, matching the disabled menu item for
            // online books.
            if (currentBook != null && !currentBook.online) {
                onItemSelected(mainMenu, 5);
            }
            return true;
        }
        // '2'：百分比跳转
        if (keyCode == 50) {
            // The percent panel is reachable from '2' for both online and local books.
            onItemSelected(mainMenu, 9);
            return true;
        }
        return false;
    }

    /**
     * 已在首页时：在线书加载上一章，否则提示
     */
    private void onFirstPageReached()
    {
        // If a chapter request is already in flight, nothing happens, so repeated key presses
        // cannot start a second request.
        if (pageEngine.isFirstPage()) {
            if (requestMode == parseMode || requestMode == downloadMode) {
                return;
            }
            // Only online books past chapter 1 load a previous chapter; local books just get the
            // toast.
            if (currentBook != null && currentBook.online && currentBook.chapterIndex > 1) {
                loadAdjacentChapter(6);
                return;
            }
            showToast("已至本书首页");
        }
    }

    /**
     * 已在尾页时：在线书加载下一章，否则提示
     */
    private void onLastPageReached()
    {
        // Counterpart of onFirstPageReached, bounded by maxChapter from the chapter-info reply.
        if (pageEngine.isLastPage()) {
            if (requestMode == parseMode || requestMode == downloadMode) {
                return;
            }
            if (currentBook != null && currentBook.online && currentBook.chapterIndex < currentBook.maxChapter) {
                loadAdjacentChapter(7);
                return;
            }
            showToast("已至本书尾页");
        }
    }

    /**
     * Reuses one toast until it hides and paintCover drops it.
     */
    private void showToast(String text)
    {
        if (toast == null) {
            toast = new LoadingHint();
        }
        toast.showTip(text);
        // Centres the toast horizontally and places its bottom edge on the footer's top. Example:
        // a 240-wide screen and a 100-wide toast give x = getX() + 70.
        toast.setX(getX() + (getWidth() - toast.getWidth()) / 2);
        toast.setY(footer.getY() - toast.getHeight());
        toast.setVisible(true);
    }

    /**
     * Reuses one bar, a quarter of the screen tall, placed just above the footer.
     */
    private void showLoadingBar(long value, long max, String label)
    {
        if (loadingBar == null) {
            loadingBar = new ProgressBar(false);
        }
        loadingBar.setMax(max);
        loadingBar.setProgress(value);
        // The label is also state: paintCover and onProgress compare it with the two "getting
        // chapter" strings to choose the smoothing and the chapter direction, so those strings
        // must stay identical in every place.
        loadingBar.setLabel(label);
        loadingBar.setWidth(getWidth());
        loadingBar.setHeight(getHeight() / 4);
        loadingBar.setPosition(0, getHeight() - footer.getHeight() - loadingBar.getHeight());
        loadingBar.setVisible(true);
    }

    /**
     * 将当前阅读位置写回图书
     */
    private void saveReadingPosition()
    {
        try {
            long position;
            // Only updates the in-memory Book, and only when a book is open and the position is
            // valid.
            if (currentBook != null && (position = pageEngine.getPosition()) >= 0L) {
                currentBook.offset = position;
                currentBook.subtitle = pageEngine.getCurrentTitle();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 请求在线书的相邻章节(6=上一章，7=下一章)
     */
    private void loadAdjacentChapter(int direction)
    {
        // Ignored while either request phase is running.
        if (requestMode != parseMode && requestMode != downloadMode) {
            try {
                // The direction is stored first, so that the retry dialog (code 8) in onItemAction
                // repeats the same request.
                pendingDirection = direction;
                // The pager stays stopped until a cancel resumes it or a finished download lays
                // the book out again.
                pageEngine.stop();
                String url;
                int index;
                // The book URL must contain "chapterid" in any letter case; otherwise no request
                // is made.
                if ((index = (url = currentBook.bookUrl).toLowerCase().indexOf("chapterid")) == -1) {
                    return;
                }
                if (direction != 6) {
                    if (direction == 7 && currentBook != null) {
                        // index + 10 keeps the 9 letters of "chapterid" plus one separator
                        // character before the new number. Example: "...?chapterId=12" becomes
                        // "...?chapterId=13". chapterIndex itself changes only after the download
                        // finishes.
                        currentBook.bookUrl = url.substring(0, index + 10) + (currentBook.chapterIndex + 1);
                        startChapterRequest(currentBook.bookUrl, "正在获取下一章...");
                    }
                    return;
                }
                if (currentBook == null) {
                    return;
                }
                // Same rebuild for the previous chapter. Example: "...chapterId=12" becomes
                // "...chapterId=11".
                currentBook.bookUrl = url.substring(0, index + 10) + (currentBook.chapterIndex - 1);
                startChapterRequest(currentBook.bookUrl, "正在获取上一章...");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 发起章节信息请求
     */
    private void startChapterRequest(String url, String label)
    {
        // A null or empty URL is ignored, with no state changed.
        if (url != null && !url.equals("")) {
            try {
                // The phase is set before submitting, so the callbacks see downloadMode.
                requestMode = downloadMode;
                httpRequest = new HttpRequest(url, null, this, true);
                // No output stream is set for this first request; onComplete reads its reply
                // through getBody.
                httpRequest.setOutput((OutputStream) null);
                httpRequest.setMethod("GET");
                // The queue's id is kept on the request so that a cancel in handleKey can target
                // it.
                int id = RequestQueue.getInstance().submit(httpRequest);
                httpRequest.setId(id);
                // Progress restarts from 0 on a bar whose maximum is maxLoadProgress (30 × 6 =
                // 180).
                loadProgress = 0;
                showLoadingBar(0L, maxLoadProgress, label);
                loadingBar.setVisible(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 网络请求状态回调：6=完成，7=中断，其余为进度
     */
    public final boolean onProgress(HttpRequest request, HttpRequest response, int status)
    {
        // Status 6 means the current request finished, 7 means it was interrupted, and any other
        // value is a progress step.
        if (status == 6) {
            // The first phase ends by moving to parseMode and starting the content download.
            if (requestMode == downloadMode) {
                // 章节信息已取得，开始下载章节内容到临时文件
                requestMode = parseMode;
                // downloadUrl is the field onComplete fills from the chapter-info reply.
                String downloadUrl = currentBook.downloadUrl;
                if (downloadUrl != null && !downloadUrl.equals("")) {
                    try {
                        // A temp file left from an earlier attempt is closed, then deleted and
                        // created again, so the download starts into an empty file.
                        closeTempFile();
                        tempFile = (FileConnection) Connector.open(AppConfig.currentPath + "QQReader_New/" + "tmp.down", Connector.READ_WRITE);
                        if (tempFile != null && tempFile.exists()) {
                            tempFile.delete();
                        }
                        tempFile.create();
                        httpRequest = new HttpRequest(downloadUrl, null, this, true);
                        tempStream = tempFile.openOutputStream();
                        httpRequest.setOutput(tempStream);
                        httpRequest.setHeader("range", "bytes=--1");
                        httpRequest.setMethod("GET");
                        // The new request replaces httpRequest, so a later cancel targets the
                        // content download.
                        int id = RequestQueue.getInstance().submit(httpRequest);
                        httpRequest.setId(id);
                    } catch (SecurityException ex) {
                        // A SecurityException from the file API goes to ErrorLogger's handler
                        // instead of being printed.
                        ErrorLogger.onSecurityError();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (requestMode == parseMode) {
                // 章节内容下载完成：更新章节号并替换本地文件
                loadProgress = maxLoadProgress;
                try {
                    String url;
                    int index = (url = currentBook.bookUrl).toLowerCase().indexOf("chapterid");
                    // The bar's label tells which direction was requested: chapterIndex moves by
                    // one and the URL is rebuilt from it. Example: 12 with the "next" label
                    // becomes 13.
                    if (loadingBar.getLabel().equals("正在获取上一章...")) {
                        currentBook.chapterIndex--;
                        currentBook.bookUrl = url.substring(0, index + 10) + currentBook.chapterIndex;
                    }
                    if (loadingBar.getLabel().equals("正在获取下一章...")) {
                        currentBook.chapterIndex++;
                        currentBook.bookUrl = url.substring(0, index + 10) + currentBook.chapterIndex;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The book is reset for the new file: its size is cleared and the offset goes to
                // 0, so the chapter opens at its start.
                currentBook.size = 0L;
                currentBook.encoding = 4;
                currentBook.offset = 0L;
                String fileName = currentBook.path.substring(currentBook.path.lastIndexOf('/') + 1, currentBook.path.length());
                try {
                    FileConnection connection;
                    // The old book file is deleted first, because a FileConnection rename fails
                    // when the target name already exists.
                    if ((connection = (FileConnection) Connector.open(currentBook.path, Connector.READ_WRITE)) != null) {
                        if (connection.exists()) {
                            connection.delete();
                        }
                        connection.close();
                    }
                    // The output stream is closed before the rename, so the downloaded data is
                    // complete on disk.
                    if (tempStream != null) {
                        tempStream.close();
                        tempStream = null;
                    }
                } catch (SecurityException ex) {
                    ErrorLogger.onSecurityError();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (tempFile != null) {
                        // A rename keeps the temp file in the app's folder under currentPath, the
                        // same place the fallback copy below writes to.
                        tempFile.rename(fileName);
                        tempFile.close();
                        tempFile = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        if (tempFile != null) {
                            tempFile.close();
                            tempFile = null;
                        }
                    } catch (Exception ignored) {}
                    // 重命名失败时改为移动文件
                    ErrorLogger.copyFile(AppConfig.currentPath + "QQReader_New/" + "tmp.down",
                            AppConfig.currentPath + "QQReader_New/" + fileName);
                }
                String encoding = response.getHeader("Content-Encoding");
                // encrypted comes from the encode field of the chapter-info reply and is passed to
                // the decompression step.
                boolean encoded = currentBook.encrypted;
                // Any Content-Encoding that contains "zip" has the book file decompressed in
                // place. If that fails, the bar is hidden and the book is not re-laid out.
                // requestMode is also reset.
                if (encoding != null && encoding.indexOf("zip") != -1
                        && !ErrorLogger.moveFile(currentBook.path, currentBook.path, true, encoded)) {
                    requestMode = -1;
                    loadingBar.setVisible(false);
                    ItemScheduler.requestRepaint();
                    return true;
                }
                // Lays the book out again from the new file.
                openChapterAndRead(currentBook);
                // After a move back to the previous chapter, reading resumes at that chapter's
                // last page.
                if (loadingBar.getLabel().equals("正在获取上一章...")) {
                    pageEngine.goLastPage();
                }
                // The phase is cleared and the bar hidden only after the book is reopened, so
                // paging keys stay blocked until then.
                requestMode = -1;
                loadingBar.setVisible(false);
            }
            ItemScheduler.requestRepaint();
        } else if (status == 7) {
            // On interruption only the temp file is closed; onError hides the bar and clears the
            // phase.
            closeTempFile();
        } else {
            // Each step adds 30, capped at 180. Example: step 2 gives 60 and step 7 would give
            // 210, so 180.
            int progress = status * linesPerPage < maxLoadProgress ? status * linesPerPage : maxLoadProgress;
            // The info phase fills at most half the bar (90). In the content phase the value only
            // rises, so a step of 2 (60) after reaching 90 is ignored.
            if (requestMode == downloadMode) {
                loadProgress = progress < maxLoadProgress / 2 ? progress : maxLoadProgress / 2;
            } else if (requestMode != parseMode || loadProgress < progress) {
                loadProgress = progress;
            }
        }
        return true;
    }

    private void closeTempFile()
    {
        // Each close runs in its own try, so a failure closing the stream does not skip closing
        // the file.
        try {
            if (tempStream != null) {
                tempStream.close();
                tempStream = null;
            }
        } catch (Exception ex) {}
        try {
            if (tempFile != null) {
                tempFile.close();
                tempFile = null;
            }
        } catch (Exception ex) {}
    }

    /**
     * 解析章节信息响应
     */
    public final void onComplete(HttpRequest request, HttpRequest response)
    {
        try {
            // Only the chapter-info reply is parsed; the content download goes straight to the
            // temp file.
            if (requestMode == downloadMode) {
                XmlParser parser = new XmlParser();
                parser.parse(response.getBody());
                // Fields are copied only when cmd is "readonline", compared without regard to
                // case; any exception is printed, and fields already copied stay set.
                if (parser.page.get((Object) "cmd").toString().toLowerCase().equals("readonline")) {
                    currentBook.chapterTitle = parser.page.get((Object) "chapter_title").toString();
                    // maxChapter is the upper bound that onItemSelected and onLastPageReached
                    // check before asking for the next chapter.
                    currentBook.maxChapter = Integer.parseInt(parser.page.get((Object) "book_max_chapter").toString());
                    currentBook.downloadUrl = parser.page.get((Object) "down_url").toString();
                    Object encode = parser.page.get((Object) "encode");
                    // encrypted is true only when encode is exactly "1"; a missing encode gives
                    // false.
                    currentBook.encrypted = encode != null ? encode.toString().equals("1") : false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 网络请求失败：显示重试对话框
     */
    public final void onError(HttpRequest request, HttpRequest response)
    {
        // Cleans up whichever phase failed, so that the retry starts from a clean state.
        closeTempFile();
        loadingBar.setVisible(false);
        // Clearing the phase lets loadAdjacentChapter accept the retry.
        requestMode = -1;
        RetryDialog dialog;
        (dialog = new RetryDialog(8, "重试", "取消", this)).setWidth(getWidth());
        // The retry dialog uses code 8, which onItemAction answers by repeating pendingDirection;
        // it is a quarter of the screen tall and sits above the footer.
        dialog.setHeight(getHeight() / 4);
        dialog.setPosition(0, getHeight() - footer.getHeight() - dialog.getHeight());
        // The response's referer text is appended to the timeout message.
        dialog.setMessage("联网超时，请重试" + response.getReferer(), true);
        showDialog(dialog);
        ItemScheduler.requestRepaint();
    }

    private void setFullScreen(boolean fullScreen)
    {
        // The flag must be set before the relayout, because getContentHeight reads it. Example:
        // 320 in full screen versus 260 with 30-pixel bars.
        AppConfig.notify = fullScreen;
        if (fullScreen) {
            pageEngine.relayout(getWidth(), getContentHeight(), true);
            titleBar.setVisible(false);
            footer.setVisible(false);
            return;
        }
        pageEngine.relayout(getWidth(), getContentHeight(), true);
        titleBar.setVisible(true);
        footer.setVisible(true);
    }

    /**
     * 跳转到目录中指定序号的章节
     */
    private void showChapter(Bookmark[] chapters, int index)
    {
        // A null or empty list falls through to the dialog that offers chapter splitting (code 3).
        if (chapters != null && chapters.length != 0) {
            // Out-of-range targets from the previous/next chapter items become toasts instead of
            // jumps.
            if (index < 0) {
                showToast("已至本书第一章");
                return;
            }
            if (index >= chapters.length) {
                showToast("已至本书最后一章");
                return;
            }
            openAtPosition((Book) chapters[index].getBook(), chapters[index].getPosition());
            return;
        }
        showDialog(new MessageBox(3,
                "本书暂时没有章节目录，是否进行智能断章?",
                "确定", "取消", this));
        ItemScheduler.repaintRequested = true;
    }

    /**
     * 查找当前阅读位置所在章节的序号
     */
    private int findChapterIndex(Bookmark[] chapters)
    {
        // The loop assumes chapters are in ascending start order. Example: with starts [0, 500,
        // 1200], position 700 gives 1; position 1500 matches none and gives 2; a position before
        // the first start gives -1.
        if (chapters != null && chapters.length != 0) {
            for (int i = 0; i < chapters.length; i++) {
                // A negative position never matches, so it also ends in the last index.
                if (pageEngine.getPosition() >= 0L && pageEngine.getPosition() < chapters[i].getPosition()) {
                    return i - 1;
                }
            }
            return chapters.length - 1;
        }
        // A null or empty list gives 0.
        return 0;
    }

    private void showAddBookmark(String title, float percent, long position)
    {
        Bookmark mark;
        (mark = new Bookmark()).setName(title);
        // The percent text and the position use the same fields as the first bookmark in
        // saveAndClose; the author field carries the formatted creation time.
        mark.setPath(String.valueOf(percent) + "%");
        mark.setLastReadTime(position);
        mark.setAuthor(AppConfig.formatDateTime(System.currentTimeMillis()));
        // The result code picks the feedback shown: 0 name exists, 1 no book, 2 save error, 3
        // limit reached, 4 success.
        switch (BookStore.addBookmark(currentBook, mark)) {
            case 0: // 书签名已存在
                // Dialog code 0 leads onItemAction to open the rename form, whose OK button calls
                // this method again with the typed name.
                showDialog(new MessageBox(0,
                        "此书签名已存在，需重新命名才能添加，是否继续?",
                        "确定", "取消", this));
                ItemScheduler.repaintRequested = true;
                return;
            case 1:
                showToast("没有找到书");
                return;
            case 2:
                showToast("保存书签错误");
                return;
            case 3: // 书签数已满
                // Dialog code 1 is consumed by onItemSelect without any action.
                showDialog(new MessageBox(1, "已达到书签上限50个", "", "取消", this));
                ItemScheduler.repaintRequested = true;
                break;
            case 4:
                showToast("书签添加成功");
                return;
            default:
                break;
        }
    }

    private void showChapterList(String title, Bookmark[] items, int selected)
    {
        // The panel is created per opening, because handleKey sets it to null on close.
        if (null == chapterListPanel) {
            chapterListPanel = new OptionPickerItem(new ItemViewFactory());
            chapterListPanel.setWidth(getWidth());
            // Parsed as (height / 3) << 1, that is two thirds. Example: 320 gives 106 × 2 = 212.
            chapterListPanel.setHeight(getHeight() / 3 << 1);
            chapterListPanel.setPosition(0, getHeight() - footer.getHeight() - chapterListPanel.getHeight());
            chapterListPanel.onInit();
        }
        chapterListPanel.setTitle(title);
        chapterListPanel.setItems(items);
        // The selection is reset to the first row before the wanted row is chosen.
        chapterListPanel.selector.selectFirst();
        chapterListPanel.selector.setSelectedIndex(selected);
        chapterListPanel.setVisible(true);
    }

    /**
     * 打开图书并定位到指定位置
     */
    public final void openAtPosition(Book book, long position)
    {
        try {
            // The offset is written before layoutBook is called. Unlike openChapterAndRead, busy
            // is left unchanged and the layout result is not checked.
            book.offset = position;
            book.lastOpenTime = System.currentTimeMillis();
            previousMode = ItemScheduler.getInstance().currentScreen;
            pageEngine.layoutBook(book, getWidth(), getContentHeight());
            currentBook = book;
            titleBar.setText(book.title);
            titleBar.setVisible(!AppConfig.notify);
            footer.setVisible(!AppConfig.notify);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 图书的章节索引文件路径（书城阅读历史删除旧书时一并删除，不存在则忽略）
     */
    public final String getIndexPath(Book b)
    {
        // Example: "a.txt" gives "a.txt.idx".
        return b.path + ".idx";
    }

    /**
     * 智能断章状态回调：0=完成，1=进度，2=结束，3=内存不足
     */
    public final void onSplitEvent(ChapterParser parser, int status)
    {
        // Status 3 (too little memory) resumes the pager, hides the bar, drops the parser and
        // shows a toast.
        if (status == 3) {
            pageEngine.resume();
            loadingBar.setVisible(false);
            splitter = null;
            showToast("内存过少，无法进行智能断章");
            ItemScheduler.repaintRequested = true;
            return;
        }
        // Status 0 (finished) and status 2 (ended) both reach the shared cleanup at the end; any
        // other status returns without changes.
        if (status != 2) {
            if (status == 1) {
                // The bar's maximum was set to the book size in onItemAction, and paintCover
                // copies loadProgress straight into the bar.
                loadProgress = (int) parser.getProgress();
                return;
            }
            if (status != 0) {
                return;
            }
            // With no chapters found, dialog code 4 is shown; onItemAction accepts it without any
            // action.
            if (parser.getChapters().size() == 0) {
                showDialog(new MessageBox(4, "未找到章节信息", "确定", "", this));
            } else {
                loadingBar.setProgress(loadingBar.getMax());
                Bookmark[] chapters = new Bookmark[parser.getChapters().size()];
                // The parser's chapter collection is copied into an array before clear() empties
                // it.
                parser.getChapters().copyInto(chapters);
                parser.clear();
                // The chapters are saved, so later chapter-menu actions find them through
                // BookStore.loadChapters.
                BookStore.saveChapters(currentBook, chapters);
                showChapterList("章节目录", chapters, Math.max(0, findChapterIndex(chapters)));
            }
        }
        // Shared cleanup: the pager resumes and the parser is dropped, so a new split starts with
        // a fresh ChapterParser.
        pageEngine.resume();
        loadingBar.setVisible(false);
        splitter = null;
        ItemScheduler.repaintRequested = true;
    }

    /**
     * 菜单栏中间显示的阅读进度（绘制正文时写入）
     */
    public final String getTipText()
    {
        // Null until the first paint.
        return progressText;
    }

    /**
     * Left soft-key label, following the same priority as the overlays: popup, menu, loading,
     * panels, then preview mode.
     */
    public final String getHeaderText()
    {
        if (popup != null) {
            return popup.getLabel();
        }
        if (menu != null) {
            return "选择";
        }
        if (loadingBar != null && loadingBar.isVisible()) {
            return "";
        }
        if (colorPanel != null && colorPanel.isVisible() || null != schemePanel && schemePanel.isVisible()
                || null != chapterListPanel && chapterListPanel.isVisible() || null != percentPanel && percentPanel.isVisible()) {
            return "确定";
        }
        // Empty in preview mode, because onLeftSoftKey ignores the key there.
        if (busy) {
            return "";
        }
        return "菜单";
    }

    /**
     * Right soft-key label: "cancel" while any overlay or loading is active, otherwise "back".
     */
    public final String getFooterText()
    {
        if (popup != null) {
            return popup.getLink();
        }
        if (menu != null) {
            return "取消";
        }
        if (loadingBar != null && loadingBar.isVisible()) {
            return "取消";
        }
        if (colorPanel != null && colorPanel.isVisible() || null != schemePanel && schemePanel.isVisible()
                || null != chapterListPanel && chapterListPanel.isVisible() || null != percentPanel && percentPanel.isVisible()) {
            return "取消";
        }
        return "返回";
    }

    /**
     * 触屏处理
     */
    public final boolean onPointerPressed(int x, int y)
    {
        // A menu tap that sets focused closes the menu; the flag is cleared first so it does not
        // carry over.
        if (menu != null && menu.onPointerPressed(x, y)) {
            if (menu.focused) {
                menu.focused = false;
                setMenu((DownloadSession) null);
            }
            return true;
        }
        // Same pattern for a dialog: a tap that sets selected closes it.
        if (popup != null && popup.onPointerPressed(x, y)) {
            if (popup.selected) {
                popup.selected = false;
                showDialog((SettingItem) null);
            }
            return true;
        }
        if (colorPanel != null && colorPanel.isVisible()) {
            // A tap inside the font panel previews the font live; taps in the soft-key areas are
            // passed to handleKey as -6 and -7.
            if (colorPanel.handlePointer()) {
                int fontSize = colorPanel.getFontSize();
                int lineSpacing = colorPanel.getLineSpacing();
                pageEngine.previewFont(fontSize, lineSpacing);
                return true;
            }
            if (ItemScheduler.isLeftSoftArea(x, y)) {
                return handleKey(-6);
            }
            if (ItemScheduler.isRightSoftArea(x, y)) {
                return handleKey(-7);
            }
            return false;
        }
        if (schemePanel != null && schemePanel.isVisible()) {
            // Same as the key path: preview the palette and rewrite the two hex digits of the
            // current theme.
            if (schemePanel.handlePointer()) {
                int primaryColor = schemePanel.getPrimaryColor();
                int secondaryColor = schemePanel.getSecondaryColor();
                pageEngine.previewPalette(secondaryColor, primaryColor);
                char[] codes;
                (codes = AppConfig.hexKey.toCharArray())[AppConfig.themeIndex << 1] = (char) (schemePanel.getPrimaryIndex() + 48);
                codes[(AppConfig.themeIndex << 1) + 1] = (char) (schemePanel.getSecondaryIndex() + 48);
                AppConfig.hexKey = new String(codes);
                return true;
            }
            if (ItemScheduler.isLeftSoftArea(x, y)) {
                return handleKey(-6);
            }
            if (ItemScheduler.isRightSoftArea(x, y)) {
                return handleKey(-7);
            }
            return false;
        }
        if (percentPanel != null && percentPanel.isVisible()) {
            // 点击百分比面板时弹出输入框
            if (ItemScheduler.isPointerInRect(percentPanel.x, percentPanel.y, percentPanel.width, percentPanel.height)) {
                // A tap on the percent panel opens a native form with a decimal field of at most 4
                // characters (for example "99.5"), filled with the current percent; commandAction
                // handles its buttons.
                percentField = new TextField("请输入百分比 \n", "", 4, TextField.DECIMAL);
                percentField.setString("" + percentPanel.getPercent());
                Form percentForm = new Form("百分比");
                percentForm.append(percentField);
                percentForm.addCommand(percentOkCommand);
                percentForm.addCommand(backCommand);
                percentForm.setCommandListener(this);
                ItemScheduler.setPendingDisplayable(percentForm);
                return true;
            }
            if (ItemScheduler.isLeftSoftArea(x, y)) {
                return handleKey(-6);
            }
            if (ItemScheduler.isRightSoftArea(x, y)) {
                return handleKey(-7);
            }
            return false;
        }
        if (chapterListPanel != null && chapterListPanel.isVisible()) {
            if (ItemScheduler.isLeftSoftArea(x, y)) {
                return handleKey(-6);
            }
            if (ItemScheduler.isRightSoftArea(x, y)) {
                return handleKey(-7);
            }
            Object item;
            // No item from the selector means the tap is not handled.
            if ((item = chapterListPanel.selector.handlePointerEvent()) == null) {
                return false;
            }
            // A Labeled result is routed to handleKey(-6), the same code the left soft area uses.
            if (item instanceof Labeled) {
                return handleKey(-6);
            }
            Integer code;
            // An Integer result of 0 is consumed; any other value is reported as not handled.
            if ((code = (Integer) item).intValue() == 0) {
                return true;
            }
            return false;
        }
        // Outside any panel, taps in the footer's soft areas call the footer's callback directly
        // and then request a repaint.
        if (footer != null && ItemScheduler.isLeftSoftArea(x, y + (AppConfig.notify ? y : 0))) {
            if (footer.getCallback() != null) {
                footer.getCallback().onLeftSoftKey();
                ItemScheduler.requestRepaint();
                return true;
            }
            return false;
        }
        if (footer != null && ItemScheduler.isRightSoftArea(x, y + (AppConfig.notify ? y : 0))) {
            if (footer.getCallback() != null) {
                footer.getCallback().onRightSoftKey();
                ItemScheduler.requestRepaint();
                return true;
            }
            return false;
        }
        // 左三分之一翻上页，右三分之一翻下页，中间切换全屏
        if (x < getWidth() / 3) {
            // The page is split into thirds. Example: 240 pixels wide gives x < 80 for
            // handleKey(-3) and x > 160 for handleKey(-4).
            return handleKey(-3);
        }
        if (x > (getWidth() << 1) / 3) {
            return handleKey(-4);
        }
        // A tap in the middle third toggles full screen, except in preview mode.
        if (!busy) {
            setFullScreen(!AppConfig.notify);
        }
        return true;
    }

    /**
     * 对话框命令处理
     */
    public final boolean onItemSelect(int keyAction, SettingItem event)
    {
        switch (keyAction) {
            // Action 1 is consumed with no effect; every other action goes to onItemAction.
            case 1: return true;
            default: return onItemAction(keyAction, event);
        }
    }

    public final boolean onItemAction(int id, SettingItem event) {
        switch (id) {
            // Dialog code 0 (bookmark name taken) opens a form for a new name, filled with the
            // current page title and limited to 50 characters.
            case 0:
                // 书签名已存在：输入新的书签名
                String defaultname = pageEngine.getCurrentTitle();//书签默认名称
                bookmarkField = new TextField("请输入书签名：",defaultname,50,TextField.ANY);
                Form bookmarkForm = new Form("更改书签");
                bookmarkForm.append(bookmarkField);
                bookmarkForm.addCommand(okCommand);
                bookmarkForm.addCommand(backCommand);
                bookmarkForm.setCommandListener(this);
                ItemScheduler.setPendingDisplayable(bookmarkForm);
                return true;
            // Codes 2 and 4 are information-only dialogs.
            case 2:
            case 4:
                return true;
            case 3: // 开始智能断章
                // The bar's maximum is the book size, in the same unit as the parser progress that
                // onSplitEvent copies in.
                loadProgress = 0;
                showLoadingBar(loadProgress,
                        currentBook.size, "正在进行智能断章");
                // The pager is stopped during splitting; onSplitEvent resumes it on every path
                // that finishes.
                pageEngine.stop();
                // An existing parser is reused, and this screen is set as its listener so that
                // onSplitEvent receives its events.
                if (splitter == null) {
                    splitter = new ChapterParser();
                    splitter.setListener(this);
                }
                splitter.start(currentBook);
                return true;
            case 8: // 联网超时后重试
                // Repeats the last requested direction, kept in pendingDirection.
                loadAdjacentChapter(pendingDirection);
                return true;
            default:
                return false;
        }
    }

    /**
     * 对话框右软键：不做额外处理，对话框照常关闭
     */
    public final boolean handleCommand(int code, SettingItem w)
    {
        return true;
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // Back clears the pending displayable; no bookmark or percent is applied.
        if (command == backCommand) {
            ItemScheduler.setPendingDisplayable((Displayable) null);
            return;
        }
        if (command == okCommand) {
            // The bookmark is added under the typed name only when the position is valid;
            // otherwise the form stays open.
            if (pageEngine.getPosition() >= 0L) {
                showAddBookmark(bookmarkField.getString(), pageEngine.getPercent(), pageEngine.getPosition());
                ItemScheduler.setPendingDisplayable((Displayable) null);
                return;
            }
        } else if (command == percentOkCommand) {
            float value = 0.0F;
            float percent;
            try {
                // Text that cannot be parsed becomes -1, so it fails the range check below.
                percent = Float.parseFloat(percentField.getString());
            } catch (Exception ex) {
                percent = -1.0F;
            }
            // Only values from 0 up to but not including 100 are accepted. Example: "99.5" passes,
            // while "100" and "abc" show an error and leave the form open.
            if (percent < 0.0F || percent >= 100.0F) {
                ItemScheduler.showError("输入内容错误");
                return;
            }
            // Only the panel's value changes here; the text moves when the panel is confirmed in
            // handleKey.
            percentPanel.setPercent(percent);
            ItemScheduler.setPendingDisplayable((Displayable) null);
        }
    }
}
