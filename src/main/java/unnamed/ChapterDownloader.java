/*
 * Downloads one whole book for TransferController: a GET of the item's bookUrl through the shared
 * RequestQueue, with the body appended to the item's file (its .txt.tmp path). A file left by an
 * earlier attempt is resumed: the request asks for the bytes after those already written with a
 * "range: bytes=<n>-" header and tells HttpCommunicator the offset, so a reply that ignores the
 * range (200 without Content-Range) has its first n bytes skipped. Events sent to the owner:
 * 0-6 the request's own stages (queued .. finished), 7 done, 9 stopped because the item was
 * deleted while running (TransferController.requeue only marks a running item 103: the worker
 * then drops the request and deletes its file), 10 failed, also when the body ends short of its
 * length (a connection closed mid-way can read as a plain end of stream). The whole book is one
 * file, so 8 "partial" never occurs; a stop by cancel() is reported by the owner itself. After a
 * terminal event or cancel the worker counts as finished and the owner ignores it.
 */
package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class ChapterDownloader implements Listener {
    private TransferController owner;
    private ShelfItem task = null;
    private FileConnection file = null;
    /**
     * URL of the file written, deleted when the item is deleted while running.
     */
    private String target = null;
    private OutputStream out = null;
    /**
     * Bytes already in the file when the download started.
     */
    private long resumeFrom = 0;
    /**
     * Id the request queue gave the request; 0 before submit returns.
     */
    private int requestId = 0;
    private boolean cancelled = false;
    private boolean done = false;

    public ChapterDownloader(TransferController owner) {
        this.owner = owner;
    }

    /**
     * Opens (or creates) the target file, then queues the request. Throws when the file cannot be
     * opened or the queue refuses the request; the owner then marks the item failed.
     */
    public final void start(ShelfItem item) throws Exception {
        this.task = item;
        this.cancelled = false;
        this.done = false;
        String target;
        if (item.useLocalPath && item instanceof Book && ((Book) item).path != null) {
            target = ((Book) item).path;
        } else {
            target = item.getTempFilePath();
        }
        try {
            this.target = target;
            this.file = (FileConnection) Connector.open(target, Connector.READ_WRITE);
            if (!this.file.exists()) {
                this.file.create();
            }
            this.resumeFrom = this.file.fileSize();
            if (this.resumeFrom < 0L) {
                this.resumeFrom = 0L;
            }
            item.downloadedSize = this.resumeFrom;
            this.out = this.file.openOutputStream(this.resumeFrom);

            HttpRequest request = new HttpRequest(item.bookUrl, null, this, false);
            request.setMethod("GET");
            request.setHeader("range", "bytes=" + this.resumeFrom + "-");
            request.setOffset(this.resumeFrom);
            request.setOutput(this.out);
            int id = RequestQueue.getInstance().submit(request);
            if (id < 0) {
                throw new Exception("request queue full");
            }
            this.requestId = id;
        } catch (Exception e) {
            this.done = true;
            this.closeFile();
            throw e;
        }
    }

    public final ShelfItem getTask() {
        return this.task;
    }

    /**
     * Stops the download: the request is cancelled and the file closed. The partial file stays,
     * so the next start resumes from its size.
     */
    public final void cancel() {
        this.cancelled = true;
        if (this.requestId > 0) {
            RequestQueue.getInstance().cancel(this.requestId);
        }
        this.closeFile();
    }

    public final boolean isFinished() {
        return this.cancelled || this.done;
    }

    public final boolean onProgress(HttpRequest request, HttpRequest response, int stage) {
        if (this.isFinished()) {
            return true;
        }
        if (this.task.status == 103) {
            this.dropDeleted();
            return true;
        }
        try {
            if (stage == 3) {
                // Body starts: work out the whole size of the book.
                long length = request.getLength();
                String range = response != null ? response.getHeader("Content-Range") : null;
                if (range != null) {
                    // A ranged reply ("bytes n-m/total") carries only the missing part.
                    long total = -1L;
                    int slash = range.indexOf('/');
                    if (slash != -1) {
                        try {
                            total = Long.parseLong(range.substring(slash + 1).trim());
                        } catch (Exception e) {
                            total = -1L;
                        }
                    }
                    if (total > 0L) {
                        this.task.totalSize = total;
                    } else if (length > 0L) {
                        this.task.totalSize = this.resumeFrom + length;
                    }
                } else if (length > 0L) {
                    // A full reply: the communicator skips the bytes already held.
                    this.task.totalSize = length;
                }
            } else if (stage == 4) {
                this.task.downloadedSize = this.resumeFrom + request.getBytesIn();
            }
            if (stage == 7) {
                // Cancelled by the queue itself, not by cancel(): only RequestQueue.flush does
                // that, on exit. The file is closed and nothing is reported, so the owner does not
                // start the next item into a queue that is shutting down; the item stays 100 and
                // is offered for resuming at the next start.
                this.closeFile();
                this.done = true;
            } else if (stage >= 0 && stage <= 6) {
                this.owner.onTaskEvent(this, stage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public final void onComplete(HttpRequest request, HttpRequest response) {
        if (this.isFinished()) {
            return;
        }
        if (this.task.status == 103) {
            this.dropDeleted();
            return;
        }
        long received = this.resumeFrom + request.getBytesIn();
        if (this.task.totalSize > 0L && received < this.task.totalSize) {
            // The body ended before its length: the bytes written stay for a restart.
            this.task.downloadedSize = received;
            this.closeFile();
            this.finish(10);
            return;
        }
        // A compressed reply keeps its .tmp name and is unpacked when first opened.
        String encoding = response != null ? response.getHeader("Content-Encoding") : null;
        if (encoding != null && encoding.indexOf("zip") != -1) {
            this.task.keepTmpExtension = true;
        }
        this.task.downloadedSize = received;
        if (this.task.totalSize < this.task.downloadedSize) {
            this.task.totalSize = this.task.downloadedSize;
        }
        this.task.chapterIndex = this.task.maxChapter;
        // The file is closed before the owner renames it.
        this.closeFile();
        this.finish(7);
    }

    public final void onError(HttpRequest request, HttpRequest response) {
        if (this.isFinished()) {
            return;
        }
        this.closeFile();
        this.finish(10);
    }

    /**
     * The item was deleted while running: stops the request, deletes the file and reports 9.
     */
    private void dropDeleted() {
        if (this.requestId > 0) {
            RequestQueue.getInstance().cancel(this.requestId);
        }
        this.closeFile();
        try {
            FileConnection fc = (FileConnection) Connector.open(this.target, Connector.READ_WRITE);
            if (fc.exists()) {
                fc.delete();
            }
            fc.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.finish(9);
    }

    /**
     * Sends a terminal event, then marks the worker finished so later stages are dropped.
     */
    private void finish(int event) {
        try {
            this.owner.onTaskEvent(this, event);
        } finally {
            this.done = true;
        }
    }

    private synchronized void closeFile() {
        try {
            if (this.out != null) {
                this.out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.out = null;
        try {
            if (this.file != null) {
                this.file.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.file = null;
    }
}
