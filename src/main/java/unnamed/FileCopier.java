/*
 * Copies one file to a new path on a background thread, using the file connection API, and reports
 * progress and the outcome to a TaskListener. startCopy works out the target path, resets state
 * and starts a thread that runs run(). run streams the source into the target in chunks, then
 * deletes the source, so a finished copy acts as a move. The listener gets code 1 after each
 * chunk, then exactly one final code: 2 if cancelled, 3 if failed, or 0 with the target path.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileCopier implements  Runnable
    {
    public FileCopier() {
		super();
	}

	/**
	 * Volatile so that run, on the worker thread, sees a cancel set from another thread between
	 * chunks.
	 */
	private volatile boolean cancelled = false;
    private TaskListener listener;
    private long bytesCopied = 0;
    private String sourcePath, targetPath;
    private boolean active;
    private FileEntry currentItem;

    public final void startCopy(FileEntry source)
        {
        this.sourcePath = source.path;
        // remove .tmp extension if present
        if(source.path.endsWith(".tmp"))
            {
            this.targetPath = source.path.substring(0, source.path.length() - 4);
            }
        else
            {
            this.targetPath = source.path;
            }
        // run deletes the source only while this is true, and clears it when it finishes.
        this.active = true;
        // store reference to source
        this.currentItem = source;
        // reset values
        bytesCopied = 0;
        cancelled = false;
        // start copy
        new Thread(this).start();
        }

    public final void run()
        {
        if(sourcePath == null || targetPath == null ||
        sourcePath.equals("") || targetPath.equals(""))
            {
            return;
            }

        StreamWrapper inputStream = null;
        
        FileConnection fc1 = null;
        
        FileConnection fc2 = null;
        InputStream is = null;
        OutputStream os = null;
        ChunkedReader reader = null;
        boolean needToRename = false;
        boolean sourceDeleted = false;
        boolean failed = false;
        
        // copying onto itself: write to a temporary target and rename it afterwards
        if (sourcePath.equals(targetPath)) {
        	needToRename = true;
        	targetPath += "tmp";
        }
        
        try
            {
           
            
            fc1 = (FileConnection) Connector.open(sourcePath, Connector.READ_WRITE);
            fc2 = (FileConnection) Connector.open(targetPath, Connector.READ_WRITE);
                    
            if(fc1.exists())
                {
               is = fc1.openInputStream();
               inputStream = new StreamWrapper(is);
            
                int numBytes = inputStream.available();
                // The cast binds before the division. Example: 30000 free bytes gives 15000, which
                // is capped to 10240; if available() reports 4000, the buffer becomes 4000.
                int bufferSize = (int) Runtime.getRuntime().freeMemory() / 2;
                // cap buffer size at 10 KB
                bufferSize = Math.min(bufferSize, 10240);
                if(numBytes > 0)
                    {
                    bufferSize = Math.min(numBytes, bufferSize);
                    }
                reader = new ChunkedReader(inputStream, bufferSize);

                // Any existing target is replaced, not appended to.
                if (fc2.exists()) {
					fc2.delete();
				}
				fc2.create();

				os = fc2.openOutputStream();

				byte[] buffer = new byte[bufferSize];
				int read = 0;

				while ((read = reader.read(buffer)) > 0) {
					if (cancelled) {
						// The finally block still runs, so it deletes the partial target and
						// reports code 2.
						return;
					}
					bytesCopied += read;
					os.write(buffer, 0, read);
					// notify listener
					listener.onTaskUpdate(this, 1, null);
				}

				os.flush();

			}
            
            // The input is closed before the source is deleted. The finally block then skips it
            // because the reference is null.
            if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
            
            if (active) {
						if (fc1 != null) {
							fc1.delete();
							sourceDeleted = true;
						}
						if (needToRename) {
							targetPath = sourcePath.substring(sourcePath
									.lastIndexOf('/') + 1, sourcePath.length());
							// rename takes only a file name, so targetPath now holds just that
							// name. That name is what the final code 0 reports.
							fc2.rename(targetPath);
						}

            }
            
            } catch(Exception e){
			try {
				// Once the source is gone, the copied data is kept by renaming the temporary
				// target to the source's name. failed stays false, so code 0 is reported.
				if (active && sourceDeleted) {
					if (needToRename)
						fc2.rename(sourcePath.substring(sourcePath
								.lastIndexOf('/') + 1, sourcePath.length()));
				} else {
					// the source is kept; finally removes the partial target and reports code 3
					failed = true;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		} finally {
            try
                {
                if(is != null) { is.close(); }
                }
            catch (Exception e1) { e1.printStackTrace(); }
            
            try
            {
	            if(inputStream != null) { inputStream.close(); }
	            }
				catch (Exception e1) {e1.printStackTrace();}
				
						try {
							if (os != null) {
								os.close();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
            
            try
	            {
				if (fc1 != null) {
					fc1.close();
				}
				} catch (Exception e) {e.printStackTrace(); }
				
						try {
							if (fc2 != null) {
								// Only a cancelled or failed copy removes the target; a completed
								// one is kept.
								if ((cancelled || failed) && fc2.exists()) {
									fc2.delete();
								}
								fc2.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
            
            try
	            {
				if (reader != null) {
					reader.close();
				}
				} catch (Exception e) {e.printStackTrace();}
            
            
            // notify listener
            if(cancelled)
                {
                listener.onTaskUpdate(this, 2, null);
                }
            else if(failed)
                {
                listener.onTaskUpdate(this, 3, null);
                }
            else
                {
                listener.onTaskUpdate(this, 0, targetPath);
                }
            // Clearing the paths makes a later run without startCopy return at once.
            this.sourcePath = null;
            this.targetPath = null;
            this.active = false;
            }
        }

    public final void setListener(TaskListener taskListener)
        {
        this.listener = taskListener;
        }

    public final long getBytesCopied()
        {
        return this.bytesCopied;
        }

    public final FileEntry getCurrentItem()
        {
        return this.currentItem;
        }

    public final void cancel(boolean cancel)
        {
        // Only sets the flag; the copy stops when the loop next checks it after a read.
        cancelled = true;
        }
    }
