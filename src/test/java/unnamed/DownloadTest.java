/*
 * Drives whole-book downloads through the running MIDlet, with BookStoreServer instances serving
 * the books. Each server's port is put into http.proxyPort, so the phone's requests reach
 * whichever server was set last. The tests run in name order and share static state: entries a and
 * b, the console log and the main server's port. Helpers wait on shelf status, file sizes, hint
 * visibility and store pages, because downloads and screens change on other threads.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * Whole-book downloads from the store tab against the book-store stand-in, in one run of the
 * MIDlet: queue, progress, pause and resume, done, failure and restart, delete, and the offer to
 * continue a download the request queue dropped at exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadTest {
    /**
     * Book titles as the catalogue serves them; each download is saved as the title plus .txt.tmp
     * and renamed to .txt when done.
     */
    static final String A = "斗破苍穹", B = "首席少东的契约妻：蚀骨缠绵", C = "校花的贴身高手", D = "吞噬星空",
            E = "狂凤驭兽：绝色锋芒";
    /**
     * Everything printed to System.out. The tests search it for a book's "-> 206" line, which
     * shows that a resumed download asked for a byte range.
     */
    static final StringBuffer requests = new StringBuffer();
    /**
     * The proxy port in place after Phone.startServer, put back after a test has pointed the phone
     * at a server of its own.
     */
    static String mainPort;
    /**
     * A server with no delay, used only by book() to fetch the expected bytes of a book.
     */
    static HttpServer reference;
    /**
     * Filled in by the first test and used by the second, which relies on the fixed name order.
     */
    static Book a, b;
    /** The hint shown when the last entry came. */
    static String hint;

    @BeforeClass
    public static void start() throws Exception {
        // Output is still copied to the real console so the run stays readable.
        final PrintStream console = System.out;
        // The stand-in prints one line per request: keep them to see the ranged replies.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int c) {
                console.write(c);
                // Server threads and the test thread can write at the same time, so each append
                // holds the buffer's lock.
                synchronized (requests) {
                    requests.append((char) c);
                }
            }

            public void write(byte[] buf, int off, int len) {
                console.write(buf, off, len);
                synchronized (requests) {
                    requests.append(new String(buf, off, len));
                }
            }
        }, true));
        // Started before the delay is set to 800, so the reference server keeps a zero delay. It
        // also sets http.proxyPort, which mainPort reads only after Phone.startServer.
        reference = standIn(0);
        // At 800 ms per 256 bytes, the main server is slow enough that downloads are still running
        // when the tests press keys.
        System.setProperty("bookstore.delay", "800");
        Phone.startServer();
        // Read after startServer, so it holds the port that call left in http.proxyPort.
        mainPort = System.getProperty("http.proxyPort");
        Phone.start();
    }

    @Test
    public void a_storeDownloadAddsAnEntryAndBooksDownloadOneAtATime() throws Exception {
        key(Phone.RSK); // past the welcome menu
        key(Phone.RIGHT); // to the store tab
        waitPage("index");
        pressDownTo("bookId=124274");
        key(Phone.FIRE);
        waitPage("bookId=124274");
        pressDownTo("downloadBook.sc?bookId=124274");
        key(Phone.FIRE);
        // The first book's entry appears with status 100 and keeps it while the second book waits.
        a = waitEntry(A, 100);
        assertEquals("已添加至书架，正在下载...", hint);
        key(Phone.RSK);
        waitPage("index");
        pressDownTo("bookId=126665");
        key(Phone.FIRE);
        waitPage("bookId=126665");
        pressDownTo("downloadBook.sc?bookId=126665");
        key(Phone.FIRE);
        // The second book joins with 101 while the first still has 100, so only one download runs
        // at a time.
        b = waitEntry(B, 101);
        assertEquals(100, a.status);
        // Taken before the repeated press so the shelf size can be compared afterwards.
        int entries = DownloadMonitor.shelf.size();
        key(Phone.FIRE); // 下载全本 again on the waiting book: only the hint
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppScreens.hintPopup.isVisible();
            }
        }, 5000);
        waitHintGone();
        assertEquals(entries, DownloadMonitor.shelf.size());
        assertEquals(101, b.status);

        tapShelfTab();
        // Read after the tab switch; progress must then grow within five seconds, and the subtitle
        // must show the same number with a percent sign.
        final int first = a.getProgress();
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.getProgress() > first;
            }
        }, 5000);
        assertEquals(a.getProgress() + "%", a.getSubtitle());
        assertEquals(101, b.status);
    }

    @Test
    public void b_pauseKeepsTheBytesResumeAsksForTheRestAndDoneOffersReading() throws Exception {
        // Moves the shelf selection from the second entry up to the first.
        key(Phone.UP);
        assertSame(a, shelf().bookList.getSelectedItem());
        // Waits for at least 256 bytes, so pausing leaves a partial file to resume from.
        waitSize(tmp(A), 256);
        key(Phone.FIRE);
        assertEquals(102, a.status);
        // Pausing the first book lets the waiting second book start.
        waitStatus(b, 100);
        long kept = tmp(A).length();
        // The partial file is kept on pause: it holds some, but not all, of the book's bytes.
        assertTrue(kept > 0 && kept < book(124274).length);

        key(Phone.FIRE);
        // Pressed again while the second book runs, the first goes back to waiting (101) rather
        // than running.
        assertEquals(101, a.status);
        waitStatus(b, 105);
        waitStatus(a, 105);
        assertFalse(tmp(A).exists());
        // The finished file must equal the book byte for byte, and the .tmp file is gone once it
        // is renamed.
        assertArrayEquals(book(124274), Files.readAllBytes(txt(A).toPath()));
        assertTrue(requests.toString().contains("bookId=124274&type=0 -> 206"));

        // When a download finishes, a message box offers reading. LSK moves to screen 2 and RSK
        // comes back to screen 0.
        MessageBox done = (MessageBox) Phone.screen().popup;
        assertEquals(A + "已下载完毕", text(done));
        key(Phone.LSK);
        assertEquals(2, ItemScheduler.getInstance().currentScreen);
        key(Phone.RSK);
        assertEquals(0, ItemScheduler.getInstance().currentScreen);
    }

    @Test
    public void c_aFailureMarksTheEntryFailedAndFireRestartsIt() throws Exception {
        // Delay 1000 keeps this download running long enough to be cut off. The new server also
        // becomes the proxy.
        HttpServer failing = standIn(1000);
        final Book c = download(144595, C);
        waitSize(tmp(C), 256);
        // Stopping the server mid-download must turn the entry to status 104 and leave only the
        // partial .tmp file.
        failing.stop(0);
        waitStatus(c, 104);
        assertTrue(tmp(C).length() < book(144595).length);
        assertFalse(txt(C).exists());

        // Points the phone back at the main server so the restart can finish.
        System.setProperty("http.proxyPort", mainPort);
        AppConfig.theme = 0; // 下载完成后提醒阅读 off
        assertSame(c, shelf().bookList.getSelectedItem());
        // FIRE on a failed entry asks to restart; LSK accepts.
        key(Phone.FIRE);
        assertEquals("下载失败,确定要重新开始?", text((MessageBox) Phone.screen().popup));
        key(Phone.LSK);
        waitStatus(c, 105);
        assertArrayEquals(book(144595), Files.readAllBytes(txt(C).toPath()));
        // With the setting off, no reading offer follows the finished download.
        assertNull(Phone.screen().popup);
    }

    @Test
    public void d_deletingARunningDownloadStopsItAndRemovesItsFile() throws Exception {
        // Only to make a slow server the proxy for this test; the server returned is not needed.
        standIn(1500);
        // Waits until the earlier downloads leave no status text, so the one below starts alone.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DownloadMonitor.getStatusText() == null; // the status bar's 共N本 is gone
            }
        }, 10000);
        Book d = download(144599, D);
        waitSize(tmp(D), 256);
        // With no key pressed, the shelf keeps redrawing while the download runs (its NN%).
        Field frames = ItemScheduler.class.getDeclaredField("frameCount");
        frames.setAccessible(true);
        long before = frames.getLong(null);
        Thread.sleep(300);
        assertTrue(frames.getLong(null) > before + 2);
        // Opens the shelf menu, picks entry 3, then confirms the choice, which for a running
        // download asks about deleting it.
        key(Phone.LSK, '3', Phone.FIRE);
        assertEquals("当前任务未下载完成，确定从书架中删除？", text((MessageBox) Phone.screen().popup));
        key(Phone.LSK);
        assertFalse(DownloadMonitor.shelf.contains(d));
        // The .tmp file is waited for rather than checked at once, because it goes only after the
        // download stops.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !tmp(D).exists();
            }
        }, 5000);
        assertFalse(txt(D).exists());
    }

    @Test
    public void e_aDownloadDroppedAtExitIsOfferedAgainAndResumes() throws Exception {
        standIn(1500);
        final Book e = download(144743, E);
        waitSize(tmp(E), 256);
        // What RequestQueue.flush does at exit, short of shutting the queue down.
        Object communicator = Phone.field(RequestQueue.getInstance(), "buffer");
        communicator.getClass().getMethod("cancelAll").invoke(communicator);
        // The shelf queue's task table is keyed by book. The test waits until this book's
        // ChapterDownloader has stopped.
        final Hashtable tasks = (Hashtable) Phone.field(shelf().bookActions.queue, "tasks");
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ChapterDownloader) tasks.get(e)).isFinished();
            }
        }, 5000);
        // A dropped request leaves the entry running (100) with its partial file in place, which
        // is what the next start offers to resume.
        assertEquals(100, e.status);
        assertTrue(tmp(E).exists());

        // Records the unfinished download's path in AppConfig.sessionToken, as an exit with active
        // downloads would.
        shelf().bookActions.hasActive(true);
        assertEquals(e.path, AppConfig.sessionToken);
        ItemScheduler.getInstance().switchScreen(0); // as the start-up's last step
        Thread.sleep(200);
        assertEquals("当前有未完成的任务，是否继续下载？", text((MessageBox) Phone.screen().popup));
        // Set before accepting, so the resumed request goes to the main server and the log shows
        // its 206 reply.
        System.setProperty("http.proxyPort", mainPort);
        key(Phone.LSK);
        waitStatus(e, 105);
        assertArrayEquals(book(144743), Files.readAllBytes(txt(E).toPath()));
        assertTrue(requests.toString().contains("bookId=144743&type=0 -> 206"));
    }

    // --- helpers

    static DownloadMonitor shelf() {
        return AppScreens.getInstance().shelfPanel;
    }

    /**
     * Where an unfinished download of this title is written, in the app's folder.
     */
    static File tmp(String title) {
        return new File(Phone.appFolder(), title + ".txt.tmp");
    }

    static File txt(String title) {
        return new File(Phone.appFolder(), title + ".txt");
    }

    /** A stand-in of its own (delay ms per 256 bytes of a book), made the phone's proxy. */
    static HttpServer standIn(long delay) throws Exception {
        // The delay property is set before the server is started. It is left set afterwards, so
        // the next server started also sees it.
        System.setProperty("bookstore.delay", String.valueOf(delay));
        // Loaded by name through reflection, started on a free port with the catalogue file.
        HttpServer s = (HttpServer) Class.forName("BookStoreServer").getMethod("start", int.class, File.class)
                .invoke(null, Phone.freePort(), new File("stubs/bookstore/catalogue.txt"));
        System.setProperty("http.proxyPort", String.valueOf(s.getAddress().getPort()));
        return s;
    }

    /** The book's whole text as the stand-in serves it. */
    static byte[] book(int id) throws Exception {
        // Goes through the zero-delay reference server instead of the phone's proxy, so the
        // expected bytes arrive at once.
        HttpURLConnection c = (HttpURLConnection) new URL("http://pay.books.example/book/downloadBook.sc?bookId="
                + id + "&type=0").openConnection(new Proxy(Proxy.Type.HTTP, reference.getAddress()));
        // A range from byte 0 asks for the whole book in one reply.
        c.setRequestProperty("range", "bytes=0-");
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // read returns -1 at the end, and never 0 with a non-empty buffer, so the loop ends only
        // when the stream is exhausted.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Follows the book's 下载全本 link as the store does, and waits for its running entry. */
    static Book download(int id, String title) throws Exception {
        // Opens the download link directly, without moving the store's focus, as the store does
        // when the link is followed.
        AppScreens.getInstance().storePanel.openUrl("http://pay.books.example/book/downloadBook.sc?bookId=" + id + "&type=0");
        return waitEntry(title, 100);
    }

    static Book waitEntry(String title, final int status) throws Exception {
        // Entries are found by the .tmp path that the title maps to.
        final String path = "file:///c/QQReader_New/" + title + ".txt.tmp";
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Book book = BookShelf.findBook(path);
                // Three conditions must all hold: the book is known, it is on the shelf and it has
                // the wanted status. A book found but not yet added does not count.
                return book != null && DownloadMonitor.shelf.contains(book) && book.status == status;
            }
        }, 10000);
        // The short pause lets the hint appear before its lines are read; the hint must then go
        // before the shelf takes keys again.
        Thread.sleep(200);
        hint = join((String[]) Phone.field(AppScreens.hintPopup, "lines"));
        waitHintGone();
        // Looked up again instead of being kept from the condition, whose local variable is not
        // visible here.
        return BookShelf.findBook(path);
    }

    static void waitStatus(final Book book, final int status) throws Exception {
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return book.status == status;
            }
        }, 15000);
        // The pause lets screens that react to the new status settle before the next key.
        Thread.sleep(200);
    }

    /** The shelf takes no key while the hint (已添加至书架…) shows. */
    static void waitHintGone() throws Exception {
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ItemScheduler.requestRepaint(); // the hint counts down as it is drawn
                return !AppScreens.hintPopup.isVisible();
            }
        }, 10000);
    }

    static void waitSize(final File file, final long size) throws Exception {
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return file.length() >= size;
            }
        }, 10000);
    }

    /** Waits for the store to show a page whose URL contains part. */
    static void waitPage(final String part) throws Exception {
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Page page = (Page) Phone.field(AppScreens.getInstance().storePanel, "currentPage");
                return page != null && page.getUrl() != null && page.getUrl().indexOf(part) != -1
                        && !DownloadMonitor.progressDialog.isVisible();
            }
        }, 10000);
        Thread.sleep(200);
    }

    /** Moves the store's focus down to the link whose URL contains part (下载全本). */
    static void pressDownTo(String part) throws Exception {
        // At most ten DOWN presses, then the test fails with the part that was looked for.
        for (int i = 0; i < 10; i++) {
            // The store takes no key while its progress bar or a hint shows.
            Phone.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !DownloadMonitor.progressDialog.isVisible() && !AppScreens.hintPopup.isVisible();
                }
            }, 10000);
            Widget w = ((Container) Phone.field(AppScreens.getInstance().storePanel, "pageView")).getSelected();
            // The selection can sit inside nested containers. The loop descends through them until
            // it reaches a link or a widget that is not a container.
            while (w instanceof Container && !(w instanceof LinkItem)) {
                w = ((Container) w).getSelected();
            }
            if (w instanceof LinkItem && ((LinkItem) w).getUrl().indexOf(part) != -1) {
                return;
            }
            key(Phone.DOWN);
        }
        throw new AssertionError("no link " + part);
    }

    /** Phone.pressOnly, with a pause after each key for the store to act on it. */
    static void key(int... keys) throws Exception {
        for (int k : keys) {
            Phone.pressOnly(k);
            // 200 ms after every key gives the store time to act before the next key or check.
            Thread.sleep(200);
        }
    }

    /** A tap on the shelf's tab, as MicroEmulator passes a mouse press. */
    static void tapShelfTab() throws Exception {
        // Coordinates inside the shelf tab's header; the wait confirms that tab index 0 became
        // selected.
        ItemScheduler.getInstance().pointerPressed(60, 5);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppScreens.getInstance().tabPanel.getSelectedIndex() == 0;
            }
        }, 10000);
        Thread.sleep(200);
    }

    static String text(MessageBox box) throws Exception {
        assertNotNull(box);
        // Lines are joined with no separator, so a wrapped message compares as one string.
        return join((String[]) Phone.field(box, "lines"));
    }

    static String join(String[] lines) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            sb.append(lines[i]);
        }
        return sb.toString();
    }

}
