/*
 * Keeps two static book collections: the main shelf, loaded from a record store, and a list of
 * local text books read from a data file under the configured path. initBooks must run first,
 * because every other method dereferences the shelf or local list it creates. The other methods
 * add, persist, remove or count shelf entries, and stored records are keyed by each book's
 * errorCode. Books with status 106 or 105 are also tied to records in two named record stores,
 * which removeBook and clearAll delete along with the shelf data.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordStore;

public final class BookManager {
    private static BookShelf shelves;
    private static BookShelf localBooks;

    // built-in books: file name, book id, title
    private static String[][] defaultBooks;

    public static void initBooks() {
        // The rows are rebuilt on every initBooks call; index 0 forms the local .txt path and
        // index 1 goes into the showBookInfo query.
        defaultBooks = new String[][] {
            {"ingot_124274", "124274", "斗破苍穹"},
            {"ingot_126665", "126665", "首席少东的契约妻：蚀骨缠绵"},
            {"ingot_144595", "144595", "校花的贴身高手"},
            {"ingot_144599", "144599", "吞噬星空"},
            {"ingot_144743", "144743", "狂凤驭兽：绝色锋芒"},
            {"ingot_153840", "153840", "神医傻妃"}
        };
        shelves = new BookShelf("myShelvesBooksDB", 200);
        shelves.loadRecords();
        localBooks = new BookShelf("localbook", 500);
        FileConnection fc = null;
        DataInputStream dis = null;
        // The file holds an int count followed by that many length-prefixed records, each decoded
        // by Book.readFrom.
        String filePath = AppConfig.currentPath + "QQReader_New/" + "localtxt.dat";
        try {
            fc = (FileConnection) Connector.open(filePath, Connector.READ);
            if (fc != null && fc.exists()) {
                dis = fc.openDataInputStream();
                int count = dis.readInt();
                for (int i = 0; i < count; i++) {
                    int len = dis.readInt();
                    byte[] recordData = new byte[len];
                    dis.readFully(recordData, 0, len);
                    Book book = new Book(1);
                    book.readFrom(recordData);
                    // If the shelf already has a book with this path, that instance is reused, so
                    // the local list and the shelf share one object instead of holding two copies.
                    Book localBook = BookShelf.findBook(book.path);
                    if (localBook != null) {
                        book = localBook;
                    }
                    localBooks.add(book);
                    BookShelf.addBook(book);
                }
            }
        } catch (SecurityException se) {
            // permission denied
        } catch (Exception e) {
            // A read failure part way through keeps the books already added to both lists and
            // skips the rest.
            e.printStackTrace();
        } finally {
            // The stream is closed before the connection, each in its own try so a failed close
            // does not skip the other.
            try { if (dis != null) dis.close(); } catch (Exception e) { e.printStackTrace(); }
            try { if (fc != null) fc.close(); } catch (Exception e) { e.printStackTrace(); }
        }
        // With autoSync on, the six default books and the help book are appended and written under
        // key -1 on each call.
        if (AppConfig.autoSync) {
            for (int i = 0; i < defaultBooks.length; i++) {
                String[] info = defaultBooks[i];
                String localFilePath = AppConfig.currentPath + "QQReader_New/" + info[0] + ".txt";
                String bookUrl = ServerConfig.baseUrl + "book/showBookInfo.sc?sid=none&bookId=" + info[1] + "&type=0&pl=cov_1";
                Book book = new Book(1);
                book.title = info[2];
                book.subtitle = info[2];
                book.encoding = 4;
                book.path = localFilePath;
                book.linkable = true;
                book.link = bookUrl;
                book.size = 2128L;
                book.addedTime = System.currentTimeMillis();
                shelves.add(book);
                shelves.put(-1, book);
                try {
                    // A failed store creation is only logged; the book stays on the shelf.
                    BookStore.createStore(book);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The help book is built like the defaults but gets no link.
            String helpPath = AppConfig.currentPath + "QQReader_New/" + "help.txt";
            Book helpBook = new Book(1);
            helpBook.title = "新手提示";
            helpBook.subtitle = "新手提示";
            helpBook.encoding = 4;
            helpBook.path = helpPath;
            helpBook.size = 2128L;
            helpBook.addedTime = System.currentTimeMillis();
            shelves.add(helpBook);
            shelves.put(-1, helpBook);
            try {
                BookStore.createStore(helpBook);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static BookShelf getShelves() {
        return shelves;
    }

    public static BookShelf getLocalBooks() {
        return localBooks;
    }

    /**
     * Rewrites every shelf entry under its errorCode key and then flushes; on an empty shelf only
     * the flush runs.
     */
    public static void saveShelves() {
        Book book = null;
        for (int i = 0; i < shelves.size(); i++) {
            book = (Book) shelves.getItem(i);
            shelves.put(book.errorCode, book);
        }
        shelves.flush();
    }

    public static void saveBook(Book book) {
        shelves.put(book.errorCode, book);
    }

    /**
     * An id of -1 appends, and any other id goes to the indexed add. With save false the book
     * stays in memory only, and store creation happens only for status 106 or 105. Returns
     * whatever the shelf's add returns.
     */
    public static int addBook(int id, Book book, boolean save) {
        int result = 0;
        if (id == -1) {
            result = shelves.add(book);
        } else {
            result = shelves.add(id, book);
        }
        if (save) {
            shelves.put(book.errorCode, book);
            if (book.status == 106 || book.status == 105) {
                BookStore.createStore(book);
            }
        }
        return result;
    }

    public static void removeBook(Book book) {
        // The in-memory entry and its record are removed for every book; the two store deletions
        // below apply only to status 106 or 105.
        shelves.removeEntry(book);
        shelves.deleteRecord(book.errorCode);
        if (book.status != 106 && book.status != 105) {
            return;
        }
        // Each deletion has its own try, so a failure on "qqreadermarker_800" does not skip the
        // "qqreaderchapter_800" deletion.
        try {
            RecordStore rs1 = RecordStore.openRecordStore("qqreadermarker_800", false);
            try {
                // The page index is the record id in this store and the page count is the id in
                // the next; a missing id throws and is only logged.
                rs1.deleteRecord(book.getPageIndex());
            } finally {
                rs1.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            RecordStore rs1 = RecordStore.openRecordStore("qqreaderchapter_800", false);
            try {
                rs1.deleteRecord(book.getPageCount());
            } finally {
                rs1.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearAll() {
        // The in-memory list is cleared before its record store is deleted.
        shelves.clear();
        shelves.deleteRecordStore();
        try {
            // If deleting "qqreadermarker_800" throws, "qqreaderchapter_800" is left in place.
            RecordStore.deleteRecordStore("qqreadermarker_800");
            RecordStore.deleteRecordStore("qqreaderchapter_800");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetLocal() {
        localBooks.clear();
        // Empties the list and deletes its backing file; saveLocal is the matching call that
        // writes the current list back.
        localBooks.deleteLocalFile();
    }

    public static void saveLocal() {
        localBooks.saveToFile();
    }

    /**
     * Unlike addBook, this never persists; saveLocal must be called to write the change.
     */
    public static void addLocalBook(int id, Book book) {
        localBooks.add(id, book);
    }

    /**
     * Opens the book's path read-only just to test for existence. Any failure, including a denied
     * permission, counts as missing, and only the permission case is reported.
     */
    public static boolean fileExists(Book book) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(book.path, Connector.READ);
            if (fc != null && fc.exists()) {
                return true;
            }
            return false;
        } catch (SecurityException se) {
            ErrorLogger.onSecurityError();
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            try { if (fc != null) fc.close(); } catch (Exception e) {}
        }
    }

    /**
     * Counts shelf books with status 106; if reading any entry throws, 0 is returned instead of
     * the partial count.
     */
    public static int countMarkers() {
        int count = 0;
        try {
            Book book = null;
            for (int i = 0; i < shelves.size(); i++) {
                book = (Book) shelves.getItem(i);
                if (book.status == 106) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Works like countMarkers but counts status 105.
     */
    public static int countChapters() {
        int count = 0;
        try {
            Book book = null;
            for (int i = 0; i < shelves.size(); i++) {
                book = (Book) shelves.getItem(i);
                if (book.status == 105) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }
}
