package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The store tab against the book-store stand-in, one job after the other on one running phone:
 * home, images, links, back, refresh, retry, search, page jump, reading online, the reading
 * history, a paid chapter, the rules of the pages, and cancelling a page load.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoreTabTest {
    /**
     * Opening of every page that reply() sends in l_, m_ and n_: the XML prolog, then page, then
     * data. Each caller writes its own data fields, closes data and adds its rows and the closing
     * page tag.
     */
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<page><data>";

    /**
     * The server starts before the phone and nothing here stops either one, so every test shares
     * one phone with the pages, record stores, history and settings that earlier tests left in it.
     */
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.startServer();
        Phone.start();
    }

    /**
     * With totalBytes at the current time, the first page has pageid index and no userid, and
     * nothing replaces it. With totalBytes on a day of last month, a fetch starts and its page,
     * the one with a userid, is shown. Its covers and the page are written to record stores, and a
     * later onInit shows the written page again.
     */
    @Test
    public void a_homeShowsTheBundledPageThenTheFetchedOneOnANewDayAndKeepsIt() throws Exception {
        AppConfig.totalBytes = System.currentTimeMillis(); // the index was fetched earlier today
        Phone.press(Phone.RSK, '9');
        assertEquals(1, AppScreens.getInstance().tabPanel.getSelectedIndex());
        Page bundled = page();
        assertEquals("index", bundled.get("pageid"));
        assertNull(bundled.get("userid"));
        assertTrue(bundled.size() >= 5);
        // This wait is fixed because an absence can't be waited for: 300 ms and then idle give a
        // fetch time to start, and getting the same Page object back shows that nothing replaced
        // the first one.
        Thread.sleep(300);
        Phone.idle();
        assertFalse(DownloadMonitor.progressDialog.isVisible());
        assertSame(bundled, page());

        // Fetched on another day: the 28th (27th) of last month, a later day of the month than today
        // for most todays.
        Calendar fetched = Calendar.getInstance();
        // Day 28 exists in every month, so add(MONTH, -1) never moves it to another day, and 27 is
        // used when today is the 28th so that the day always differs from today's. On the 10th
        // this gives the 28th of the previous month; on the 28th it gives the 27th of the previous
        // month.
        fetched.set(Calendar.DATE, fetched.get(Calendar.DATE) == 28 ? 27 : 28);
        fetched.add(Calendar.MONTH, -1);
        AppConfig.totalBytes = fetched.getTime().getTime();
        // After the repaint the test expects a fetch: first the progress dialog with its
        // connecting label, then a page that carries a userid, which the first page lacked.
        ItemScheduler.requestRepaint();
        Phone.waitFor(() -> DownloadMonitor.progressDialog.isVisible() && "正在联网，请稍候".equals(DownloadMonitor.progressDialog.getLabel()), 10000);
        Phone.waitFor(() -> page().get("userid") != null, 10000);
        waitForPage("index");
        final Vector<?> covers = page().images;
        assertEquals("http://pay.books.example/book/cover.png?bookId=124274", ((ImageItem) covers.elementAt(0)).getKey());
        // The wait expects the image store's record count to reach the number of covers on the
        // fetched page.
        Phone.waitFor(() -> storedImages() == covers.size(), 10000); // the covers, fetched and kept
        Phone.waitForStoreHome(); // the update check after them
        // The fetch must have moved totalBytes to within a minute of now, away from last month's
        // value set above.
        assertTrue(System.currentTimeMillis() - AppConfig.totalBytes < 60000);
        // Record 1 of this store holds the kept page as UTF-8 text. It must be at least 2048 bytes
        // (m_ shows that shorter home pages are not taken) and must carry the userid shown now.
        RecordStore rs = RecordStore.openRecordStore("QQCity", false);
        String kept = new String(rs.getRecord(1), "UTF-8");
        rs.closeRecordStore();
        assertTrue(kept.getBytes("UTF-8").length >= 2048);
        assertTrue(kept.contains("<userid>" + page().get("userid") + "</userid>"));

        // Changing userid in memory lets the next assertion tell the page that onInit builds from
        // record 1 apart from the page already shown.
        page().setProperty("userid", "shown before");
        store().onInit(); // the next start of the tab shows the kept page
        assertTrue(kept.contains("<userid>" + page().get("userid") + "</userid>"));
        assertEquals(covers.size(), page().images.size());
        for (Object cover : page().images) {
            assertNotNull(((ImageItem) cover).image); // from the record store: nothing was fetched
        }
    }

    /**
     * The image setting is switched through AppConfig.version. With 1, a book page's first cover
     * gets an image and the image store grows past its earlier count; with 0, the cover still has
     * no image after a second. The value 0 stays for every later test.
     */
    @Test
    public void b_imagesInAPageAreFetchedAndKeptWhenTheSettingIsOn() throws Exception {
        AppConfig.version = 1;
        // The count is taken before following the link, so the second wait sees only records added
        // beyond those the home page's covers left.
        final int kept = storedImages(); // the home page's covers
        follow("斗破苍穹", "bookinfo");
        final ImageItem cover = (ImageItem) page().images.elementAt(0);
        Phone.waitFor(() -> cover.image != null, 10000);
        Phone.waitFor(() -> storedImages() > kept, 10000);
        Phone.press(Phone.RSK);
        assertEquals("index", page().get("pageid"));

        AppConfig.version = 0; // off from here on
        follow("斗破苍穹", "bookinfo");
        // Another fixed wait: with the setting off no image should appear, and one second is the
        // time allowed for one to show up.
        Thread.sleep(1000);
        assertNull(((ImageItem) page().images.elementAt(0)).image);
        Phone.press(Phone.RSK);
    }

    /**
     * Starts with the focus on the first book of the home page, where b_ left it. The right label
     * reads 后退 (back) on a followed page and 我的书架 (my shelf) on the home page, where the right
     * soft key goes to tab 0.
     */
    @Test
    public void c_linksAreFollowedAndBackGoesThroughThePagesSeenThenToTheShelf() throws Exception {
        assertEquals("斗破苍穹", focused().getText());
        Phone.press(Phone.DOWN);
        assertEquals("首席少东的契约妻：蚀骨缠绵", focused().getText());
        Phone.press(Phone.UP);
        follow("斗破苍穹", "bookinfo");
        assertEquals("http://pay.books.example/book/showBookInfo.sc?bookId=124274", page().getUrl());
        assertEquals("在线阅读", focused().getText());
        assertEquals("后退", store().getRightLabel());

        Phone.press(Phone.RSK);
        assertEquals("index", page().get("pageid"));
        assertEquals("我的书架", store().getRightLabel());

        Page before = page();
        Phone.press(Phone.LSK, Phone.FIRE); // menu, 刷新
        // The refresh must build a new Page object, because waitForPage alone would pass at once:
        // the old page already has pageid index.
        Phone.waitFor(() -> page() != before, 10000);
        waitForPage("index");

        Phone.press(Phone.RSK);
        assertEquals(0, AppScreens.getInstance().tabPanel.getSelectedIndex());
        Phone.press('9');
        assertEquals(1, AppScreens.getInstance().tabPanel.getSelectedIndex());
    }

    /**
     * With the proxy port moved to another free port, firing the second home link must end in a
     * RetryDialog within 20 s, with the old page still shown. After the port is restored, the
     * dialog's left soft key must load that same link's book page, bookId 126665.
     */
    @Test
    public void d_aLinkThatFailsOffersARetryThatResendsIt() throws Exception {
        // The port is kept so it can be restored before the retry; the test expects each new
        // connection to read this property again.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(Phone.freePort())); // the server is gone
        Page before = page();
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.screen().getSelectedLink() instanceof RetryDialog, 20000);
        RetryDialog retry = (RetryDialog) Phone.screen().getSelectedLink();
        assertEquals("重试", retry.getLabel());
        // The first line of the message must begin with the timeout text 联网超时，请重试 (timed out,
        // please retry).
        assertTrue(((String[]) Phone.field(retry, "lines"))[0].startsWith("联网超时，请重试"));
        assertSame(before, page());

        System.setProperty("http.proxyPort", port); // the server runs again
        Phone.press(Phone.LSK);
        waitForPage("bookinfo");
        assertEquals("http://pay.books.example/book/showBookInfo.sc?bookId=126665", page().getUrl());
        Phone.press(Phone.RSK);
    }

    /**
     * The keyword must reach the URL as percent-encoded UTF-8 with style=1, and the results must
     * list the matching books in page order.
     */
    @Test
    public void e_theMenuSearchesByAuthor() throws Exception {
        Phone.press(Phone.LSK, Phone.DOWN, Phone.FIRE); // menu, 搜索
        Form form = shownForm("搜索图书");
        type(form, "林远舟");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true); // 按作者搜索
        press(form, Command.OK);
        waitForPage("search");
        // 林远舟 is three characters of three UTF-8 bytes each, so the keyword becomes nine %XX
        // groups; style=1 comes from the author choice made above.
        assertTrue(page().getUrl().endsWith("?keyword=%E6%9E%97%E8%BF%9C%E8%88%9F&style=1"));
        assertEquals("[斗破苍穹, 海边的灯塔]", bookLinks().toString());
    }

    /**
     * A keyword of only spaces must bring an Alert reading 搜索内容不能为空 (search text must not be
     * empty), leave the page as it was and show the form again. BACK then returns to the
     * ItemScheduler screen.
     */
    @Test
    public void f_anEmptySearchIsRefused() throws Exception {
        Page before = page();
        Phone.press(Phone.LSK, Phone.DOWN, Phone.FIRE);
        Form form = shownForm("搜索图书");
        // The text is two spaces and nothing else, so the tab must trim the keyword before it
        // checks for an empty one.
        type(form, "  ");
        press(form, Command.OK);
        Phone.waitFor(() -> Phone.shown() instanceof Alert, 5000);
        assertEquals("搜索内容不能为空", ((Alert) Phone.shown()).getString());
        assertSame(before, page());
        assertSame(form, shownForm("搜索图书")); // the alert ends after 2 s and the form is back
        press(form, Command.BACK);
        Phone.waitFor(() -> Phone.shown() == ItemScheduler.getInstance(), 5000);
    }

    /**
     * Starts on e_'s result page and searches 的 from the page's own search row; no choice is made
     * there, so style=0. It then uses the jump row to go to page 2 of 2 and goes back.
     */
    @Test
    public void g_theSearchRowSearchesByTitleAndTheJumpRowFetchesTheAskedPage() throws Exception {
        while (!(focused() instanceof SearchButton)) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.FIRE);
        Form form = shownForm("搜索图书");
        type(form, "的");
        press(form, Command.OK);
        // The old page already has pageid search, so the URL with the new keyword is awaited
        // first; waitForPage then waits for the load to finish.
        Phone.waitFor(() -> page().getUrl().endsWith("?keyword=%E7%9A%84&style=0"), 10000);
        waitForPage("search");
        assertEquals("1", page().get("pageno"));
        assertEquals("[首席少东的契约妻：蚀骨缠绵, 校花的贴身高手]", bookLinks().toString());

        while (!"jump-page".equals(focused().getType())) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        form = shownForm("页码跳转");
        // The label shows the current and total page, here 1 of 2: the first page lists two hits
        // of 的, and the third hit is on page 2.
        assertEquals("请输入跳转页码(1/2)", form.get(0).getLabel());
        type(form, "2");
        press(form, Command.OK);
        // pageno 2 is awaited first for the same reason as above, since the page before is also a
        // search page.
        Phone.waitFor(() -> "2".equals(page().get("pageno")), 10000);
        waitForPage("search");
        // The jump keeps the search's keyword and style and only adds pageNo=2.
        assertTrue(page().getUrl().endsWith("?keyword=%E7%9A%84&style=0&pageNo=2"));
        assertEquals("[海边的灯塔]", bookLinks().toString());
        Phone.press(Phone.RSK);
        waitForPage("index");
    }

    /**
     * Opens chapter 1 of a three-chapter book online and checks the chapter file and the history
     * entry. It then pages right into chapter 2 and left back through chapter 1 until the first
     * page of the book.
     */
    @Test
    public void h_readOnlineOpensTheChapterAndPagingFetchesTheNextAndPreviousOne() throws Exception {
        follow("斗破苍穹", "bookinfo");
        readOnline();
        final Book book = book();
        assertTrue(book.online);
        assertEquals(1, book.chapterIndex);
        assertEquals(3, book.maxChapter);
        // The file name is made of the title, the book id and the chapter number, here
        // 斗破苍穹124274.1; chapterText() reads that name from the app folder.
        assertEquals("file:///c/QQReader_New/斗破苍穹124274.1", book.path);
        assertTrue(chapterText().startsWith("第一章 失落的少年"));
        // assertSame: the front of the history must be this very Book object that the reader
        // holds.
        assertSame(book, AppConfig.readHistory.elementAt(0));
        Phone.press(Phone.LSK); // the reading menu, not a preview
        assertNotNull(Phone.screen().getPopup());
        Phone.press(Phone.RSK);

        // Each press waits for the loading bar to go; its label must then read 正在获取下一章 (fetching
        // the next chapter).
        pressUntil(Phone.RIGHT, () -> book.chapterIndex == 2);
        assertEquals("正在获取下一章...", loadingBar().getLabel());
        assertTrue(chapterText().startsWith("第二章 戒指里的声音"));

        pressUntil(Phone.LEFT, () -> book.chapterIndex == 1);
        assertEquals("正在获取上一章...", loadingBar().getLabel());
        assertTrue(chapterText().startsWith("第一章 失落的少年"));
        // After paging back from chapter 2, the reader must stand on chapter 1's last page, so the
        // following left presses walk through chapter 1 before the tip 已至本书首页 (first page of the
        // book reached) shows.
        assertTrue(pager().isLastPage());
        pressUntil(Phone.LEFT, () -> "已至本书首页".equals(toast()));
    }

    /**
     * Leaves the reader, goes home and opens the two-chapter book. Right presses must reach
     * chapter 2 and then the tip 已至本书尾页 (last page of the book reached), with the chapter index
     * still 2.
     */
    @Test
    public void i_atTheLastChapterTheReaderSaysSo() throws Exception {
        Phone.waitFor(() -> toast() == null, 5000); // a shown tip takes every key
        Phone.press(Phone.RSK); // the store again
        Phone.press(Phone.RSK); // back to the home page
        waitForPage("index");
        follow("首席少东的契约妻：蚀骨缠绵", "bookinfo");
        readOnline();
        final Book book = book();
        assertEquals(2, book.maxChapter);
        pressUntil(Phone.RIGHT, () -> book.chapterIndex == 2);
        pressUntil(Phone.RIGHT, () -> "已至本书尾页".equals(toast()));
        assertEquals(2, book.chapterIndex);
    }

    /**
     * The history, opened from the menu's third entry, lists titles most recent first. Reopening
     * the older book must open the reader on it and move it to the front. Deleting from the popup
     * then leaves one title, the menu's second entry empties the history, and opening the history
     * again shows a hint that hides itself.
     */
    @Test
    public void j_theHistoryListsTheBooksReadReopensOneAndDeletesThem() throws Exception {
        Phone.waitFor(() -> toast() == null, 5000);
        Phone.press(Phone.RSK);
        Phone.press(Phone.LSK, Phone.DOWN, Phone.DOWN, Phone.FIRE); // menu, 阅读历史
        assertEquals("[首席少东的契约妻：蚀骨缠绵, 斗破苍穹]", historyTitles().toString());
        Phone.press(Phone.DOWN, Phone.FIRE);
        // Screen 2 is the same value that readOnline() waits for when the reader opens.
        Phone.waitFor(() -> ItemScheduler.getInstance().currentScreen == 2, 5000);
        assertEquals("124274", book().id);
        assertEquals("124274", ((Book) AppConfig.readHistory.elementAt(0)).id);

        Phone.press(Phone.RSK);
        Phone.press(Phone.LSK, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.press(Phone.LSK); // one press shows 阅读 / 删除
        assertNotNull(Phone.screen().getPopup());
        // The popup's second entry, 删除 (delete), must remove 斗破苍穹, the title that reopening moved
        // to the front.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals("[首席少东的契约妻：蚀骨缠绵]", historyTitles().toString());
        Phone.press(Phone.LSK, Phone.DOWN, Phone.FIRE);
        assertEquals(0, AppConfig.readHistory.size());
        Phone.press(Phone.RSK);
        Phone.press(Phone.LSK, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertTrue(AppScreens.hintPopup.isVisible());
        // The hint reads 没有最近阅读历史: no recent reading history.
        assertEquals("没有最近阅读历史", ((String[]) Phone.field(AppScreens.hintPopup, "lines"))[0]);
        Phone.waitFor(() -> !AppScreens.hintPopup.isVisible(), 5000);
    }

    /**
     * Without a session, firing the paid chapter brings dialog 100 with the paid-chapter message,
     * and the right soft key closes it. With a session id set, dialog 102 offers to buy and its
     * left soft key brings dialog 101 for a top-up. Leaving that dialog keeps the book page and an
     * empty history.
     */
    @Test
    public void k_aPaidChapterAsksToLogInThenToBuyAndThePurchaseAnswersUnpaid() throws Exception {
        Phone.press(Phone.RSK);
        waitForPage("index");
        follow("斗破苍穹", "bookinfo");
        while (!focused().getText().startsWith("第三章")) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        MessageBox login = dialog(100);
        assertEquals("确定", login.getLabel());
        assertEquals("《斗破苍穹》第三章 第一次修炼为收费章节，购买后才能阅读", message(login));
        Phone.press(Phone.RSK);
        assertNull(Phone.screen().getSelectedLink());

        // sessionId is a private static field, so it is written by reflection with null as the
        // object, which static fields allow.
        Field session = LoginForm.class.getDeclaredField("sessionId");
        session.setAccessible(true);
        session.set(null, "s-123456"); // signed in
        // The focus is still on the chapter 3 link, so FIRE asks for that chapter again.
        Phone.press(Phone.FIRE);
        MessageBox buy = dialog(102);
        assertEquals("购买", buy.getLabel());
        Phone.press(Phone.LSK);
        MessageBox recharge = dialog(101);
        assertEquals("元宝充值", recharge.getLabel());
        assertTrue(message(recharge).startsWith("余额不足"));
        Phone.press(Phone.LSK); // to the platform's browser
        assertNull(Phone.screen().getSelectedLink());
        assertEquals("bookinfo", page().get("pageid"));
        // The history stays as empty as j_ left it, because the paid chapter was never opened.
        assertEquals(0, AppConfig.readHistory.size());
    }

    /**
     * The page's const maps $bid$ to 126665, and its link URL holds $bid$ and &amp;. Firing the
     * link must request the URL with 126665 put in and &amp; turned into &.
     */
    @Test
    public void l_aLinkGetsItsPageValueForItsDollarKeyAndItsEntitiesUnescaped() throws Exception {
        reply(HEAD + "<cmd>page</cmd><pageid>list</pageid><const key=\"$bid$\">126665</const></data>"
                + "<line><a url=\"http://pay.books.example/book/showBookInfo.sc?bookId=$bid$&amp;type=0\" focus=\"true\">x</a></line></page>");
        // reply() ends with onComplete and idle, so the new page is checked at once without a
        // wait.
        assertEquals("list", page().get("pageid"));
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> "bookinfo".equals(page().get("pageid")), 10000);
        waitForPage("bookinfo");
        assertEquals("http://pay.books.example/book/showBookInfo.sc?bookId=126665&type=0", page().getUrl());
    }

    /**
     * A home page under 2048 bytes must leave the old page in place, while a longer one, or a
     * short page with another pageid, is taken.
     */
    @Test
    public void m_aHomePageUnder2048BytesIsIgnoredOtherPagesNot() throws Exception {
        Page before = page();
        StringBuilder rows = new StringBuilder();
        // Rows for i from 0 to 9 are 84 characters and later rows are 86. The loop stops at 1800
        // or more, after 22 rows and 1872 characters, with 44 more bytes as UTF-8 from 书.
        for (int i = 0; rows.length() < 1800; i++) {
            rows.append("<line><a url=\"http://pay.books.example/book/showBookInfo.sc?bookId=").append(i).append("\">书").append(i).append("</a></line>\n");
        }
        // HEAD is 51 bytes, the data 63, the rows 1916 and the closing tag 7, for 2037 bytes: 11
        // under 2048.
        String shortHome = HEAD + "<cmd>page</cmd><pageid>index</pageid><userid>u9</userid></data>" + rows + "</page>";
        reply(shortHome);
        assertSame(before, page());
        // The added line is 620 bytes (200 填 at 3 bytes each plus 20 bytes of tags), making 2657
        // bytes in all.
        reply(shortHome.replace("</page>", "<line><p>" + new String(new char[200]).replace('\0', '填') + "</p></line></page>"));
        assertEquals("u9", page().get("userid"));
        // This page is not a home page, so no size rule applies and this short page replaces the
        // home page.
        reply(HEAD + "<cmd>page</cmd><pageid>short</pageid></data><line><p>短</p></line></page>");
        assertEquals("short", page().get("pageid"));
    }

    /**
     * A reply with no cmd element is dropped and the page stays. A cmd after the data block, and
     * in upper case, must still be read as a page.
     */
    @Test
    public void n_aReplyWithoutCmdIsIgnored() throws Exception {
        Page before = page();
        reply(HEAD + "<pageid>nocmd</pageid></data><line><p>无</p></line></page>");
        assertSame(before, page());
        reply(HEAD + "<pageid>topcmd</pageid></data><cmd>PAGE</cmd><line><p>有</p></line></page>");
        assertEquals("topcmd", page().get("pageid"));
    }

    /**
     * A server socket on a port the system picks accepts connections and never answers, so the
     * refresh stays in progress, and the right soft key must hide the progress dialog. o_ sorts
     * last, so the proxy port left pointing here affects no other test in this class.
     */
    @Test
    public void o_aPageLoadCanStillBeCancelledAfterReadingOnline() throws Exception {
        final ServerSocket silent = new ServerSocket(0); // takes requests and never answers
        Thread t = new Thread(() -> {
            // Accepted sockets are kept in this list and never read or closed, so each connection
            // stays open without a reply.
            List<Socket> held = new ArrayList<Socket>();
            try {
                while (true) {
                    held.add(silent.accept());
                }
            } catch (Exception e) {
                // the test is over
            }
        });
        // As a daemon, the thread does not keep the JVM alive after the tests; it leaves its loop
        // only when accept() throws.
        t.setDaemon(true);
        t.start();
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        Phone.press(Phone.LSK, Phone.FIRE); // menu, 刷新
        Phone.waitFor(() -> DownloadMonitor.progressDialog.isVisible(), 5000);
        assertEquals("正在联网，请稍候", DownloadMonitor.progressDialog.getLabel());
        Phone.press(Phone.RSK);
        assertFalse(DownloadMonitor.progressDialog.isVisible());
    }

    // ---- helpers -------------------------------------------------------------------------

    /** Moves the focus to the link of that text, fires it and waits for its page. */
    private static void follow(String text, String pageid) throws Exception {
        // Presses up at most 20 times, stopping on the wanted link or on a SearchButton, then
        // presses down at most 20 times. The link must lie within 20 rows of where the up presses
        // stopped, or the assertion fails.
        for (int i = 0; i < 20 && !text.equals(focused().getText()) && !(focused() instanceof SearchButton); i++) {
            Phone.press(Phone.UP);
        }
        for (int i = 0; i < 20 && !text.equals(focused().getText()); i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(text, focused().getText());
        Phone.press(Phone.FIRE);
        waitForPage(pageid);
    }

    private static void waitForPage(final String pageid) throws Exception {
        // Passes at once when the shown page already has that pageid and no dialog is up, which is
        // why tests whose next page keeps its pageid wait on something else first.
        Phone.waitFor(() -> pageid.equals(page().get("pageid")) && !DownloadMonitor.progressDialog.isVisible(), 10000);
        Phone.idle();
    }

    private static void readOnline() throws Exception {
        // 在线阅读 (read online) is the link that a book page focuses. Screen 2 with no progress
        // dialog is taken as the chapter being shown.
        assertEquals("在线阅读", focused().getText());
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> ItemScheduler.getInstance().currentScreen == 2 && !DownloadMonitor.progressDialog.isVisible(), 10000);
        Phone.idle();
    }

    /** Presses the key until the condition holds, each time after the reader has loaded what it asked. */
    private static void pressUntil(int key, Callable<Boolean> done) throws Exception {
        // The condition is checked before each press, so no key is sent if it already holds; after
        // 20 presses the final assertion fails. A null loading bar counts the same as a hidden
        // one.
        for (int i = 0; i < 20 && !done.call(); i++) {
            Phone.press(key);
            Phone.waitFor(() -> loadingBar() == null || !loadingBar().isVisible(), 10000);
            Phone.idle();
        }
        assertTrue(done.call());
    }

    /** Hands the store tab a reply to a page request, as the request queue does. */
    private static void reply(String xml) throws Exception {
        // The page goes straight to onComplete on the test thread, with no server or network
        // involved; idle then lets the tab finish showing it.
        HttpRequest request = new HttpRequest("http://pay.books.example/page.sc", null, store(), true);
        HttpRequest response = new HttpRequest(null, null, null);
        response.setBody(xml.getBytes("UTF-8"));
        store().onComplete(request, response);
        Phone.idle();
    }

    private static Form shownForm(final String title) throws Exception {
        Phone.waitFor(() -> Phone.shown() instanceof Form && title.equals(Phone.shown().getTitle()), 5000);
        return (Form) Phone.shown();
    }

    /** Types into the form's text field as the user does: the form hears of the change. */
    private static void type(Form form, String text) throws Exception {
        TextField field = (TextField) form.get(0);
        // MIDP does not tell an ItemStateListener of changes that the application makes with
        // setString, so the store tab is called as the listener directly.
        field.setString(text);
        ((ItemStateListener) store()).itemStateChanged(field);
    }

    /** Presses the form's soft key of that command type. */
    private static void press(Form form, int type) throws Exception {
        // getCommands and getCommandListener are found with getDeclaredMethod and opened with
        // setAccessible. Only the first command of the given type is run, and a form without one
        // fails with the type and the title.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(form)) {
            if (((Command) c).getCommandType() == type) {
                ((CommandListener) listener.invoke(form)).commandAction((Command) c, form);
                Phone.idle();
                return;
            }
        }
        throw new AssertionError("no command of type " + type + " on " + form.getTitle());
    }

    private static MessageBox dialog(final int code) throws Exception {
        // itemIndex tells the paid-chapter dialogs apart: k_ waits for 100, 101 and 102.
        Phone.waitFor(() -> Phone.screen().getSelectedLink() instanceof MessageBox
                && ((MessageBox) Phone.screen().getSelectedLink()).itemIndex == code, 10000);
        Phone.idle();
        return (MessageBox) Phone.screen().getSelectedLink();
    }

    private static String message(MessageBox box) throws Exception {
        // Joins the box's lines with nothing in between, so a message is compared whole however
        // the box split it.
        StringBuilder sb = new StringBuilder();
        for (String line : (String[]) Phone.field(box, "lines")) {
            sb.append(line);
        }
        return sb.toString();
    }

    /** The texts of the page's book links. */
    private static List<String> bookLinks() throws Exception {
        // Treats every child of the page view as a Container row and keeps only links whose URL
        // contains showBookInfo, in page order. Search rows and jump rows are therefore left out.
        List<String> texts = new ArrayList<String>();
        ItemListView view = page().view;
        for (int i = 0; i < view.children.size(); i++) {
            Container line = (Container) view.children.elementAt(i);
            for (int j = 0; j < line.children.size(); j++) {
                Object w = line.children.elementAt(j);
                if (w instanceof LinkItem && ((LinkItem) w).getUrl().contains("showBookInfo")) {
                    texts.add(((LinkItem) w).getText());
                }
            }
        }
        return texts;
    }

    private static List<String> historyTitles() throws Exception {
        OptionPickerItem list = (OptionPickerItem) Phone.field(store(), "historyList");
        // Fails unless the history list is shown; each item becomes text through String.valueOf.
        assertTrue(list.isVisible());
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            titles.add(String.valueOf(list.getItem(i)));
        }
        return titles;
    }

    private static String chapterText() throws Exception {
        String path = book().path;
        // Keeps only the part after the last '/', for example 斗破苍穹124274.1, and reads that file
        // from Phone.appFolder() as UTF-8.
        return new String(Files.readAllBytes(new File(Phone.appFolder(), path.substring(path.lastIndexOf('/') + 1)).toPath()), "UTF-8");
    }

    private static Book book() throws Exception {
        return (Book) Phone.field(ReaderScreen.getInstance(), "currentBook");
    }

    private static ProgressBar loadingBar() throws Exception {
        return (ProgressBar) Phone.field(ReaderScreen.getInstance(), "loadingBar");
    }

    private static FileTextPager pager() throws Exception {
        return (FileTextPager) Phone.field(ReaderScreen.getInstance(), "pageEngine");
    }

    private static String toast() throws Exception {
        Object toast = Phone.field(ReaderScreen.getInstance(), "toast");
        // Gives null when no tip is shown, otherwise the tip's first line.
        return toast == null ? null : ((String[]) Phone.field(toast, "lines"))[0];
    }

    private static int storedImages() throws Exception {
        // The store is opened with create set to true, so a store that doesn't exist yet counts 0
        // records instead of throwing; it is closed in every case.
        RecordStore rs = RecordStore.openRecordStore("QQCityPics", true);
        try {
            return rs.getNumRecords();
        } finally {
            rs.closeRecordStore();
        }
    }

    private static BookCityScreen store() {
        return AppScreens.getInstance().storePanel;
    }

    private static Page page() throws Exception {
        // The page is read anew on each call, so comparing it by reference with an earlier result
        // tells whether the tab replaced its page.
        return (Page) Phone.field(store(), "currentPage");
    }

    private static LinkItem focused() throws Exception {
        // Descends through each container's selected child until it reaches a LinkItem, so the
        // focus chain must end in a link.
        Widget w = ((ItemListView) Phone.field(store(), "pageView")).getSelected();
        while (!(w instanceof LinkItem)) {
            w = ((Container) w).getSelected();
        }
        return (LinkItem) w;
    }

    @Test
    public void gg_theMenuSearchAfterALeftPageJumpSearchesTheWholeStore() throws Exception {
        Phone.press(Phone.LSK, Phone.DOWN, Phone.FIRE); // menu, 搜索
        Form form = shownForm("搜索图书");
        type(form, "的");
        press(form, Command.OK);
        waitForPage("search");
        while (!"jump-page".equals(focused().getType())) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        press(shownForm("页码跳转"), Command.BACK); // left without a page number
        Phone.waitFor(() -> Phone.shown() == ItemScheduler.getInstance(), 5000);

        Page before = page();
        Phone.press(Phone.LSK, Phone.DOWN, Phone.FIRE);
        form = shownForm("搜索图书");
        type(form, "灯塔");
        press(form, Command.OK);
        // Both pages have pageid search, so the change of Page object is awaited first.
        Phone.waitFor(() -> page() != before, 10000);
        waitForPage("search");
        assertEquals(ServerConfig.searchUrl + "?keyword=%E7%81%AF%E5%A1%94&style=0", page().getUrl());
        for (int i = 0; i < 5 && !"index".equals(page().get("pageid")); i++) {
            Phone.press(Phone.RSK);
            Phone.idle();
        }
        waitForPage("index");
    }

}
