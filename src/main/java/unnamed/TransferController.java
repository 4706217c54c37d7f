/*
 * Runs a DownloadQueue's tasks one at a time and maps each running ShelfItem to its TaskWorker.
 * Items move through integer statuses: 101 queued, 100 running, 102 stopped, 104 failed and 103
 * deleted. queueTask and cancelTask start the next queued item only when nothing is running.
 * Worker events reach onTaskEvent, which forwards them to the listener and, on terminal events,
 * starts the next queued item. setTaskSource must be called before the other methods, since they
 * all iterate taskSource.
 */
package unnamed;

import com.tencent.mqqreader.MQQReader;

import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class TransferController
{
    private DownloadQueue taskSource;
    /**
     * Receives each task's events through handleEvent as codes 0 to 4.
     */
    private DownloadQueue listener;
    /**
     * Set by resume and cleared by queueTask; while set, startNextTask starts nothing.
     */
    private boolean paused;
    /**
     * Keyed by ShelfItem; entries are added when a worker starts and removed on stop, cancel or
     * most terminal events.
     */
    private Hashtable tasks;
    
    public TransferController(final DownloadQueue listener) {
        taskSource = null;
        this.listener = null;
        paused = false;
        tasks = new Hashtable();
        this.listener = listener;
    }
    
    // stops every running (100) or queued (101) task
    public final void cancelAll() {
        // Setting paused first stops the workers' finishing events from launching another task.
        paused = true;
        int i = 0;
        while (i < taskSource.size()) {
            final ShelfItem item = taskSource.getItem(i++);
            if (item.status != 101) {
                if (item.status != 100) {
                    continue;
                }
            }
            item.status = 102;
            final ChapterDownloader taskWorker;
            if ((taskWorker = (ChapterDownloader)tasks.get(item)) != null) {
                taskWorker.cancel();
                tasks.remove(item);
            }
        }
    }
    
    public final void attach(final DownloadQueue taskSource) {
        this.taskSource = taskSource;
    }
    
    /**
     * Checks storage space first, then starts the first item with status 101 and returns, so at
     * most one task starts per call.
     */
    private void startNextTask() {
        try {
            FileConnection fileConnection = null;
            try {
                final long availableSize = (fileConnection = (FileConnection)Connector.open(new StringBuffer().append(AppConfig.currentPath).append("QQReader_New/").toString(), Connector.READ_WRITE)).availableSize();
                fileConnection.directorySize(true);
                fileConnection.totalSize();
                // refuse to start when the storage is nearly full
                if ((availableSize > 0L && availableSize < 5120L) || (availableSize <= 0L && fileConnection.directorySize(true) > 0L && fileConnection.totalSize() > 0L && fileConnection.totalSize() - fileConnection.directorySize(true) < 51200L)) {
                    final Alert alert;
                    (alert = new Alert("错误", "磁盘大小不够，请删除一些文件重试", null, AlertType.ERROR)).setTimeout(2000);
                    MQQReader.display.setCurrent(alert);
                    return;
                }
            }
            catch (Exception ex) {
                // A storage query that fails skips the space check; the task still starts, and a
                // worker that cannot write marks its item failed (104).
            }
            finally {
                if (fileConnection != null) {
                    fileConnection.close();
                }
            }
            if (paused) {
                return;
            }
            for (int i = 0; i < taskSource.size(); ++i) {
                final ShelfItem item;
                if ((item = taskSource.getItem(i)).status == 101) {
                    try {
                        // The status is set before the worker starts, so if starting throws, the
                        // item is marked 104 and the loop moves on to the next queued item.
                        item.status = 100;
                        final ChapterDownloader taskWorker;
                        (taskWorker = new ChapterDownloader(this)).start(item);
                        tasks.put(item, taskWorker);
                        return;
                    }
                    catch (Exception ex2) {
                        item.status = 104;
                    }
                }
            }
        }
        catch (SecurityException ex3) {
            ErrorLogger.onSecurityError();
        }
        catch (Exception ex4) {
            ex4.printStackTrace();
        }
    }
    
    public final void pause(final ShelfItem shelfItem) {
        shelfItem.status = 102;
        final ChapterDownloader taskWorker;
        if ((taskWorker = (ChapterDownloader)tasks.get(shelfItem)) != null) {
            taskWorker.cancel();
            tasks.remove(shelfItem);
        }
        // Another task is started only if no item is still running.
        for (int i = 0; i < taskSource.size(); ++i) {
            if (taskSource.getItem(i).status == 100) {
                return;
            }
        }
        startNextTask();
    }
    
    public final void startDownload(final ShelfItem shelfItem) {
        // Queuing clears the pause. If a task is already running, the new item waits until a
        // terminal event calls startNextTask.
        paused = false;
        shelfItem.status = 101;
        for (int i = 0; i < taskSource.size(); ++i) {
            if (taskSource.getItem(i).status == 100) {
                return;
            }
        }
        startNextTask();
    }
    
    public final void requeue(final ShelfItem shelfItem) {
        // A running item is only marked 103; its file is left alone.
        if (shelfItem.status == 100) {
            shelfItem.status = 103;
            return;
        }
        try {
            String s = null;
            Label_0133: {
                // Items with status 105 that do not use a local copy delete their final file path;
                // every other item deletes its temporary file.
                if (shelfItem.status == 105) {
                    final ShelfItem shelfItem2;
                    final Book book = (Book)(shelfItem2 = shelfItem);
                    if (!book.finished) {
                        s = shelfItem2.getFilePath();
                        break Label_0133;
                    }
                }
                s = shelfItem.getTempFilePath();
            }
            final FileConnection fileConnection = (FileConnection)Connector.open(s, Connector.READ_WRITE);
            try {
                if (fileConnection != null && fileConnection.exists()) {
                    fileConnection.delete();
                }
            }
            finally {
                fileConnection.close();
            }
            // Status 103 is set only after the connection closes without throwing.
            shelfItem.status = 103;
        }
        catch (SecurityException ex) {
            ErrorLogger.onSecurityError();
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }
    
    public final void onTaskEvent(final ChapterDownloader taskWorker, final int n) {
        // Events from a worker that has already finished are ignored.
        if (taskWorker.isFinished()) {
            return;
        }
        switch (n) {
            // Events 0 to 6 are reported to the listener as code 0 and leave the worker running.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                listener.handleEvent(taskWorker.getTask(), 0);
                return;
            }
            // Terminal events map as 7 to 4, 8 to 1, 9 to 2 and 10 to 3. Event 10 also marks the
            // item 104, and each terminal event then tries to start the next queued task.
            case 7: {
                tasks.remove(taskWorker.getTask());
                listener.handleEvent(taskWorker.getTask(), 4);
                startNextTask();
                break;
            }
            case 8: {
                listener.handleEvent(taskWorker.getTask(), 1);
                startNextTask();
                return;
            }
            case 9: {
                tasks.remove(taskWorker.getTask());
                listener.handleEvent(taskWorker.getTask(), 2);
                startNextTask();
                return;
            }
            case 10: {
                tasks.remove(taskWorker.getTask());
                taskWorker.getTask().status = 104;
                listener.handleEvent(taskWorker.getTask(), 3);
                startNextTask();
                return;
            }
            default: {}
        }
    }
}
