/*
 * Keeps a list of books awaiting download and reacts to events from the TransferController it
 * creates and attaches to itself. handleEvent turns completion (event 4) into shelf, store and
 * save updates, and sets the shared DownloadMonitor.transferring flag for events 0, 3 and 4.
 * hasActive and cleanupPending scan item status codes: hasActive records a path in
 * AppConfig.sessionToken, and cleanupPending chooses which item to hand to the controller next.
 * Status numbers are written to the books here and read back on later scans.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class DownloadQueue {

    /**
     * Every method that reads elements casts them to Book, so only Books should be added.
     */
    private Vector items = new Vector();
    public TransferController queue;

    public DownloadQueue() {
        this.queue = new TransferController(this);
        this.queue.attach(this);
    }

    public final ShelfItem getItem(int index) {
        return (ShelfItem) this.items.elementAt(index);
    }

    public final int size() {
        return this.items.size();
    }

    /**
     * A non-Book item throws ClassCastException, which the catch below prints, and the event is
     * dropped.
     */
    public final void handleEvent(ShelfItem item, int eventType) {
        try {
            Book book = (Book) item;

            switch (eventType) {
                case 0:
                    DownloadMonitor.transferring = true;
                    break;
                
                case 3:
                    book.status = 104;
                    DownloadMonitor.transferring = true;
                    break;
                
                case 4:
                    this.items.removeElement(item);
                    book.addedTime = System.currentTimeMillis();

                    // Books with keepTmpExtension are marked finished and skip the rename below.
                    if (book.keepTmpExtension) {
                        book.finished = true;
                    }

                    if (!book.useLocalPath) {
                        BookShelf.removeBook(book);
                        // Books without useLocalPath take their path from getTempFilePath before
                        // any rename.
                        book.path = item.getTempFilePath();
                    }

                    // Remove temporary file extension
                    if (!book.keepTmpExtension) {
                        // Taken off the shelf before the path changes and re-added further down,
                        // so the shelf holds the new path.
                        BookShelf.removeBook(book);
                        FileConnection fc = null;

                        try {
                            fc = (FileConnection) Connector.open(book.path);
                            if (null != fc && fc.exists()) {
                                int indx = book.path.lastIndexOf('/');
                                // "/dir/b.txt.tmp" is renamed to "b.txt" and the path becomes
                                // "/dir/b.txt"; a failed open or rename is swallowed and leaves
                                // the path unchanged.
                                fc.rename(book.path.substring(indx + 1, book.path.length() - 4));
                                book.path = book.path.substring(0, book.path.length() - 4);
                            }
                        } catch (Exception ex) {
                        } finally {
                            if (null != fc) {
                                fc.close();
                            }
                        }
                    }

                    AppScreens.getInstance().shelfPanel.appendBook(book, false);

                    BookStore.createStore(book);
                    book.status = 105;
                    book.size = item.totalSize;
                    book.encoding = 4;

                    if (!book.keepTmpExtension) {
                        BookShelf.addBook(book);
                    }

                    if (!book.useLocalPath) {
                        BookShelf.addBook(book);
                    }

                    BookManager.saveBook(book);
                    int n = ItemScheduler.getInstance().currentScreen;

                    // Completion is shown only on screen 0, with no pending displayable, and when
                    // the theme equals readMode.
                    if (n == 0 && ItemScheduler.pendingDisplayable == null && AppConfig.theme == ServerConfig.readMode) {
                        AppScreens screens = AppScreens.getInstance();

                        if (DownloadMonitor.progressDialog.isVisible()) {
                            // This break leaves the switch, so transferring stays true and no
                            // repaint is requested.
                            break;
                        }

                        if (screens.getPopup() != null) {
                            screens.setMenu((DownloadSession) null);
                        }

                       AppScreens.getInstance().shelfPanel.showDownloadComplete(book);
                    }

                    DownloadMonitor.transferring = false;
                    ItemScheduler.requestRepaint();
                    break;
                
                case 5:
                    break;

                case 1:
                case 2:
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final boolean hasActive(boolean shouldUpdateTitle) {
        try {
            boolean hasActive = false;

            // Reset on each call, so the token holds only what this scan finds.
            AppConfig.sessionToken = null;

            for (int i = 0; i < this.items.size(); i++) {
                Book book = (Book) this.items.elementAt(i);

                // With statuses [101 "a", 100 "b"], the token becomes "a"; passing true replaces
                // it with "b"; either way the result is true.
                if (book.status == 101) {
                    hasActive = true;
                    if (AppConfig.sessionToken == null) {
                        AppConfig.sessionToken = book.path;
                    }
                }

                // The first status-100 item ends the scan at once, so later items are not
                // examined.
                if (book.status == 100) {
                    if (shouldUpdateTitle) {
                        AppConfig.sessionToken = book.path;
                    }

                    return true;
                }
            }

            return hasActive;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void add(Book item) {
        this.items.addElement(item);
    }

    public final void remove(Book item) {
        this.items.removeElement(item);
    }

    public final void startDownload(Book item) {
        this.queue.startDownload(item);
    }

    /**
     * Items with status 105 or 106 are skipped; each other item gets status 101 unless it is 100.
     * The first skipped-over item is the candidate, but any status-100 item replaces it. Statuses
     * [105, 102, 103] become [105, 101, 101] and item 1 starts; for [102, 100], item 0 becomes 101
     * and nothing starts, because the chosen item is 100.
     */
    public final void cleanupPending() {
        try {
            ShelfItem nextDownloadItem = null;
            int nextIndex = -1;

            for (int i = 0; i < this.items.size(); i++) {
                Book book = (Book) this.items.elementAt(i);
                if (book.status != 105 && book.status != 106) {
                    if (nextIndex < 0) {
                        nextIndex = i;
                    }

                    if (book.status == 100) {
                        nextIndex = i;
                    } else {
                        book.status = 101;
                    }
                }
            }

            if (nextIndex >= 0 && nextIndex < this.items.size()) {
                Book next = (Book) this.items.elementAt(nextIndex);
                if (next.status != 100) {
                    this.queue.startDownload(next);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void reset() {
        try {
            // The token is cleared only if cancelAll returns normally.
            this.queue.cancelAll();
            AppConfig.sessionToken = null;
        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    public final void cancelDownload(Book book) {
        this.queue.requeue(book);
    }
}
