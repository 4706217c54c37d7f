/*
 * Runs the bookshelf page: it draws a header for the most recently read book above a scrollable
 * list of shelf entries, and turns keys, soft keys and menu commands into actions on those
 * entries. The shelf is one shared BookShelf object that BookshelfStore supplies and edits, and
 * bookList draws it directly. Which book is shown in the header is held jointly by the static
 * selectedBook and AppSettings.selectedIndex, while recentSelected and the list's focus flag
 * record whether the header or the list has the cursor. Menus and confirmation dialogs report back
 * through onCommand, onItemAction and onItemSelect. Unpacking a book runs on UnzipTask and is
 * reported through onTaskProgress, and checking for updates goes through ReportQueue; both show
 * their progress in a shared ProgressDialog that paintCover advances. hide() builds all of these
 * parts and must run before any painting or input handling.
 */
package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen component for the shelf. Other code treats the header entry as valid only when
 * selectedBook is non-null and AppSettings.selectedIndex is at least zero. Every branch that sets
 * recentSelected also sets the list focus to the opposite value, so exactly one of the header and
 * the list holds the cursor.
 */
public final class BookshelfScreen extends Container implements ActionListener, Callback, ItemActionListener
{
    /**
     * The book shown in the "recent" header. It is static so other classes can read it.
     * deleteCurrent, openBook, addBook and hide keep it in step with AppSettings.selectedIndex.
     */
    public static DownloadItem selectedBook;
    /**
     * Set once in hide() and also assigned to bookList.items, so removals and insertions made
     * through BookshelfStore show up in the list without copying.
     */
    public static BookShelf bookShelf;
    public static DirectorySearcher directorySearcher;
    public BookList bookList;
    public ShelfOperator shelfOperator;
    /**
     * Vertical shift, in pixels, applied to both the header and the list when painting. 0 shows
     * the whole header. Scrolling down makes it negative, and the code never lets it go below
     * minus the shelf image height.
     */
    private int scrollOffset = 0;
    /**
     * True when the header entry has the cursor. Fire, delete and the properties command then act
     * on selectedBook instead of the list's current item.
     */
    public boolean recentSelected = false;
    /**
     * Number of list rows that fit while the header is fully shown, taken from
     * bookList.visibleCount right after layout. resetListPosition restores visibleCount to this
     * value.
     */
    private int topRowCount = 0;
    /**
     * Slot where the next added book goes. resetIndex and sortAndRefresh set it to the first entry
     * whose state is neither 105 nor 106, or to the shelf size if there is none.
     */
    private int nextIndex = 0;
    private Image lastReadIcon;
    private Image shelfBackgroundImage = null;
    /**
     * Equal to one list line height. It is the amount of one scroll step on the down key, and the
     * vertical gap between the header label and the header's book row.
     */
    private int scrollStep;
    private int leftMargin = 2;
    private int rightMargin = 5;
    /**
     * Base offset that commands 302 and 303 add to AppSettings.readMode to find the manageMenu
     * item to mark.
     */
    private int menuBaseId = 1;
    private Menu mainMenu;
    private Menu operationMenu;
    private Menu searchMenu;
    private Menu manageMenu;
    private Menu settingsMenu;
    private Menu helpMenu;
    public static ProgressDialog progressDialog = null;
    /**
     * Target value that paintCover feeds into the progress dialog. Unzip progress sets it, and
     * onTaskProgress raises it to the dialog maximum when unpacking ends. checkUpdate and the
     * unzip start reset it to 0.
     */
    private int updateProgress = 0;
    /**
     * Ceiling for the simulated progress during an update check while no real progress has been
     * recorded.
     */
    private int progressCap = 30;
    /**
     * Instance fields initialise in textual order, so progressCap is already 30 here and the limit
     * becomes 6 × 30 = 180. checkUpdate uses it as the dialog maximum.
     */
    private int progressLimit = 6 * this.progressCap;
    private UpdateRequest updateRequest = null;
    private BottomBar bottomBar = null;
    /**
     * Counts consecutive up presses, and rightKeyCount counts consecutive down presses. Any other
     * key resets both, and the tenth press in a row shows a hint and restarts the count.
     */
    private int leftKeyCount = 0;
    private int rightKeyCount = 0;
    /**
     * When set, paintCover redraws the whole screen before its partial painting. onTaskProgress
     * clears it after a successful unzip.
     */
    public static boolean needsRedraw;
    private SaveMenu saveMenu;
    /**
     * RGB colours for the header label, book name and plain text, indexed by
     * AppSettings.themeIndex. Each array has three entries, so themeIndex must stay between 0 and
     * 2.
     */
    private int[] accentColors = {3242170, 9926988, 3102050};
    private int[] secondaryColors = {0, 5974537, 5996938};
    private int[] primaryColors = {10592673, 9926988, 3102050};
    private UnzipTask unzipTask;
    /**
     * These three flags record, for this instance only, whether the help file, the about page and
     * the operation guide have been prepared. Once all three are true, AppSettings.bookmarkData
     * receives the marker string, and the files are then no longer re-extracted if they exist.
     */
    private boolean helpOpened;
    private boolean aboutOpened;
    private boolean operationGuideOpened;
    
    /**
     * Only clears the three help flags. Every other part is built in hide(), and paint and the key
     * handlers read bookList, saveMenu and progressDialog without null checks.
     */
    public BookshelfScreen() {
        this.helpOpened = false;
        this.aboutOpened = false;
        this.operationGuideOpened = false;
    }
    
    /**
     * Builds the whole screen: skin images, list geometry, shelf order, header selection, menu
     * tree, bottom bar, progress dialog, save menu and unzip task. The order matters.
     * shelfOperator must exist before sortAndRefresh(true) queues tasks on it. The shelf image
     * must be loaded before the list is sized, because the list starts one image height below the
     * top. The menus are placed against the current screen's footer, so that footer must already
     * exist.
     */
    public final void hide() {
        BookshelfScreen.directorySearcher = new DirectorySearcher();
        this.shelfOperator = new ShelfOperator();
        this.scrollOffset = 0;
        this.shelfBackgroundImage = ImageCache.loadSkinImage("s7.png");
        this.lastReadIcon = ImageCache.loadSkinImage("last_read_icon.png");
        final int shelfEntryHeight = this.shelfBackgroundImage.getHeight();
        BookshelfScreen.bookShelf = BookshelfStore.getShelf();
        (this.bookList = new BookList(2, this.getWidth2() - this.leftMargin - this.rightMargin, this.getHeight2() - shelfEntryHeight, null)).setPosX(this.leftMargin);
        this.bookList.setPosY(this.getPosY() + shelfEntryHeight);
        this.bookList.showScrollBar = false;
        this.bookList.iconGap = 4;
        this.bookList.layout();
        this.bookList.items = BookshelfScreen.bookShelf;
        // Read only after layout(), because lineHeight and visibleCount are computed there.
        this.scrollStep = this.bookList.lineHeight;
        this.topRowCount = this.bookList.visibleCount;
        // Cleared before sorting so that sortAndRefresh's final check does not adjust
        // selectedIndex for a book left over from before.
        BookshelfScreen.selectedBook = null;
        AppSettings.selectedIndex = -1;
        this.sortAndRefresh(true);
        // In read mode 1, the add-time order just applied is replaced by last-read order, newest
        // first.
        if (AppSettings.readMode == 1) {
            sortBooksByTime();
        }
        // restore the last read book as the "recent" entry if it is still on the shelf
        final String currentBookUrl = AppSettings.currentBookUrl;
        final DownloadItem entryByName = BookShelf.getEntryByName(currentBookUrl);
        final int indexOf = BookshelfScreen.bookShelf.indexOf(entryByName);
        if (indexOf < 0) {
            BookshelfScreen.selectedBook = null;
            AppSettings.selectedIndex = -1;
            this.bookList.setFocused(true);
            this.recentSelected = false;
        }
        else {
            AppSettings.selectedIndex = indexOf;
            BookshelfScreen.selectedBook = entryByName;
            this.recentSelected = true;
            this.bookList.setFocused(false);
        }
        // Row 0 is selected in both cases, so moving from the header into the list starts at the
        // top.
        this.bookList.setSelected(0);
        final BookshelfScreen this2 = this;
        try {
            // Every menu is half the screen width. The last argument of each addItem is the
            // command number sent to onCommand, grouped by submenu: 101–104 operate on a book,
            // 201–203 search, 301 and 304 manage, 602 and 401 settings, 402–406 help, and 501
            // exits.
            final int n = this2.getWidth2() / 2;
            (this2.operationMenu = new Menu(n, CppConfig.titleFontSize, (ItemActionListener)this2)).addItem(-1, true, -1, false, "\u6253\u5f00", null, true, 101);
            this2.operationMenu.addItem(-1, true, -1, false, "\u5f00\u59cb", null, true, 104);
            this2.operationMenu.addItem(-1, true, -1, false, "\u5220\u9664", null, true, 102);
            this2.operationMenu.addItem(-1, true, -1, false, "\u67e5\u770b\u5c5e\u6027", null, true, 103);
            (this2.searchMenu = new Menu(n, CppConfig.titleFontSize, (ItemActionListener)this2)).addItem(-1, true, -1, false, "\u81ea\u52a8\u67e5\u627e", null, true, 201);
            this2.searchMenu.addItem(-1, true, -1, false, "\u6309\u76ee\u5f55\u67e5\u627e", null, true, 202);
            this2.searchMenu.addItem(-1, true, -1, false, "\u4e0a\u6b21\u67e5\u627e\u7ed3\u679c", null, true, 203);
            (this2.manageMenu = new Menu(n, CppConfig.titleFontSize, (ItemActionListener)this2)).addItem(-1, true, -1, false, "\u4e66\u7b7e\u7ba1\u7406", null, true, 301);
            this2.manageMenu.addItem(-1, true, -1, false, "\u6e05\u7a7a\u4e66\u67b6", null, true, 304);
            (this2.settingsMenu = new Menu(n, CppConfig.titleFontSize, (ItemActionListener)this2)).addItem(-1, true, -1, false, "\u66f4\u6362\u76ae\u80a4[0]", null, true, 602);
            this2.settingsMenu.addItem(-1, true, -1, false, "\u7cfb\u7edf\u8bbe\u7f6e", null, true, 401);
            (this2.helpMenu = new Menu(n, CppConfig.titleFontSize, (ItemActionListener)this2)).addItem(-1, true, -1, false, "\u4f7f\u7528\u5e2e\u52a9", null, true, 402);
            this2.helpMenu.addItem(-1, true, -1, false, "\u68c0\u67e5\u66f4\u65b0", null, true, 405);
            this2.helpMenu.addItem(-1, true, -1, false, "\u53cd\u9988\u5efa\u8bae", null, true, 403);
            this2.helpMenu.addItem(-1, true, -1, false, "\u5173\u4e8e\u4ea7\u54c1", null, true, 404);
            this2.helpMenu.addItem(-1, true, -1, false, "\u63a8\u8350\u597d\u53cb", null, true, 406);
            (this2.mainMenu = new Menu(n, CppConfig.titleFontSize, (ItemActionListener)this2)).addItem(-1, true, -1, false, "\u64cd\u4f5c", this2.operationMenu, true, -1);
            this2.mainMenu.addItem(-1, true, -1, false, "\u67e5\u627e", this2.searchMenu, true, -1);
            this2.mainMenu.addItem(-1, true, -1, false, "\u7ba1\u7406", this2.manageMenu, true, -1);
            this2.mainMenu.addItem(-1, true, -1, false, "\u8bbe\u7f6e", this2.settingsMenu, false, -1);
            this2.mainMenu.addItem(-1, true, -1, false, "\u5e2e\u52a9", this2.helpMenu, false, -1);
            this2.mainMenu.addItem(-1, true, -1, false, "\u9000\u51fa", null, false, 501);
            this2.mainMenu.place(this2.getPosX(), ((MenuScreen)this2.currentScreen()).footer.getPosY(), null, 36);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        (this.bottomBar = new BottomBar(10, "", "", this)).setCentered(false);
        this.bottomBar.initLayout();
        this.bottomBar.setWidth(this.getWidth2());
        this.bottomBar.setHeight(this.getHeight2() / 3);
        this.bottomBar.setPosition(0, this.getPosY() + this.getHeight2() - this.bottomBar.getHeight2());
        (BookshelfScreen.progressDialog = new ProgressDialog(false)).setWidth(this.getWidth2());
        BookshelfScreen.progressDialog.setHeight(this.getHeight2() / 3);
        BookshelfScreen.progressDialog.setPosition(0, this.getPosY() + this.getHeight2() - BookshelfScreen.progressDialog.getHeight2());
        BookshelfScreen.progressDialog.setVisible(false);
        this.updateProgress = 0;
        (this.saveMenu = new SaveMenu()).setWidth(2 + CppConfig.smallFont.stringWidth("1.") + 2 + CppConfig.smallFont.stringWidth("\u7ecf\u5178\u6a21\u5f0f") + 2 + CppConfig.titleFontSize + 2);
        this.saveMenu.setHeight(3 * SaveMenu.rowHeight);
        this.saveMenu.setVisible(false);
        this.saveMenu.setPosition((this.getWidth2() - this.saveMenu.getWidth2()) / 2, ((MenuScreen)this.currentScreen()).footer.getPosY() - this.saveMenu.getHeight2());
        (this.unzipTask = new UnzipTask()).setListener(this);
    }
    
    /**
     * Reloads both skin images on every paint, so the drawing always uses whatever ImageCache
     * currently returns for those names.
     */
    public final void paint(final Graphics graphics) {
        this.shelfBackgroundImage = null;
        this.lastReadIcon = null;
        this.shelfBackgroundImage = ImageCache.loadSkinImage("s7.png");
        this.lastReadIcon = ImageCache.loadSkinImage("last_read_icon.png");
        // Empty shelf: three lines in the small font, centred (anchor 17 is HCENTER|TOP), one font
        // height plus 1 apart around the vertical middle.
        if (BookshelfScreen.bookShelf.getCount() == 0) {
            final Graphics graphics2 = graphics;
            final BookshelfScreen bookshelfScreen = this;
            graphics2.setColor(bookshelfScreen.primaryColors[AppSettings.themeIndex]);
            graphics2.setFont(CppConfig.smallFont);
            final int n = bookshelfScreen.getPosX() + bookshelfScreen.getWidth2() / 2;
            final int n2 = bookshelfScreen.getHeight2() >> 1;
            final int n3 = bookshelfScreen.font.getHeight() + 1;
            graphics2.drawString("\u65e0\u56fe\u4e66", n, n2 - n3, 17);
            graphics2.drawString("\u4ece\"\u83dc\u5355\"\u9009\u62e9\"\u67e5\u627e\"", n, n2, 17);
            graphics2.drawString("\u53ef\u4e3a\u60a8\u67e5\u627e\u5e76\u6dfb\u52a0\u672c\u5730\u56fe\u4e66", n, n2 + n3, 17);
        }
        else {
            final int scrollOffset = this.scrollOffset;
            final Graphics graphics3 = graphics;
            final int n4 = scrollOffset;
            final BookshelfScreen bookshelfScreen2 = this;
            final int posx = bookshelfScreen2.getPosX();
            final int posy = bookshelfScreen2.getPosY();
            final int width2 = bookshelfScreen2.getWidth2();
            graphics3.setFont(CppConfig.smallFont);
            // No valid recent book: draws the header label at the top-left (anchor 20 is TOP|LEFT)
            // and a placeholder line bottom-centred (anchor 33) inside the header area. Both
            // positions include scrollOffset so they scroll with the list.
            if (AppSettings.selectedIndex < 0 || BookshelfScreen.selectedBook == null) {
                graphics3.setColor(bookshelfScreen2.accentColors[AppSettings.themeIndex]);
                graphics3.drawString("\u6700\u8fd1\u9605\u8bfb", posx, posy + 5 + n4, 20);
                graphics3.setColor(bookshelfScreen2.primaryColors[AppSettings.themeIndex]);
                graphics3.drawString("\u60a8\u6ca1\u6709\u6700\u8fd1\u9605\u8bfb\u7684\u56fe\u4e66", bookshelfScreen2.getPosX() + bookshelfScreen2.getWidth2() / 2, posy + n4 + bookshelfScreen2.shelfBackgroundImage.getHeight() - CppConfig.smallFont.getHeight() / 2 - 5, 33);
            }
            else {
                // The tiled highlight is drawn only while the header has the cursor, across the
                // width minus both margins.
                if (bookshelfScreen2.recentSelected) {
                    GraphicsUtil.tileHorizontally(graphics3, bookshelfScreen2.shelfBackgroundImage, 0, 0, bookshelfScreen2.shelfBackgroundImage.getHeight(), posx, posy + n4, 8, width2 - bookshelfScreen2.leftMargin - bookshelfScreen2.rightMargin);
                }
                graphics3.setColor(bookshelfScreen2.accentColors[AppSettings.themeIndex]);
                graphics3.drawString("\u6700\u8fd1\u9605\u8bfb", bookshelfScreen2.getPosX() + bookshelfScreen2.leftMargin, posy + 5 + n4, 20);
                // The icon sits one scrollStep below the header label. The name is drawn beside it
                // at the top, and the detail is bottom-left aligned (anchor 36) 3 pixels above the
                // icon's bottom edge.
                graphics3.drawRegion(bookshelfScreen2.lastReadIcon, 0, 0, bookshelfScreen2.lastReadIcon.getWidth(), bookshelfScreen2.lastReadIcon.getHeight(), 0, bookshelfScreen2.getPosX() + bookshelfScreen2.leftMargin, posy + n4 + bookshelfScreen2.scrollStep, 20);
                // The text starts 6 pixels right of the icon and may be up to width − icon width −
                // 12 − right margin wide; drawTruncatedText shortens longer names to that width.
                final int n5 = bookshelfScreen2.getPosX() + bookshelfScreen2.leftMargin + bookshelfScreen2.lastReadIcon.getWidth() + 6;
                final int n6 = width2 - bookshelfScreen2.lastReadIcon.getWidth() - 12 - bookshelfScreen2.rightMargin;
                graphics3.setColor(bookshelfScreen2.secondaryColors[AppSettings.themeIndex]);
                GraphicsUtil.drawTruncatedText(BookshelfScreen.selectedBook.name, n6, graphics3, n5, posy + bookshelfScreen2.scrollStep + n4 + 2, 20, CppConfig.smallFont);
                graphics3.setColor(bookshelfScreen2.primaryColors[AppSettings.themeIndex]);
                GraphicsUtil.drawTruncatedText(BookshelfScreen.selectedBook.detail, n6, graphics3, n5, posy + n4 + bookshelfScreen2.scrollStep + bookshelfScreen2.lastReadIcon.getHeight() - 3, 36, CppConfig.smallFont);
            }
            // The list is moved by scrollOffset only while it draws and then put back, so its
            // stored y stays at the unscrolled position that key handling relies on.
            final int posy2 = this.bookList.getPosY();
            this.bookList.setPosX(this.getPosX());
            this.bookList.setPosY(posy2 + this.scrollOffset);
            this.bookList.paint(graphics);
            this.bookList.setPosY(posy2);
            // The scroll bar uses three extra virtual rows for the header. When the header has the
            // cursor the position is 0, so the thumb sits at the top.
            int n7 = this.bookList.getSelected() + 3;
            if (!this.bookList.isFocused()) {
                n7 = 0;
            }
            final int n8 = this.bookList.getCount() + 3;
            final int n9 = n7;
            final Graphics graphics4 = graphics;
            final BookshelfScreen bookshelfScreen3 = this;
            final int posx2 = bookshelfScreen3.getPosX();
            final int posy3 = bookshelfScreen3.getPosY();
            final int width3 = bookshelfScreen3.getWidth2();
            final int height2 = bookshelfScreen3.getHeight2();
            // scroll bar on the right edge
            if (bookshelfScreen3.bookList.getCount() > bookshelfScreen3.topRowCount) {
                final int n10 = (bookshelfScreen3.topRowCount + 3) * height2 / n8;
                // A very long shelf would give a thumb only a few pixels tall, so its height is
                // kept at 5 or more.
                final int n11 = (n10 < 5) ? 5 : n10;
                final int n12 = posx2 + width3 - 3;
                int n13 = (height2 - n11) * n9 / (n8 - 1);
                if (n9 >= n8 - 1) {
                    n13 = height2 - n11;
                }
                graphics4.setColor(CppConfig.colorSchemeD[AppSettings.themeIndex]);
                graphics4.fillRect(n12, posy3, 3, bookshelfScreen3.getHeight2());
                graphics4.setColor(CppConfig.colorSchemeC[AppSettings.themeIndex]);
                graphics4.fillRect(n12, posy3 + n13, 3, n11);
            }
        }
        // The skin save menu is painted last so that it lies over the list.
        if (this.saveMenu.isVisible()) {
            this.saveMenu.paint(graphics);
        }
    }
    
    /**
     * Paints the layers over the page. A visible progress dialog wins and returns true. Otherwise
     * the method returns false while the main progress dialog, a popup or a menu is showing. In
     * the remaining case it may repaint everything and then redraws the focused list row and the
     * footer, returning true if either of those reports that more painting is needed.
     */
    public final boolean paintCover(final Graphics graphics) {
        if (BookshelfScreen.progressDialog.isVisible()) {
            final int n = (int)BookshelfScreen.progressDialog.getProgress();
            final int n2 = (int)BookshelfScreen.progressDialog.getMax();
            int n3;
            // The bar position is chosen in one of three ways. If the real target has reached the
            // maximum, the bar jumps there. During the update check it creeps forward 2 per paint,
            // up to 30 before any target exists or up to the target once one does. Otherwise it
            // shows the target directly. Example: the update check is at 27 with no target: 27 →
            // 29 → 30, then it stays at 30.
            if (this.updateProgress == n2) {
                n3 = n2;
            }
            else if ("\u6b63\u5728\u68c0\u67e5\u66f4\u65b0...".equals(BookshelfScreen.progressDialog.getLabel())) {
                if (this.updateProgress == 0) {
                    n3 = ((n + 2 < this.progressCap) ? (n + 2) : this.progressCap);
                }
                else {
                    n3 = ((n + 2 < this.updateProgress) ? (n + 2) : this.updateProgress);
                }
            }
            else {
                n3 = this.updateProgress;
            }
            BookshelfScreen.progressDialog.setProgress(n3);
            BookshelfScreen.progressDialog.paint(graphics);
            return true;
        }
        final MenuScreen menuScreen = (MenuScreen)this.currentScreen();
        if (MainScreen.progressDialog != null && MainScreen.progressDialog.isVisible()) {
            return false;
        }
        final MenuScreen menuScreen2 = menuScreen;
        if (menuScreen.popup != null) {
            return false;
        }
        final MenuScreen menuScreen3 = menuScreen;
        if (menuScreen.menu != null) {
            return false;
        }
        int n4 = 0;
        // Full redraw path: clip to this screen, fill with the theme background colour, then paint
        // the page and its overlays.
        if (BookshelfScreen.needsRedraw) {
            this.drawNotice(graphics);
            graphics.setClip(this.getPosX(), this.getPosY(), this.getWidth2(), this.getHeight2());
            graphics.setColor(CppConfig.colorSchemeL[AppSettings.themeIndex]);
            graphics.fillRect(this.getPosX(), this.getPosY(), this.getWidth2(), this.getHeight2());
            this.paint(graphics);
            this.paintOverlays(graphics);
        }
        // Redraws only the list's selected item, shifted by scrollOffset the same way paint does.
        // The overflowing flag decides the return value unless the footer is painted too.
        if (!this.recentSelected) {
            final int posy = this.bookList.getPosY();
            this.bookList.setPosY(posy + this.scrollOffset);
            this.bookList.paintItem(graphics);
            this.bookList.setPosY(posy);
            n4 = (this.bookList.overflowing ? 1 : 0);
        }
        final MenuScreen menuScreen4 = menuScreen;
        if (menuScreen.footer != null) {
            final MenuScreen menuScreen5 = menuScreen;
            if (menuScreen.footer.isVisible()) {
                final MenuScreen menuScreen6 = menuScreen;
                menuScreen.footer.paint(graphics);
                n4 = 1;
            }
        }
        return n4 != 0;
    }
    
    /**
     * Key handler. The loading view and the progress dialog swallow every key, and the save menu
     * takes every key while it is visible. The number keys 3, 1, 6 and 4 (key codes 51, 49, 54,
     * 52) give top, page up, bottom and page down. Up and down move between the header and the
     * list and wrap around at both ends. Fire opens, unpacks, starts or cancels the book under the
     * cursor.
     */
    public final boolean onKeyPressed(final int n) {
        if (MainScreen.loadingView.isVisible()) {
            return true;
        }
        if (BookshelfScreen.progressDialog.isVisible()) {
            return true;
        }
        if (this.saveMenu.isVisible()) {
            this.saveMenu.onKeyPressed(n);
            return true;
        }
        // Only unbroken runs of up or down presses count towards the hint.
        if (!MainCanvas.isUpKey(n) && !MainCanvas.isDownKey(n)) {
            final int n2 = 0;
            this.leftKeyCount = n2;
            this.rightKeyCount = n2;
        }
        // Key code 57 is the 9 key. It shows a footer hint for 2000 ms and returns false, so the
        // key counts as not handled here.
        if (n == 57) {
            ((MenuScreen)this.currentScreen()).footer.showMessage("7\u952e\u5de6\u5207\u7a97\u53e3", 2000L);
            return false;
        }
        switch (n) {
            case 51: {
                this.moveToTop();
                ++UserStats.getInstance().shortcutCounts[2];
                return true;
            }
            // Page up. Example: topIndex 20 with visibleCount 8 gives a new top and selection of
            // 12. A topIndex of 8 or less gives 0, which becomes a full move to the top, including
            // the header.
            case 49: {
                ++UserStats.getInstance().shortcutCounts[0];
                final BookshelfScreen bookshelfScreen = this;
                final int topIndex;
                final int n3;
                if ((n3 = ((topIndex = bookshelfScreen.bookList.topIndex) > bookshelfScreen.bookList.visibleCount) ? (topIndex - bookshelfScreen.bookList.visibleCount) : 0) == 0) {
                    bookshelfScreen.moveToTop();
                }
                else {
                    bookshelfScreen.bookList.topIndex = n3;
                    bookshelfScreen.bookList.selected = n3;
                    bookshelfScreen.bookList.scrollOffset = 0;
                }
                return true;
            }
            case 54: {
                this.moveToBottom();
                ++UserStats.getInstance().shortcutCounts[6];
                return true;
            }
            // Page down, only when the list is longer than the unscrolled view. Example: 30 books,
            // topIndex 0, visibleCount 8 → 8 is below 30 − 8 = 22, so the top and selection become
            // 8. Had the new top reached 22 or more, the list would jump to the bottom instead.
            // The header loses the cursor either way.
            case 52: {
                ++UserStats.getInstance().shortcutCounts[3];
                final BookshelfScreen bookshelfScreen2 = this;
                final int topIndex2 = bookshelfScreen2.bookList.topIndex;
                final int count;
                if ((count = bookshelfScreen2.bookList.getCount()) > bookshelfScreen2.topRowCount) {
                    final int n4;
                    if ((n4 = topIndex2 + bookshelfScreen2.bookList.visibleCount) >= count - bookshelfScreen2.bookList.visibleCount) {
                        bookshelfScreen2.moveToBottom();
                    }
                    else {
                        bookshelfScreen2.bookList.topIndex = n4;
                        bookshelfScreen2.bookList.selected = n4;
                        bookshelfScreen2.bookList.setFocused(true);
                        bookshelfScreen2.bookList.scrollOffset = 0;
                        bookshelfScreen2.adjustScroll();
                    }
                    bookshelfScreen2.recentSelected = false;
                }
                return true;
            }
            default: {
                if (MainCanvas.isUpKey(n)) {
                    if (this.bookList.getCount() == 0) {
                        return true;
                    }
                    final int n5 = 0;
                    ++this.leftKeyCount;
                    this.rightKeyCount = n5;
                    // On the tenth consecutive up press a hint is shown for 2000 ms and the count
                    // starts again from zero.
                    if (this.leftKeyCount == 10) {
                        this.leftKeyCount = 0;
                        ((MenuScreen)this.currentScreen()).footer.showMessage(Hints.leftHints[0], 2000L);
                    }
                    // With a single book and no recent entry there is nowhere to move, so the
                    // method just keeps row 0 selected.
                    if (BookshelfScreen.selectedBook == null && AppSettings.selectedIndex == -1 && this.bookList.getCount() == 1) {
                        this.bookList.setSelected(0);
                        return true;
                    }
                    int n6 = 0;
                    final int selected = this.bookList.getSelected();
                    // Wraps to the bottom when the header has the cursor, or when row 0 is
                    // selected with no recent book and no scroll, since the header cannot take the
                    // cursor in that state.
                    if (this.recentSelected || (selected == 0 && BookshelfScreen.selectedBook == null && AppSettings.selectedIndex == -1 && this.scrollOffset == 0)) {
                        n6 = 1;
                    }
                    if (n6 != 0) {
                        this.adjustScroll();
                        this.bookList.refresh();
                        this.bookList.setFocused(true);
                        this.recentSelected = false;
                    }
                    else if (selected == 0) {
                        if (AppSettings.selectedIndex >= 0 && BookshelfScreen.selectedBook != null) {
                            this.recentSelected = true;
                            this.bookList.setFocused(false);
                        }
                        this.resetListPosition();
                    }
                    else {
                        this.bookList.onKeyPressed(n);
                    }
                    return true;
                }
                if (MainCanvas.isDownKey(n)) {
                    if (this.bookList.getCount() == 0) {
                        return true;
                    }
                    final int n7 = 0;
                    ++this.rightKeyCount;
                    this.leftKeyCount = n7;
                    if (this.rightKeyCount == 10) {
                        this.rightKeyCount = 0;
                        ((MenuScreen)this.currentScreen()).footer.showMessage(Hints.rightHints[0], 2000L);
                    }
                    if (BookshelfScreen.selectedBook == null && AppSettings.selectedIndex == -1 && this.bookList.getCount() == 1) {
                        this.bookList.setSelected(0);
                        return true;
                    }
                    boolean b = false;
                    final int selected2 = this.bookList.getSelected();
                    // Down from the last row wraps to the header when a recent book exists, or
                    // else back to the top of the list.
                    if (!this.recentSelected && selected2 == this.bookList.getCount() - 1) {
                        b = true;
                    }
                    if (b) {
                        if (BookshelfScreen.selectedBook != null && AppSettings.selectedIndex != -1) {
                            this.bookList.setFocused(false);
                            this.recentSelected = true;
                        }
                        else {
                            this.bookList.setFocused(true);
                        }
                        this.resetListPosition();
                    }
                    else if (this.recentSelected) {
                        if (this.bookList.getCount() > 0) {
                            this.resetListPosition();
                            this.bookList.setFocused(true);
                            this.recentSelected = false;
                        }
                    }
                    else {
                        this.bookList.setFocused(true);
                        // Down from the last visible row first scrolls the page up by one line,
                        // until the header is fully hidden. Example: a 96-pixel shelf image,
                        // 32-pixel lines and partialOffset 0 give offsets 0 → −32 → −64 → −96. The
                        // growing visibleCount lets the list select the newly exposed row.
                        if (selected2 == this.bookList.visibleCount - 1 && this.scrollOffset > -this.shelfBackgroundImage.getHeight()) {
                            this.scrollOffset -= this.scrollStep;
                            if (this.scrollOffset < this.bookList.partialOffset - this.shelfBackgroundImage.getHeight()) {
                                this.scrollOffset = -this.shelfBackgroundImage.getHeight();
                                final int height2 = this.getHeight2();
                                final int lineHeight = this.bookList.lineHeight;
                                this.bookList.partialOffset = ((height2 % lineHeight == 0) ? 0 : (lineHeight - height2 % lineHeight));
                            }
                            final BookList bookList = this.bookList;
                            ++bookList.visibleCount;
                        }
                        this.bookList.onKeyPressed(n);
                    }
                    return true;
                }
                if (MainCanvas.isFireKey(n)) {
                    if (this.recentSelected) {
                        // Fire on the header reopens the recent book if its file is still there;
                        // otherwise it asks with dialog 1, whose confirmation is handled by
                        // onItemAction case 1.
                        if (BookshelfStore.fileExists(BookshelfScreen.selectedBook)) {
                            final String string = new StringBuffer().append(AppSettings.rootPath).append("QQReader/").append("help.txt").toString();
                            // The bundled help file is re-extracted from resources until the
                            // marker is stored, and this also counts as the help file having been
                            // opened. Extraction errors are only logged, and the book is opened
                            // anyway.
                            if (BookshelfScreen.selectedBook.path.equals(string) && !"qqreader2010_java_beta2_build0005".equals(AppSettings.bookmarkData)) {
                                this.helpOpened = true;
                                if (this.helpOpened && this.aboutOpened && this.operationGuideOpened) {
                                    AppSettings.bookmarkData = "qqreader2010_java_beta2_build0005";
                                }
                                try {
                                    TextWrapper.extractFile("help.txt", "help.txt", true);
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            if (ReaderCanvas.getInstance().reopenBook(BookshelfScreen.selectedBook)) {
                                MainCanvas.getInstance().setCurrentPage(2);
                            }
                        }
                        else {
                            this.showDialog(1, "\u672c\u4e66\u5df2\u4e0d\u5b58\u5728\uff0c\u65e0\u6cd5\u6253\u5f00\n\u662f\u5426\u4ece\u6211\u7684\u4e66\u67b6\u4e2d\u5220\u9664?", "\u786e\u5b9a", "\u53d6\u6d88", this);
                        }
                    }
                    else {
                        final DownloadItem downloadItem;
                        if ((downloadItem = (DownloadItem)this.bookList.getCurrentItem()) != null) {
                            // States 105 and 106 are openable entries. If finished is set, the
                            // book is first unpacked: downloads are stopped, and the dialog
                            // maximum is set to twice lastModified (for example 50000 → 100000)
                            // before the unzip task starts.
                            if (downloadItem.state == 106 || downloadItem.state == 105) {
                                if (downloadItem.finished) {
                                    this.shelfOperator.stopAll();
                                    this.updateProgress = 0;
                                    BookshelfScreen.progressDialog.setLabel("\u6b63\u5728\u89e3\u538b\u7f29\u672c\u4e66");
                                    BookshelfScreen.progressDialog.setVisible(true);
                                    BookshelfScreen.progressDialog.setProgress(0L);
                                    BookshelfScreen.progressDialog.setMax(downloadItem.lastModified << 1);
                                    this.unzipTask.start(downloadItem);
                                    return true;
                                }
                                final String string2 = new StringBuffer().append(AppSettings.rootPath).append("QQReader/").append("help.txt").toString();
                                if (downloadItem.path.equals(string2)) {
                                    // In this list path the help file is also re-extracted when it
                                    // is missing, even after the marker has been stored.
                                    if (!BookshelfStore.fileExists(downloadItem) || !"qqreader2010_java_beta2_build0005".equals(AppSettings.bookmarkData)) {
                                        this.helpOpened = true;
                                        if (this.helpOpened && this.aboutOpened && this.operationGuideOpened) {
                                            AppSettings.bookmarkData = "qqreader2010_java_beta2_build0005";
                                        }
                                        try {
                                            TextWrapper.extractFile("help.txt", "help.txt", true);
                                        }
                                        catch (Exception ex2) {
                                            ex2.printStackTrace();
                                        }
                                    }
                                    this.openBook(downloadItem);
                                }
                                else if (BookshelfStore.fileExists(downloadItem)) {
                                    this.openBook(downloadItem);
                                }
                                else {
                                    this.showDialog(1, "\u672c\u4e66\u5df2\u4e0d\u5b58\u5728\uff0c\u65e0\u6cd5\u6253\u5f00\n\u662f\u5426\u4ece\u6211\u7684\u4e66\u67b6\u4e2d\u5220\u9664?", "\u786e\u5b9a", "\u53d6\u6d88", this);
                                }
                            }
                            else if (downloadItem.state == 101 || downloadItem.state == 100) {
                                ++UserStats.getInstance().menuCounts[1];
                                final ShelfOperator shelfOperator = this.shelfOperator;
                                final DownloadItem itemAction = downloadItem;
                                final ShelfOperator shelfOperator2 = shelfOperator;
                                shelfOperator.dispatcher.start(itemAction);
                            }
                            else if (downloadItem.state == 102) {
                                ++UserStats.getInstance().menuCounts[2];
                                this.shelfOperator.cancelTask(downloadItem);
                            }
                            else if (downloadItem.state == 104) {
                                this.showDialog(5, "\u4e0b\u8f7d\u5931\u8d25,\u786e\u5b9a\u8981\u91cd\u65b0\u5f00\u59cb?", "\u786e\u5b9a", "\u53d6\u6d88", this);
                            }
                        }
                    }
                    return true;
                }
                // Any key not handled above goes to Container's default handling.
                return super.onKeyPressed(n);
            }
        }
    }
    
    /**
     * Scrolls so the list's end is in view. Let n be the number of books beyond the unscrolled
     * view. If n is 3 or more, the header is hidden fully (offset = −image height) and
     * partialOffset is recomputed. Otherwise the offset is −((n−1)×scrollStep + partialOffset).
     * visibleCount grows by min(n, 3). Example: topRowCount 8, 10 books, step 32, partialOffset 20
     * → n = 2, offset −52, visibleCount 10. Nothing changes when n ≤ 0.
     */
    private void adjustScroll() {
        final int n;
        if ((n = this.bookList.getCount() - this.topRowCount) > 0) {
            this.scrollOffset = ((n >= 3) ? (-this.shelfBackgroundImage.getHeight()) : (-((n - 1) * this.scrollStep + this.bookList.partialOffset)));
            if (n >= 3) {
                final int height2 = this.getHeight2();
                final int lineHeight = this.bookList.lineHeight;
                this.bookList.partialOffset = ((height2 % lineHeight == 0) ? 0 : (lineHeight - height2 % lineHeight));
            }
            this.bookList.visibleCount = ((n > 3) ? 3 : n) + this.topRowCount;
        }
    }
    
    /**
     * Returns the list to its unscrolled state: header visible, topRowCount rows, row 0 selected.
     * partialOffset is computed from the list's own height with the same formula that adjustScroll
     * applies to the screen height. Exceptions are only logged.
     */
    public final void resetListPosition() {
        this.scrollOffset = 0;
        try {
            this.bookList.visibleCount = this.topRowCount;
            this.bookList.scrollOffset = 0;
            this.bookList.setSelected(0);
            this.bookList.topIndex = 0;
            final int height2 = this.bookList.getHeight2();
            final int lineHeight = this.bookList.lineHeight;
            this.bookList.partialOffset = ((height2 % lineHeight == 0) ? 0 : (lineHeight - height2 % lineHeight));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Top: the cursor goes to the header if a recent book exists, otherwise to the list's first
     * row. Does nothing on an empty list.
     */
    private void moveToTop() {
        if (this.bookList.getCount() == 0) {
            return;
        }
        if (BookshelfScreen.selectedBook != null && AppSettings.selectedIndex != -1) {
            this.bookList.setFocused(false);
            this.recentSelected = true;
        }
        else {
            this.bookList.setFocused(true);
        }
        this.resetListPosition();
    }
    
    /**
     * Bottom: scrolls to the end with adjustScroll and gives the list the cursor. Does nothing on
     * an empty list.
     */
    private void moveToBottom() {
        if (this.bookList.getCount() == 0) {
            return;
        }
        this.adjustScroll();
        this.bookList.refresh();
        this.bookList.setFocused(true);
        this.recentSelected = false;
    }
    
    /**
     * Makes the book the recent entry and hands it to the reader. totalSize2 is stamped with the
     * current time, which is the last-read time that sortBooksByTime and deleteCurrent sort and
     * search by. The page switches to 2 only if reopenBook succeeds, and the list is reset whether
     * or not it does.
     */
    private void openBook(final DownloadItem selectedBook) {
        if (selectedBook == null) {
            return;
        }
        selectedBook.totalSize2 = System.currentTimeMillis();
        AppSettings.selectedIndex = BookshelfScreen.bookShelf.indexOf(selectedBook);
        BookshelfScreen.selectedBook = selectedBook;
        this.recentSelected = true;
        this.bookList.setFocused(false);
        if (ReaderCanvas.getInstance().reopenBook(selectedBook)) {
            MainCanvas.getInstance().setCurrentPage(2);
        }
        this.resetListPosition();
    }
    
    /**
     * Left soft key. If the save menu is open, the key goes to it. If a menu is already open, its
     * current item is activated. Otherwise the enabled states are recomputed from the shelf and
     * the cursor, and the main menu opens.
     */
    public final boolean performAction() {
        if (this.saveMenu.isVisible()) {
            return this.saveMenu.onLeftSoftKey();
        }
        final MenuScreen menuScreen = (MenuScreen)this.currentScreen();
        final MenuScreen menuScreen2 = menuScreen;
        final MenuScreen menuScreen3 = menuScreen;
        if (menuScreen.menu == null) {
            final BookshelfScreen bookshelfScreen = this;
            if (BookshelfScreen.bookShelf.getCount() > 0) {
                boolean b = false;
                // b is true only when a list entry in a download state (anything other than 105 or
                // 106) has the cursor. Then item 1 (command 104) is enabled instead of item 0
                // (command 101), with one label for state 100 and another for every other download
                // state.
                if (!bookshelfScreen.recentSelected && bookshelfScreen.bookList.getCount() > 0) {
                    final DownloadItem downloadItem;
                    if ((downloadItem = (DownloadItem)bookshelfScreen.bookList.getCurrentItem()).state != 106 && downloadItem.state != 105) {
                        b = true;
                        final UIItem item = bookshelfScreen.operationMenu.getItem(1);
                        if (downloadItem.state == 100) {
                            item.setLabel("\u6682\u505c");
                        }
                        else {
                            item.setLabel("\u5f00\u59cb");
                        }
                    }
                }
                bookshelfScreen.operationMenu.setChecked(0, !b);
                bookshelfScreen.operationMenu.setChecked(1, b);
                bookshelfScreen.operationMenu.focusFirstChecked();
                bookshelfScreen.mainMenu.setChecked(0, true);
                bookshelfScreen.manageMenu.setChecked(1, true);
            }
            else {
                bookshelfScreen.mainMenu.setChecked(0, false);
                bookshelfScreen.manageMenu.setChecked(1, false);
            }
            // Command 201 sets AppSettings.fullScreen, so item 2 (command 203) becomes available
            // only after a search has been started.
            bookshelfScreen.searchMenu.setChecked(2, AppSettings.fullScreen);
            bookshelfScreen.mainMenu.focusFirstChecked();
            menuScreen2.setMenu(this.mainMenu);
        }
        else {
            this.mainMenu.activate();
        }
        return true;
    }
    
    /**
     * Right soft key. The update check is cancelled using the report id stored as the request's
     * status code, and its dialog is hidden at once. An unzip is only flagged as cancelled, and
     * its dialog stays until the task reports back. Without a dialog, the key counts the action
     * and asks to confirm exit. Always returns true.
     */
    public final boolean getRightLabelAction() {
        if (this.saveMenu.isVisible()) {
            return this.saveMenu.onRightSoftKey();
        }
        final MenuScreen menuScreen = (MenuScreen)this.currentScreen();
        if (menuScreen.menu == null) {
            if (BookshelfScreen.progressDialog.isVisible()) {
                final String label = BookshelfScreen.progressDialog.getLabel();
                if ("\u6b63\u5728\u68c0\u67e5\u66f4\u65b0...".equals(label)) {
                    ReportQueue.getInstance().cancel(this.updateRequest.getStatusCode());
                    BookshelfScreen.progressDialog.setVisible(false);
                }
                else if ("\u6b63\u5728\u89e3\u538b\u7f29\u672c\u4e66".equals(label)) {
                    this.unzipTask.setCancelled(true);
                }
            }
            else {
                ++UserStats.getInstance().menuCounts[71];
                MainScreen.getInstance().confirmExit();
            }
        }
        return true;
    }
    
    /**
     * Left soft key caption, chosen in priority order: an open menu, then a popup's name, then an
     * empty caption while progress shows, then the save menu's caption, then the default menu
     * caption.
     */
    public final String getLeftLabel() {
        final MenuScreen menuScreen = (MenuScreen)this.currentScreen();
        final MenuScreen menuScreen2 = menuScreen;
        final MenuScreen menuScreen3 = menuScreen;
        if (menuScreen.menu != null) {
            return "\u9009\u62e9";
        }
        final MenuScreen menuScreen4 = menuScreen2;
        if (menuScreen2.popup != null) {
            final MenuScreen menuScreen5 = menuScreen2;
            return menuScreen2.popup.getName();
        }
        if (BookshelfScreen.progressDialog.isVisible()) {
            return "";
        }
        if (this.saveMenu.isVisible()) {
            return "\u4fdd\u5b58";
        }
        return "\u83dc\u5355";
    }
    
    /**
     * An open menu, the progress dialog and the save menu share one cancel caption. Otherwise a
     * popup supplies its own value, and the default is the exit caption.
     */
    public final String getRightLabel() {
        final MenuScreen menuScreen = (MenuScreen)this.currentScreen();
        final MenuScreen menuScreen2 = menuScreen;
        final MenuScreen menuScreen3 = menuScreen;
        if (menuScreen.menu != null || BookshelfScreen.progressDialog.isVisible() || this.saveMenu.isVisible()) {
            return "\u53d6\u6d88";
        }
        final MenuScreen menuScreen4 = menuScreen2;
        if (menuScreen2.popup != null) {
            final MenuScreen menuScreen5 = menuScreen2;
            return menuScreen2.popup.getValue();
        }
        return "\u9000\u51fa";
    }
    
    /**
     * Title text from the current page's footer message. It is empty while the progress dialog or
     * a main-screen popup is showing.
     */
    public static String getCurrentTitle() {
        if (!BookshelfScreen.progressDialog.isVisible()) {
            final MainScreen instance;
            if ((instance = MainScreen.getInstance()).popup == null) {
                final MenuScreen currentPage;
                return (currentPage = MainCanvas.getInstance().getCurrentPage()).footer.getMessage();
            }
        }
        return "";
    }
    
    /**
     * Adds a book and returns 0 on success, −1 if it is already on the shelf, −2 if the shelf is
     * at getMaxSize(), or −3 if an exception occurs. downloadedSize2 records the add time that
     * sortAndRefresh orders by. When recentSelected is true the book also gets a read time and
     * becomes the header entry and is opened; otherwise the list scrolls to its end and the
     * settings are saved.
     */
    public final int addBook(final DownloadItem downloadItem, final boolean recentSelected) {
        try {
            if (BookshelfScreen.bookShelf.contains(downloadItem)) {
                return -1;
            }
            if (BookshelfScreen.bookShelf.getCount() >= BookshelfScreen.bookShelf.getMaxSize()) {
                return -2;
            }
            downloadItem.downloadedSize2 = System.currentTimeMillis();
            downloadItem.errorCode = -1;
            if (recentSelected) {
                downloadItem.totalSize2 = System.currentTimeMillis();
            }
            final int insertBook = this.insertBook(downloadItem);
            if (recentSelected) {
                this.resetListPosition();
                AppSettings.selectedIndex = insertBook;
                BookshelfScreen.selectedBook = downloadItem;
                this.recentSelected = true;
                this.bookList.setFocused(false);
                if (ReaderCanvas.getInstance().reopenBook(downloadItem)) {
                    MainCanvas.getInstance().setCurrentPage(2);
                }
            }
            else {
                this.moveToBottom();
                this.bookList.setFocused(true);
                this.recentSelected = false;
                AppSettings.save();
            }
            if (AppSettings.readMode == 1) {
                sortBooksByTime();
            }
            return 0;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return -3;
        }
    }
    
    /**
     * Puts the book at nextIndex, after recomputing it, and advances nextIndex past it. It is
     * synchronized with appendBook because both read and write nextIndex.
     */
    private synchronized int insertBook(final DownloadItem downloadItem) {
        this.resetIndex();
        final int index = BookshelfStore.updateBook(this.nextIndex, downloadItem, true);
        this.nextIndex = index + 1;
        return index;
    }
    
    /**
     * Same as insertBook except that updateBook receives false as its third argument. Returns the
     * slot used, which is the new nextIndex minus one.
     */
    public final synchronized int appendBook(final DownloadItem downloadItem, final boolean b) {
        this.resetIndex();
        final int nextIndex = BookshelfStore.updateBook(this.nextIndex, downloadItem, false) + 1;
        this.nextIndex = nextIndex;
        return nextIndex - 1;
    }
    
    /**
     * The book the commands act on: the header's book while the header has the cursor, otherwise
     * the list's current item, or null for an empty list.
     */
    private DownloadItem getSelectedBook() {
        if (this.recentSelected) {
            return BookshelfScreen.selectedBook;
        }
        if (this.bookList.getCount() == 0) {
            return null;
        }
        return (DownloadItem)this.bookList.getCurrentItem();
    }
    
    /**
     * Removes the book under the cursor. Removing the header's book picks a new recent entry. In
     * read mode 1 that is index 0, because the shelf is then sorted newest-read first. Otherwise
     * it is the entry with the largest positive totalSize2, or none if no entry has one.
     * Afterwards the footer shows the remaining count for 5000 ms.
     */
    private void deleteCurrent() {
        if (this.recentSelected) {
            BookshelfStore.removeBook(BookshelfScreen.selectedBook);
            BookshelfScreen.selectedBook = null;
            AppSettings.selectedIndex = -1;
            if (this.bookList.getCount() > 0) {
                int n;
                if (AppSettings.readMode == 1) {
                    n = 0;
                }
                else {
                    // pick the most recently read book as the new recent entry
                    int index = -1;
                    long n2 = 0L;
                    for (int i = 0; i < BookshelfScreen.bookShelf.getCount(); ++i) {
                        final DownloadItem downloadItem;
                        if ((downloadItem = (DownloadItem)BookshelfScreen.bookShelf.getItem(i)) != null && n2 < downloadItem.totalSize2 && downloadItem.totalSize2 > 0L) {
                            index = i;
                            n2 = downloadItem.totalSize2;
                        }
                    }
                    n = index;
                }
                final int n3;
                if ((n3 = n) == -1) {
                    this.recentSelected = false;
                    this.bookList.setFocused(true);
                }
                else {
                    AppSettings.selectedIndex = n3;
                    this.recentSelected = true;
                    BookshelfScreen.selectedBook = (DownloadItem)BookshelfScreen.bookShelf.getItem(n3);
                }
            }
            else {
                this.recentSelected = false;
                BookshelfScreen.selectedBook = null;
                AppSettings.selectedIndex = -1;
                this.bookList.setFocused(true);
            }
            this.bookList.setSelected(0);
        }
        else {
            this.removeBook((DownloadItem)this.bookList.getCurrentItem());
        }
        if (BookshelfScreen.bookShelf.getCount() > 0) {
            if (BookshelfScreen.bookShelf.getCount() > 0) {
                ((MenuScreen)this.currentScreen()).footer.showMessage(new StringBuffer().append("\u5171").append(BookshelfScreen.bookShelf.getCount()).append("\u672c").toString(), 5000L);
            }
        }
    }
    
    /**
     * Removes a list entry without changing the header. The header book is fetched before removal
     * and found again afterwards, because removal shifts indexes. If the list becomes empty and a
     * header index existed, the header takes the cursor with index 0. Otherwise the previous row
     * number stays selected.
     */
    private void removeBook(final DownloadItem downloadItem) {
        final int selected = this.bookList.getSelected();
        final DownloadItem downloadItem2 = (DownloadItem)BookshelfScreen.bookShelf.getItem(AppSettings.selectedIndex);
        BookshelfStore.removeBook(downloadItem);
        if (this.bookList.getCount() == 0) {
            if (AppSettings.selectedIndex >= 0) {
                this.recentSelected = true;
                this.bookList.setFocused(false);
                AppSettings.selectedIndex = 0;
            }
            this.bookList.setSelected(0);
        }
        else {
            AppSettings.selectedIndex = BookshelfScreen.bookShelf.indexOf(downloadItem2);
            this.bookList.setSelected(selected);
        }
        this.resetIndex();
        this.shelfOperator.appendBook(downloadItem);
    }
    
    /**
     * Sets nextIndex to the first entry that is non-null and whose state is neither 105 nor 106,
     * or to the shelf size if there is none. Example: states [105, 106, 101, 105] → 2. The loop
     * does not advance on the index where it finds a match, but the next pass then sees nextIndex
     * ≥ 0 and moves on. Any exception sets it to 0.
     */
    private void resetIndex() {
        try {
            this.nextIndex = -1;
            int i = 0;
            while (i < BookshelfScreen.bookShelf.getCount()) {
                final DownloadItem downloadItem;
                if ((downloadItem = (DownloadItem)BookshelfScreen.bookShelf.getItem(i)) == null || downloadItem.state == 105 || downloadItem.state == 106 || this.nextIndex >= 0) {
                    ++i;
                }
                else {
                    this.nextIndex = i;
                }
            }
            if (i == BookshelfScreen.bookShelf.getCount() && this.nextIndex < 0) {
                this.nextIndex = BookshelfScreen.bookShelf.getCount();
            }
        }
        catch (Exception ex) {
            this.nextIndex = 0;
        }
    }
    
    /**
     * Selection sort by add time (downloadedSize2), smallest first. An entry with 0 is never
     * picked as a smaller value. Pending downloads carry Long.MAX_VALUE, so they end up last.
     * Example: add times 300, 100, 200 → the entry with 100 is handed to updateBook for slot 0
     * first.
     */
    private void sortAndRefresh(final boolean b) {
        // order the shelf by the time each book was added
        for (int i = 0; i < BookshelfScreen.bookShelf.getCount(); ++i) {
            DownloadItem downloadItem = (DownloadItem)BookshelfScreen.bookShelf.getItem(i);
            for (int j = i + 1; j < BookshelfScreen.bookShelf.getCount(); ++j) {
                final DownloadItem downloadItem2 = (DownloadItem)BookshelfScreen.bookShelf.getItem(j);
                if (downloadItem.downloadedSize2 > downloadItem2.downloadedSize2 && downloadItem2.downloadedSize2 > 0L) {
                    downloadItem = downloadItem2;
                }
            }
            if (BookshelfScreen.bookShelf.indexOf(downloadItem) != i) {
                try {
                    BookshelfStore.updateBook(i, downloadItem, false);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Second pass: computes nextIndex the same way resetIndex does and, when b is true, queues
        // every unfinished entry (state other than 105 or 106) with the shelf operator.
        int k = 0;
        this.nextIndex = -1;
        while (k < BookshelfScreen.bookShelf.getCount()) {
            final DownloadItem downloadItem3;
            if ((downloadItem3 = (DownloadItem)BookshelfScreen.bookShelf.getItem(k)) != null && downloadItem3.state != 105 && downloadItem3.state != 106) {
                if (this.nextIndex < 0) {
                    this.nextIndex = k;
                }
                if (b) {
                    this.shelfOperator.addTask(downloadItem3);
                }
            }
            ++k;
            if (k == BookshelfScreen.bookShelf.getCount() && this.nextIndex < 0) {
                this.nextIndex = k;
            }
        }
        // Re-syncs the header index after reordering, but only when the book sits past index 0.
        if (BookshelfScreen.selectedBook != null && BookshelfScreen.bookShelf.indexOf(BookshelfScreen.selectedBook) > 0) {
            AppSettings.selectedIndex = BookshelfScreen.bookShelf.indexOf(BookshelfScreen.selectedBook);
        }
    }
    
    /**
     * Selection sort by last-read time (totalSize2), largest first, using insertEntry to move the
     * chosen entry into slot i. Entries that were never read (0) are never picked over another, so
     * they stay after the read ones. Afterwards the header index is looked up again for its book.
     */
    public static void sortBooksByTime() {
        // most recently read first
        for (int i = 0; i < BookshelfScreen.bookShelf.getCount(); ++i) {
            DownloadItem downloadItem = (DownloadItem)BookshelfScreen.bookShelf.getItem(i);
            for (int j = i + 1; j < BookshelfScreen.bookShelf.getCount(); ++j) {
                final DownloadItem downloadItem2 = (DownloadItem)BookshelfScreen.bookShelf.getItem(j);
                if (downloadItem.totalSize2 < downloadItem2.totalSize2 && downloadItem2.totalSize2 > 0L) {
                    downloadItem = downloadItem2;
                }
            }
            if (BookshelfScreen.bookShelf.indexOf(downloadItem) != i) {
                BookshelfScreen.bookShelf.insertEntry(i, downloadItem);
            }
        }
        if (BookshelfScreen.selectedBook != null && BookshelfScreen.bookShelf.indexOf(BookshelfScreen.selectedBook) >= 0) {
            AppSettings.selectedIndex = BookshelfScreen.bookShelf.indexOf(BookshelfScreen.selectedBook);
        }
    }
    
    /**
     * Handles menu commands by number, acting on the book under the cursor as given by
     * getSelectedBook. Most cases also increment a usage counter in UserStats.menuCounts.
     */
    public final void onCommand(final int n) {
        final DownloadItem selectedBook = this.getSelectedBook();
        switch (n) {
            // Open (101) and start/pause (104) call onKeyPressed with code −5, so they behave as
            // that key does in the shelf's key handling.
            case 101: {
                this.onKeyPressed(-5);
                MainCanvas.repaintNeeded = true;
                ++UserStats.getInstance().menuCounts[0];
                return;
            }
            case 104: {
                this.onKeyPressed(-5);
                MainCanvas.repaintNeeded = true;
                return;
            }
            // Deleting depends on the state. State 104 removes at once after scheduling. State 105
            // asks with a checkbox dialog 7. Other download states ask with dialog 6. State 106
            // asks with dialog 1. The answers arrive in onItemAction.
            case 102: {
                final DownloadItem downloadItem = selectedBook;
                final BookshelfScreen bookshelfScreen = this;
                if (downloadItem != null) {
                    try {
                        if (downloadItem.state != 106) {
                            if (downloadItem.state == 104) {
                                bookshelfScreen.shelfOperator.schedule(downloadItem);
                                bookshelfScreen.removeBook(downloadItem);
                                ++UserStats.getInstance().menuCounts[7];
                            }
                            else if (downloadItem.state == 105) {
                                final CheckboxItem focus = new CheckboxItem(7, "\u786e\u5b9a\u4ece\u4e66\u67b6\u5220\u9664\u6b64\u4e66?", "\u540c\u65f6\u5220\u9664\u5b9e\u9645\u6587\u4ef6", "\u786e\u5b9a", "\u53d6\u6d88", bookshelfScreen);
                                ((MenuScreen)bookshelfScreen.currentScreen()).setFocus(focus);
                            }
                            else {
                                bookshelfScreen.showDialog(6, "\u5f53\u524d\u4efb\u52a1\u672a\u4e0b\u8f7d\u5b8c\u6210\uff0c\u786e\u5b9a\u4ece\u4e66\u67b6\u4e2d\u5220\u9664\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", bookshelfScreen);
                            }
                        }
                        else {
                            bookshelfScreen.showDialog(1, "\u786e\u5b9a\u4ece\u4e66\u67b6\u5220\u9664\u6b64\u4e66\uff08\u4e0d\u4f1a\u5220\u9664\u5b9e\u9645\u6587\u4ef6\uff09?", "\u786e\u5b9a", "\u53d6\u6d88", bookshelfScreen);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                MainCanvas.repaintNeeded = true;
                return;
            }
            case 103: {
                MainCanvas.showForm(AppSettings.createPropertyForm(selectedBook, null));
                ++UserStats.getInstance().menuCounts[8];
                return;
            }
            case 105: {
                this.shelfOperator.startNext();
                return;
            }
            case 106: {
                this.shelfOperator.stopAll();
                return;
            }
            // Starting a search turns on AppSettings.fullScreen, which enables command 203 in
            // performAction, and then switches to page 1.
            case 201: {
                if (!AppSettings.fullScreen) {
                    AppSettings.fullScreen = true;
                }
                BookSearch.getInstance().startSearch();
                MainCanvas.getInstance().setCurrentPage(1);
                ++UserStats.getInstance().menuCounts[9];
                return;
            }
            case 202: {
                BookshelfScreen.directorySearcher.showRootList();
                ++UserStats.getInstance().menuCounts[10];
                return;
            }
            // Reopens page 1 in alternate mode. If the local shelf is not empty, the footer there
            // shows its count for 5000 ms.
            case 203: {
                BookSearch.alternateMode = true;
                MainCanvas.getInstance().setCurrentPage(1);
                if (BookshelfStore.getLocalShelf().getCount() > 0) {
                    BookSearch.getInstance().footer.showMessage(new StringBuffer().append("\u5171").append(BookshelfStore.getLocalShelf().getCount()).append("\u672c").toString(), 5000L);
                }
                ++UserStats.getInstance().menuCounts[11];
                return;
            }
            case 301: {
                BookmarkScreen.getInstance().setSource(BookshelfScreen.bookShelf);
                MainCanvas.getInstance().setCurrentPage(3);
                ++UserStats.getInstance().menuCounts[12];
                return;
            }
            case 304: {
                this.showDialog(2, "\u786e\u5b9a\u6e05\u7a7a\u6211\u7684\u4e66\u67b6\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", this);
                MainCanvas.repaintNeeded = true;
                ++UserStats.getInstance().menuCounts[15];
                return;
            }
            case 401: {
                OptionsForm.getInstance().showMode(0);
                ++UserStats.getInstance().menuCounts[16];
                return;
            }
            case 403: {
                new FeedbackForm("\u53cd\u9988").show();
                ++UserStats.getInstance().menuCounts[18];
                return;
            }
            // The about page and the operation guide (402) are opened as temporary shelf items
            // read from the app folder. The text is re-extracted from resources when the file is
            // missing or the marker is not yet stored, and this sets the matching opened flag. The
            // marker is stored once the help, about and guide flags are all true.
            case 404: {
                final DownloadItem downloadItem2;
                (downloadItem2 = new DownloadItem(1)).path = new StringBuffer().append(AppSettings.rootPath).append("QQReader/").append("about.t").toString();
                downloadItem2.name = "\u5173\u4e8e";
                downloadItem2.lastModified = 0L;
                downloadItem2.fileId = 4;
                downloadItem2.offset = 0L;
                if (!BookshelfStore.fileExists(downloadItem2) || !"qqreader2010_java_beta2_build0005".equals(AppSettings.bookmarkData)) {
                    this.aboutOpened = true;
                    if (this.helpOpened && this.aboutOpened && this.operationGuideOpened) {
                        AppSettings.bookmarkData = "qqreader2010_java_beta2_build0005";
                    }
                    try {
                        TextWrapper.extractFile("about.txt", "about.t", true);
                    }
                    catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
                if (ReaderCanvas.getInstance().openBook(downloadItem2)) {
                    MainCanvas.getInstance().setCurrentPage(2);
                }
                ++UserStats.getInstance().menuCounts[20];
                return;
            }
            case 402: {
                final DownloadItem downloadItem3;
                (downloadItem3 = new DownloadItem(1)).path = new StringBuffer().append(AppSettings.rootPath).append("QQReader/").append("ope.t").toString();
                downloadItem3.name = "\u64cd\u4f5c\u6307\u5357";
                downloadItem3.lastModified = 0L;
                downloadItem3.fileId = 4;
                downloadItem3.offset = 0L;
                if (!BookshelfStore.fileExists(downloadItem3) || !"qqreader2010_java_beta2_build0005".equals(AppSettings.bookmarkData)) {
                    this.operationGuideOpened = true;
                    if (this.helpOpened && this.aboutOpened && this.operationGuideOpened) {
                        AppSettings.bookmarkData = "qqreader2010_java_beta2_build0005";
                    }
                    try {
                        TextWrapper.extractFile("ope.txt", "ope.t", true);
                    }
                    catch (Exception ex3) {
                        ex3.printStackTrace();
                    }
                }
                if (ReaderCanvas.getInstance().openBook(downloadItem3)) {
                    MainCanvas.getInstance().setCurrentPage(2);
                }
                ++UserStats.getInstance().menuCounts[17];
                return;
            }
            case 405: {
                this.checkUpdate();
                ++UserStats.getInstance().menuCounts[21];
                return;
            }
            case 406: {
                new RecommendFriendForm().show();
                ++UserStats.getInstance().menuCounts[19];
                return;
            }
            case 501: {
                ++UserStats.getInstance().menuCounts[22];
                MainScreen.getInstance().confirmExit();
                MainCanvas.repaintNeeded = true;
                return;
            }
            // Shows the save menu. From then on paint draws it, and the keys and soft keys go to
            // it until it hides.
            case 602: {
                ++UserStats.getInstance().menuCounts[70];
                this.saveMenu.setVisible(true);
                MainCanvas.repaintNeeded = true;
                return;
            }
            // Switches to read mode 0 (add-time order) or, in 303, mode 1 (last-read order),
            // moving the mark to item menuBaseId + readMode. The shelf is then re-sorted and the
            // cursor is put on the header if a recent book exists. Nothing changes if that mode is
            // already active.
            case 302: {
                if (AppSettings.readMode != 0) {
                    this.manageMenu.getItem(this.menuBaseId + AppSettings.readMode).setMarked(false);
                    AppSettings.readMode = 0;
                    this.manageMenu.getItem(this.menuBaseId + AppSettings.readMode).setMarked(true);
                    this.sortAndRefresh(false);
                    this.resetListPosition();
                    if (AppSettings.selectedIndex >= 0 && BookshelfScreen.selectedBook != null) {
                        this.recentSelected = true;
                        this.bookList.setFocused(false);
                    }
                    else {
                        this.bookList.setFocused(true);
                        this.recentSelected = false;
                    }
                }
                ++UserStats.getInstance().menuCounts[13];
                return;
            }
            case 303: {
                if (AppSettings.readMode != 1) {
                    this.manageMenu.getItem(this.menuBaseId + AppSettings.readMode).setMarked(false);
                    AppSettings.readMode = 1;
                    this.manageMenu.getItem(this.menuBaseId + AppSettings.readMode).setMarked(true);
                    sortBooksByTime();
                    this.resetListPosition();
                    if (AppSettings.selectedIndex >= 0 && BookshelfScreen.selectedBook != null) {
                        this.recentSelected = true;
                        this.bookList.setFocused(false);
                    }
                    else {
                        this.bookList.setFocused(true);
                        this.recentSelected = false;
                    }
                }
                ++UserStats.getInstance().menuCounts[14];
                return;
            }
            default: {
                return;
            }
        }
    }
    
    /**
     * Dialog callback, keyed by the id given when the dialog was built. 1 deletes. 7 deletes and
     * also schedules the book when the checkbox option is on. 6 schedules and deletes. 2 clears
     * the whole shelf. 4 opens or unpacks the dialog's tagged book. 5 cancels the book's task. 9
     * starts an update check. All other ids do nothing. Always returns true.
     */
    public final boolean onItemAction(final int n, final SettingItem settingItem) {
        final DownloadItem selectedBook = this.getSelectedBook();
        switch (n) {
            case 1: {
                this.deleteCurrent();
                ++UserStats.getInstance().menuCounts[5];
                return true;
            }
            case 7: {
                if (AppSettings.isFirstRun) {
                    this.shelfOperator.schedule(selectedBook);
                }
                this.deleteCurrent();
                ++UserStats.getInstance().menuCounts[6];
                return true;
            }
            case 6: {
                this.shelfOperator.schedule(selectedBook);
                this.deleteCurrent();
                ++UserStats.getInstance().menuCounts[7];
                return true;
            }
            case 9: {
                this.checkUpdate();
                return true;
            }
            // Clearing the shelf resets the list, the header, downloads, scrolling and nextIndex
            // before BookshelfStore.clearAll. Any exception stops the sequence partway and is only
            // logged.
            case 2: {
                try {
                    this.bookList.reset();
                    this.recentSelected = false;
                    BookshelfScreen.selectedBook = null;
                    AppSettings.selectedIndex = -1;
                    this.shelfOperator.stopAll();
                    this.resetListPosition();
                    this.nextIndex = 0;
                    this.bookList.setFocused(true);
                    BookshelfStore.clearAll();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
            case 3: {
                return true;
            }
            // The tag was set by notifyDownloadComplete or addLocalBook. A packed book (finished
            // set) goes to the unzip task with a maximum of twice lastModified; any other book
            // opens directly, and the tag is cleared afterwards.
            case 4: {
                final MessageDialog dialog;
                final DownloadItem downloadItem;
                if ((downloadItem = (DownloadItem)(dialog = (MessageDialog)settingItem).tag).finished) {
                    this.shelfOperator.stopAll();
                    this.updateProgress = 0;
                    BookshelfScreen.progressDialog.setLabel("\u6b63\u5728\u89e3\u538b\u7f29\u672c\u4e66");
                    BookshelfScreen.progressDialog.setProgress(0L);
                    BookshelfScreen.progressDialog.setMax(downloadItem.lastModified << 1);
                    BookshelfScreen.progressDialog.setVisible(true);
                    this.unzipTask.start(downloadItem);
                }
                else {
                    this.openBook((DownloadItem)dialog.tag);
                    dialog.tag = null;
                }
                return true;
            }
            case 5: {
                this.shelfOperator.cancelTask(selectedBook);
                return true;
            }
            default: {
                return true;
            }
        }
    }
    
    /**
     * For dialog 7, selecting the checkbox flips AppSettings.isFirstRun, which onItemAction case 7
     * reads, and clears the item's selected flag. All other ids are handled as actions.
     */
    public final boolean onItemSelect(final int n, final SettingItem settingItem) {
        if (n == 7) {
            AppSettings.isFirstRun = !AppSettings.isFirstRun;
            settingItem.selected = false;
            return true;
        }
        return this.onItemAction(n, settingItem);
    }
    
    /**
     * Adds or re-adds a text book stored as <root>/<app folder>/<s>.txt, opened read-write (mode
     * 3). Six outcomes are possible: a new entry for an existing file, a full-shelf message, an
     * open dialog for a known state-105 entry, a download message for a known entry in another
     * state, a new pending download, or a download message plus a cancelTask call for an entry
     * already queued. The connection is closed in every case.
     */
    public final void addLocalBook(final String s, final String author, final int state, final boolean b) {
        FileConnection connection = null;
        try {
            final String string;
            connection = (FileConnection)Connector.open(string = new StringBuffer().append(AppSettings.rootPath).append("QQReader/").append(s).append(".txt").toString(), 3);
            DownloadItem entryByName = BookShelf.getEntryByName(string);
            final boolean contained = BookshelfScreen.bookShelf.contains(entryByName);
            boolean exists = false;
            if (connection != null && connection.exists()) {
                exists = true;
            }
            if (exists) {
                // A new entry for a file that already exists gets state 105, its file size in
                // lastModified and the current add time. It is inserted at nextIndex and selected,
                // and offered for reading through dialog 4.
                if (!contained) {
                    if (BookshelfScreen.bookShelf.getCount() < BookshelfScreen.bookShelf.getMaxSize()) {
                        if (entryByName == null) {
                            entryByName = new DownloadItem(1);
                        }
                        entryByName.errorCode = -1;
                        entryByName.name = s;
                        entryByName.author = author;
                        entryByName.flag = 1;
                        entryByName.valid = false;
                        entryByName.path = string;
                        entryByName.downloadedSize2 = System.currentTimeMillis();
                        entryByName.lastModified = connection.fileSize();
                        entryByName.state = 105;
                        final int insertBook = this.insertBook(entryByName);
                        this.adjustScroll();
                        this.bookList.setSelected(insertBook);
                        // When the list is unscrolled but its last row is cut off, and there are
                        // more than topRowCount + 3 books, it shifts up by partialOffset so the
                        // selected new row is fully visible.
                        if (this.bookList.scrollOffset == 0 && this.bookList.partialOffset != 0 && this.bookList.getCount() > this.topRowCount + 3) {
                            this.bookList.scrollOffset = -this.bookList.partialOffset;
                        }
                        final MessageDialog focus = new MessageDialog(4, "\u672c\u4e66\u5df2\u5728\u4e66\u67b6\u4e2d\u5b58\u5728", "\u7acb\u5373\u9605\u8bfb", "\u53d6\u6d88", this);
                        focus.tag = entryByName;
                        MainCanvas.getInstance().getCurrentPage().setFocus(focus);
                        return;
                    }
                    MainScreen.loadingView.setLabel("\u5df2\u8fbe\u5230\u4e66\u67b6\u4e0a\u9650200\u4e2a\uff0c\u8bf7\u5220\u9664\u4e00\u4e9b\u540e\u91cd\u8bd5");
                    MainScreen.loadingView.setPosX(this.getPosX() + (this.getWidth2() - MainScreen.loadingView.getWidth2()) / 2);
                    MainScreen.loadingView.setPosY(MainScreen.getInstance().footer.getPosY() - MainScreen.loadingView.getHeight2());
                    MainScreen.loadingView.setVisible(true);
                    return;
                }
                if (entryByName.state == 105) {
                    final MessageDialog focus2 = new MessageDialog(4, "\u672c\u4e66\u5df2\u5728\u4e66\u67b6\u4e2d\u5b58\u5728", "\u7acb\u5373\u9605\u8bfb", "\u53d6\u6d88", this);
                    focus2.tag = entryByName;
                    MainCanvas.getInstance().getCurrentPage().setFocus(focus2);
                    return;
                }
                MainScreen.loadingView.setLabel("\u5df2\u6dfb\u52a0\u81f3\u4e66\u67b6\uff0c\u6b63\u5728\u4e0b\u8f7d...");
                MainScreen.loadingView.setPosX(this.getPosX() + (this.getWidth2() - MainScreen.loadingView.getWidth2()) / 2);
                MainScreen.loadingView.setPosY(MainScreen.getInstance().footer.getPosY() - MainScreen.loadingView.getHeight2());
                MainScreen.loadingView.setVisible(true);
                return;
            }
            // A file that does not exist becomes a pending entry in state 101. Its add time is
            // Long.MAX_VALUE so sortAndRefresh keeps it last, and its read time is 0 so
            // recent-book searches skip it. It is then queued with the shelf operator and passed
            // to cancelTask.
            if (!contained) {
                if (BookshelfScreen.bookShelf.getCount() < BookshelfScreen.bookShelf.getMaxSize()) {
                    final DownloadItem downloadItem = new DownloadItem(1);
                    downloadItem.name = s;
                    downloadItem.author = author;
                    downloadItem.flag = 1;
                    downloadItem.valid = false;
                    downloadItem.path = string;
                    downloadItem.downloadedSize2 = Long.MAX_VALUE;
                    downloadItem.totalSize2 = 0L;
                    downloadItem.state = 101;
                    BookshelfStore.updateBook(-1, downloadItem, true);
                    this.recentSelected = false;
                    this.bookList.setFocused(true);
                    this.adjustScroll();
                    this.bookList.refresh();
                    this.shelfOperator.addTask(downloadItem);
                    this.shelfOperator.cancelTask(downloadItem);
                    MainScreen.loadingView.setLabel("\u5df2\u6dfb\u52a0\u81f3\u4e66\u67b6\uff0c\u6b63\u5728\u4e0b\u8f7d...");
                }
                else {
                    MainScreen.loadingView.setLabel("\u5df2\u8fbe\u5230\u4e66\u67b6\u4e0a\u9650200\u4e2a\uff0c\u8bf7\u5220\u9664\u4e00\u4e9b\u540e\u91cd\u8bd5");
                }
            }
            else {
                MainScreen.loadingView.setLabel("\u5df2\u6dfb\u52a0\u81f3\u4e66\u67b6\uff0c\u6b63\u5728\u4e0b\u8f7d...");
                this.shelfOperator.cancelTask(entryByName);
            }
            MainScreen.loadingView.setPosX(this.getPosX() + (this.getWidth2() - MainScreen.loadingView.getWidth2()) / 2);
            MainScreen.loadingView.setPosY(MainScreen.getInstance().footer.getPosY() - MainScreen.loadingView.getHeight2());
            MainScreen.loadingView.setVisible(true);
        }
        catch (SecurityException ex2) {
            MainCanvas.enterErrorMode();
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
        finally {
            if (connection != null) {
                try {
                    connection.close();
                }
                catch (Exception ex4) {
                    ex4.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Shows a message dialog on the current screen. Its id comes back in onItemAction when the
     * user answers. Failures are only logged.
     */
    private void showDialog(final int n, final String s, final String s2, final String s3, final ActionListener actionListener) {
        try {
            final MessageDialog focus = new MessageDialog(n, s, s2, s3, actionListener);
            ((MenuScreen)this.currentScreen()).setFocus(focus);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Dialog 4 carries the finished book as its tag, so confirming it in onItemAction either
     * unpacks or opens that book.
     */
    public final void notifyDownloadComplete(final DownloadItem tag) {
        final MessageDialog focus = new MessageDialog(4, new StringBuffer().append(tag.name).append("\u5df2\u4e0b\u8f7d\u5b8c\u6bd5").toString(), "\u7acb\u5373\u9605\u8bfb", "\u53d6\u6d88", this);
        focus.tag = tag;
        ((MenuScreen)this.currentScreen()).setFocus(focus);
    }
    
    /**
     * Queues a GET version request with the check header set to "1". The report id ReportQueue
     * returns is stored as the request's status code so the right soft key can cancel it. The
     * progress dialog starts at 0 with maximum 180, and paintCover advances it from there.
     */
    private void checkUpdate() {
        AppSettings.showUpdateDialog = true;
        (this.updateRequest = new UpdateRequest(CppConfig.updateVersionUrl, null, AppSettings.getInstance(), true)).setOutput((OutputStream)null);
        this.updateRequest.setMethod("GET");
        this.updateRequest.setHeader(CppConfig.versionCheckParam, "1");
        final int report;
        this.updateRequest.setStatusCode(report = ReportQueue.getInstance().report(this.updateRequest));
        this.updateProgress = 0;
        BookshelfScreen.progressDialog.setLabel("\u6b63\u5728\u68c0\u67e5\u66f4\u65b0...");
        BookshelfScreen.progressDialog.setVisible(true);
        BookshelfScreen.progressDialog.setProgress(0L);
        BookshelfScreen.progressDialog.setMax(this.progressLimit);
    }
    
    /**
     * Does nothing. This screen tracks focus through bookList and recentSelected.
     */
    public final void setFocused(final boolean b) {
    }
    
    /**
     * Unzip callback, keyed by code. 2 hides the dialog. 1 stores progress for paintCover. 0 means
     * success. 3 hides the dialog and shows a failure message in the loading view, then resumes
     * rendering.
     */
    public final void onTaskProgress(final UnzipTask unzipTask, final int n) {
        if (n == 2) {
            BookshelfScreen.progressDialog.setVisible(false);
            MainCanvas.repaintNeeded = true;
            return;
        }
        if (n == 1) {
            this.updateProgress = (int)unzipTask.getProgress();
            return;
        }
        if (n == 0) {
            // On success the dialog target jumps to the maximum and the thread pauses 100 ms. The
            // book then becomes state 105, with its unpacked size taken from the task's progress
            // and finished cleared so it is not unpacked again. It is saved, cached and opened
            // before the dialog is hidden.
            this.updateProgress = (int)BookshelfScreen.progressDialog.getMax();
            try {
                Thread.sleep(100L);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            final DownloadItem item;
            (item = unzipTask.getItem()).state = 105;
            item.lastModified = unzipTask.getProgress();
            item.finished = false;
            BookshelfStore.save(item);
            BookShelf.cacheEntry(item);
            this.openBook(item);
            BookshelfScreen.progressDialog.setVisible(false);
            BookshelfScreen.needsRedraw = false;
            return;
        }
        if (n == 3) {
            BookshelfScreen.progressDialog.setVisible(false);
            MainScreen.loadingView.setLabel("\u89e3\u538b\u7f29\u56fe\u4e66\u5931\u8d25");
            MainScreen.loadingView.setPosX((MainScreen.getInstance().getWidth2() - MainScreen.loadingView.getWidth2()) / 2);
            MainScreen.loadingView.setPosY(MainScreen.getInstance().footer.getPosY() - MainScreen.loadingView.getHeight2());
            MainScreen.loadingView.setVisible(true);
            MainCanvas.resumeRendering();
        }
    }
    
    static {
        // Full repaints in paintCover start disabled.
        BookshelfScreen.needsRedraw = false;
    }
}
