/*
 * Keeps two static book lists: a shelf loaded from a record store, and a local list rebuilt at
 * startup from a length-prefixed data file under the app root. initialize must run first, because
 * every other method uses the two caches it creates. Shelf edits change the in-memory cache first
 * and then the record store, passing each item's errorCode as the record argument. Items of type
 * 106 or 105 also own records in two more record stores, which removeBook and clearAll remove.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordStore;

public final class BookshelfStore {
    private static RecordStoreCache bookshelf;
    private static RecordStoreCache localShelf;

    public static void initialize() {
        FileConnection fileConn = null;
        DataInputStream inputStream = null;
        // The shelf is read from its record store here. The local list is not, and gets its items
        // only from the file below.
        bookshelf = new RecordStoreCache("myShelvesBooksDB", 200);
        bookshelf.loadRecords();
        localShelf = new RecordStoreCache("localbook", 500);
        try {
            String filePath = AppSettings.rootPath + "QQReader/" + "localtxt.dat";
            
            // Mode 1 is Connector.READ, so the file is opened read-only. A file that does not
            // exist just skips the loop.
            fileConn = (FileConnection) Connector.open(filePath, 1);
            if (fileConn != null && fileConn.exists()) {
                DownloadItem recordItem = null;
                DownloadItem existingItem = null;
                inputStream = fileConn.openDataInputStream();
                // The file holds a record count, then for each record an int byte length and that
                // many bytes. A truncated file throws into the catch below, and the records read
                // before it stay in the list.
                int totalRecords = inputStream.readInt();
                
                for (int i = 0; i < totalRecords; ++i) {
                    byte[] itemData = new byte[inputStream.readInt()];
                    inputStream.readFully(itemData, 0, itemData.length);
                    recordItem = new DownloadItem(1);
                    recordItem.readFrom(itemData);
                    
                    // If an item with the same url is already cached, that instance is used
                    // instead, so the list and the cache share one object.
                    existingItem = RecordStoreCache.getEntryByName(recordItem.url);
                    if (existingItem != null) {
                        recordItem = existingItem;
                    }
                    
                    localShelf.addEntry(recordItem);
                    RecordStoreCache.cacheEntry(recordItem);
                }
            }
        } catch (SecurityException e) {
            // A denied file permission puts the canvas into its error mode. Other failures are
            // only logged.
            MainCanvas.enterErrorMode();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The stream is closed before its connection. Each close has its own try, so a failed
            // first close still runs the second.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
            try {
                if (fileConn != null) {
                    fileConn.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        // With this flag set, a help entry pointing at help.txt is added to the shelf, saved with
        // -1 as the record argument, and opened. A failure to open it is only logged.
        if (AppSettings.pageFlipEnabled) {
            String helpPath = AppSettings.rootPath + "QQReader/" + "help.txt";
            DownloadItem helpItem = new DownloadItem(1);
            helpItem.name = "新手提示";
            helpItem.path = "新手提示";
            helpItem.fileId = 4;
            helpItem.url = helpPath;
            helpItem.lastModified = 2128L;
            helpItem.downloadedSize2 = System.currentTimeMillis();
            
            bookshelf.addEntry(helpItem);
            bookshelf.saveRecord(-1, helpItem);
            
            try {
                BookStore.showBook(helpItem);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static RecordStoreCache getShelf() {
        return bookshelf;
    }

    public static RecordStoreCache getLocalShelf() {
        return localShelf;
    }

    /**
     * Writes every shelf item back in list order.
     */
    public static void reindex() {
        DownloadItem item = null;
        
        for (int i = 0; i < bookshelf.getCount(); ++i) {
            item = (DownloadItem) bookshelf.getItem(i);
            bookshelf.saveRecord(item.errorCode, item);
        }
    }

    public static void save(DownloadItem item) {
        bookshelf.saveRecord(item.errorCode, item);
    }

    /**
     * Index -1 appends the book, and any other index inserts it there. The method returns the
     * position the cache reports. With saveToStore false nothing is persisted: updateBook(-1, b,
     * false) only appends b in memory.
     */
    public static int updateBook(int index, DownloadItem book, boolean saveToStore) {
        int position = 0;
        
        if (index == -1) {
            position = bookshelf.addEntry(book);
        } else {
            position = bookshelf.insertEntry(index, book);
        }
        
        if (saveToStore) {
            bookshelf.saveRecord(book.errorCode, book);
            if (book.type == 106 || book.type == 105) {
                BookStore.showBook(book);
            }
        }
        
        return position;
    }

    public static void removeBook(DownloadItem item) {
        bookshelf.removeEntry(item);
        bookshelf.deleteRecord(item.errorCode);
        
        // Types 106 and 105 also have one record each in two other stores, found through the
        // item's getPageIndex and getPageCount.
        if (item.type == 106 || item.type == 105) {
            try {
                // Passing false means a missing store is not created, so openRecordStore throws
                // and the error is logged. The inner finally closes the store even if the delete
                // fails.
                RecordStore bookmarkStore = RecordStore.openRecordStore("qqreadermarker_800", false);
                try {
                    bookmarkStore.deleteRecord(item.getPageIndex());
                } finally {
                    bookmarkStore.closeRecordStore();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                RecordStore chapterStore = RecordStore.openRecordStore("qqreaderchapter_800", false);
                try {
                    chapterStore.deleteRecord(item.getPageCount());
                } finally {
                    chapterStore.closeRecordStore();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Both extra stores share one try, so if the first deletion throws, the second is not
     * attempted.
     */
    public static void clearAll() {
        bookshelf.getSource();
        bookshelf.deleteRecordStore();
        
        try {
            RecordStore.deleteRecordStore("qqreadermarker_800");
            RecordStore.deleteRecordStore("qqreaderchapter_800");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void resetLocal() {
        localShelf.getSource();
        localShelf.deleteLocalFile();
    }

    public static void flushLocal() {
        localShelf.saveToFile();
    }

    /**
     * This changes only the in-memory local list. flushLocal writes the list out through
     * saveToFile.
     */
    public static void putLocal(int index, DownloadItem item) {
        localShelf.insertEntry(index, item);
    }

    /**
     * A denied permission shows an alert and then falls through to false. Any other error also
     * gives false. The connection is closed in finally, and errors from closing are ignored.
     */
    public static boolean fileExists(DownloadItem item) {
        FileConnection conn = null;
        
        try {
            conn = (FileConnection) Connector.open(item.url, 1);
            return conn != null && conn.exists();
        } catch (SecurityException e) {
            MainCanvas.showErrorAlert("文件打开失败，请打开程序对于文件访问权限。");
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                // Ignore close exception
            }
        }
        
        return false;
    }

    /**
     * Counts shelf items of type 106. Any exception during the loop, such as an item that is not a
     * DownloadItem, sets the result to 0 instead of a partial count.
     */
    public static int countMarkers() {
        int bookmarkCount = 0;
        
        try {
            DownloadItem item = null;
            
            for (int i = 0; i < bookshelf.getCount(); ++i) {
                item = (DownloadItem) bookshelf.getItem(i);
                if (item.type == 106) {
                    ++bookmarkCount;
                }
            }
        } catch (Exception ex) {
            bookmarkCount = 0;
        }
        
        return bookmarkCount;
    }

    /**
     * Same loop as countMarkers, but for type 105.
     */
    public static int countNotes() {
        int noteCount = 0;
        
        try {
            DownloadItem item = null;
            
            for (int i = 0; i < bookshelf.getCount(); ++i) {
                item = (DownloadItem) bookshelf.getItem(i);
                if (item.type == 105) {
                    ++noteCount;
                }
            }
        } catch (Exception ex) {
            noteCount = 0;
        }
        
        return noteCount;
    }
}
