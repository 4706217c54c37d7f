/*
 * Writes text files in several encodings and some that must not count as books to the card's c/
 * and e/ roots. It then drives the MIDlet by key presses and commands through scanning, keyword
 * search, the scan list, the folder browser and shelf management. The tests rely on name order, a1
 * to d6: books added, the last book read and the files removed in one test are what the next test
 * sees. Helpers read private fields, dialog lines and the reader's page through Phone.field and
 * wait on screen and header text, because scanning and opening run on other threads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Local books: scan, keyword scan, scan list, file browser and shelf management, driven
 * through the shelf's menus on books the test writes to the card (roots c/ and e/). The tests run
 * in name order and share the MIDlet: each leaves the shelf as the next one expects it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocalBooksTest {
    /**
     * Chapter texts repeated to give the books different sizes; the first uses CRLF line ends and
     * the others use LF only.
     */
    private static final String WIND = "第一章 风起\r\n天色渐暗，城外的山路上只剩下一个背着书箱的少年。\r\n";
    private static final String ROAD = "第一章 江湖\n江湖路远，侠客行。十步杀一人，千里不留行。\n";
    private static final String STAR = "序章 星辰\n夜空中最亮的星，照亮了少年回家的路。\n";
    private static final String SANGUO = "第一回 宴桃园豪杰三结义\n话说天下大势，分久必合，合久必分。\n";

    /**
     * The e/ root is made before any book goes there, so the browser lists both roots.
     */
    @BeforeClass
    public static void startWithBooksOnTheCard() throws Exception {
        Phone.start();
        new File(Phone.card, "e").mkdirs();
        write("c/风起.txt", repeat(WIND, 40).getBytes("GBK"));
        write("c/小说/侠客行.txt", repeat(ROAD, 20).getBytes("GBK"));
        write("c/sanguo.txt", repeat(SANGUO, 20).getBytes("UTF-8"));
        // getBytes("UTF-16LE") writes no mark, so an FF FE mark is put in front by hand, as the
        // encoding check expects.
        byte[] star = repeat(STAR, 12).getBytes("UTF-16LE");
        write("e/星辰.txt", concat(new byte[] {(byte) 0xFF, (byte) 0xFE}, star));
        // Only two bytes. The scan lists the file, but it later proves undecodable.
        write("c/x.txt", new byte[] {(byte) 0xEF, (byte) 0xBB});
        // An upper-case .TXT extension is still listed as a book.
        write("c/UPPER.TXT", "Chapter 1".getBytes("US-ASCII"));
        // none of these is a book the scan lists
        write("c/notes.doc", repeat(ROAD, 5).getBytes("GBK"));
        write("c/log/日志.txt", ROAD.getBytes("GBK"));
        write("c/System/系统.txt", ROAD.getBytes("GBK"));
        write("c/Blog/博客.txt", ROAD.getBytes("GBK"));
        write("c/$隐藏.txt", ROAD.getBytes("GBK"));
        write("c/空.txt", new byte[0]);
        // Dismisses the first-run menu before any test presses a key.
        Phone.press(Phone.RSK); // the first-run welcome menu
    }

    @Test
    public void a1_scanAllListsTheTxtBooksOfEveryRootLargestFirst() throws Exception {
        Phone.press(Phone.LSK, '2', '1'); // 打开本地 ▸ 扫描全部
        assertEquals(1, ItemScheduler.getInstance().currentScreen);
        // The scan found exactly the six books and none of the excluded files; the footer gives
        // the same count.
        scanDone();
        assertEquals(Arrays.asList("风起", "侠客行", "星辰", "sanguo", "UPPER", "x"), titles());
        assertEquals("共6本", Phone.screen().getStatusBar().getText());
        // Encoding codes match what CharsetProbe gives: 12 for GBK, 4 for UTF-8 without a mark, 1
        // for UTF-16LE with its mark.
        assertEquals(12, local("风起").encoding);
        assertEquals(4, local("sanguo").encoding);
        assertEquals(1, local("星辰").encoding);
        // A book in a subfolder keeps its full card path.
        assertEquals("file:///c/小说/侠客行.txt", local("侠客行").path);
        // The scan list is saved to this file, so the last-scan entry can show it again without
        // scanning.
        assertTrue(new File(Phone.appFolder(), "localtxt.dat").isFile());

        Phone.press(Phone.RSK, Phone.LSK, '2', '2'); // back, then 打开本地 ▸ 上次扫描
        assertEquals(1, ItemScheduler.getInstance().currentScreen);
        assertEquals(6, titles().size());
    }

    @Test
    public void a2_keywordScanListsOnlyNamesHoldingTheKeyword() throws Exception {
        Phone.press(Phone.RSK, Phone.LSK, '2', '4'); // 打开本地 ▸ 关键字扫描
        Form form = (Form) shown(Form.class);
        assertEquals("关键字扫描", form.getTitle());
        TextField field = (TextField) form.get(0);
        // A keyword of only a space counts as empty and is refused with an alert.
        field.setString(" ");
        Phone.command(form, "搜索");
        assertEquals("搜索内容不能为空", alert());

        field.setString("行");
        Phone.command(form, "搜索");
        // The header is empty while a scan runs and reads 菜单 once it ends, so the two waits
        // bracket the whole scan.
        Phone.waitFor(() -> "".equals(BookSearchScreen.getInstance().getHeaderText()), 5000);
        scanDone();
        assertEquals(Arrays.asList("侠客行"), titles());
        // the folder name is no part of the name
        search("小说");
        assertEquals(Arrays.asList(), titles());
        // the keyword may end the name or be all of it, but not be longer than it
        search("guo");
        assertEquals(Arrays.asList("sanguo"), titles());
        search("星辰");
        assertEquals(Arrays.asList("星辰"), titles());
        // a scan started off the canvas thread, as LoaderThread starts it, wakes the idle canvas
        Thread.sleep(5500); // the count in the footer keeps the canvas drawing for 5 s
        // Started on a new thread, not from a key, to check that the scan still redraws the list.
        new Thread(() -> BookSearchScreen.getInstance().startSearch("行")).start();
        Phone.waitFor(() -> "".equals(BookSearchScreen.getInstance().getHeaderText()), 5000);
        scanDone();
        assertEquals(Arrays.asList("侠客行"), titles());
        // A keyword longer than 风起 finds nothing, although the name is part of it.
        search("风起云涌");
        assertEquals(Arrays.asList(), titles());
    }

    @Test
    public void a3_rightSoftKeyStopsAScan() throws Exception {
        // Sixty more books slow the scan enough that it can be stopped part way.
        for (int i = 0; i < 60; i++) {
            write("e/many/book" + i + ".txt", ROAD.getBytes("GBK"));
        }
        Phone.press(Phone.RSK, Phone.LSK, '2', '1');
        // While scanning, the right soft key reads 取消 instead of going back.
        assertEquals("取消", Phone.screen().getFooterText());
        Phone.press(Phone.RSK);
        scanDone();
        // The six books plus the sixty added make 66, so fewer shows that the scan stopped early;
        // the list screen stays open.
        assertTrue(titles().size() < 66);
        assertEquals(1, ItemScheduler.getInstance().currentScreen);
    }

    @Test
    public void b1_scanListReadsAndAddsTheSelectedBook() throws Exception {
        Phone.press(Phone.RSK, Phone.LSK, '2', '1');
        scanDone();
        // A full scan now lists all 66 books, which the key checks below count on.
        assertEquals(66, titles().size());
        // FIRE: on the shelf as a local book, and open in the reader
        Phone.press(Phone.DOWN, Phone.FIRE);
        Book road = local("侠客行");
        assertTrue(shelf().contains(road));
        // Status 106 marks the book as local on the shelf.
        assertEquals(106, road.status);
        assertEquals(2, ItemScheduler.getInstance().currentScreen);
        assertTrue(pageText(), pageText().startsWith("第一章 江湖"));

        // menu 阅读 does the same for the UTF-16 book
        Phone.press(Phone.RSK, Phone.LSK, '2', '2', Phone.DOWN, Phone.LSK, '1');
        assertEquals(2, ItemScheduler.getInstance().currentScreen);
        assertTrue(shelf().contains(local("星辰")));
        assertTrue(pageText(), pageText().contains("夜空中最亮的星"));

        // '5' adds only, once
        Phone.press(Phone.RSK, Phone.LSK, '2', '2', Phone.DOWN);
        assertEquals("sanguo", selected().title);
        Phone.press('5');
        // Adding does not leave the list; a second add of the same book is refused with another
        // tip.
        assertEquals("已添加至书架", tip());
        assertEquals(1, ItemScheduler.getInstance().currentScreen);
        assertTrue(shelf().contains(local("sanguo")));
        Phone.waitFor(() -> !tipShown(), 5000);
        Phone.press('5');
        assertEquals("本书已在书架中存在", tip());
        Phone.waitFor(() -> !tipShown(), 5000);

        // '6' last, '3' first, '4' next page, '1' back a page; RSK back to the shelf
        ListMenu list = (ListMenu) Phone.field(Phone.screen(), "bookList");
        Phone.press('6');
        // With 66 rows the last index is 65; page down from the top lands on index visibleCount,
        // and page up returns to 0.
        assertEquals(65, list.getFocusIndex());
        Phone.press('3');
        assertEquals(0, list.getFocusIndex());
        Phone.press('4');
        assertEquals(list.visibleCount, list.getFocusIndex());
        Phone.press('1');
        assertEquals(0, list.getFocusIndex());
        Phone.press(Phone.RSK);
        assertEquals(0, ItemScheduler.getInstance().currentScreen);
    }

    @Test
    public void b2_scanListRefusesAMissingOrUndecodableFile() throws Exception {
        Phone.press(Phone.LSK, '2', '2', '6');
        // Jumping to the last row selects x, the file with the cut-short mark.
        assertEquals("x", selected().title); // a UTF-8 mark cut short: no encoding
        Phone.press(Phone.FIRE);
        assertEquals("本书编码错误，无法操作", tip());
        Phone.waitFor(() -> !tipShown(), 5000);
        assertFalse(shelf().contains(local("x")));

        Phone.press(Phone.UP);
        // UPPER sits just above x; its file is deleted after the scan, so opening it is refused
        // and the book is not added.
        Book upper = selected();
        assertTrue(new File(Phone.card, "c/UPPER.TXT").delete());
        Phone.press(Phone.FIRE);
        assertEquals("本书已不存在", tip());
        Phone.waitFor(() -> !tipShown(), 5000);
        assertFalse(shelf().contains(upper));
        assertEquals(1, ItemScheduler.getInstance().currentScreen);
        Phone.press(Phone.RSK);
    }

    @Test
    public void c1_fileBrowserWalksFoldersAndOpensOrAddsTxtFiles() throws Exception {
        // A UTF-8 file with a leading mark, added now so only the browser sees it; its code must
        // be 10.
        write("c/新书.txt", ("\uFEFF" + repeat("第一节 新的开始\n春风又绿江南岸，明月何时照我还。\n", 10)).getBytes("UTF-8"));
        write("c/旧书.txt", repeat(ROAD, 3).getBytes("GBK"));
        Phone.press(Phone.LSK, '2', '3'); // 打开本地 ▸ 按目录浏览
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) shown(javax.microedition.lcdui.List.class);
        // The browser's first level lists one entry per root, each ending in a slash.
        assertEquals(Arrays.asList("c/", "e/"), sorted(list));
        open(list, "c/");
        assertEquals("c/", list.getTitle());
        // folders and .txt files only
        assertEquals(Arrays.asList("$隐藏.txt", "..(上级文件夹)", "Blog/", "QQReader_New/", "System/", "log/", "sanguo.txt", "x.txt",
                "小说/", "新书.txt", "旧书.txt", "空.txt", "风起.txt"), sorted(list));
        open(list, "小说/");
        assertEquals(Arrays.asList("..(上级文件夹)", "侠客行.txt"), entries(list));
        open(list, "..(上级文件夹)");
        assertEquals("c/", list.getTitle());

        open(list, "新书.txt");
        // Opening a .txt file from the browser puts it on the shelf and shows it in the reader.
        Book fresh = BookShelf.findBook("file:///c/新书.txt");
        assertTrue(shelf().contains(fresh));
        assertEquals(10, fresh.encoding);
        assertEquals(2, ItemScheduler.getInstance().currentScreen);
        assertTrue(pageText(), pageText().contains("第一节 新的开始"));
        // the reader goes back to the list; a second book opens in the reader again
        Phone.press(Phone.RSK);
        // RSK in the reader returns to the same list object, not to the shelf.
        assertSame(list, shown(javax.microedition.lcdui.List.class));
        open(list, "风起.txt");
        Book wind = BookShelf.findBook("file:///c/风起.txt");
        assertTrue(shelf().contains(wind));
        assertEquals(12, wind.encoding);
        assertSame(ReaderScreen.getInstance(), Phone.screen());
        assertTrue(pageText(), pageText().startsWith("第一章 风起"));
        Phone.press(Phone.RSK);

        select(list, "旧书.txt");
        Phone.command(list, "添加到书架");
        assertEquals("已添加至书架", alert());
        Phone.command(list, "添加到书架");
        assertEquals("本书已在书架中存在", alert());
        // A book added without opening still gets its encoding worked out, 12 for this GBK file.
        assertEquals(12, BookShelf.findBook("file:///c/旧书.txt").encoding);
        select(list, "空.txt");
        Phone.command(list, "添加到书架");
        // An empty file is refused and never becomes a book.
        assertEquals("文件内容为空", alert());
        assertNull(BookShelf.findBook("file:///c/空.txt"));
        // a full shelf refuses the book and tells the shelf's own limit
        String full = "已达到书架上限" + shelf().capacity() + "个，请删除一些后重试";
        Field max = BookShelf.class.getDeclaredField("maxSize");
        max.setAccessible(true);
        // Setting maxSize to the current size makes the shelf full without adding books. The limit
        // is put back to 200 before the assertion, so a failure does not leave the shelf full.
        max.set(shelf(), shelf().size());
        select(list, "$隐藏.txt");
        Phone.command(list, "添加到书架");
        max.set(shelf(), 200);
        assertEquals(full, alert());

        // 取消 closes the browser and goes back to the main canvas on screen 0.
        Phone.command(list, "取消");
        Phone.waitFor(() -> Phone.shown() == ItemScheduler.getInstance(), 5000);
        assertEquals(0, ItemScheduler.getInstance().currentScreen);
    }

    @Test
    public void d1_shelfHeaderShowsTheLastBookReadAndFireOpensBooks() throws Exception {
        DownloadMonitor shelfTab = AppScreens.getInstance().shelfPanel;
        // The header shows the book last opened in c1.
        assertEquals("风起", DownloadMonitor.currentBook.title);
        // '3' moves to the top, where the header is; FIRE there opens the book it shows.
        Phone.press('3', Phone.FIRE); // top: the header
        assertTrue(shelfTab.bookSelected);
        assertEquals(2, ItemScheduler.getInstance().currentScreen);
        assertTrue(pageText().startsWith("第一章 风起"));
        Phone.press(Phone.RSK);

        Phone.press(Phone.DOWN);
        // Moves down at most twenty rows looking for sanguo, because its row depends on the books
        // added before.
        for (int i = 0; i < 20 && shelfTab.bookList.getSelectedItem() != BookShelf.findBook("file:///c/sanguo.txt"); i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals(2, ItemScheduler.getInstance().currentScreen);
        assertTrue(pageText().startsWith("第一回"));
        Phone.press(Phone.RSK);
        // Reading sanguo makes it the header's book, which the next tests work on.
        assertEquals("sanguo", DownloadMonitor.currentBook.title);
        assertTrue(shelfTab.bookSelected);
    }

    @Test
    public void d2_bookPropertiesShowNamePathSizeAndLastReadTime() throws Exception {
        // Shelf menu, entry 3, then its entry 3: the properties form for the header's book.
        Phone.press(Phone.LSK, '3', '3'); // 图书管理 ▸ 图书属性
        Form form = (Form) shown(Form.class);
        assertEquals("图书属性", form.getTitle());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            text.append(((StringItem) form.get(i)).getText());
        }
        String info = text.toString();
        assertTrue(info, info.startsWith("图书名称：sanguo\n存储路径：c\n文件大小：1k\n最后阅读时间："));
        // sanguo was just read, so a time is shown instead of 无.
        assertFalse(info, info.endsWith("无\n"));
        Phone.command(form, "返回");
        Phone.waitFor(() -> Phone.shown() == ItemScheduler.getInstance(), 5000);
    }

    @Test
    public void d3_deleteAsksByTheBooksStateAndDeletesDownloadedFiles() throws Exception {
        // a local book leaves the shelf, its file stays
        Phone.press(Phone.LSK, '3', '1');
        // A local book's delete prompt says the file stays, and the file is still on the card
        // afterwards.
        assertEquals("确定从书架删除此书（不会删除实际文件）?", dialogText());
        Phone.press(Phone.LSK);
        assertFalse(shelf().contains(BookShelf.findBook("file:///c/sanguo.txt")));
        assertTrue(new File(Phone.card, "c/sanguo.txt").isFile());

        // a downloaded book (105) goes with its file
        File download = new File(Phone.appFolder(), "下载.txt");
        Files.write(download.toPath(), repeat(STAR, 3).getBytes("UTF-8"));
        // Adds a book whose file is in the app's folder, as a finished download would be.
        AppScreens.getInstance().shelfPanel.addLocalBook("下载", "bookId=1&type=0", 0, false, true);
        // '6' jumps to the last row, where the new entry is.
        Phone.press(Phone.RSK, '6');
        assertEquals(105, ((Book) AppScreens.getInstance().shelfPanel.bookList.getSelectedItem()).status);
        Phone.press(Phone.LSK, '3', '1');
        assertEquals("确定从书架删除此书?（同时删除实际文件）", dialogText());
        Phone.press(Phone.LSK);
        // For status 105, deleting also removes the file.
        assertFalse(download.exists());
        assertNull(shelfBook("下载"));
    }

    @Test
    public void d4_aBookWhoseFileIsGoneOffersToLeaveTheShelf() throws Exception {
        // Selects the header's book, whose card file is deleted before it is opened.
        Phone.press('3');
        Book header = DownloadMonitor.currentBook;
        assertTrue(new File(Phone.card, header.path.substring("file:///".length())).delete());
        Phone.press(Phone.FIRE);
        assertEquals("本书已不存在，无法打开是否从我的书架中删除?", dialogText());
        Phone.press(Phone.LSK);
        // Accepting the offer removes the book and stays on the shelf.
        assertFalse(shelf().contains(header));
        assertEquals(0, ItemScheduler.getInstance().currentScreen);
    }

    @Test
    public void d6_clearingEmptiesTheShelfAndItsStore() throws Exception {
        Phone.press(Phone.LSK, '3', '2');
        assertEquals("确定清空我的书架？", dialogText());
        Phone.press(Phone.LSK);
        assertEquals(0, shelf().size());
        // Clearing the shelf also removes its record store.
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("myShelvesBooksDB"));
    }

    // ---- helpers

    private static void write(String path, byte[] data) throws Exception {
        // Paths are relative to the card, and missing folders are made first.
        File f = new File(Phone.card, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    private static String repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(s);
        }
        return b.toString();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // copyOf pads a with zeros to the full length; b then fills the tail.
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static BookShelf shelf() {
        return DownloadMonitor.shelf;
    }

    /**
     * Finds a shelf entry by title, or returns null when none matches.
     */
    private static Book shelfBook(String title) {
        for (int i = 0; i < shelf().size(); i++) {
            if (((Book) shelf().getItem(i)).title.equals(title)) {
                return (Book) shelf().getItem(i);
            }
        }
        return null;
    }

    /**
     * The titles of the current scan list, in the list's order.
     */
    private static List<String> titles() {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < BookManager.getLocalBooks().size(); i++) {
            r.add(((Book) BookManager.getLocalBooks().getItem(i)).title);
        }
        return r;
    }

    /**
     * Fails the test instead of returning null, so a missing book is named at once.
     */
    private static Book local(String title) {
        BookShelf books = BookManager.getLocalBooks();
        for (int i = 0; i < books.size(); i++) {
            if (((Book) books.getItem(i)).title.equals(title)) {
                return (Book) books.getItem(i);
            }
        }
        throw new AssertionError(title + " not in the scan list");
    }

    private static void scanDone() throws Exception {
        // A scan is over once the header reads 菜单; idle then lets the list finish redrawing.
        Phone.waitFor(() -> "菜单".equals(BookSearchScreen.getInstance().getHeaderText()), 20000);
        Phone.idle();
    }

    private static void search(String keyword) throws Exception {
        // Back to the shelf, then the keyword-scan form.
        Phone.press(Phone.RSK, Phone.LSK, '2', '4');
        Form form = (Form) shown(Form.class);
        ((TextField) form.get(0)).setString(keyword);
        Phone.command(form, "搜索");
        Phone.waitFor(() -> "".equals(BookSearchScreen.getInstance().getHeaderText()), 5000);
        scanDone();
    }

    private static Book selected() throws Exception {
        // The scan list's selected row, read from the screen's private list field.
        return (Book) ((ListMenu) Phone.field(Phone.screen(), "bookList")).getSelectedItem();
    }

    private static boolean tipShown() throws Exception {
        // Tips on the scan screen appear in its private message box.
        return ((Widget) Phone.field(BookSearchScreen.getInstance(), "messageBox")).isVisible();
    }

    private static String tip() throws Exception {
        // Asserts the tip is visible first, so stale lines from a hidden box are not read.
        assertTrue(tipShown());
        return String.join("", (String[]) Phone.field(Phone.field(BookSearchScreen.getInstance(), "messageBox"), "lines"));
    }

    /** The text of the dialog over the current screen. */
    private static String dialogText() throws Exception {
        // Confirm dialogs keep their text in titleLines and other dialogs in lines; newlines are
        // removed before comparing.
        SettingItem dialog = Phone.screen().getSelectedLink();
        assertNotNull(dialog);
        String name = dialog instanceof ConfirmDialog ? "titleLines" : "lines";
        return String.join("", (String[]) Phone.field(dialog, name)).replace("\n", "");
    }

    /** The text of the reader's first line on the page. */
    private static String pageText() throws Exception {
        // The reader's current title, trimmed, taken from its private pager.
        return ((FileTextPager) Phone.field(Phone.screen(), "pageEngine")).getCurrentTitle().trim();
    }

    private static Displayable shown(Class<?> type) throws Exception {
        // Waits until a displayable of this class is shown, then returns whatever is shown.
        Phone.waitFor(() -> type.isInstance(Phone.shown()), 5000);
        return Phone.shown();
    }

    /** The text of the alert shown, once it has timed out. */
    private static String alert() throws Exception {
        // The text is read first; the wait then lets the alert time out, so the next command goes
        // to the screen behind it.
        String text = ((Alert) shown(Alert.class)).getString();
        Phone.waitFor(() -> !(Phone.shown() instanceof Alert), 5000);
        return text;
    }

    private static List<String> entries(javax.microedition.lcdui.List list) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            r.add(list.getString(i));
        }
        return r;
    }

    private static List<String> sorted(javax.microedition.lcdui.List list) {
        List<String> r = entries(list);
        // Sorted by natural String order, so the expected lists do not depend on the order the
        // card lists files in.
        r.sort(null);
        return r;
    }

    private static void select(javax.microedition.lcdui.List list, String entry) {
        // An entry that is not listed gives index -1 to setSelectedIndex.
        list.setSelectedIndex(entries(list).indexOf(entry), true);
    }

    private static void open(javax.microedition.lcdui.List list, String entry) throws Exception {
        select(list, entry);
        Phone.command(list, "打开");
        // Waits for the phone to go idle, so the opened folder or book is in place before the next
        // check.
        Phone.idle();
    }

    @Test
    public void a4_pageDownOnAShortScanListWhoseRowsFillTheViewExactly() throws Exception {
        // Runs after a3 and before b1. Only 侠客行 contains 行, so the list has one row.
        search("行");
        ListMenu list = (ListMenu) Phone.field(Phone.screen(), "bookList");
        int height = list.getHeight();
        // Sets the height to exactly the visible rows times the row height, then lays the list out
        // again.
        list.setHeight(list.visibleCount * list.rowHeight); // a screen that leaves no partial row
        list.recalculateLayout();
        try {
            // Page down on the one-row list must not scroll past the top or move the selection off
            // the only book.
            Phone.press('4');
            assertEquals(0, list.topIndex);
            assertEquals("侠客行", selected().title);
        } finally {
            // The height is put back in finally, so later tests see the normal layout even if this
            // one fails.
            list.setHeight(height);
            list.recalculateLayout();
        }
    }

    @Test
    public void c2_fileBrowserGoesBackToTheRootsWhenAFolderCannotBeListed() throws Exception {
        // A folder made now, so it is listed when c/ is opened and deleted before it is opened.
        File gone = new File(Phone.card, "c/旧目录");
        assertTrue(gone.mkdirs());
        Phone.press(Phone.LSK, '2', '3');
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) shown(javax.microedition.lcdui.List.class);
        open(list, "c/");
        assertTrue(gone.delete());
        open(list, "旧目录/");
        // Opening a folder that no longer exists brings the list back to the roots, titled with a
        // single slash.
        assertEquals("/", list.getTitle());
        assertEquals(Arrays.asList("c/", "e/"), sorted(list));
        Phone.command(list, "取消");
        Phone.waitFor(() -> Phone.shown() == ItemScheduler.getInstance(), 5000);
    }

    /** Chooses the command with this label, as the phone does when the user picks it. */

}
