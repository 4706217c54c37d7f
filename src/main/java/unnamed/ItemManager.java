package unnamed;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

// ============================================================================
// Item Manager
// 아이템 매니저
//
// Manages a collection of download tasks and handles task state commands.
// 다운로드 태스크 컬렉션 관리 및 태스크 상태 명령 처리.
// ============================================================================

public final class ItemManager {

    /** List of download tasks / 다운로드 태스크 목록 (파일 목록) */
    private Vector items = new Vector();
    /** Included download store / 번들된 다운로드 스토어 */
    public DownloadManager store;

    public ItemManager() {
        // The store keeps a back-reference to this manager, so both are created together and this
        // constructor always creates one store per manager.
        store = new DownloadManager(this);
        this.store.setTasks(this);
    }

    /** Gets a task by index / 인덱스로 태스크 가져오기 (파일 가져오기) */
    public final DownloadTask getItem(int index) {
        return (DownloadTask) this.items.elementAt(index);
    }

    /** Returns the number of tasks / 태스크 개수 반환 (파일 개수 반환) */
    public final int size() {
        return this.items.size();
    }

    // ================================================================
    // Task command handling
    // 태스크 명령 처리
    // ================================================================

    /** Handles a state command for a task / 태스크 상태 명령 처리 */
    public final void handleCommand(DownloadTask task, int command) {
        try {
            // Every task is cast to Book; a task of another type raises ClassCastException, which
            // the catch below only prints.
            Book book = (Book) task;
            switch (command) {
                case 0:
                {
                    BookshelfScreen.overlayActive = true;
                    return;
                }
                case 1:
                case 5:
                {
                    return;
                }
                // Command 3 sets state 104 and raises the overlay but keeps the item in the list.
                case 3:
                {
                    (book).state = 104;
                    BookshelfScreen.overlayActive = true;
                    return;
                }
                case 4:
                {
                    // Command 4 finishes the item: it is removed from the active list first, so
                    // checkStatus no longer sees it.
                    this.items.removeElement(book);
                    (book).finishedTime = System.currentTimeMillis();
                    if ((book).failed) {
                        (book).pendingDelete = true;
                    }
                    if (!(book).useFileNameOnly) {
                        BookRecordStore.uncacheItem(book);
                        (book).filePath = task.getTempPath();
                    }
                    if (!(book).failed) {
                        BookRecordStore.uncacheItem(book);
                        FileConnection fc = null;
                        try {
                            fc = (FileConnection) Connector.open((book).filePath);
                            if (null != fc && fc.exists()) {
                                // Drop the 4-char suffix from the file name / 파일 이름에서 4글자 접미사 제거
                                String name = (book).filePath.substring((book).filePath.lastIndexOf(47) + 1, (book).filePath.length() - 4);
                                fc.rename(name);
                                (book).filePath = (book).filePath.substring(0, (book).filePath.length() - 4);
                            }
                        }
                        catch (Exception ex) {
                        }
                        finally {
                            if (null != fc) {
                                // close() can throw IOException here; if it does, it escapes to
                                // the outer catch and skips the rest of the completion steps.
                                fc.close();
                            }
                        }
                    }
                    MainScreen.getInstance().shelfPanel.appendBook(book, false);
                    BookStore.resetStore(book);
                    (book).state = 105;
                    (book).savedBytes = task.totalBytes;
                    (book).stage = 4;
                    if (!(book).failed) {
                        BookRecordStore.cacheItem(book);
                    }
                    if (!(book).useFileNameOnly) {
                        BookRecordStore.cacheItem(book);
                    }
                    BookshelfStore.saveRecord(book);
                    int screen = MainCanvas.getInstance().screenIndex;
                    // The done notice appears only on screen 0 with no pending screen; it is
                    // skipped while the progress bar is visible. That early return also leaves
                    // overlayActive unchanged and skips the repaint.
                    if (screen == 0 && MainCanvas.pendingScreen == null && SettingsStore.timeoutMs == AppConfig.readerState) {
                        MainScreen ms = MainScreen.getInstance();
                        if (BookshelfScreen.progressBar.isVisible()) {
                            return;
                        }
                        if (ms.currentMenu != null) {
                            ms.setMenu(null);
                        }
                        MainScreen.getInstance().shelfPanel.showDownloadDone(book);
                    }
                    BookshelfScreen.overlayActive = false;
                    MainCanvas.requestRepaint();
                    return;
                }
            }
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Returns true if any item is in state 100 or 101 and records a matching file path in SettingsStore.extraInfo.
     * 상태 100 또는 101인 아이템이 있으면 true를 반환하고, 해당 파일 경로를 SettingsStore.extraInfo에 기록
     */
    public final boolean checkStatus(boolean changePath) {
        try {
            boolean found = false;
            // extraInfo is cleared on every call, so a stale path is never kept when no item
            // matches.
            SettingsStore.extraInfo = null;
            for (int i = 0; i < this.items.size(); ++i) {
                Book item = (Book) this.items.elementAt(i);
                // For state 101, the scan continues and only the first matching path is kept.
                if ((item).state == 101) {
                    found = true;
                    if (SettingsStore.extraInfo == null) {
                        SettingsStore.extraInfo = (item).filePath;
                    }
                }
                if (item.state != 100) continue;
                if (changePath) {
                    SettingsStore.extraInfo = (item).filePath;
                }
                // The first item in state 100 ends the scan, and with changePath its path
                // overrides any earlier state-101 path.
                return true;
            }
            return found;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Adds an item directly / 아이템 직접 추가 */
    public final void addItem(Book item) {
        this.items.addElement(item);
    }

    /** Removes an item directly / 아이템 직접 제거 */
    public final void removeItem(Book item) {
        this.items.removeElement(item);
    }

    /** Passes the item to store.resumeTask / 아이템을 store.resumeTask에 전달 */
    public final void discardItem(Book item) {
        this.store.resumeTask(item);
    }

    /** Passes the item to store.deleteFile / 아이템을 store.deleteFile에 전달 */
    public final void storeItem(Book item) {
        this.store.deleteFile(item);
    }

    /** Pauses all tasks and clears SettingsStore.extraInfo / 모든 태스크 일시정지 및 SettingsStore.extraInfo 초기화 */
    public final void clearAll() {
        try {
            this.store.pauseAll();
            SettingsStore.extraInfo = null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
