/*
 * Runs queued downloads one at a time, keeping each task's numeric state and a map from task to
 * its running ChapterDownloader. startNextDownload first checks free space in the storage folder,
 * then starts the first task in state 101 and marks it 100. cancelTask and resumeTask call it only
 * when no task is in state 100, and onJobFinished calls it after a job ends with a code from 7 to
 * 10. Results go to the queue ItemManager as commands. setTasks must be called before pauseAll,
 * cancelTask or resumeTask, which walk the task list.
 */
package unnamed;

import com.tencent.mqqreader.MQQReader;

import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class DownloadManager
{
    private ItemManager tasks;
    private ItemManager queue;
    private boolean paused;
    /**
     * Running downloaders keyed by their task, so pause and cancel can stop the right job.
     */
    private Hashtable jobs;
    
    public DownloadManager(ItemManager queue)
    {
        tasks = null;
        this.queue = null;
        paused = false;
        jobs = new Hashtable();
        
        this.queue = queue;
    }

    /**
     * Sets running and waiting tasks to 102 and cancels their jobs; paused then stops
     * startNextDownload from starting anything until resumeTask clears it.
     */
    public final void pauseAll()
    {
        paused = true;
        for (int i = 0; i < tasks.size(); i++)
        {
            DownloadTask downloadtask = tasks.getItem(i);
            if (downloadtask.state == 101 || downloadtask.state == 100)
            {
                downloadtask.state = 102;
                ChapterDownloader chapterdownloader = (ChapterDownloader)this.jobs.get(downloadtask);
                if (chapterdownloader != null)
                {
                    chapterdownloader.cancel();
                    jobs.remove(downloadtask);
                }
            }
        }
    }

    public final void setTasks(ItemManager itemmanager)
    {
        tasks = itemmanager;
    }

    private void startNextDownload()
    {
        try
        {
            FileConnection fileconnection = (FileConnection)Connector.open(new StringBuffer().append(SettingsStore.storagePath).append("QQReader/").toString(), 3);
            long available;
            try
            {
                available = fileconnection.availableSize();
            }
            finally
            {
                fileconnection.close();
            }
            // With under 5120 bytes free, nothing starts and an error alert is shown for 2
            // seconds; this check comes before the pause check.
            if (available < 5120L)
            {
                Alert alert = null;
                alert = new Alert("\u9519\u8BEF", "\u78C1\u76D8\u5927\u5C0F\u4E0D\u591F\uff0C\u8BF7\u5220\u9664\u4E00\u4E9B\u6587\u4EF6\u91CD\u8BD5", null, AlertType.ERROR);
                alert.setTimeout(2000);
                MQQReader.display.setCurrent(alert);
                return;
            }
            if (paused)
                return;
            // At most one task is started per call; a successful start returns at once.
            for (int i = 0; i < tasks.size(); i++)
            {
                DownloadTask downloadtask = tasks.getItem(i);
                if (downloadtask.state != 101)
                    continue;
                try
                {
                    downloadtask.state = 100;
                    ChapterDownloader chapterdownloader = new ChapterDownloader(this);
                    chapterdownloader.start(downloadtask);
                    jobs.put(downloadtask, chapterdownloader);
                    return;
                }
                catch (Exception exception)
                {
                    // a task that fails to start is marked failed and the next one is tried
                    downloadtask.state = 104;
                }
            }

        }
        catch (SecurityException securityexception)
        {
            MainCanvas.enterErrorMode();
        }
        catch (Exception exception1)
        {
            exception1.printStackTrace();
        }
    }

    public final void cancelTask(DownloadTask downloadtask)
    {
        downloadtask.state = 102;
        ChapterDownloader chapterdownloader = (ChapterDownloader)jobs.get(downloadtask);
        if (chapterdownloader != null)
        {
            chapterdownloader.cancel();
            jobs.remove(downloadtask);
        }
        // Another download starts only when no task is still in state 100, which keeps a single
        // job active.
        for (int i = 0; i < tasks.size(); i++)
        {
            DownloadTask downloadtask1 = tasks.getItem(i);
            if (downloadtask1.state == 100)
                return;
        }

        startNextDownload();
    }

    public final void resumeTask(DownloadTask downloadtask)
    {
        // Resuming one task clears the global pause, so startNextDownload may pick any waiting
        // task, not only this one.
        paused = false;
        downloadtask.state = 101;
        for (int i = 0; i < tasks.size(); i++)
        {
            DownloadTask downloadtask1 = tasks.getItem(i);
            if (downloadtask1.state == 100)
                return;
        }

        startNextDownload();
    }

    public final void deleteFile(DownloadTask downloadtask)
    {
        // A running task is only marked 103; its file is left in place here.
        if (downloadtask.state == 100)
        {
            downloadtask.state = 103;
            return;
        }
        try
        {
            // Uses the temporary path unless the task is in state 105 and its Book flag
            // useFileNameOnly is false. The cast to Book runs only for state 105, so such tasks
            // must be Book instances.
            String s = downloadtask.state != 105 || ((Book)downloadtask).useFileNameOnly ? downloadtask.getTempPath() : downloadtask.getFilePath();
            FileConnection fileconnection = null;
            fileconnection = (FileConnection)Connector.open(s, 3);
            try
            {
                if (fileconnection != null && fileconnection.exists())
                    fileconnection.delete();
            }
            finally
            {
                fileconnection.close();
            }
            downloadtask.state = 103;
        }
        catch (SecurityException securityexception)
        {
            MainCanvas.enterErrorMode();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void onJobFinished(ChapterDownloader chapterdownloader, int i)
    {
        // Reports from a cancelled downloader are dropped, so a job stopped by pause or cancel
        // cannot change its task's state.
        if (chapterdownloader.isCancelled())
            return;
        switch (i)
        {
        default:
            break;

        // Codes 9, 10 and 7 end the job: it leaves the map, the queue receives command 2, 3 or 4,
        // and the next task starts. Code 10 also marks the task 104.
        case 9:
            jobs.remove(chapterdownloader.getTask());
            queue.handleCommand(chapterdownloader.getTask(), 2);
            startNextDownload();
            break;

        case 10:
            jobs.remove(chapterdownloader.getTask());
            chapterdownloader.getTask().state = 104;
            queue.handleCommand(chapterdownloader.getTask(), 3);
            startNextDownload();
            break;

        case 7:
            jobs.remove(chapterdownloader.getTask());
            queue.handleCommand(chapterdownloader.getTask(), 4);
            startNextDownload();
            break;

        case 8:
            // Code 8 forwards command 1 and starts the next task, but leaves the job in the map.
            queue.handleCommand(chapterdownloader.getTask(), 1);
            startNextDownload();
            break;

        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            // Codes 0 to 6 only forward command 0 and start no new download; any other code is
            // ignored.
            queue.handleCommand(chapterdownloader.getTask(), 0);
            break;
        }
    }
}
