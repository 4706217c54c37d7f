/*
 * Scans the device's file systems for plain-text books, lists them, and lets the user read one or
 * add it to the shelf. startSearch resets the counters and flags, shows the progress panel and
 * starts a LoadTask thread with the keyword. searchRootsAndFilter walks every file-system root
 * through the recursive scanPath, which inserts each usable .txt file into the shared static shelf
 * in size order, and then narrows and regroups that shelf. The scanning thread and the UI thread
 * share the static shelf, the counters and the volatile stopRequested flag. Once searchDone is
 * true, paintExtra hides the progress panel, saves the list and shows a count; key handling, the
 * popup menu and addBookToShelf then act on the selected Book.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BookSearchScreen extends DisplayInfo implements Navigable, Requester, Callback {
    /**
     * Counts directories entered by scanPath and is reset to zero by startSearch before each
     * search.
     */
    private static int scannedDirCount = 0;
    /**
     * Number of books accepted in the current search. scanPath stops descending once it equals the
     * shelf limit, and startSearch resets it.
     */
    private static int foundCount = 0;
    /**
     * Written by the UI thread, through the cancel soft key or startSearch, and read by the
     * scanning thread between directory entries. Being volatile makes a cancel visible to that
     * thread without locking.
     */
    public volatile boolean stopRequested = false;
    /**
     * Static flag that tells paintExtra the scan has finished. paintExtra clears it again after
     * hiding the progress panel, so the completion work runs once per search.
     */
    public static boolean searchDone = false;
    private static BookSearchScreen instance = null;
    private ListMenu bookList = null;
    /**
     * Static shelf taken from BookManager when the singleton is built. It is both the list model
     * shown by bookList and the collection that scanPath fills.
     */
    private static BookShelf bookShelf = null;
    private ProgressBar progressPanel = null;
    private DownloadSession optionMenu;
    private LoadingHint messageBox = null;
    /**
     * Chooses which UserStats counter slots onMenuSelected bumps. startSearch sets it back to
     * false.
     */
    public static boolean fromShelfView = false;
    /**
     * Popup labels in order. Their indexes match the ids 100, 101 and 102 that onMenuSelected
     * switches on.
     */
    private String[] menuLabels = {"阅读", "添至书架[5]", "按目录浏览"};
    /**
     * Up and down presses in a row. Each counter resets on any other key or on the opposite
     * direction, and at 10 it shows a hint and starts over.
     */
    private int upKeyRepeat = 0;
    private int downKeyRepeat = 0;
    /**
     * Strip image that paint draws along the top edge during a scan. Nothing assigns it, so it
     * stays null and that strip is never drawn.
     */
    private Image shadowImage = null;

    private BookSearchScreen() {
        super();
        // Runs once, because getInstance creates only one instance. Every later use of bookShelf
        // refers to this same object.
        bookShelf = BookManager.getLocalBooks();
    }

    public static BookSearchScreen getInstance() {
        if (instance == null) {
            instance = new BookSearchScreen();
        }
        return instance;
    }

    /**
     * Builds the title bar, status bar, progress panel, book list, option popup and message box.
     * Everything else in the class dereferences these, so onInit must run before keys or painting
     * arrive.
     */
    public final void onInit() {
        try {
            super.onInit();
            this.titleBar = new TitleBar("自动查找", null, true);
            setHeader(this.titleBar);
            this.footer = new MessageBar(this);
            this.footer.setTitle("菜单");
            this.footer.setSummary("返回");
            this.footer.setTarget(this);
            setFooter(this.footer);
            this.progressPanel = new ProgressBar(true);
            this.progressPanel.setWidth(getWidth());
            this.progressPanel.setHeight(getHeight() / 4);
            // Places the panel so it spans a quarter of the screen height and ends just above the
            // status bar. With a height of 320 and a status bar 30 tall, the panel is 80 tall and
            // its top sits at getY()+320-30-80.
            this.progressPanel.setPosition(0, (getY() + getHeight()) - this.footer.getHeight() - (getHeight() / 4));
            this.progressPanel.setVisible(false);
            // The list height is the screen minus both bars, and the list is placed directly below
            // the title bar.
            this.bookList = new ListMenu(3, getWidth(), getHeight() - this.titleBar.getHeight() - this.footer.getHeight(), null);
            this.bookList.showScrollBar = true;
            this.bookList.setX(0);
            this.bookList.setY(this.titleBar.getHeight());
            this.bookList.recalculateLayout();
            this.bookList.padding = 6;
            this.bookList.indent = 2;
            // The list shows the shared shelf directly, so scanPath's inserts appear in the list
            // without copying.
            this.bookList.items = bookShelf;
            addChild(this.bookList);
            setFocus(this.bookList);
            try {
                getWidth();
                // The three items are added with ids 100 to 102, which come back through
                // onMenuSelected. The popup is anchored at the status bar's top edge.
                this.optionMenu = new DownloadSession(ServerConfig.largeFontSize, this);
                this.optionMenu.addItem(-1, true, -1, false, this.menuLabels[0], null, false, 100);
                this.optionMenu.addItem(-1, true, -1, false, this.menuLabels[1], null, false, 101);
                this.optionMenu.addItem(-1, true, -1, false, this.menuLabels[2], null, false, 102);
                this.optionMenu.layout(getX(), getStatusBar().getY(), null, 36);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.messageBox = new LoadingHint();
            this.messageBox.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called on the UI thread after onInit, since it touches the list and the progress
     * panel. The order matters: flags and counters are cleared before the thread starts, so the
     * new scan never sees stale stop or done values.
     */
    public final void startSearch(String keyword) {
        try {
            this.stopRequested = false;
            searchDone = false;
            fromShelfView = false;
            this.bookList.scrollOffset = 0;
            this.bookList.resetSelection();
            BookManager.resetLocal();
            scannedDirCount = 0;
            foundCount = 0;
            this.progressPanel.setLabel(new StringBuffer().append("共找到").append(foundCount).append("本").toString());
            this.progressPanel.setVisible(true);
            // Makes the progress panel show up on the next paint cycle.
            ItemScheduler.requestRepaint();
            new Thread(new LoadTask(this, keyword)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the three popup commands for the selected Book. If the list has no selection, book
     * is null; addBookToShelf then returns at once, but case 100 still reads book.type.
     */
    public final void onItemSelected(DownloadSession menu, int id) {
        Book book = (Book) this.bookList.getSelectedItem();
        boolean openable = false;
        switch (id) {
            case 100:
                if (fromShelfView) {
                    UserStats.getInstance().menuHits[29]++;
                } else {
                    UserStats.getInstance().menuHits[23]++;
                }
                // Adds the book with doOpen set, then opens it directly when its type is 105 or
                // 106, unless addBookToShelf has opened it already (the reader is showing).
                addBookToShelf(book, true);
                if (book.status == 106 || book.status == 105) {
                    openable = true;
                }
                if (openable && ItemScheduler.getInstance().currentScreen != 2 && ReaderScreen.getInstance().openChapterAndRead(book)) {
                    ItemScheduler.getInstance().switchScreen(2);
                    return;
                }
                return;
            case 101:
                if (fromShelfView) {
                    UserStats.getInstance().menuHits[30]++;
                } else {
                    UserStats.getInstance().menuHits[24]++;
                }
                addBookToShelf(book, false);
                return;
            case 102:
                DownloadMonitor.localScanner.showBrowser();
                UserStats.getInstance().menuHits[10]++;
                return;
            default:
                return;
        }
    }

    /**
     * The first press opens the option popup, and only when the list has entries. All three items
     * are marked checked when the shelf is not empty. A second press while the popup is showing
     * activates the highlighted item.
     */
    public final boolean onLeftSoftKey() {
        if (getPopup() == null) {
            if (this.bookList != null && this.bookList.getItemCount() > 0) {
                this.optionMenu.setItemEnabled(0, bookShelf.size() != 0);
                this.optionMenu.setItemEnabled(1, bookShelf.size() != 0);
                this.optionMenu.setItemEnabled(2, bookShelf.size() != 0);
                this.optionMenu.selectFirstChecked();
                setMenu(this.optionMenu);
            }
        } else {
            getPopup().activate();
        }
        return true;
    }

    /**
     * Returns to screen 0 only when no popup is open. Otherwise the key is consumed without any
     * effect here.
     */
    public final boolean onRightSoftKey() {
        if (getPopup() == null) {
            ItemScheduler.getInstance().switchScreen(0);
            return true;
        }
        return true;
    }

    /**
     * Checks run in priority order: theme shortcut, then a visible message box, then a running
     * scan. While scanning, every key is swallowed, and only the second soft key sets
     * stopRequested for the scan thread.
     */
    public final boolean handleKey(int keychar) {
        if (DisplayInfo.handleThemeKey(keychar)) {
            UserStats.getInstance().shortcutHits[19]++;
            return true;
        } else if (this.messageBox.isVisible()) {
            return true;
        } else {
            if (this.progressPanel.isVisible()) {
                if (ItemScheduler.isSoftKey2(keychar)) {
                    this.stopRequested = true;
                }
                return true;
            }
            // Repeat counting only happens when the shelf has books. Ten presses in a row in one
            // direction show a hint for 2000 ms.
            if (bookShelf.size() > 0) {
                if (!ItemScheduler.isUp(keychar) && !ItemScheduler.isDown(keychar)) {
                    this.upKeyRepeat = 0;
                    this.downKeyRepeat = 0;
                }
                if (ItemScheduler.isUp(keychar)) {
                    this.upKeyRepeat++;
                    this.downKeyRepeat = 0;
                    if (this.upKeyRepeat == 10) {
                        this.upKeyRepeat = 0;
                        this.footer.showText(HintTexts.upHints[0], 2000L);
                    }
                }
                if (ItemScheduler.isDown(keychar)) {
                    this.downKeyRepeat++;
                    this.upKeyRepeat = 0;
                    if (this.downKeyRepeat == 10) {
                        this.downKeyRepeat = 0;
                        this.footer.showText(HintTexts.downHints[0], 2000L);
                    }
                }
            }
            // A focused link or an open popup takes the key before any list shortcut below.
            if (getSelectedLink() != null || getPopup() != null) {
                return super.handleKey(keychar);
            }
            // Key code 53 is the character '5' and adds the selection without opening it. This
            // matches the "[5]" shown in the second menu label.
            if (keychar == 53) {
                addBookToShelf((Book) this.bookList.getSelectedItem(), false);
                UserStats.getInstance().shortcutHits[5]++;
            }
            if (ItemScheduler.isFire(keychar)) {
                Book book = (Book) this.bookList.getSelectedItem();
                if (book != null) {
                    String str = book.path;
                    // 47 is '/'. The parent directory's name is compared with a fixed folder name,
                    // and the result sets inQqReaderDir, which scanPath uses to decide whether to
                    // pass sampled bytes through Scrambler.xorNibbles.
                    int indexOf = str.lastIndexOf('/');
                    String substring = str.substring(0, indexOf);
                    book.inQqReaderDir = substring.substring(substring.lastIndexOf('/') + 1).equals("QQReader_New");
                    addBookToShelf(book, true);
                    if ((book.status == 106 || book.status == 105) && ItemScheduler.getInstance().currentScreen != 2 && ReaderScreen.getInstance().openChapterAndRead(book)) {
                        ItemScheduler.getInstance().switchScreen(2);
                    }
                }
                return true;
            } else if (ItemScheduler.isUp(keychar) && this.bookList.getItemCount() > 0 && this.bookList.getFocusIndex() == 0) {
                this.bookList.scrollToEnd();
                return true;
            } else if (ItemScheduler.isDown(keychar) && this.bookList.getItemCount() > 0 && this.bookList.getFocusIndex() == this.bookList.getItemCount() - 1) {
                this.bookList.resetScroll();
                return true;
            } else if (keychar == 49 && this.bookList.getItemCount() > 0) {
                UserStats.getInstance().shortcutHits[0]++;
                this.bookList.pageUp();
                return true;
            } else if (keychar == 52 && this.bookList.getItemCount() > 0) {
                UserStats.getInstance().shortcutHits[3]++;
                this.bookList.pageDown();
                return true;
            } else if (keychar == 51 && this.bookList.getItemCount() > 0) {
                this.bookList.resetScroll();
                UserStats.getInstance().shortcutHits[2]++;
                return true;
            } else if (keychar != 54 || this.bookList.getItemCount() <= 0) {
                return super.handleKey(keychar);
            } else {
                this.bookList.scrollToEnd();
                UserStats.getInstance().shortcutHits[6]++;
                return true;
            }
        }
    }

    /**
     * Does nothing for a null book, and prints and otherwise ignores all exceptions. A file
     * missing from storage or a negative encoding, which scanPath sets when the sample could not
     * be decoded, stops the add with a message. Otherwise the shelf panel's result picks the
     * outcome. 0 means added, and the message is skipped when doOpen is set because the caller
     * opens the book. -2 means the shelf is full. -1 means the book is already on the shelf, so it
     * opens when doOpen is set and the type is 105 or 106, and shows a notice otherwise. Any other
     * result shows nothing.
     */
    public final void addBookToShelf(Book book, boolean doOpen) {
        if (book != null) {
            try {
                if (!BookManager.fileExists(book)) {
                    this.messageBox.showTip("本书已不存在");
                    // Centers the message box across the screen and rests it directly on top of
                    // the status bar. The same placement repeats for every message below.
                    this.messageBox.setX(getX() + ((getWidth() - this.messageBox.getWidth()) / 2));
                    this.messageBox.setY(getStatusBar().getY() - this.messageBox.getHeight());
                    this.messageBox.setVisible(true);
                } else if (book.encoding < 0) {
                    this.messageBox.showTip("本书编码错误，无法操作");
                    this.messageBox.setX(getX() + ((getWidth() - this.messageBox.getWidth()) / 2));
                    this.messageBox.setY(getStatusBar().getY() - this.messageBox.getHeight());
                    this.messageBox.setVisible(true);
                } else {
                    int result = AppScreens.getInstance().shelfPanel.addBook(book, doOpen);
                    if (result == 0) {
                        if (doOpen) {
                            return;
                        }
                        this.messageBox.showTip("已添加至书架");
                        this.messageBox.setX(getX() + ((getWidth() - this.messageBox.getWidth()) / 2));
                        this.messageBox.setY(getStatusBar().getY() - this.messageBox.getHeight());
                        this.messageBox.setVisible(true);
                    } else if (result != -1) {
                        if (result == -2) {
                            this.messageBox.showTip("已达到书架上限200个，请删除一些后重试");
                            this.messageBox.setX(getX() + ((getWidth() - this.messageBox.getWidth()) / 2));
                            this.messageBox.setY(getStatusBar().getY() - this.messageBox.getHeight());
                            this.messageBox.setVisible(true);
                        }
                    } else if (doOpen && (book.status == 106 || book.status == 105)) {
                        if (ReaderScreen.getInstance().openChapterAndRead(book)) {
                            ItemScheduler.getInstance().switchScreen(2);
                        }
                    } else {
                        this.messageBox.showTip("本书已在书架中存在");
                        this.messageBox.setX(getX() + ((getWidth() - this.messageBox.getWidth()) / 2));
                        this.messageBox.setY(getStatusBar().getY() - this.messageBox.getHeight());
                        this.messageBox.setVisible(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns whether another frame is needed. An open popup suppresses this overlay completely.
     * Otherwise exactly one of three things paints: the progress panel, the message box, or the
     * list marquee.
     */
    public final boolean paintCover(Graphics g) {
        boolean repaintNeeded;
        if (getPopup() != null) {
            return false;
        }
        if (this.progressPanel.isVisible()) {
            // The first paint after searchDone turns true does the completion work once. It hides
            // the panel, clears the link focus, resets the flag, saves the local list, shows the
            // count for 5000 ms, and warns when the shelf reached its limit.
            if (!searchDone) {
                this.progressPanel.paint(g);
            } else {
                this.progressPanel.resetSweep(0);
                this.progressPanel.setVisible(false);
                showDialog((SettingItem) null);
                searchDone = false;
                BookManager.saveLocal();
                ItemScheduler.repaintRequested = true;
                if (bookShelf.size() > 0) {
                    getStatusBar().showText(new StringBuffer().append("共").append(bookShelf.size()).append("本").toString(), 5000L);
                }
                // Reaching the limit means scanPath stopped early, so the dialog suggests browsing
                // by directory instead.
                if (bookShelf.size() >= bookShelf.capacity()) {
                    showDialog(new MessageBox(0, "已达到自动查找上限500本，若列表中没有您需要的图书，建议按目录查找", "确定", "", this));
                    ItemScheduler.requestRepaint();
                }
            }
            repaintNeeded = true;
        } else if (this.messageBox.isVisible()) {
            this.messageBox.paint(g);
            repaintNeeded = true;
        } else {
            this.bookList.paintItem(g);
            // The list only needs more frames while selected text is too long and its marquee is
            // scrolling.
            repaintNeeded = this.bookList.textOverflowing;
        }
        if (this.footer != null && this.footer.isVisible() && getTipText() != null) {
            this.footer.paint(g);
            repaintNeeded = true;
        }
        return repaintNeeded;
    }

    /**
     * Label for the left soft key. A focused link takes priority, then an open popup, then a
     * running scan, which shows an empty label because that key does nothing while scanning.
     */
    public final String getHeaderText() {
        if (getSelectedLink() != null) {
            return getSelectedLink().getLabel();
        }
        if (getPopup() != null) {
            return "选择";
        }
        if (this.progressPanel.isVisible()) {
            return "";
        }
        return "菜单";
    }

    /**
     * Label for the right soft key, with the same priority order as the header. It reads cancel
     * while scanning because the second soft key stops the scan.
     */
    public final String getFooterText() {
        if (getSelectedLink() != null) {
            return getSelectedLink().getLink();
        }
        if (getPopup() != null) {
            return "取消";
        }
        if (this.progressPanel.isVisible()) {
            return "取消";
        }
        return "返回";
    }

    /**
     * Shows the book count when leaving the screen, but only when no scan is running and the list
     * is not empty.
     */
    public final void onExit() {
        if (!this.progressPanel.isVisible() && bookShelf.size() > 0) {
            getStatusBar().showText(new StringBuffer().append("共").append(bookShelf.size()).append("本").toString(), 5000L);
        }
    }

    /**
     * Keeps only the books whose name text contains keyword as a substring. The name text starts
     * after the last '/' and ends four characters before the last '.'. For each character equal to
     * keyword's first character, the keyword-length slice starting there is compared. When nothing
     * matches, the shelf ends up empty. The keyword must not be empty, because keyword.charAt(0)
     * is read.
     */
    private static void filterShelfByKeyword(String keyword) {
        int keywordLen = keyword.length();
        boolean matched = false;
        BookShelf bookshelf = BookManager.getLocalBooks();
        // Uses a scratch shelf with capacity 500, and the matches are copied back into the shared
        // shelf object so the list keeps showing the same instance.
        BookShelf filteredShelf = new BookShelf("localbook", 500);
        for (int i = 0; i < bookshelf.size(); i++) {
            Book book = (Book) bookshelf.getItem(i);
            String path = book.getTempFilePath();
            String filename = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.') - 4);
            for (int j = 0; j < filename.length(); j++) {
                if (filename.charAt(j) == keyword.charAt(0)) {
                    if (keywordLen == 1) {
                        filteredShelf.add(book);
                        matched = true;
                        break;
                    } else if (j + (keywordLen - 1) < filename.length()) {
                        String sub = filename.substring(j, j + keywordLen);
                        if (sub.equals(keyword)) {
                            filteredShelf.add(book);
                            matched = true;
                            break;
                        }
                    } else if (j + keywordLen == filename.length() && filename.equals(keyword)) {
                        filteredShelf.add(book);
                        matched = true;
                        break;
                    }
                }
            }
        }
        bookshelf.clear();
        if (matched) {
            for (int i = 0; i < filteredShelf.size(); i++) {
                bookshelf.add((Book) filteredShelf.getItem(i));
            }
        }
    }

    /**
     * Does not sort alphabetically. It is a stable split that keeps books whose file name starts
     * with a symbol or a non-ASCII character first and moves names starting with an ASCII letter
     * or digit after them. For [b.txt, 书.txt, 1.txt] the result is [书.txt, b.txt, 1.txt]. Order
     * inside each group is unchanged.
     */
    private static void sortShelfByName() {
        boolean needSort = false;
        BookShelf shelf = BookManager.getLocalBooks();
        BookShelf nonLetterBooks = new BookShelf("localbook", 500);
        BookShelf letterBooks = new BookShelf("localbook", 500);
        for (int i = 0; i < shelf.size(); i++) {
            Book book = (Book) shelf.getItem(i);
            String filename = book.getTempFilePath();
            char firstChar = filename.charAt(filename.lastIndexOf('/') + 1);
            // A name whose first character is code 0 goes into neither group. If regrouping
            // happens, that book is no longer on the shelf.
            if (firstChar != 0) {
                if ((firstChar <= 'z' && firstChar >= 'a') || (firstChar <= 'Z' && firstChar >= 'A')) {
                    needSort = true;
                    letterBooks.add(book);
                } else if (firstChar >= '0' && firstChar <= '9') {
                    needSort = true;
                    letterBooks.add(book);
                } else {
                    nonLetterBooks.add(book);
                }
            }
        }
        // If no name starts with a letter or digit, the shelf is left exactly as it was.
        if (needSort) {
            shelf.clear();
            for (int i = 0; i < nonLetterBooks.size(); i++) {
                shelf.add((Book) nonLetterBooks.getItem(i));
            }
            for (int i = 0; i < letterBooks.size(); i++) {
                shelf.add((Book) letterBooks.getItem(i));
            }
        }
    }

    /**
     * Recursive depth-first walk that runs on the scanning thread. Directory URLs end in '/'. Each
     * .txt file gets a 256-byte sample read to detect its encoding and is then inserted into the
     * shelf. The walk stops when stopRequested is set or foundCount reaches the shelf limit, and
     * every exception is printed and skipped so one bad path does not end the scan.
     */
    private void scanPath(String path) {
        if (!this.stopRequested && foundCount != bookShelf.capacity()) {
            try {
                if (path.endsWith("/")) {
                    scannedDirCount++;
                    Enumeration entries = null;
                    // The listing is taken and the connection closed before recursing, so only one
                    // directory connection is open at a time.
                    FileConnection dirConnection = (FileConnection) Connector.open(path, Connector.READ_WRITE);
                    if (dirConnection != null) {
                        // The true argument includes hidden entries. Subdirectories are always
                        // followed, while plain files whose names start with '$' are skipped.
                        try {
                            entries = dirConnection.list("*", true);
                        } finally {
                            dirConnection.close();
                        }
                    }
                    while (entries != null && entries.hasMoreElements()) {
                        // Checked before each entry so a cancel takes effect in the middle of a
                        // large directory instead of after it.
                        if (this.stopRequested) {
                            return;
                        }
                        String name = entries.nextElement().toString();
                        if (name.endsWith("/") || !name.toLowerCase().startsWith("$")) {
                            scanPath(new StringBuffer().append(path).append(name).toString());
                        }
                    }
                } else if (path.toLowerCase().endsWith(".txt")) {
                    // Any path containing "system" or "log", in any case, is ignored, and this
                    // applies to directory names along the path as well as file names.
                    if (path.toLowerCase().indexOf("system") == -1 && path.toLowerCase().indexOf("log") == -1) {
                        // An existing Book for this path is reused and its encoding, size and
                        // folder flag are refreshed. Otherwise a new Book is built, with its title
                        // taken from the file name minus the last four characters, such as "novel"
                        // from "novel.txt".
                        Book book = BookShelf.findBook(path);
                        if (book == null) {
                            book = new Book(1);
                            book.title = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
                            book.path = path;
                            String bookPath = book.path;
                            int last = bookPath.lastIndexOf('/');
                            String parent = bookPath.substring(0, last);
                            book.inQqReaderDir = parent.substring(parent.lastIndexOf('/') + 1).equals("QQReader_New");
                            FileConnection connection = null;
                            DataInputStream stream = null;
                            try {
                                connection = (FileConnection) Connector.open(path, Connector.READ_WRITE);
                                if (connection != null) {
                                    if (connection.exists()) {
                                        if (!connection.canRead()) {
                                            // Makes the file readable when it is not already, so
                                            // the sample read below can succeed.
                                            connection.setReadable(true);
                                        }
                                        // Only the first 256 bytes are read to detect the encoding
                                        byte[] data;
                                        if (connection.fileSize() > 256) {
                                            data = new byte[256];
                                        } else {
                                            data = new byte[((int) connection.fileSize())];
                                        }
                                        stream = connection.openDataInputStream();
                                        stream.read(data);
                                        if (book.inQqReaderDir) {
                                            // Samples from files in that fixed folder are passed
                                            // through the xorNibbles transform before encoding
                                            // detection, because their stored bytes differ from
                                            // plain text.
                                            data = Scrambler.xorNibbles(data);
                                        }
                                        book.encoding = TextDecoder.detectEncoding(data);
                                        book.size = connection.fileSize();
                                        String decode = TextDecoder.decode(data, book.encoding);
                                        // A sample that decodes to nothing marks the encoding as
                                        // -1. addBookToShelf later refuses such books with an
                                        // encoding error message.
                                        if (decode == null || decode.equals("")) {
                                            book.encoding = -1;
                                        }
                                        connection.close();
                                        connection = null;
                                        stream.close();
                                        stream = null;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (stream != null) {
                                        stream.close();
                                    }
                                    if (connection != null) {
                                        connection.close();
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        } else {
                            String bookPath = book.path;
                            int last = bookPath.lastIndexOf('/');
                            String parent = bookPath.substring(0, last);
                            book.inQqReaderDir = parent.substring(parent.lastIndexOf('/') + 1).equals("QQReader_New");
                            FileConnection connection = null;
                            DataInputStream stream = null;
                            try {
                                connection = (FileConnection) Connector.open(path, Connector.READ_WRITE);
                                if (connection != null) {
                                    if (connection.exists()) {
                                        if (!connection.canRead()) {
                                            connection.setReadable(true);
                                        }
                                        byte[] data;
                                        if (connection.fileSize() > 256) {
                                            data = new byte[256];
                                        } else {
                                            data = new byte[((int) connection.fileSize())];
                                        }
                                        stream = connection.openDataInputStream();
                                        stream.read(data);
                                        if (book.inQqReaderDir) {
                                            data = Scrambler.xorNibbles(data);
                                        }
                                        book.encoding = TextDecoder.detectEncoding(data);
                                        book.size = connection.fileSize();
                                        String decode = TextDecoder.decode(data, book.encoding);
                                        if (decode == null || decode.equals("")) {
                                            book.encoding = -1;
                                        }
                                        connection.close();
                                        connection = null;
                                        stream.close();
                                        stream = null;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (stream != null) {
                                        stream.close();
                                    }
                                    if (connection != null) {
                                        connection.close();
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        // Pauses 50 ms for each text file so the scan thread yields time to
                        // painting and input.
                        Thread.sleep(50);
                        // Empty files, or files whose size was never set because opening failed,
                        // are never added to the list.
                        if (book.size == 0) {
                            return;
                        }
                        // Files outside that fixed folder are always accepted. Inside it, only
                        // type 106, or type 105 when not hidden, is accepted.
                        if (path.indexOf("QQReader_New/") == -1 || book == null || book.status == 106 || (book.status == 105 && !book.finished)) {
                            foundCount++;
                            this.progressPanel.setLabel(new StringBuffer().append("共找到").append(foundCount).append("本").toString());
                            // Keep the list ordered by file size, largest first
                            int index;
                            // Inserts before the first book that is strictly smaller, which keeps
                            // the list ordered largest first. Ties go after existing equal sizes:
                            // with [900, 500, 100], a new 500 goes in at index 2, giving [900,
                            // 500, 500, 100]. If no book is smaller, the loop runs to the end and
                            // the book is appended.
                            for (index = 0; index < bookShelf.size(); index++) {
                                Book other = (Book) bookShelf.getItem(index);
                                if (book.size > other.size) {
                                    BookManager.addLocalBook(index, book);
                                    break;
                                }
                            }
                            if (index == bookShelf.size()) {
                                BookManager.addLocalBook(index, book);
                            }
                            ItemScheduler.repaintRequested = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the status bar's text only when no scan is running and no link is focused, and an
     * empty string otherwise. paintExtra paints the status bar whenever this result is non-null.
     */
    public final String getTipText() {
        String text = "";
        if (!this.progressPanel.isVisible() && getSelectedLink() == null) {
            text = this.footer.getText();
        }
        return text;
    }

    /**
     * These three callbacks enable the action only for index 0 and refuse every other index,
     * whatever the link is.
     */
    public final boolean handleCommand(int first, SettingItem link) {
        switch (first) {
            case 0:
                return true;
            default:
                return false;
        }
    }

    public final boolean onItemSelect(int first, SettingItem link) {
        switch (first) {
            case 0:
                return true;
            default:
                return false;
        }
    }

    public final boolean onItemAction(int first, SettingItem link) {
        switch (first) {
            case 0:
                return true;
            default:
                return false;
        }
    }

    /**
     * Reloads the focus image on every paint before the children draw. During a scan the shadow
     * image is drawn 21 times side by side along the top edge.
     */
    public final void paint(Graphics g) {
        this.bookList.focusImage = null;
        this.bookList.focusImage = ImageLoader.loadSkinImage("line_focus.png");
        super.paint(g);
        if (this.shadowImage != null && this.progressPanel.isVisible()) {
            for (int i = 0; i < 21; i++) {
                g.drawRegion(this.shadowImage, 0, 0, this.shadowImage.getWidth(), this.shadowImage.getHeight(), 0, this.shadowImage.getWidth() * i, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    static void searchRootsAndFilter(BookSearchScreen searchScreen, String keyword) {
        try {
            Enumeration rootEnum = FileSystemRegistry.listRoots();
            while (rootEnum != null && rootEnum.hasMoreElements()) {
                searchScreen.scanPath(new StringBuffer().append("file:///").append(rootEnum.nextElement().toString()).toString());
            }
        } catch (Exception e) {
            // If listing roots or scanning throws, stopRequested is cleared so that a later search
            // does not start in a cancelled state.
            searchScreen.stopRequested = false;
            e.printStackTrace();
        }
        if (BookManager.getLocalBooks().size() > 0) {
            // Keyword filtering is skipped for an empty keyword. In that case all found books stay
            // on the shelf and are only regrouped.
            if (!keyword.equals("") && keyword != null) {
                try {
                    filterShelfByKeyword(keyword);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            sortShelfByName();
        }
    }
}
