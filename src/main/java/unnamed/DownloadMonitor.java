/*
 * Runs the bookshelf screen. It lays out a header strip for the last-read book above a scrolling
 * BookListView of the shelf, and handles keys, soft keys and menu commands. It also runs
 * decompression and update checks behind one shared progress dialog. onShow must run first,
 * because it builds the list, menus, dialogs and downloader that every other method uses. The
 * static shelf, currentBook and Settings.lastCode together name the header book, while
 * bookSelected says whether focus is on that header or inside the list. Confirmations are
 * MessageBox popups whose codes line up with the cases of handleTask, and BookDownloader reports
 * back through onDownloadEvent.
 */
package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class DownloadMonitor extends Container implements Navigable, Requester, CommandListener, Callback {
    /**
     * The book shown in the header strip, kept in step with Settings.lastCode (its index in
     * shelf); the two are cleared together to null and -1 when there is no header book.
     */
    public static Book currentBook;
    /**
     * Assigned as the list's items in onShow, so the list and the methods here index the same
     * collection.
     */
    public static BookShelf shelf;
    public static BookBrowser localScanner;
    public ListMenu bookList;
    public DownloadQueue bookActions;
    /**
     * Vertical shift, zero or negative, applied to both the header and the list; at minus the
     * header icon height the header is scrolled fully off.
     */
    private int scrollOffset = 0;
    /**
     * True when focus is on the header book rather than a list row; the list's own selection is
     * switched off while this holds.
     */
    public boolean bookSelected = false;
    /**
     * Rows the list fits with the header visible, cached in onShow; resetScroll restores the
     * list's visibleCount to this after adjustScroll and down-key scrolling have raised it.
     */
    private int visibleCount = 0;
    /**
     * Shelf index where the next added book goes: the first entry whose type is neither 105 nor
     * 106, or the shelf size when there is none.
     */
    private int firstUnreadIndex = 0;
    private Image lastReadIcon;
    private Image multilineIcon = null;
    /**
     * Row height cached from the list in onShow and used by adjustScroll.
     */
    private int itemHeight;
    /**
     * Left and right insets in pixels; the list width in onShow subtracts both, so a 240 pixel
     * screen gives a 233 pixel list.
     */
    private int leftMargin = 2;
    private int rightMargin = 5;
    /**
     * Base added to Settings.loginCount when locating the sort menu entries.
     */
    private int defaultSortMode = 1;
    private DownloadSession mainMenu;
    private DownloadSession shelfMenu;
    private DownloadSession localMenu;
    private DownloadSession settingsMenu;
    public static DownloadSession helpMenu;
    public static ProgressBar progressDialog = null;
    /**
     * Target value for the progress dialog; paintDialogs moves the shown progress toward it, and
     * decompression events set it to the bytes written.
     */
    public int progressValue = 0;
    /**
     * Ramp cap for the update check while no target is set; at 30, progressLimit is 180 and the
     * connecting ramp stops at 5 times it, 150.
     */
    private int maxProgress = 30;
    private int progressLimit = 6 * maxProgress;
    /**
     * Kept so the right soft key can cancel the pending update request by its id.
     */
    private HttpRequest updateRequest = null;
    private RetryDialog searchBar = null;
    /**
     * Counts consecutive up presses; any key other than up or down resets both counters, and the
     * tenth press in a row shows a hint and starts the count over.
     */
    private int upKeyCount = 0;
    private int downKeyCount = 0;
    public static boolean transferring = false;
    /**
     * Per-theme colours indexed by Settings.themeIndex, so this array and the two below need an
     * entry for every theme index (four here).
     */
    private int[] accentColors = {3242170, 16774336, 9926988, 3102050};
    private int[] selectedColors = {0, 11210752, 5974537, 5996938};
    private int[] textColors = {10592673, 11210752, 9926988, 3102050};
    private BookDownloader downloader;
    /**
     * Set when the help, about and guide texts are each opened; once all three are true,
     * Settings.sysInfo gets the marker string that the open paths compare against.
     */
    private boolean helpOpened;
    private boolean aboutOpened;
    private boolean opeOpened;
    private WelcomeMenu loadingIndicator;
    private TextField searchField;
    private Command searchCommand;
    private Form searchForm;
    private Command backCommand;
    /**
     * Gap in pixels between the header strip and the list (e.g. 4); none by default.
     */
    private int verticalGap = 0;

    /**
     * Only resets flags; all layout waits for onShow, so no other method may run before it.
     */
    public DownloadMonitor() {
        this.helpOpened = false;
        this.aboutOpened = false;
        this.opeOpened = false;
        this.loadingIndicator = null;
    }

    /**
     * Rebuilds the whole screen state on each show: list geometry under the header, sort order,
     * header book, menus, search bar, progress dialog, theme panel and downloader. A fresh
     * BookActions is made before sortShelf, so the entries that sortShelf queues land in the new
     * instance.
     */
    public final void onInit() {
        super.onInit();
        DownloadMonitor.localScanner = new BookBrowser();
        this.bookActions = new DownloadQueue();
        this.scrollOffset = 0;
        // The header icon height sets the size of the header strip that the list is placed below.
        this.multilineIcon = ImageLoader.loadSkinImage("multiline.png");
        this.lastReadIcon = ImageLoader.loadSkinImage("last_read_icon.png");
        int iconHeight = this.multilineIcon.getHeight();
        DownloadMonitor.shelf = BookManager.getShelves();
        // List height is the screen height minus the header and the gap; for example, 320 high
        // with a 60 pixel icon and a gap of 4 gives 256.
        this.bookList = new ListMenu(2, this.getWidth() - this.leftMargin - this.rightMargin, this.getHeight() - iconHeight - this.verticalGap, null);
        this.bookList.setX(this.leftMargin);
        this.bookList.setY(this.getY() + iconHeight + this.verticalGap);
        this.bookList.showScrollBar = false;
        this.bookList.padding = 4;
        // recalculateLayout must run before rowHeight and visibleCount are read just below.
        this.bookList.recalculateLayout();
        this.bookList.items = DownloadMonitor.shelf;
        this.itemHeight = this.bookList.rowHeight;
        this.visibleCount = this.bookList.visibleCount;
        DownloadMonitor.currentBook = null;
        AppConfig.lastCode = -1;
        // The shelf is always ordered by added time first and unfinished entries are queued; the
        // open-time order is then applied only when Settings.loginCount is 1, the mode that menu
        // id 303 selects.
        this.sortShelf(true);
        if (AppConfig.loginCount == 1) {
            DownloadMonitor.sortByTime();
        }

        // The header book is looked up from Settings.userName; if it is not on the shelf, focus
        // starts in the list with no header book.
        Book lastBook = BookShelf.findBook(AppConfig.userName);
        int lastIndex = DownloadMonitor.shelf.indexOf(lastBook);
        if (lastIndex < 0) {
            DownloadMonitor.currentBook = null;
            AppConfig.lastCode = -1;
            this.bookList.setSelectionActive(true);
            this.bookSelected = false;
        } else {
            AppConfig.lastCode = lastIndex;
            DownloadMonitor.currentBook = lastBook;
            this.bookSelected = true;
            this.bookList.setSelectionActive(false);
        }

        this.bookList.scrollTo(0);
        try {
            this.getWidth();
            // Item ids on these menus are the cases handled in onMenuItem, and entries with a
            // submenu carry id -1. Positions matter too, since onLeftSoftKey enables main-menu
            // entries 0, 1, 3, 6 and 7 and local-menu entry 1 by index.
            this.shelfMenu = new DownloadSession(ServerConfig.largeFontSize, this);
            this.shelfMenu.addItem(-1, true, -1, false, "\u5220\u9664", null, true, 102);
            this.shelfMenu.addItem(-1, true, -1, false, "\u6e05\u7a7a\u4e66\u67b6", null, true, 304);
            this.shelfMenu.addItem(-1, true, -1, false, "\u56fe\u4e66\u5c5e\u6027", null, true, 103);
            this.localMenu = new DownloadSession(ServerConfig.largeFontSize, this);
            this.localMenu.addItem(-1, true, -1, false, "\u626b\u63cf\u5168\u90e8", null, true, 201);
            this.localMenu.addItem(-1, true, -1, false, "\u4e0a\u6b21\u626b\u63cf", null, true, 203);
            this.localMenu.addItem(-1, true, -1, false, "\u6309\u76ee\u5f55\u6d4f\u89c8", null, true, 202);
            this.localMenu.addItem(-1, true, -1, false, "\u5173\u952e\u5b57\u626b\u63cf", null, true, 607);
            this.settingsMenu = new DownloadSession(ServerConfig.largeFontSize, this);
            this.settingsMenu.addItem(-1, true, -1, false, "\u66f4\u6362\u76ae\u80a4[0]", null, true, 602);
            this.settingsMenu.addItem(-1, true, -1, false, "\u7cfb\u7edf\u8bbe\u7f6e", null, true, 401);
            helpMenu = new DownloadSession(ServerConfig.largeFontSize, this);
            helpMenu.addItem(-1, true, -1, false, "\u64cd\u4f5c\u6307\u5357", null, true, 402);
            helpMenu.addItem(-1, true, -1, false, "\u68c0\u67e5\u66f4\u65b0", null, true, 405);
            helpMenu.addItem(-1, true, -1, false, "\u53cd\u9988\u5efa\u8bae", null, true, 403);
            helpMenu.addItem(-1, true, -1, false, "\u5173\u4e8e", null, true, 404);
            this.mainMenu = new DownloadSession(ServerConfig.largeFontSize, this);
            this.mainMenu.addItem(-1, true, -1, false, "\u9605\u8bfb", null, true, 101);
            this.mainMenu.addItem(-1, true, -1, false, "\u5f00\u59cb\u4e0b\u8f7d", null, true, 104);
            this.mainMenu.addItem(-1, true, -1, false, "\u6253\u5f00\u672c\u5730", this.localMenu, true, -1);
            this.mainMenu.addItem(-1, true, -1, false, "\u56fe\u4e66\u7ba1\u7406", this.shelfMenu, true, -1);
            this.mainMenu.addItem(-1, true, -1, false, "\u8bbe\u7f6e", this.settingsMenu, false, -1);
            this.mainMenu.addItem(-1, true, -1, false, "\u5e2e\u52a9", DownloadMonitor.helpMenu, false, -1);
            this.mainMenu.addItem(-1, true, -1, false, "\u767b\u5f55", null, false, 1011);
            this.mainMenu.addItem(-1, true, -1, false, "\u4e2a\u4eba\u4e2d\u5fc3", null, false, 1012);
            this.mainMenu.addItem(-1, true, -1, false, "\u9000\u51fa", null, false, 501);
            // The menu is laid out relative to the status bar's y position.
            this.mainMenu.layout(this.getX(), ((DisplayInfo) this.getDisplay()).getStatusBar().getY(), null, 36);
        } catch (Exception e) {
            // A failure while building menus is only printed, and the rest of the setup still
            // runs.
            e.printStackTrace();
        }

        this.searchBar = new RetryDialog(10, "", "", this);
        this.searchBar.setVisible(false);
        this.searchBar.setCentered();
        this.searchBar.setWidth(this.getWidth());
        // The search bar and the progress dialog each take the bottom third of the screen; for
        // example, 300 high gives a height of 100 with its top at y plus 200.
        this.searchBar.setHeight(this.getHeight() / 3);
        this.searchBar.setPosition(0, this.getY() + this.getHeight() - this.searchBar.getHeight());
        DownloadMonitor.progressDialog = new ProgressBar(false);
        DownloadMonitor.progressDialog.setWidth(this.getWidth());
        DownloadMonitor.progressDialog.setHeight(this.getHeight() / 3);
        DownloadMonitor.progressDialog.setPosition(0, this.getY() + this.getHeight() - DownloadMonitor.progressDialog.getHeight());
        DownloadMonitor.progressDialog.setVisible(false);
        this.progressValue = 0;
        AppScreens.dialog = new ThemePanel();
        // Panel width is the index text, the widest label and a large-font-sized box with 2 pixel
        // gaps around them; for example, 12 + 48 + 16 + 8 gives 84.
        int panelWidth = 2 + ServerConfig.smallFont.stringWidth("1.") + 2 + ServerConfig.smallFont.stringWidth("\u7ecf\u5178\u6a21\u5f0f") + 2 + ServerConfig.largeFontSize + 2;
        AppScreens.dialog.setWidth(panelWidth);
        AppScreens.dialog.setHeight(3 * ThemePanel.itemHeight);
        AppScreens.dialog.setVisible(false);
        // Centred horizontally, with its bottom meeting the top of the status bar.
        AppScreens.dialog.setPosition((this.getWidth() - AppScreens.dialog.getWidth()) / 2, ((DisplayInfo) this.getDisplay()).getStatusBar().getY() - AppScreens.dialog.getHeight());
        this.downloader = new BookDownloader();
        // This screen receives the downloader's events in onDownloadEvent.
        this.downloader.setListener(this);
        this.loadingIndicator = new WelcomeMenu();
        this.loadingIndicator.setVisible(false);
    }

    /**
     * Draws an empty-state indicator when the shelf is empty. Otherwise it draws the header strip,
     * the list and a scroll bar, all shifted by scrollOffset, and then the footer and, if open,
     * the theme list on top.
     */
    public final void paint(Graphics g) {
        // Skin images are fetched again on every paint instead of being kept from onShow.
        this.multilineIcon = null;
        this.lastReadIcon = null;
        this.multilineIcon = ImageLoader.loadSkinImage("multiline.png");
        this.lastReadIcon = ImageLoader.loadSkinImage("last_read_icon.png");
        if (DownloadMonitor.shelf.size() == 0) {
            g.setColor(this.textColors[AppConfig.themeIndex]);
            this.loadingIndicator.showBorder = false;
            // The indicator takes 8/10 of the width and 7/10 of the height, centred; for 240 by
            // 300 that is (240/10)<<3 = 192 by 210, placed at x plus 24 and y plus 45.
            this.loadingIndicator.setWidth(this.getWidth() / 10 << 3);
            this.loadingIndicator.setHeight(this.getHeight() / 10 * 7);
            this.loadingIndicator.setPosition(this.getX() + (this.getWidth() - this.loadingIndicator.getWidth()) / 2, this.getY() + (this.getHeight() - this.loadingIndicator.getHeight()) / 2);
            this.loadingIndicator.setVisible(true);
            this.loadingIndicator.paint(g);
        } else {
            this.loadingIndicator.setVisible(false);
            int offset = this.scrollOffset;
            int x = this.getX();
            int top = this.getY() + this.verticalGap;
            int width = this.getWidth();
            g.setFont(ServerConfig.smallFont);
            // Header content needs both a valid lastCode and a book; the tiled highlight is drawn
            // only while the header has focus.
            if (AppConfig.lastCode >= 0 && DownloadMonitor.currentBook != null) {
                if (this.bookSelected) {
                    DrawUtil.drawStretchedFrame(g, this.multilineIcon, 0, 0, this.multilineIcon.getHeight(), x, top + offset, 8, width - this.leftMargin - this.rightMargin);
                }

                g.setColor(this.accentColors[AppConfig.themeIndex]);
                // Transform 0 draws the icon unrotated, and the anchor centres it on the middle of
                // the header strip.
                g.drawRegion(this.lastReadIcon, 0, 0, this.lastReadIcon.getWidth(), this.lastReadIcon.getHeight(), 0, this.getX() + this.leftMargin, top + offset + this.multilineIcon.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
                int textX = this.getX() + this.leftMargin + this.lastReadIcon.getWidth() + 6;
                // The text width leaves room for the icon, 6 pixel gaps on both sides and the
                // right margin.
                int textWidth = width - this.lastReadIcon.getWidth() - 12 - this.rightMargin;
                g.setColor(this.selectedColors[AppConfig.themeIndex]);
                DrawUtil.drawWrappedText(DownloadMonitor.currentBook.title, textWidth, g, textX, top + offset + 5, 20, ServerConfig.smallFont);
                g.setColor(this.textColors[AppConfig.themeIndex]);
                DrawUtil.drawWrappedText(DownloadMonitor.currentBook.subtitle, textWidth, g, textX, top + offset + this.multilineIcon.getHeight() - 5, 36, ServerConfig.smallFont);
            } else {
                g.setColor(this.textColors[AppConfig.themeIndex]);
                // The anchor centres this message across the screen, just above the bottom of the
                // header strip.
                g.drawString("\u60a8\u6ca1\u6709\u6700\u8fd1\u9605\u8bfb\u7684\u56fe\u4e66", this.getX() + this.getWidth() / 2, top + offset + this.multilineIcon.getHeight() - ServerConfig.smallFont.getHeight() / 2 - 5, Graphics.BOTTOM | Graphics.HCENTER);
            }

            // The list offset is shifted by scrollOffset only for this draw and then restored, so
            // the stored offset stays the unscrolled base that later shifts are added to.
            int listY = this.bookList.getY();
            this.bookList.setX(this.getX());
            this.bookList.setY(listY + this.scrollOffset);
            this.bookList.paint(g);
            this.bookList.setY(listY);
            // Focus and total are both counted three past the list index; a focus row that is off
            // screen counts as 0, which puts the thumb at the top.
            int focus = this.bookList.getFocusIndex() + 3;
            if (!this.bookList.isFocused()) {
                focus = 0;
            }

            int total = this.bookList.getItemCount() + 3;
            int areaX = this.getX();
            int areaY = this.getY();
            int areaWidth = this.getWidth();
            int areaHeight = this.getHeight();
            // Scroll bar on the right edge
            if (this.bookList.getItemCount() > this.visibleCount) {
                // Thumb length is proportional to visible rows plus two over the padded total,
                // never under 5 pixels; for example, 20 items, 6 visible and 300 high give total
                // 23 and length 8*300/23 = 104.
                int thumbLength = (this.visibleCount + 2) * areaHeight / total;
                if (thumbLength < 5) {
                    thumbLength = 5;
                }
                int barX = areaX + areaWidth - 3;
                // In that example, focus index 10 becomes 13 and the thumb top is (300-104)*13/22
                // = 115; focus at total-1 clamps the thumb to the bottom.
                int thumbY = (areaHeight - thumbLength) * focus / (total - 1);
                if (focus >= total - 1) {
                    thumbY = areaHeight - thumbLength;
                }

                g.setColor(ServerConfig.yellowTheme[AppConfig.themeIndex]);
                // The track covers the right 3 pixels for the full height, and the thumb is drawn
                // over it.
                g.fillRect(barX, areaY, 3, this.getHeight());
                g.setColor(ServerConfig.greenTheme[AppConfig.themeIndex]);
                g.fillRect(barX, areaY + thumbY, 3, thumbLength);
            }
        }

        this.paintOverlays(g);
        // The theme panel is drawn last so it sits above everything else.
        if (AppScreens.dialog != null && AppScreens.dialog.isVisible()) {
            AppScreens.dialog.paint(g);
        }
    }

    /**
     * Draws the animated overlays. Returns true while the progress dialog or cover view is up,
     * when list text overflows, or when the status bar text is drawn; returns false when an
     * overlay panel, selected link or popup takes over.
     */
    public final boolean paintCover(Graphics g) {
        if (DownloadMonitor.progressDialog.isVisible()) {
            int progress = (int) DownloadMonitor.progressDialog.getProgress();
            int max = (int) DownloadMonitor.progressDialog.getMax();
            int next;
            // Once progressValue reaches the maximum, as the decompression-complete event sets it,
            // the bar jumps straight to full.
            if (this.progressValue == max) {
                next = max;
            } else if ("\u6b63\u5728\u68c0\u67e5\u66f4\u65b0...".equals(DownloadMonitor.progressDialog.getLabel())) {
                // The dialog label acts as its mode, so it must match exactly the text that
                // startUpdateCheck and onRightSoftKey use. For the update check the bar climbs by
                // 2 per frame toward 30 while no target is known (for example 28, then 30), and
                // after that toward progressValue.
                if (this.progressValue == 0) {
                    next = progress + 2 < this.maxProgress ? progress + 2 : this.maxProgress;
                } else {
                    next = progress + 2 < this.progressValue ? progress + 2 : this.progressValue;
                }
            } else if ("\u6b63\u5728\u8054\u7f51\uff0c\u8bf7\u7a0d\u5019".equals(DownloadMonitor.progressDialog.getLabel())) {
                // For the connecting label the bar climbs by 1 per frame up to 150, five times
                // maxProgress.
                int limit = 5 * this.maxProgress;
                if (this.progressValue <= limit) {
                    next = progress + 1 < limit ? progress + 1 : limit;
                } else {
                    next = progress + this.progressValue;
                }
            } else {
                // Other labels, such as decompression, show progressValue directly; download
                // events set it to bytes written against a maximum of twice the file size.
                next = this.progressValue;
            }

            DownloadMonitor.progressDialog.setProgress(next);
            DownloadMonitor.progressDialog.paint(g);
            return true;
        }

        DisplayInfo display = (DisplayInfo) this.getDisplay();
        // When an overlay panel, a selected link or a popup is present, nothing is drawn here.
        if (AppScreens.menuPopup != null && AppScreens.menuPopup.isVisible()) {
            return false;
        }

        if (display.getSelectedLink() != null) {
            return false;
        }

        if (display.getPopup() != null) {
            return false;
        }

        // Cover mode fills the screen with the theme colour, repaints the whole shelf over it,
        // then draws the progress.
        if (DownloadMonitor.transferring) {
            this.saveClip(g);
            g.setClip(this.getX(), this.getY(), this.getWidth(), this.getHeight());
            g.setColor(ServerConfig.sepiaTheme[AppConfig.themeIndex]);
            g.fillRect(this.getX(), this.getY(), this.getWidth(), this.getHeight());
            this.paint(g);
            this.restoreClip(g);
            return true;
        }

        boolean repaint;
        // Header focus has nothing to animate. Otherwise the list's animated draw uses the same
        // temporary offset shift as paint, and its overflow flag decides the result.
        if (this.bookSelected) {
            repaint = false;
        } else {
            int listY = this.bookList.getY();
            this.bookList.setY(listY + this.scrollOffset);
            this.bookList.paintItem(g);
            this.bookList.setY(listY);
            repaint = this.bookList.textOverflowing;
        }

        if (display.getStatusBar() != null && display.getStatusBar().isVisible() && DownloadMonitor.getStatusText() != null) {
            display.getStatusBar().paint(g);
            repaint = true;
        }

        return repaint;
    }

    /**
     * Sends a key through open overlays first, then the numeric shortcuts, then up, down and fire;
     * keys none of these use fall through to the base screen. Returns true when the key was
     * consumed.
     */
    public final boolean handleKey(int keyCode) {
        // The hint popup and the progress dialog swallow every key, so navigation cannot change
        // state behind them.
        if (AppScreens.hintPopup.isVisible()) {
            return true;
        }

        if (DownloadMonitor.progressDialog.isVisible()) {
            return true;
        }

        if (AppScreens.dialog.isVisible()) {
            AppScreens.dialog.handleKey(keyCode);
            return true;
        }

        // Any key that is not up or down ends a run of repeated presses.
        if (!ItemScheduler.isUp(keyCode) && !ItemScheduler.isDown(keyCode)) {
            this.upKeyCount = 0;
            this.downKeyCount = 0;
        }

        // Key code 57 only shows a tip and returns false.
        if (keyCode == 57) {
            ((DisplayInfo) this.getDisplay()).getStatusBar().showText("7\u952e\u5de6\u5207\u7a97\u53e3", 2000L);
            return false;
        }

        if (ItemScheduler.isRight(keyCode)) {
            ((DisplayInfo) this.getDisplay()).getStatusBar().showText(null, -1L);
        }

        // While the empty-shelf indicator shows, fire on choice 1 switches tab and choice 0 starts
        // a search on screen 1; the key then still goes through the handling below.
        if (this.loadingIndicator.isVisible()) {
            this.loadingIndicator.handleKey(keyCode);
            if (ItemScheduler.isFire(keyCode)) {
                int choice = this.loadingIndicator.getSelectedIndex();
                if (choice == 1) {
                    AppScreens.getInstance().tabPanel.selectTab(1);
                } else if (choice == 0) {
                    BookSearchScreen.getInstance().startSearch("");
                    ItemScheduler.getInstance().switchScreen(1);
                }

                this.loadingIndicator.setVisible(false);
            }
        }

        switch (keyCode) {
            // Moves the list up a page: a top of 10 with 6 visible becomes 4, while a top at or
            // under 6 goes to the header through pageUp.
            case 49: {
                UserStats.getInstance().shortcutHits[0]++;
                int top = this.bookList.topIndex;
                int newTop = top > this.bookList.visibleCount ? top - this.bookList.visibleCount : 0;
                if (newTop == 0) {
                    this.pageUp();
                } else {
                    this.bookList.topIndex = newTop;
                    this.bookList.selectedIndex = newTop;
                    this.bookList.scrollOffset = 0;
                }

                return true;
            }
            // Jumps straight to the header, or to the top of the list.
            case 51: {
                this.pageUp();
                UserStats.getInstance().shortcutHits[2]++;
                return true;
            }
            // Pages down only when the list overflows: with 20 items and 6 visible, top 4 becomes
            // 10, but top 9 would reach 15, at least 14, so pageDown goes to the end instead.
            case 52: {
                UserStats.getInstance().shortcutHits[3]++;
                int top = this.bookList.topIndex;
                int count = this.bookList.getItemCount();
                if (count > this.visibleCount) {
                    int newTop = top + this.bookList.visibleCount;
                    if (newTop >= count - this.bookList.visibleCount) {
                        this.pageDown();
                    } else {
                        this.bookList.topIndex = newTop;
                        this.bookList.selectedIndex = newTop;
                        this.bookList.setSelectionActive(true);
                        this.bookList.scrollOffset = 0;
                        this.adjustScroll();
                    }

                    this.bookSelected = false;
                }

                return true;
            }
            // Jumps straight to the end of the list.
            case 54: {
                this.pageDown();
                UserStats.getInstance().shortcutHits[6]++;
                return true;
            }
            default:
                break;
        }

        if (ItemScheduler.isUp(keyCode)) {
            // Up and down do nothing on an empty list.
            if (this.bookList.getItemCount() == 0) {
                return true;
            }

            ++this.upKeyCount;
            this.downKeyCount = 0;
            if (this.upKeyCount == 10) {
                this.upKeyCount = 0;
                ((DisplayInfo) this.getDisplay()).getStatusBar().showText(HintTexts.leftHints[0], 2000L);
            }

            // With a single item and no header book there is nowhere to move, so the list stays on
            // its first row.
            if (DownloadMonitor.currentBook == null && AppConfig.lastCode == -1 && this.bookList.getItemCount() == 1) {
                this.bookList.scrollTo(0);
                return true;
            }

            boolean wrap = false;
            int focus = this.bookList.getFocusIndex();
            // Up wraps to the end of the list when the header has focus, or when the first row has
            // focus with no header book and no scroll.
            if (this.bookSelected || focus == 0 && DownloadMonitor.currentBook == null && AppConfig.lastCode == -1 && this.scrollOffset == 0) {
                wrap = true;
            }

            if (wrap) {
                // Wrap from the top to the end of the list
                this.adjustScroll();
                this.bookList.scrollToEnd();
                this.bookList.setSelectionActive(true);
                this.bookSelected = false;
            } else if (focus == 0) {
                // From the first row, up moves to the header when a header book exists, and the
                // scroll resets so the header shows in full.
                if (AppConfig.lastCode >= 0 && DownloadMonitor.currentBook != null) {
                    this.bookSelected = true;
                    this.bookList.setSelectionActive(false);
                }

                this.resetScroll();
            } else {
                this.bookList.handleKey(keyCode);
            }

            return true;
        }

        if (ItemScheduler.isDown(keyCode)) {
            if (this.bookList.getItemCount() == 0) {
                return true;
            }

            ++this.downKeyCount;
            this.upKeyCount = 0;
            if (this.downKeyCount == 10) {
                this.downKeyCount = 0;
                ((DisplayInfo) this.getDisplay()).getStatusBar().showText(HintTexts.rightHints[0], 2000L);
            }

            if (DownloadMonitor.currentBook == null && AppConfig.lastCode == -1 && this.bookList.getItemCount() == 1) {
                this.bookList.scrollTo(0);
                return true;
            }

            boolean wrap = false;
            int focus = this.bookList.getFocusIndex();
            // Down wraps from the last row back to the header, or to the top row when there is no
            // header book.
            if (!this.bookSelected && focus == this.bookList.getItemCount() - 1) {
                wrap = true;
            }

            if (wrap) {
                // Wrap from the last entry back to the top
                if (DownloadMonitor.currentBook != null && AppConfig.lastCode != -1) {
                    this.bookList.setSelectionActive(false);
                    this.bookSelected = true;
                } else {
                    this.bookList.setSelectionActive(true);
                }

                this.resetScroll();
            } else if (this.bookSelected) {
                // From the header, down moves into the list at its top.
                if (this.bookList.getItemCount() > 0) {
                    this.resetScroll();
                    this.bookList.setSelectionActive(true);
                    this.bookSelected = false;
                }
            } else {
                this.bookList.setSelectionActive(true);
                // At the last visible row, while the header is still partly shown, the view
                // scrolls by one row and the list gets one more visible row. Past leftover minus
                // the icon height, the shift clamps to minus the icon height and leftover is
                // recomputed; for example, height 300 with 70 pixel rows gives 300 % 70 = 20, so
                // leftover is 50.
                if (focus == this.bookList.visibleCount - 1 && this.scrollOffset > -this.multilineIcon.getHeight()) {
                    this.scrollOffset -= this.bookList.rowHeight;
                    if (this.scrollOffset < this.bookList.leftover - this.multilineIcon.getHeight()) {
                        this.scrollOffset = -this.multilineIcon.getHeight();
                        int height = this.getHeight();
                        int rowHeight = this.bookList.rowHeight;
                        this.bookList.leftover = height % rowHeight == 0 ? 0 : rowHeight - height % rowHeight;
                    }

                    ++this.bookList.visibleCount;
                }

                // The list moves its own focus after any scroll change above.
                this.bookList.handleKey(keyCode);
            }

            return true;
        }

        if (ItemScheduler.isFire(keyCode)) {
            // Fire on the header opens its book if the file still exists; otherwise it asks with
            // code 1 whether to remove the entry.
            if (this.bookSelected) {
                if (BookManager.fileExists(DownloadMonitor.currentBook)) {
                    String helpFile = "help.txt";
                    String helpPath = AppConfig.currentPath + "QQReader_New/" + helpFile;
                    // The first opening of the help text sets helpOpened and logs it, unless
                    // sysInfo already holds the marker string.
                    if (DownloadMonitor.currentBook.path.equals(helpPath) && !"qqreader_1.9.0.0019_java".equals(AppConfig.sysInfo) && !this.helpOpened) {
                        this.helpOpened = true;
                        if (this.helpOpened && this.aboutOpened && this.opeOpened) {
                            AppConfig.sysInfo = "qqreader_1.9.0.0019_java";
                        }

                        try {
                            ErrorLogger.extractResource(helpFile, helpFile, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Linkable books open their link in the store panel instead of the reader;
                    // screen 2 is entered only if the reader opened the book.
                    if (!DownloadMonitor.currentBook.linkable) {
                        if (ReaderScreen.getInstance().openChapterAndRead(DownloadMonitor.currentBook)) {
                            ItemScheduler.getInstance().switchScreen(2);
                        }

                        this.bookList.setSelectionActive(false);
                    } else {
                        AppScreens.getInstance().storePanel.openUrl(DownloadMonitor.currentBook.link);
                    }
                } else {
                    this.setPendingDisplayable(1, "\u672c\u4e66\u5df2\u4e0d\u5b58\u5728\uff0c\u65e0\u6cd5\u6253\u5f00\n\u662f\u5426\u4ece\u6211\u7684\u4e66\u67b6\u4e2d\u5220\u9664?", "\u786e\u5b9a", "\u53d6\u6d88", this);
                }

                return true;
            }

            Book selected = (Book) this.bookList.getSelectedItem();
            if (selected != null) {
                // Compressed entries of types 105 and 106 are first unpacked by the downloader
                // behind the progress dialog, whose maximum is twice the size; for example, 5000
                // bytes gives 10000.
                if (selected.status == 106 || selected.status == 105) {
                    if (selected.finished) {
                        this.bookActions.reset();
                        this.progressValue = 0;
                        DownloadMonitor.progressDialog.setLabel("\u6b63\u5728\u89e3\u538b\u7f29\u672c\u4e66");
                        DownloadMonitor.progressDialog.setVisible(true);
                        DownloadMonitor.progressDialog.setProgress(0L);
                        DownloadMonitor.progressDialog.setMax(selected.size << 1);
                        this.downloader.start(selected);
                        return true;
                    }

                    String helpFile = "help.txt";
                    String helpPath = AppConfig.currentPath + "QQReader_New/" + helpFile;
                    // The help file is opened even when missing if it has not been seen yet, after
                    // recording that; other books open only if their file exists.
                    if (selected.path.equals(helpPath)) {
                        if (BookManager.fileExists(selected) && ("qqreader_1.9.0.0019_java".equals(AppConfig.sysInfo) || this.helpOpened)) {
                            this.selectBook(selected);
                        } else {
                            this.helpOpened = true;
                            if (this.helpOpened && this.aboutOpened && this.opeOpened) {
                                AppConfig.sysInfo = "qqreader_1.9.0.0019_java";
                            }

                            try {
                                ErrorLogger.extractResource(helpFile, helpFile, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            this.selectBook(selected);
                        }
                    } else if (BookManager.fileExists(selected)) {
                        this.selectBook(selected);
                    }

                    // A linkable entry also opens its link after any reading above.
                    if (selected.linkable) {
                        AppScreens.getInstance().storePanel.openUrl(selected.link);
                    }
                } else if (selected.status == 101 || selected.status == 100) {
                    // Types 100 and 101 pause in the queue, 102 starts its download, and 104 asks
                    // before restarting, with the answer reaching handleTask as code 5.
                    UserStats.getInstance().menuHits[1]++;
                    this.bookActions.queue.pause(selected);
                } else if (selected.status == 102) {
                    UserStats.getInstance().menuHits[2]++;
                    this.bookActions.startDownload(selected);
                } else if (selected.status == 104) {
                    this.setPendingDisplayable(5, "\u4e0b\u8f7d\u5931\u8d25,\u786e\u5b9a\u8981\u91cd\u65b0\u5f00\u59cb?", "\u786e\u5b9a", "\u53d6\u6d88", this);
                }
            }

            return true;
        }

        return super.handleKey(keyCode);
    }

    /**
     * Scrolls toward the end of the list. An overflow of two or more rows scrolls the header fully
     * off and recomputes leftover; an overflow of one shifts by one row plus leftover. The list
     * may then show up to two extra rows: with 6 visible, rows of 30 and leftover 10, 7 items give
     * a shift of -40 and 7 rows, while 10 items give 8 rows.
     */
    private void adjustScroll() {
        int overflow = this.bookList.getItemCount() - this.visibleCount;
        if (overflow > 0) {
            if (overflow >= 2) {
                this.scrollOffset = -this.multilineIcon.getHeight();
            } else {
                this.scrollOffset = -(overflow * this.itemHeight + this.bookList.leftover);
            }

            if (overflow >= 2) {
                int height = this.getHeight();
                int rowHeight = this.bookList.rowHeight;
                this.bookList.leftover = height % rowHeight == 0 ? 0 : rowHeight - height % rowHeight;
            }

            this.bookList.visibleCount = (overflow > 2 ? 2 : overflow) + this.visibleCount;
        }
    }

    /**
     * Returns to the unscrolled view: header in full, list at its top with its cached row count,
     * and leftover recomputed from the content height. For example, 250 with rows of 40 gives 250
     * % 40 = 10 and leftover 30. Failures are only printed.
     */
    public final void resetScroll() {
        this.scrollOffset = 0;

        try {
            this.bookList.visibleCount = this.visibleCount;
            this.bookList.scrollOffset = 0;
            this.bookList.scrollTo(0);
            this.bookList.topIndex = 0;
            int height = this.bookList.getHeight();
            int rowHeight = this.bookList.rowHeight;
            this.bookList.leftover = height % rowHeight == 0 ? 0 : rowHeight - height % rowHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes to the top: focus moves to the header book if there is one, otherwise to the list's
     * first row.
     */
    private void pageUp() {
        if (this.bookList.getItemCount() == 0) {
            return;
        }

        if (DownloadMonitor.currentBook != null && AppConfig.lastCode != -1) {
            this.bookList.setSelectionActive(false);
            this.bookSelected = true;
        } else {
            this.bookList.setSelectionActive(true);
        }

        this.resetScroll();
    }

    /**
     * Goes to the end: the header scrolls away and focus moves to the last row.
     */
    private void pageDown() {
        if (this.bookList.getItemCount() == 0) {
            return;
        }

        this.adjustScroll();
        this.bookList.scrollToEnd();
        this.bookList.setSelectionActive(true);
        this.bookSelected = false;
    }

    /**
     * Makes the book the header book, stamps its open time and opens it in the reader; screen 2 is
     * entered only if that succeeded. Local and other books take the same open call. Null is
     * ignored.
     */
    private void selectBook(Book book) {
        if (book == null) {
            return;
        }

        book.lastOpenTime = System.currentTimeMillis();
        AppConfig.lastCode = DownloadMonitor.shelf.indexOf(book);
        DownloadMonitor.currentBook = book;
        this.bookSelected = true;
        this.bookList.setSelectionActive(false);
        if (!book.online) {
            if (ReaderScreen.getInstance().openChapterAndRead(book)) {
                ItemScheduler.getInstance().switchScreen(2);
            }
        } else if (ReaderScreen.getInstance().openChapterAndRead(book)) {
            ItemScheduler.getInstance().switchScreen(2);
        }

        this.resetScroll();
    }

    /**
     * With the theme panel up, this confirms it. With no popup it enables main-menu entries to
     * suit the current state and shows the menu; with a popup already up it calls setChecked on
     * the menu. Nothing happens while the progress dialog shows.
     */
    public final boolean onLeftSoftKey() {
        if (AppScreens.dialog.isVisible()) {
            return AppScreens.dialog.confirm();
        }

        if (!DownloadMonitor.progressDialog.isVisible()) {
            DisplayInfo display = (DisplayInfo) this.getDisplay();
            if (display.getPopup() == null) {
                if (DownloadMonitor.shelf.size() > 0) {
                    boolean downloadItem = false;
                    Book selected;
                    // A list row whose type is not 105 or 106 is treated as a download entry: the
                    // read entry is disabled, the download entry is enabled, and its label depends
                    // on whether the type is 100.
                    if (!this.bookSelected && this.bookList.getItemCount() > 0
                            && (selected = (Book) this.bookList.getSelectedItem()).status != 106 && selected.status != 105) {
                        downloadItem = true;
                        MenuItem item = this.mainMenu.getItem(1);
                        if (selected.status == 100) {
                            item.setLabel("\u6682\u505c\u4e0b\u8f7d");
                        } else {
                            item.setLabel("\u5f00\u59cb\u4e0b\u8f7d");
                        }
                    }

                    this.mainMenu.setItemEnabled(0, !downloadItem);
                    this.mainMenu.setItemEnabled(1, downloadItem);
                    this.mainMenu.setItemEnabled(3, true);
                } else {
                    this.mainMenu.setItemEnabled(0, false);
                    this.mainMenu.setItemEnabled(1, false);
                    this.mainMenu.setItemEnabled(3, false);
                }

                // The last-scan entry stays disabled until a full scan (id 201) sets
                // Settings.verified.
                this.localMenu.setItemEnabled(1, AppConfig.verified);
                // The login and personal-centre entries are enabled by opposite login states, so
                // exactly one of them is usable.
                this.mainMenu.setItemEnabled(6, !LoginForm.isLoggedIn());
                this.mainMenu.setItemEnabled(7, LoginForm.isLoggedIn());
                this.mainMenu.selectFirstChecked();
                display.setMenu(this.mainMenu);
            } else {
                this.mainMenu.activate();
            }
        }

        return true;
    }

    /**
     * Cancels the theme panel if it is up. Otherwise it cancels whatever the progress dialog is
     * doing, chosen by its label, or else records the hit and calls confirmExit. Does nothing
     * while a popup is open.
     */
    public final boolean onRightSoftKey() {
        if (AppScreens.dialog.isVisible()) {
            return AppScreens.dialog.cancel();
        }

        DisplayInfo display = (DisplayInfo) this.getDisplay();
        if (display.getPopup() == null) {
            if (DownloadMonitor.progressDialog.isVisible()) {
                String label = DownloadMonitor.progressDialog.getLabel();
                if ("\u6b63\u5728\u68c0\u67e5\u66f4\u65b0...".equals(label)) {
                    // The update request is cancelled by its id, which is why updateRequest is
                    // kept.
                    RequestQueue.getInstance().cancel(this.updateRequest.getId());
                    DownloadMonitor.progressDialog.setVisible(false);
                } else if ("\u6b63\u5728\u89e3\u538b\u7f29\u672c\u4e66".equals(label)) {
                    // Unlike the other branches, this one does not hide the dialog here.
                    this.downloader.cancel(true);
                } else if ("\u6b63\u5728\u8054\u7f51\uff0c\u8bf7\u7a0d\u5019".equals(label)) {
                    RequestQueue.getInstance().cancel(AppScreens.getInstance().storePanel.getHttpRequest().getId());
                    DownloadMonitor.progressDialog.setVisible(false);
                }
            } else {
                UserStats.getInstance().menuHits[71]++;
                AppScreens.getInstance().confirmExit();
            }
        }

        return true;
    }

    /**
     * The left label follows the same order as the input handling: popup, selected link, progress
     * dialog, theme panel, then the menu label.
     */
    public final String getLeftSoftText() {
        DisplayInfo display = (DisplayInfo) this.getDisplay();
        if (display.getPopup() != null) {
            return "\u9009\u62e9";
        }

        if (display.getSelectedLink() != null) {
            return display.getSelectedLink().getLabel();
        }

        if (DownloadMonitor.progressDialog.isVisible()) {
            return "";
        }

        if (AppScreens.dialog.isVisible()) {
            return "\u4fdd\u5b58";
        }

        return "\u83dc\u5355";
    }

    /**
     * The right label is the cancel text whenever a popup, the progress dialog or the theme panel
     * is up.
     */
    public final String getRightSoftText() {
        DisplayInfo display = (DisplayInfo) this.getDisplay();
        if (display.getPopup() == null && !DownloadMonitor.progressDialog.isVisible() && !AppScreens.dialog.isVisible()) {
            if (display.getSelectedLink() != null) {
                return display.getSelectedLink().getLink();
            }

            return "\u9000\u51fa";
        }

        return "\u53d6\u6d88";
    }

    /**
     * Empty while the progress dialog or a selected link shows; otherwise the current screen's
     * status label.
     */
    public static String getStatusText() {
        if (!DownloadMonitor.progressDialog.isVisible() && AppScreens.getInstance().getSelectedLink() == null) {
            return ItemScheduler.getInstance().getDisplay().getStatusBar().getText();
        }

        return "";
    }

    /**
     * Adds a book at the first-unread position and returns 0; returns -1 if it is already on the
     * shelf, -2 if the shelf is full, and -3 if anything throws. With open true the book becomes
     * the header book and is opened; otherwise the view moves to the end and the state is saved.
     */
    public final int addBook(Book book, boolean open) {
        try {
            if (DownloadMonitor.shelf.contains(book)) {
                return -1;
            }

            if (DownloadMonitor.shelf.size() >= DownloadMonitor.shelf.capacity()) {
                return -2;
            }

            book.addedTime = System.currentTimeMillis();
            book.errorCode = -1;
            if (open) {
                book.lastOpenTime = System.currentTimeMillis();
            }

            int index = this.addBookAt(book);
            if (open) {
                this.resetScroll();
                AppConfig.lastCode = index;
                DownloadMonitor.currentBook = book;
                this.bookSelected = true;
                this.bookList.setSelectionActive(false);
                if (ReaderScreen.getInstance().openChapterAndRead(book)) {
                    ItemScheduler.getInstance().switchScreen(2);
                }
            } else {
                this.pageDown();
                this.bookList.setSelectionActive(true);
                this.bookSelected = false;
                AppConfig.save();
            }

            // In open-time sort mode the shelf is reordered after every insert.
            if (AppConfig.loginCount == 1) {
                DownloadMonitor.sortByTime();
            }

            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -3;
        }
    }

    /**
     * Inserts at firstUnreadIndex, recomputed first, then moves that index one past the new book,
     * so a first unread of 3 places the book at 3 and leaves 4 for the next. Synchronized with
     * appendBook on this object.
     */
    private synchronized int addBookAt(Book book) {
        this.computeFirstUnread();
        int index = BookManager.addBook(this.firstUnreadIndex, book, true);
        this.firstUnreadIndex = index + 1;
        return index;
    }

    /**
     * Same placement as addBookAt, but passes false to addBook; the open flag is not used.
     */
    public final synchronized int appendBook(Book book, boolean open) {
        this.computeFirstUnread();
        int index = BookManager.addBook(this.firstUnreadIndex, book, false);
        this.firstUnreadIndex = index + 1;
        return index;
    }

    /**
     * Returns the header book when it has focus, the focused row otherwise, or null for an empty
     * list.
     */
    private Book getSelectedBook() {
        if (this.bookSelected) {
            return DownloadMonitor.currentBook;
        }

        if (this.bookList.getItemCount() == 0) {
            return null;
        }

        return (Book) this.bookList.getSelectedItem();
    }

    /**
     * Removes the focused book. When that is the header book, a new header is chosen: shelf entry
     * 0 in open-time sort mode, otherwise the entry with the largest positive lastOpenTime; if
     * there is none, focus moves into the list.
     */
    private void removeSelectedBook() {
        if (this.bookSelected) {
            BookManager.removeBook(DownloadMonitor.currentBook);
            DownloadMonitor.currentBook = null;
            AppConfig.lastCode = -1;
            if (this.bookList.getItemCount() > 0) {
                int recentIndex;
                if (AppConfig.loginCount == 1) {
                    recentIndex = 0;
                } else {
                    // Pick the most recently opened book
                    long latest = 0L;
                    int latestIndex = -1;
                    for (int i = 0; i < DownloadMonitor.shelf.size(); i++) {
                        Book book = (Book) DownloadMonitor.shelf.getItem(i);
                        // Entries that were never opened, with lastOpenTime 0, are never picked.
                        if (book != null && latest < book.lastOpenTime && book.lastOpenTime > 0L) {
                            latest = book.lastOpenTime;
                            latestIndex = i;
                        }
                    }
                    recentIndex = latestIndex;
                }

                if (recentIndex == -1) {
                    this.bookSelected = false;
                    this.bookList.setSelectionActive(true);
                } else {
                    AppConfig.lastCode = recentIndex;
                    this.bookSelected = true;
                    DownloadMonitor.currentBook = (Book) DownloadMonitor.shelf.getItem(recentIndex);
                }
            } else {
                this.bookSelected = false;
                DownloadMonitor.currentBook = null;
                AppConfig.lastCode = -1;
                this.bookList.setSelectionActive(true);
            }

            this.bookList.scrollTo(0);
        } else {
            this.removeBook((Book) this.bookList.getSelectedItem());
        }

        // When the remaining books fit without scrolling, the scroll resets and the previous focus
        // row is restored.
        int count = DownloadMonitor.shelf.size();
        if (count > 0 && count <= this.visibleCount) {
            int focus = this.bookList.getFocusIndex();
            this.resetScroll();
            this.bookList.scrollTo(focus);
        }
    }

    /**
     * Takes the header book before removal and finds its index again afterwards, because removal
     * shifts indices: a header at 5 with row 2 removed ends up at 4. Then firstUnreadIndex is
     * recomputed and the book is dropped from bookActions.
     */
    private void removeBook(Book book) {
        int focus = this.bookList.getFocusIndex();
        Book lastBook = (Book) DownloadMonitor.shelf.getItem(AppConfig.lastCode);
        BookManager.removeBook(book);
        // If the list is now empty, focus goes to the header at index 0.
        if (this.bookList.getItemCount() == 0) {
            if (AppConfig.lastCode >= 0) {
                this.bookSelected = true;
                this.bookList.setSelectionActive(false);
                AppConfig.lastCode = 0;
            }

            this.bookList.scrollTo(0);
        } else {
            AppConfig.lastCode = DownloadMonitor.shelf.indexOf(lastBook);
            this.bookList.scrollTo(focus);
        }

        this.computeFirstUnread();
        this.bookActions.remove(book);
    }

    // Finds the first entry that is neither type 105 nor 106; the shelf size if there is none
    private void computeFirstUnread() {
        // For example, types 105, 106, 101 give 2; a shelf holding only 105 and 106 gives its
        // size, so new books go at the end. Any exception sets the index to 0.
        try {
            this.firstUnreadIndex = -1;
            int i;
            for (i = 0; i < DownloadMonitor.shelf.size(); i++) {
                Book book = (Book) DownloadMonitor.shelf.getItem(i);
                if (book != null && book.status != 105 && book.status != 106 && this.firstUnreadIndex < 0) {
                    this.firstUnreadIndex = i;
                    break;
                }
            }

            if (i == DownloadMonitor.shelf.size() && this.firstUnreadIndex < 0) {
                this.firstUnreadIndex = DownloadMonitor.shelf.size();
            }
        } catch (Exception e) {
            this.firstUnreadIndex = 0;
        }
    }

    // Orders the shelf by the time each book was added
    private void sortShelf(boolean queueDownloads) {
        // Selection sort: each pass finds the smallest positive addedTime from i onward and places
        // it at i through BookManager.addBook. Zero times are never picked, and Long.MAX_VALUE,
        // given to new downloads, always sorts last; for example, times 30, 10, 20 become 10, 20,
        // 30.
        for (int i = 0; i < DownloadMonitor.shelf.size(); i++) {
            Book oldest = (Book) DownloadMonitor.shelf.getItem(i);
            for (int j = i + 1; j < DownloadMonitor.shelf.size(); j++) {
                Book other = (Book) DownloadMonitor.shelf.getItem(j);
                if (oldest.addedTime > other.addedTime && other.addedTime > 0L) {
                    oldest = other;
                }
            }

            if (DownloadMonitor.shelf.indexOf(oldest) != i) {
                try {
                    BookManager.addBook(i, oldest, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The second pass recomputes firstUnreadIndex the same way computeFirstUnread does and,
        // when asked, queues every entry not of type 105 or 106 in bookActions.
        int i = 0;
        this.firstUnreadIndex = -1;
        while (i < DownloadMonitor.shelf.size()) {
            Book book = (Book) DownloadMonitor.shelf.getItem(i);
            if (book != null && book.status != 105 && book.status != 106) {
                if (this.firstUnreadIndex < 0) {
                    this.firstUnreadIndex = i;
                }

                if (queueDownloads) {
                    this.bookActions.add(book);
                }
            }

            i++;
            if (i == DownloadMonitor.shelf.size() && this.firstUnreadIndex < 0) {
                this.firstUnreadIndex = i;
            }
        }

        // Points Settings.lastCode at the header book's new index.
        if (DownloadMonitor.currentBook != null && DownloadMonitor.shelf.indexOf(DownloadMonitor.currentBook) > 0) {
            AppConfig.lastCode = DownloadMonitor.shelf.indexOf(DownloadMonitor.currentBook);
        }
    }

    // Orders the shelf by the time each book was last opened, newest first
    public static void sortByTime() {
        // Selection sort on lastOpenTime, taking the largest positive value for each slot; entries
        // never opened (0) are not picked ahead of others.
        for (int i = 0; i < DownloadMonitor.shelf.size(); i++) {
            Book latest = (Book) DownloadMonitor.shelf.getItem(i);
            for (int j = i + 1; j < DownloadMonitor.shelf.size(); j++) {
                Book other = (Book) DownloadMonitor.shelf.getItem(j);
                if (latest.lastOpenTime < other.lastOpenTime && other.lastOpenTime > 0L) {
                    latest = other;
                }
            }

            if (DownloadMonitor.shelf.indexOf(latest) != i) {
                DownloadMonitor.shelf.add(i, latest);
            }
        }

        // lastCode follows the header book after the reorder.
        if (DownloadMonitor.currentBook != null && DownloadMonitor.shelf.indexOf(DownloadMonitor.currentBook) >= 0) {
            AppConfig.lastCode = DownloadMonitor.shelf.indexOf(DownloadMonitor.currentBook);
        }
    }

    /**
     * Handles the keyword form. Type 2, the BACK type backCommand is built with, dismisses it.
     * Type 4, the OK type of searchCommand, rejects a blank or whitespace-only keyword; otherwise
     * it starts LoaderThread and switches to screen 1.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == 2) {
            ItemScheduler.setPendingDisplayable(null);
            return;
        }

        if (displayable.equals(this.searchForm) && command.getCommandType() == 4) {
            if (this.searchField.getString() == null || this.searchField.getString().trim().length() == 0) {
                ItemScheduler.showError("\u641c\u7d22\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }

            new LoaderThread(this).start();
            ItemScheduler.getInstance().switchScreen(1);
            ItemScheduler.setPendingDisplayable(null);
        }
    }

    /**
     * Dispatches the menu ids set in onShow. The target book is read before the switch, so it is
     * the header book or the focused row at the moment the entry was chosen.
     */
    public final void onItemSelected(DownloadSession menu, int itemId) {
        Book book = this.getSelectedBook();
        switch (itemId) {
            case 101: {
                // Reading reuses handleKey with code -5 on the current selection.
                this.handleKey(-5);
                ItemScheduler.repaintRequested = true;
                UserStats.getInstance().menuHits[0]++;
                return;
            }
            case 102: {
                if (book != null) {
                    try {
                        // Deletion picks a path by type: 104 is cancelled and removed at once, 105
                        // asks with code 7, other types except 106 ask with code 6, and 106 asks
                        // with code 1; the confirmed removal happens in handleTask.
                        if (book.status != 106) {
                            if (book.status == 104) {
                                this.bookActions.cancelDownload(book);
                                this.removeBook(book);
                                UserStats.getInstance().menuHits[7]++;
                            } else if (book.status == 105) {
                                ConfirmDialog dialog = new ConfirmDialog(7, "\u786e\u5b9a\u4ece\u4e66\u67b6\u5220\u9664\u6b64\u4e66?\uff08\u540c\u65f6\u5220\u9664\u5b9e\u9645\u6587\u4ef6\uff09", "  ", "\u786e\u5b9a", "\u53d6\u6d88", this);
                                ((DisplayInfo) this.getDisplay()).showDialog(dialog);
                            } else {
                                this.setPendingDisplayable(6, "\u5f53\u524d\u4efb\u52a1\u672a\u4e0b\u8f7d\u5b8c\u6210\uff0c\u786e\u5b9a\u4ece\u4e66\u67b6\u4e2d\u5220\u9664\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", this);
                            }
                        } else {
                            this.setPendingDisplayable(1, "\u786e\u5b9a\u4ece\u4e66\u67b6\u5220\u9664\u6b64\u4e66\uff08\u4e0d\u4f1a\u5220\u9664\u5b9e\u9645\u6587\u4ef6\uff09?", "\u786e\u5b9a", "\u53d6\u6d88", this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ItemScheduler.repaintRequested = true;
                return;
            }
            case 103: {
                ItemScheduler.setPendingDisplayable(AppConfig.buildBookInfo(book, null));
                UserStats.getInstance().menuHits[8]++;
                return;
            }
            case 104: {
                this.handleKey(-5);
                ItemScheduler.repaintRequested = true;
                return;
            }
            case 105: {
                this.bookActions.cleanupPending();
                return;
            }
            case 106: {
                this.bookActions.reset();
                return;
            }
            case 201: {
                // A full scan sets Settings.verified, which enables the last-scan entry in the
                // local menu.
                if (!AppConfig.verified) {
                    AppConfig.verified = true;
                }

                BookSearchScreen.getInstance().startSearch("");
                ItemScheduler.getInstance().switchScreen(1);
                UserStats.getInstance().menuHits[9]++;
                return;
            }
            case 202: {
                DownloadMonitor.localScanner.showBrowser();
                UserStats.getInstance().menuHits[10]++;
                return;
            }
            case 203: {
                // Last scan reopens screen 1 from the shelf and, if local books are known, shows
                // their count for 5 seconds.
                BookSearchScreen.fromShelfView = true;
                ItemScheduler.getInstance().switchScreen(1);
                if (BookManager.getLocalBooks().size() > 0) {
                    BookSearchScreen.getInstance().getStatusBar().showText("\u5171" + BookManager.getLocalBooks().size() + "\u672c", 5000L);
                }

                UserStats.getInstance().menuHits[11]++;
                return;
            }
            case 301: {
                return;
            }
            case 302: {
                if (AppConfig.loginCount != 0) {
                    ((DownloadSession) null).getItem(this.defaultSortMode + AppConfig.loginCount).setChecked(false);
                    AppConfig.loginCount = 0;
                    ((DownloadSession) null).getItem(this.defaultSortMode + AppConfig.loginCount).setChecked(true);
                    // Mode 0 orders by added time without queueing downloads; focus then returns
                    // to the header book if there is one.
                    this.sortShelf(false);
                    this.resetScroll();
                    if (AppConfig.lastCode >= 0 && DownloadMonitor.currentBook != null) {
                        this.bookSelected = true;
                        this.bookList.setSelectionActive(false);
                    } else {
                        this.bookList.setSelectionActive(true);
                        this.bookSelected = false;
                    }
                }

                UserStats.getInstance().menuHits[13]++;
                return;
            }
            case 303: {
                if (AppConfig.loginCount != 1) {
                    ((DownloadSession) null).getItem(this.defaultSortMode + AppConfig.loginCount).setChecked(false);
                    AppConfig.loginCount = 1;
                    ((DownloadSession) null).getItem(this.defaultSortMode + AppConfig.loginCount).setChecked(true);
                    // Mode 1 orders by open time, and later inserts keep applying that order.
                    DownloadMonitor.sortByTime();
                    this.resetScroll();
                    if (AppConfig.lastCode >= 0 && DownloadMonitor.currentBook != null) {
                        this.bookSelected = true;
                        this.bookList.setSelectionActive(false);
                    } else {
                        this.bookList.setSelectionActive(true);
                        this.bookSelected = false;
                    }
                }

                UserStats.getInstance().menuHits[14]++;
                return;
            }
            case 304: {
                this.setPendingDisplayable(2, "\u786e\u5b9a\u6e05\u7a7a\u6211\u7684\u4e66\u67b6\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", this);
                ItemScheduler.repaintRequested = true;
                UserStats.getInstance().menuHits[15]++;
                return;
            }
            case 401: {
                SettingsForm.getInstance().showPage(0);
                UserStats.getInstance().menuHits[16]++;
                return;
            }
            case 402: {
                // The guide is a book built on the spot and never added to the shelf. The first
                // opening, or a missing file, sets opeOpened and logs it before openBook runs.
                Book guide = new Book(1);
                guide.path = AppConfig.currentPath + "QQReader_New/" + "ope.t";
                guide.title = "\u64cd\u4f5c\u6307\u5357";
                guide.size = 0L;
                guide.encoding = 4;
                guide.offset = 0L;
                if (!BookManager.fileExists(guide) || !"qqreader_1.9.0.0019_java".equals(AppConfig.sysInfo) && !this.opeOpened) {
                    this.opeOpened = true;
                    if (this.helpOpened && this.aboutOpened && this.opeOpened) {
                        AppConfig.sysInfo = "qqreader_1.9.0.0019_java";
                    }

                    try {
                        ErrorLogger.extractResource("ope.txt", "ope.t", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (ReaderScreen.getInstance().openBook(guide)) {
                    ItemScheduler.getInstance().switchScreen(2);
                }

                UserStats.getInstance().menuHits[17]++;
                return;
            }
            case 403: {
                new FeedbackForm("\u53cd\u9988").show();
                UserStats.getInstance().menuHits[18]++;
                return;
            }
            case 404: {
                // Built and opened the same way as the guide, but it records aboutOpened.
                Book about = new Book(1);
                about.path = AppConfig.currentPath + "QQReader_New/" + "about.t";
                about.title = "\u5173\u4e8e";
                about.size = 0L;
                about.encoding = 4;
                about.offset = 0L;
                if (!BookManager.fileExists(about) || !"qqreader_1.9.0.0019_java".equals(AppConfig.sysInfo) && !this.aboutOpened) {
                    this.aboutOpened = true;
                    if (this.helpOpened && this.aboutOpened && this.opeOpened) {
                        AppConfig.sysInfo = "qqreader_1.9.0.0019_java";
                    }

                    try {
                        ErrorLogger.extractResource("about.txt", "about.t", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (ReaderScreen.getInstance().openBook(about)) {
                    ItemScheduler.getInstance().switchScreen(2);
                }

                UserStats.getInstance().menuHits[20]++;
                return;
            }
            case 405: {
                this.startUpdateCheck();
                UserStats.getInstance().menuHits[21]++;
                return;
            }
            case 406: {
                new RecommendFriendForm().show();
                UserStats.getInstance().menuHits[19]++;
                return;
            }
            case 501: {
                UserStats.getInstance().menuHits[22]++;
                AppScreens.getInstance().confirmExit();
                ItemScheduler.repaintRequested = true;
                return;
            }
            case 602: {
                UserStats.getInstance().menuHits[70]++;
                // Once active, the theme panel receives later keys and soft keys until it closes.
                AppScreens.dialog.setVisible(true);
                ItemScheduler.repaintRequested = true;
                return;
            }
            case 607: {
                // The keyword field takes at most 5 characters, with constraint 0 (ANY); its
                // commands come back to commandAction.
                this.searchField = new TextField("\u8bf7\u8f93\u5165\u672c\u5730\u641c\u7d22\u5173\u952e\u5b57 ( \u6700\u5927\u6570\u91cf5 )", "", 5, TextField.ANY);
                this.searchCommand = new Command("\u641c\u7d22", 4, 0);
                this.backCommand = new Command("\u8fd4\u56de", 2, 1);
                this.searchForm = new Form("\u5173\u952e\u5b57\u626b\u63cf");
                this.searchForm.append(this.searchField);
                this.searchForm.addCommand(this.searchCommand);
                this.searchForm.addCommand(this.backCommand);
                this.searchForm.setCommandListener(this);
                ItemScheduler.setPendingDisplayable(this.searchForm);
                UserStats.getInstance().menuHits[9]++;
                return;
            }
            case 1011: {
                LoginForm.getInstance().reloadFields(true);
                return;
            }
            case 1012: {
                AppScreens.getInstance().storePanel.showProfile();
                AppScreens.getInstance().tabPanel.selectTab(1);
                break;
            }
            default:
                break;
        }
    }

    public final boolean handleCommand(int code, SettingItem widget) {
        switch (code) {
            // Clearing the tag of a code 4 box drops its reference to the book.
            case 4: {
                ((MessageBox) widget).tag = null;
                break;
            }
            default:
                break;
        }

        return true;
    }

    /**
     * Carries out a confirmed popup by its code, acting on whichever book has focus when the
     * answer arrives.
     */
    public final boolean onItemAction(int code, SettingItem widget) {
        Book book = this.getSelectedBook();
        switch (code) {
            case 1: {
                this.removeSelectedBook();
                UserStats.getInstance().menuHits[5]++;
                return true;
            }
            // Code 2 clears the shelf: list, header and queue state are reset before
            // BookManager.clearAll, with firstUnreadIndex back at 0.
            case 2: {
                try {
                    this.bookList.resetSelection();
                    this.bookSelected = false;
                    DownloadMonitor.currentBook = null;
                    AppConfig.lastCode = -1;
                    this.bookActions.reset();
                    this.resetScroll();
                    this.firstUnreadIndex = 0;
                    this.bookList.setSelectionActive(true);
                    BookManager.clearAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
            case 3: {
                return true;
            }
            // Code 4 opens the tagged book, unpacking it first if it is still compressed, the same
            // way fire does on a compressed row.
            case 4: {
                MessageBox box = (MessageBox) widget;
                Book target = (Book) box.tag;
                if (target.finished) {
                    this.bookActions.reset();
                    this.progressValue = 0;
                    DownloadMonitor.progressDialog.setLabel("\u6b63\u5728\u89e3\u538b\u7f29\u672c\u4e66");
                    DownloadMonitor.progressDialog.setProgress(0L);
                    DownloadMonitor.progressDialog.setMax(target.size << 1);
                    DownloadMonitor.progressDialog.setVisible(true);
                    this.downloader.start(target);
                } else {
                    this.selectBook((Book) box.tag);
                    box.tag = null;
                }

                return true;
            }
            // Code 5 restarts a failed download; codes 6 and 7 cancel any download before removing
            // the book.
            case 5: {
                this.bookActions.startDownload(book);
                return true;
            }
            case 6: {
                this.bookActions.cancelDownload(book);
                this.removeSelectedBook();
                UserStats.getInstance().menuHits[7]++;
                return true;
            }
            case 7: {
                this.bookActions.cancelDownload(book);
                this.removeSelectedBook();
                UserStats.getInstance().menuHits[6]++;
                return true;
            }
            case 9: {
                this.startUpdateCheck();
                return true;
            }
            default:
                return true;
        }
    }

    /**
     * Code 7 is caught here: it flips Settings.showUpdateToast and keeps the dialog open instead of
     * removing a book; every other code goes on to handleTask.
     */
    public final boolean onItemSelect(int code, SettingItem widget) {
        if (code == 7) {
            AppConfig.showUpdateToast = !AppConfig.showUpdateToast;
            widget.selected = false;
            return true;
        }

        return this.onItemAction(code, widget);
    }

    /**
     * Adds or refreshes a shelf entry for a downloaded text named title. If the finished .txt
     * exists, it becomes a type 105 book offered for reading; otherwise a type 101 entry for the
     * .tmp file is queued and downloaded. Both files are opened read-write at the start
     * and closed in the finally block on every path.
     */
    public final void addLocalBook(String title, String sourceId, int kind, boolean notify, boolean showInShelf) {
        FileConnection connection = null;
        FileConnection tmpConnection = null;
        try {
            String path = AppConfig.currentPath + "QQReader_New/" + title + ".txt";
            connection = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            Book book = BookShelf.findBook(path);
            boolean onShelf = DownloadMonitor.shelf.contains(book);
            String tmpPath = AppConfig.currentPath + "QQReader_New/" + title + ".txt.tmp";
            tmpConnection = (FileConnection) Connector.open(tmpPath, Connector.READ_WRITE);
            Book tmpBook = BookShelf.findBook(tmpPath);
            boolean tmpOnShelf = DownloadMonitor.shelf.contains(tmpBook);
            boolean exists = false;
            // The finished file takes priority over any temporary one.
            if (connection != null && connection.exists()) {
                exists = true;
            }

            if (exists) {
                // A found but unlisted book is reused, or else created, and placed at the
                // first-unread position with the scroll brought to it.
                if (!onShelf) {
                    if (DownloadMonitor.shelf.size() < DownloadMonitor.shelf.capacity()) {
                        if (book == null) {
                            book = new Book(1);
                        }

                        book.errorCode = -1;
                        book.title = title;
                        book.showInShelf = showInShelf;
                        book.encoding = 4;
                        book.bookUrl = sourceId;
                        book.priority = 1;
                        book.online = false;
                        book.path = path;
                        book.addedTime = System.currentTimeMillis();
                        book.size = connection.fileSize();
                        book.status = 105;
                        int index = this.addBookAt(book);
                        this.adjustScroll();
                        this.bookList.scrollTo(index);
                        // On a list longer than visibleCount plus 3 that sits at offset zero, the
                        // list offset is set to minus leftover.
                        if (this.bookList.scrollOffset == 0 && this.bookList.leftover != 0 && this.bookList.getItemCount() > this.visibleCount + 3) {
                            this.bookList.scrollOffset = -this.bookList.leftover;
                        }

                        // The code 4 box tagged with the book lets handleTask open it when the
                        // user accepts.
                        MessageBox box = new MessageBox(4, "\u672c\u4e66\u5df2\u5728\u4e66\u67b6\u4e2d\u5b58\u5728", "\u7acb\u5373\u9605\u8bfb", "\u53d6\u6d88", this);
                        box.tag = book;
                        ItemScheduler.getInstance().getDisplay().showDialog(box);
                    } else {
                        AppScreens.hintPopup.showTip("\u5df2\u8fbe\u5230\u4e66\u67b6\u4e0a\u9650200\u4e2a\uff0c\u8bf7\u5220\u9664\u4e00\u4e9b\u540e\u91cd\u8bd5");
                        AppScreens.hintPopup.setX(this.getX() + (this.getWidth() - AppScreens.hintPopup.getWidth()) / 2);
                        AppScreens.hintPopup.setY(AppScreens.getInstance().getStatusBar().getY() - AppScreens.hintPopup.getHeight());
                        AppScreens.hintPopup.setVisible(true);
                    }
                } else if (book.status == 105) {
                    MessageBox box = new MessageBox(4, "\u672c\u4e66\u5df2\u5728\u4e66\u67b6\u4e2d\u5b58\u5728", "\u7acb\u5373\u9605\u8bfb", "\u53d6\u6d88", this);
                    box.tag = book;
                    ItemScheduler.getInstance().getDisplay().showDialog(box);
                } else {
                    // Any other listed type only gets a hint that it is downloading.
                    AppScreens.hintPopup.showTip("\u5df2\u6dfb\u52a0\u81f3\u4e66\u67b6\uff0c\u6b63\u5728\u4e0b\u8f7d...");
                    AppScreens.hintPopup.setX(this.getX() + (this.getWidth() - AppScreens.hintPopup.getWidth()) / 2);
                    AppScreens.hintPopup.setY(AppScreens.getInstance().getStatusBar().getY() - AppScreens.hintPopup.getHeight());
                    AppScreens.hintPopup.setVisible(true);
                }
            } else {
                boolean tmpExists = false;
                if (tmpConnection != null && tmpConnection.exists()) {
                    tmpExists = true;
                }

                if (tmpExists) {
                    if (!tmpOnShelf) {
                        if (DownloadMonitor.shelf.size() < DownloadMonitor.shelf.capacity()) {
                            // A leftover temporary file not on the shelf is deleted and the
                            // download starts over; its connection is closed at once, so the
                            // finally block skips it.
                            tmpConnection.delete();
                            if (null != tmpConnection) {
                                tmpConnection.close();
                                tmpConnection = null;
                            }

                            Book download = new Book(1);
                            download.title = title;
                            download.showInShelf = showInShelf;
                            download.encoding = 4;
                            download.bookUrl = sourceId;
                            download.priority = 1;
                            download.online = false;
                            download.path = tmpPath;
                            // Long.MAX_VALUE keeps the entry last under sortShelf, and the zero
                            // open time keeps sortByTime from picking it.
                            download.addedTime = Long.MAX_VALUE;
                            download.lastOpenTime = 0L;
                            download.status = 101;
                            // The new entry is added with index -1, then focused at the end of the
                            // list, queued and started.
                            BookManager.addBook(-1, download, true);
                            this.bookSelected = false;
                            this.bookList.setSelectionActive(true);
                            this.adjustScroll();
                            this.bookList.scrollToEnd();
                            this.bookActions.add(download);
                            this.bookActions.startDownload(download);
                            AppScreens.hintPopup.showTip("\u5df2\u6dfb\u52a0\u81f3\u4e66\u67b6\uff0c\u6b63\u5728\u4e0b\u8f7d...");
                        } else {
                            AppScreens.hintPopup.showTip("\u5df2\u8fbe\u5230\u4e66\u67b6\u4e0a\u9650200\u4e2a\uff0c\u8bf7\u5220\u9664\u4e00\u4e9b\u540e\u91cd\u8bd5");
                        }
                    } else if (tmpBook != null && tmpBook.finished) {
                        // A listed temporary book that is still compressed is offered for reading,
                        // which unpacks it first.
                        MessageBox box = new MessageBox(4, "\u672c\u4e66\u5df2\u5728\u4e66\u67b6\u4e2d\u5b58\u5728", "\u7acb\u5373\u9605\u8bfb", "\u53d6\u6d88", this);
                        box.tag = tmpBook;
                        ItemScheduler.getInstance().getDisplay().showDialog(box);
                    } else {
                        AppScreens.hintPopup.showTip("\u5df2\u6dfb\u52a0\u81f3\u4e66\u67b6\uff0c\u6b63\u5728\u4e0b\u8f7d...");
                        AppScreens.hintPopup.setX(this.getX() + (this.getWidth() - AppScreens.hintPopup.getWidth()) / 2);
                        AppScreens.hintPopup.setY(AppScreens.getInstance().getStatusBar().getY() - AppScreens.hintPopup.getHeight());
                        AppScreens.hintPopup.setVisible(true);
                    }
                } else if (!tmpOnShelf) {
                    if (DownloadMonitor.shelf.size() < DownloadMonitor.shelf.capacity()) {
                        Book download = new Book(1);
                        download.title = title;
                        download.showInShelf = showInShelf;
                        download.encoding = 4;
                        download.bookUrl = sourceId;
                        download.priority = 1;
                        download.online = false;
                        download.path = tmpPath;
                        download.addedTime = Long.MAX_VALUE;
                        download.lastOpenTime = 0L;
                        download.status = 101;
                        BookManager.addBook(-1, download, true);
                        this.bookSelected = false;
                        this.bookList.setSelectionActive(true);
                        this.adjustScroll();
                        this.bookList.scrollToEnd();
                        this.bookActions.add(download);
                        this.bookActions.startDownload(download);
                        AppScreens.hintPopup.showTip("\u5df2\u6dfb\u52a0\u81f3\u4e66\u67b6\uff0c\u6b63\u5728\u4e0b\u8f7d...");
                    } else {
                        AppScreens.hintPopup.showTip("\u5df2\u8fbe\u5230\u4e66\u67b6\u4e0a\u9650200\u4e2a\uff0c\u8bf7\u5220\u9664\u4e00\u4e9b\u540e\u91cd\u8bd5");
                    }
                } else {
                    AppScreens.hintPopup.showTip("\u5df2\u6dfb\u52a0\u81f3\u4e66\u67b6\uff0c\u6b63\u5728\u4e0b\u8f7d...");
                    this.bookActions.startDownload(tmpBook);
                }

                // This hint position covers every branch that found no finished file.
                AppScreens.hintPopup.setX(this.getX() + (this.getWidth() - AppScreens.hintPopup.getWidth()) / 2);
                AppScreens.hintPopup.setY(AppScreens.getInstance().getStatusBar().getY() - AppScreens.hintPopup.getHeight());
                AppScreens.hintPopup.setVisible(true);
            }
        } catch (SecurityException e) {
            // A refused file access is reported through ErrorLogger, and other failures are
            // printed; in both cases the method returns with whatever was already done.
            ErrorLogger.onSecurityError();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                if (null != connection) {
                    connection.close();
                }
                if (null != tmpConnection) {
                    tmpConnection.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows a MessageBox as the popup; the codes passed here match the cases of handleTask.
     * Failures while building it are only printed.
     */
    private void setPendingDisplayable(int code, String message, String okText, String cancelText, Navigable listener) {
        try {
            MessageBox box = new MessageBox(code, message, okText, cancelText, listener);
            ((DisplayInfo) this.getDisplay()).showDialog(box);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers to read a finished download through a code 4 box tagged with the book.
     */
    public final void showDownloadComplete(Book book) {
        MessageBox box = new MessageBox(4, book.title + "\u5df2\u4e0b\u8f7d\u5b8c\u6bd5", "\u7acb\u5373\u9605\u8bfb", "\u53d6\u6d88", this);
        box.tag = book;
        ((DisplayInfo) this.getDisplay()).showDialog(box);
    }

    /**
     * Submits a GET to Theme.updateUrl with the version header and shows the progress dialog under
     * the update-check label. paintDialogs animates that label toward 30 and onRightSoftKey uses
     * it to cancel. The queue's request id is stored on the request, and the dialog maximum is
     * progressLimit, 180.
     */
    private void startUpdateCheck() {
        AppConfig.checkedToday = true;
        AppConfig.showUpdateToast = true;
        this.updateRequest = new HttpRequest(ServerConfig.updateUrl, null, AppConfig.getInstance(), true);
        this.updateRequest.setOutput((OutputStream) null);
        this.updateRequest.setMethod("GET");
        this.updateRequest.setHeader(ServerConfig.checkVersionKey, "1");
        int requestId = RequestQueue.getInstance().submit(this.updateRequest);
        this.updateRequest.setId(requestId);
        this.progressValue = 0;
        DownloadMonitor.progressDialog.setLabel("\u6b63\u5728\u68c0\u67e5\u66f4\u65b0...");
        DownloadMonitor.progressDialog.setVisible(true);
        DownloadMonitor.progressDialog.setProgress(0L);
        DownloadMonitor.progressDialog.setMax((long) this.progressLimit);
    }

    public final void onStateChanged(boolean active) {
    }

    /**
     * Event 2 hides the dialog, event 1 reports bytes written, event 0 finishes the unpacking and
     * event 3 reports failure.
     */
    public final void onCopyEvent(BookDownloader source, int event, String path) {
        if (event == 2) {
            DownloadMonitor.progressDialog.setVisible(false);
            ItemScheduler.repaintRequested = true;
            return;
        }

        if (event == 1) {
            this.progressValue = (int) source.getBytesWritten();
            return;
        }

        if (event == 0) {
            // Setting the target to the maximum makes paintDialogs show a full bar; a 100 ms pause
            // follows before the book is updated.
            this.progressValue = (int) DownloadMonitor.progressDialog.getMax();

            try {
                Thread.sleep(100L);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The unpacked book becomes an uncompressed type 105 entry at the new path with the
            // written size. It is stored, saved and re-added at its current index, then opened as
            // the header book.
            Book book = source.getItem();
            BookShelf.removeBook(book);
            book.status = 105;
            book.size = source.getBytesWritten();
            book.finished = false;
            book.path = path;
            BookShelf.addBook(book);
            int index = DownloadMonitor.shelf.indexOf(book);
            BookManager.saveBook(book);

            try {
                BookManager.addBook(index, book, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.selectBook(book);
            DownloadMonitor.progressDialog.setVisible(false);
            DownloadMonitor.transferring = false;
            ItemScheduler.requestRepaint();
            return;
        }

        if (event == 3) {
            DownloadMonitor.progressDialog.setVisible(false);
            // On failure the dialog closes and a hint is centred on the app width.
            AppScreens.hintPopup.showTip("\u89e3\u538b\u7f29\u56fe\u4e66\u5931\u8d25");
            AppScreens.hintPopup.setX((AppScreens.getInstance().getWidth() - AppScreens.hintPopup.getWidth()) / 2);
            AppScreens.hintPopup.setY(AppScreens.getInstance().getStatusBar().getY() - AppScreens.hintPopup.getHeight());
            AppScreens.hintPopup.setVisible(true);
            ItemScheduler.requestRepaint();
        }
    }

    // Accessor for the keyword field of the search form
    static TextField getSearchField(DownloadMonitor monitor) {
        return monitor.searchField;
    }
}
