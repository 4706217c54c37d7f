package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Exit: the shelf's right soft key, the store menu and the shelf menu all ask first; no goes back;
 * yes saves the settings, the shelf, the stats and the path of the running download, read back
 * here through the program's own load methods as the next start reads them.
 */
public class ExitTest {
    @Test
    public void everyExitAsksFirstAndYesSavesWhatTheNextStartReads() throws Exception {
        System.setProperty("bookstore.delay", "3000");
        Phone.startServer();
        Phone.start();
        AppScreens screens = AppScreens.getInstance();
        Phone.press(Phone.RSK, '0', Phone.RSK);
        assertTrue(question().startsWith("确定要退出"));
        Phone.press(Phone.RSK);
        assertNull(screens.popup);
        Phone.press(Phone.RIGHT);
        Phone.waitForStoreHome();
        Phone.press(Phone.LSK, Phone.UP, Phone.FIRE);
        assertTrue(question().startsWith("确定要退出"));
        Phone.press(Phone.RSK, '7');
        assertTrue(ItemScheduler.running);

        // what the store does with a whole-book download reply; the stand-in sends it slowly
        screens.shelfPanel.addLocalBook("山城旧事", "http://pay.books.example/book/downloadBook.sc?bookId=200001&type=0", 1, false, false);
        String path = AppConfig.currentPath + Phone.appFolder().getName() + "/山城旧事.txt.tmp";
        Phone.press(Phone.LSK, Phone.UP, Phone.FIRE);
        assertTrue(question().startsWith("当前有未完成的下载任务"));
        ItemScheduler.getInstance().keyPressed(Phone.LSK);
        Phone.waitFor(() -> count("userStat") > 0, 10000);

        AppConfig.themeIndex = 0;
        AppConfig.autoSync = true;
        AppConfig.load();
        assertEquals(1, AppConfig.themeIndex);
        assertFalse("no welcome menu next time", AppConfig.autoSync);
        assertEquals(path, AppConfig.sessionToken);
        BookShelf saved = new BookShelf("myShelvesBooksDB", 200);
        saved.loadRecords();
        assertEquals(DownloadMonitor.shelf.size(), saved.size());
        assertTrue("the next start offers to resume it", saved.indexOf(BookShelf.findBook(path)) >= 0);
        UserStats.loadStats();
        assertTrue(UserStats.log.indexOf("m23=1") >= 0);
    }

    private static int count(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        int n = rs.getNumRecords();
        rs.closeRecordStore();
        return n;
    }

    /** The text of the exit question the main screen shows. */
    private static String question() throws Exception {
        MessageBox box = (MessageBox) AppScreens.getInstance().popup;
        assertEquals(100, box.itemIndex);
        Field f = MessageBox.class.getDeclaredField("lines");
        f.setAccessible(true);
        return String.join("", (String[]) f.get(box));
    }
}
