/*
 * Copies a book's file to a target path on a background thread started by start, and reports
 * progress and the outcome to the listener set by setListener; that listener must be set before
 * start, because run calls it. For books with inQqReaderDir set, run first unscrambles the whole
 * source into a ".tmp.tmp" side file, then reads that back in 1050-byte blocks and scrambles each
 * into the target. Other books are copied straight from the wrapped source stream. When source and
 * target paths match, the copy goes to a side path and is renamed over the source name once the
 * source is deleted. The cancelled flag is the only state written by another thread, and the
 * listener reads progress through getBytesWritten.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Runs on its own thread and copies a Book's file through DecodedInputStream into the target path.
 * It reports to the listener with onCopyEvent: 1 after each chunk, 2 when cancelled, 3 when the
 * copy fails, and 0 with the final target path when done.
 */
public final class BookDownloader implements Runnable {
    private String sourcePath;
    /**
     * Set by start and possibly changed by run; both paths are set to null when run ends, so
     * running again without a new start returns early.
     */
    private String targetPath;
    /**
     * Counts only bytes written to the target, not the unscramble pass; three full 1050-byte
     * blocks give 3150.
     */
    private long bytesWritten = 0;
    private DownloadMonitor listener;
    /**
     * While true, a copy that reaches the end deletes the source; run clears it when the
     * unscramble pass throws, and again when it ends.
     */
    private boolean cleanupPending;
    /**
     * Volatile because cancel runs on another thread while run polls this flag once per block.
     */
    private volatile boolean cancelled = false;
    private Book item;

    public BookDownloader() {
    }

    public final void start(Book b) {
        this.sourcePath = b.path;
        // "dir/b.txt.tmp" gives target "dir/b.txt"; "dir/b.txt" keeps the same path, which later
        // makes run take the same-path branch.
        if (b.path.endsWith(".tmp")) {
            this.targetPath = b.path.substring(0, b.path.length() - 4);
        } else {
            this.targetPath = b.path;
        }

        this.cleanupPending = true;
        this.item = b;
        this.bytesWritten = 0;
        this.cancelled = false;
        (new Thread(this)).start();
    }

    public final void run() {
        System.gc();

        // Returns without any listener event.
        if (this.sourcePath == null || this.targetPath == null || this.sourcePath.equals("") || this.targetPath.equals(""))
        {
            return;
        }

        boolean encrypted = this.sourcePath.equals(this.targetPath);
        FileConnection source = null;
        FileConnection tmp = null;
        FileConnection tmpScrambledOut = null;
        InputStream sourceIn = null;
        OutputStream tmpOut = null;
        OutputStream out = null;
        BlockReader in = null;
        WrappedInputStream pIn = null;
        InputStream fIn = null;
        byte[] buf;
        boolean sourceDeleted = false;
        boolean failed = false;
        // same source and target: write to a side file, renamed back at the end
        if (encrypted) {
            // "dir/b.txt" becomes "dir/b.txttmp", and the side file below becomes
            // "dir/b.txttmp.tmp.tmp".
            this.targetPath = this.targetPath + "tmp";
        }

        try {
            source = (FileConnection) Connector.open(this.sourcePath,
                    Connector.READ_WRITE);
            
            tmp = (FileConnection) Connector.open(this.targetPath + ".tmp.tmp",
                    Connector.READ_WRITE);
            
            tmpScrambledOut = (FileConnection) Connector
                    .open(this.targetPath, Connector.READ_WRITE);

            if (source.exists()) {
                sourceIn = source.openInputStream();
                pIn = new WrappedInputStream(sourceIn);

                int chunkSize;
                chunkSize = pIn.available();
                // Free memory 8000 gives min(4000, 10240) = 4000; if available() then returns
                // 1500, the buffer shrinks to 1500.
                int bufSize = Math.min((int) Runtime.getRuntime().freeMemory() / 2, 10240);
                if (chunkSize > 0) {
                    bufSize = Math.min(chunkSize, bufSize);
                }

                // The side file is deleted and recreated on both branches, so stale bytes never
                // carry over.
                if (tmp.exists()) {
                    tmp.delete();
                }

                tmp.create();
                tmpOut = tmp.openOutputStream();
                if (this.item.inQqReaderDir) {
                    try {
                        int bytesRead = 0;
                        buf = new byte[1050];
                        while ((bytesRead = pIn.read(buf)) > 0) {
                            // The Scrambler transforms the whole buffer, but only the bytesRead
                            // bytes just read are written.
                            tmpOut.write(Scrambler.unscramble(buf), 0, bytesRead);
                        }

                        tmpOut.flush();
                        if (tmp.exists()) {
                            // Re-reads the unscrambled side file from its start as input for the
                            // second pass.
                            fIn = tmp.openInputStream();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        this.cleanupPending = false;
                        // The rethrow reaches the outer catch; the source is not yet deleted
                        // there, so the copy is marked failed.
                        throw e;
                    }
                } else {
                    fIn = pIn;
                }

                in = new BlockReader(fIn);
                // Recreating the target ensures a shorter copy leaves no tail of an older file.
                if (tmpScrambledOut.exists()) {
                    tmpScrambledOut.delete();
                }

                tmpScrambledOut.create();
                out = tmpScrambledOut.openOutputStream();
                if (this.item.inQqReaderDir) {
                    buf = new byte[1050];
                    int bytesRead = 0;
                    while ((bytesRead = in.read(buf)) > 0) {
                        if (this.cancelled) {
                            // The return still runs the finally block, which deletes the partial
                            // target and reports event 2; the source is kept.
                            return;
                        }

                        this.bytesWritten += (long) bytesRead;
                        out.write(Scrambler.scramble(buf), 0, bytesRead);
                        this.listener.onCopyEvent(this, 1, null);
                    }
                } else {
                    buf = new byte[bufSize];
                    int bytesRead = 0;
                    while ((bytesRead = in.read(buf)) > 0) {
                        if (this.cancelled) {
                            return;
                        }

                        this.bytesWritten += (long) bytesRead;
                        out.write(buf, 0, bytesRead);
                        this.listener.onCopyEvent(this, 1, null);
                    }
                }

                out.flush();
            }

            if (pIn != null) {
                // Nulled so the finally block does not close it a second time.
                pIn.close();
                pIn = null;
            }

            if (this.cleanupPending) {
                if (source != null) {
                    source.delete();
                    sourceDeleted = true;
                }

                if (encrypted) {
                    this.targetPath = this.sourcePath.substring(this.sourcePath
                            .lastIndexOf('/') + 1, this.sourcePath.length());
                    tmpScrambledOut.rename(this.targetPath);
                }
            }
        } catch (Exception e) {
            try {
                // Once the source is deleted, only the rename is tried again. Before that the
                // source is kept, and the finally block removes the partial target and reports
                // event 3.
                if (sourceDeleted) {
                    if (encrypted) {
                        tmpScrambledOut.rename(this.sourcePath
                                .substring(this.sourcePath.lastIndexOf('/') + 1, this.sourcePath
                                        .length()));
                    }
                } else {
                    // Makes the finally block delete the partial target and report event 3.
                    failed = true;
                }

                return;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } finally {
            // The intermediate unscrambled file is removed on every path through run.
            if (tmp != null && tmp.exists()) {
                try {
                    tmp.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Each close has its own try, so one failing close does not skip the rest.
            try {
                if (sourceIn != null) {
                    sourceIn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (pIn != null) {
                    pIn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (fIn != null) {
                    fIn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (tmpOut != null) {
                    tmpOut.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (source != null) {
                    source.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (tmpScrambledOut != null) {
                    // A cancelled or failed copy leaves no target file.
                    if ((this.cancelled || failed) && tmpScrambledOut.exists()) {
                        tmpScrambledOut.delete();
                    }

                    tmpScrambledOut.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Exactly one final event is sent, and cancellation takes precedence over failure.
            if (this.cancelled) {
                this.listener.onCopyEvent(this, 2, null);
            } else if (failed) {
                this.listener.onCopyEvent(this, 3, null);
            } else {
                this.listener.onCopyEvent(this, 0, this.targetPath);
            }

            this.sourcePath = null;
            this.targetPath = null;
            this.cleanupPending = false;
        }

    }

    public final void setListener(DownloadMonitor listener) {
        this.listener = listener;
    }

    public final long getBytesWritten() {
        return this.bytesWritten;
    }

    public final Book getItem() {
        return this.item;
    }

    public final void cancel(boolean flag) {
        // The argument is not read; the copy stops at the next block check in run.
        this.cancelled = true;
    }
}
