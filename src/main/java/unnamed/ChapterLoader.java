/*
 * Finds chapter headings in a local text file on a background thread. It reads task.lastModified
 * bytes, cuts them into lines at byte 10, and tracks the marker bytes of the file's encoding
 * within each line. Lines under 60 bytes that hold the full marker are decoded and checked against
 * the chapter pattern; each match becomes a Bookmark with the line's byte offset. Call setListener
 * before start3, since run reports to it once per byte with code 1 and at the end with 0 or, after
 * cancel, 2.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class ChapterLoader implements Runnable {
	private String pattern = "\u7b2c\\s{0,6}([\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u96f6\u767e\u58f9\u8d30\u53c1\u8086\u4f0d\u9646\u67d2\u634c\u62fe0-9\uff11\uff12\uff13\uff14\uff15\uff16\uff17\uff18\uff19\uff10]{1,6})\\s{0,6}[\u7ae0\u8282\u56de\u5377\u7bc7]";
	// Encoded bytes of the chapter marker character, one row per encoding group
	private int[][] markerBytes = {{-25, -84, -84}, {123, 44}, {-75, -38}};
	private int matchIndex = 0;
	private DownloadItem task = null;
	private ReaderCanvas listener = null;
	private long position = 0L;
	private Hashtable cache = new Hashtable();
	/**
	 * Filled while run scans, then emptied after the final callback, so the listener must take the
	 * results during that call.
	 */
	private Vector items = new Vector();
	private boolean cancelled = false;
	private PatternMatcher matcher = null;

	public ChapterLoader() {
		this.matcher = new PatternMatcher(this.pattern);
	}

	public final long getPosition() {
		return this.position;
	}

	public final Vector getItems() {
		return this.items;
	}

	/**
	 * Any call sets the flag, whatever the argument; run checks it before each byte and returns,
	 * and finally then reports code 2.
	 */
	public final void cancel(boolean cancel) {
		this.cancelled = true;
	}

	public final void setListener(ReaderCanvas listener) {
		this.listener = listener;
	}

	public final void start3(DownloadItem task) {
		this.task = task;
		this.cancelled = false;
		this.matchIndex = 0;
		(new Thread(this)).start();
	}

	public final void run() {
		// pick the marker row that matches the file's encoding
		int encoding = 0;
		// Each listed fileId chooses a row of markerBytes; other ids keep row 0.
		switch(this.task.fileId) {
			case 1:
			case 8:
				encoding = 1;
				break;
			case 2:
			case 12:
			case 14:
				encoding = 2;
				break;
			case 4:
			case 10:
				encoding = 0;
				break;
			default:
				break;
		}

		FileConnection connection = null;
		InputStream stream = null;

		try {
			stream = (connection = (FileConnection)Connector.open(this.task.url, 1)).openInputStream();
			long lineStart = 0L;
			long bytesRead = 0L;
			int lineLength = 0;
			byte[] line = new byte[60];
			this.position = 0L;
			long memoryBudget = Runtime.getRuntime().freeMemory() / 3L;
			// The buffer is the smaller of the file size and a third of free memory; a zero size
			// gives an empty buffer and the loop never runs.
			byte[] buffer = new byte[Math.min((int)this.task.lastModified, (int)memoryBudget)];

			while(bytesRead < this.task.lastModified) {
				int chunk = (int)Math.min((long)buffer.length, this.task.lastModified - bytesRead);
				chunk = stream.read(buffer, 0, chunk);
				if(chunk < 0) {
					break;
				}
				bytesRead += (long)chunk;

				for(int i = 0; i < chunk; ++i) {
					if(this.cancelled) {
						return;
					}

					if(buffer[i] == 10) {
						// Needs more than one stored byte, no overflow past the 60-byte line
						// buffer, and every marker byte seen in order.
						if(lineLength < line.length && lineLength > 1 && this.matchIndex == this.markerBytes[encoding].length) {
							byte[] lineBytes = new byte[lineLength];
							System.arraycopy(line, 0, lineBytes, 0, lineBytes.length);
							String text = TextDecoder.decode(lineBytes, this.task.fileId);
							if(this.matcher.find(new StringCursor(text), 0)) {
								Bookmark bookmark;
								(bookmark = new Bookmark()).setText(text);
								bookmark.setPosition(lineStart);
								String title = bookmark.getText();
								int start = 0;

								// skip leading ASCII and ideographic spaces
								for(char ch = title.charAt(0); ch == ' ' || ch == '\u3000'; ch = title.charAt(start)) {
									++start;
								}

								bookmark.setText(title.substring(start, title.length()).trim());
								this.items.addElement(bookmark);
							}
						}

						this.matchIndex = 0;
						lineLength = 0;
						// position still points at this newline byte, so the next line starts one
						// byte later.
						lineStart = this.position + 1L;
					} else {
						if(lineLength < line.length) {
							byte current = buffer[i];
							// Matching the next marker byte advances matchIndex and a mismatch
							// steps it back by one; once it equals the row length it stays there
							// until the line ends.
							if(this.matchIndex < this.markerBytes[encoding].length && this.markerBytes[encoding][this.matchIndex] == current) {
								++this.matchIndex;
							} else if(this.matchIndex < this.markerBytes[encoding].length && this.matchIndex > 0) {
								--this.matchIndex;
							}

							line[lineLength] = buffer[i];
						}

						// Counts bytes past the buffer too, so an overlong line fails the length
						// check at its newline.
						++lineLength;
					}

					this.listener.onChapterResult(this, 1);
					++this.position;
				}
			}

			return;
		} catch(SecurityException e) {
			// After either exception, finally still reports 0 unless cancelled.
			MainCanvas.enterErrorMode();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(stream != null) {
					stream.close();
				}

				if(connection != null) {
					connection.close();
				}
			} catch(Exception e) {
				;
			}

			if(this.cancelled) {
				this.listener.onChapterResult(this, 2);
			} else {
				this.listener.onChapterResult(this, 0);
			}

			this.cache.clear();
			this.items.removeAllElements();
			this.items.setSize(0);
		}

	}
}
