package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;

import org.junit.Assume;
import org.junit.Test;

/**
 * A download does not start when the phone's storage has less free space than the code asks for.
 * The storage is made small by mounting a 4 KB tmpfs over the app's folder, which needs root on
 * Linux; elsewhere the test is skipped.
 */
public class DownloadSpaceTest {
    @Test
    public void tooLittleFreeSpaceRefusesToStartTheDownload() throws Exception {
        Phone.startServer();
        Phone.start();
        Phone.press(Phone.RSK); // past the welcome menu
        File folder = Phone.appFolder();
        Assume.assumeTrue("needs a small file system (mount -t tmpfs, as root)",
                run("mount", "-t", "tmpfs", "-o", "size=4k", "tmpfs", folder.getPath()));
        try {
            AppScreens.getInstance().storePanel.openUrl("http://pay.books.example/book/downloadBook.sc?bookId=124274&type=0");
            Phone.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return Phone.shown() instanceof Alert;
                }
            }, 10000);
            assertEquals("磁盘大小不够，请删除一些文件重试", ((Alert) Phone.shown()).getString());
            Book book = BookShelf.findBook("file:///c/QQReader_New/斗破苍穹.txt.tmp");
            assertEquals(101, book.status);
            assertFalse(new File(folder, "斗破苍穹.txt.tmp").exists());
        } finally {
            run("umount", folder.getPath());
        }
    }

    static boolean run(String... command) {
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            return p.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
