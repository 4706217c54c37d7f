/*
 * Checks Book's download rules with no phone running. Progress is worked out from the URL's type
 * parameter, the sizes and the chapters. The subtitle is a percent only for some statuses, and the
 * state must survive a toBytes/readFrom round trip.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The rules the shelf's download rows rest on: their progress, status text and saved record. */
public class DownloadRulesTest {
    /**
     * Builds an entry for a whole-book download whose URL ends in the given type value, with the
     * status set directly.
     */
    static Book download(String type, int status) {
        Book book = new Book(1);
        book.bookUrl = "http://pay.books.example/book/downloadBook.sc?bookId=124274&type=" + type;
        book.path = "file:///c/QQReader_New/斗破苍穹.txt.tmp";
        book.title = "斗破苍穹";
        book.status = status;
        return book;
    }

    @Test
    public void progressCountsBytesForType0AndChaptersOtherwise() {
        Book bytes = download("0", 100);
        // With totalSize still 0, progress comes out as 0 rather than failing on the division.
        assertEquals(0, bytes.getProgress());
        bytes.totalSize = 1000;
        bytes.downloadedSize = 250;
        assertEquals(25, bytes.getProgress());

        Book chapters = download("1", 100);
        chapters.maxChapter = 10;
        chapters.chapterIndex = 3;
        chapters.totalSize = 1000;
        chapters.downloadedSize = 500;
        // Three whole chapters of ten plus half of the current one (500 of 1000 bytes) is 3.5 of
        // 10, so 35.
        assertEquals(35, chapters.getProgress());
        chapters.chapterIndex = 10;
        // Once every chapter is counted, the byte fraction no longer adds to it.
        assertEquals(100, chapters.getProgress());
    }

    @Test
    public void onlyUnfinishedDownloadsShowTheirPercent() {
        int[] showing = {100, 101, 102, 104};
        for (int i = 0; i < showing.length; i++) {
            Book book = download("0", showing[i]);
            book.totalSize = 1310;
            book.downloadedSize = 512;
            // 512 of 1310 bytes is 39.08 percent, shown truncated as 39%.
            assertEquals("39%", book.getSubtitle());
        }
        assertNull(download("0", 105).getSubtitle());
        assertNull(download("0", 106).getSubtitle());
    }

    @Test
    public void anUnfinishedDownloadKeepsItsStateInTheShelfRecord() {
        Book book = download("0", 100);
        book.totalSize = 1310;
        book.downloadedSize = 512;
        Book saved = new Book(1);
        // The round trip keeps the sizes as well as the status, URL and path, so the restored
        // entry still reports 39.
        saved.readFrom(book.toBytes());
        assertEquals(100, saved.status);
        assertEquals(book.bookUrl, saved.bookUrl);
        assertEquals(book.path, saved.path);
        assertEquals(39, saved.getProgress());
    }

    @Test
    public void progressReadsTheTypeParameterNotANameEndingInType() {
        Book book = download("0", 100);
        // Only the parameter named exactly type is read here. If subtype=1 were taken, chapter
        // counting would give a different result.
        book.bookUrl = "http://pay.books.example/book/downloadBook.sc?bookId=124274&subtype=1&type=0";
        book.totalSize = 1000;
        book.downloadedSize = 250;
        assertEquals(25, book.getProgress());
    }
}
