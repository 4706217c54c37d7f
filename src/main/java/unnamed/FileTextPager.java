/*
 * Shows a text file on a small screen one window at a time. It opens the file through the file
 * connection API, reads a chunk of a few kilobytes from a byte offset, trims a partial character
 * at the chunk start, and splits the bytes into display lines sized to the font and view width.
 * Each line is a PageSegment holding its file offset and byte length; pageIndex is the top line on
 * screen and pageOffset is that line's file offset, which callers can save to reopen at the same
 * place. Moving past either end of the loaded lines rereads a chunk around the target and finds
 * the old top line again by its offset. onEvent or layoutBook must succeed before any paging or
 * paint call, and a preview font or palette can be tried and then kept or dropped.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FileTextPager {
	/**
	 * The book being shown; its encoding code is filled in by detection on the first read when it
	 * is not above zero.
	 */
	private Book source = null;
	/**
	 * Bytes of the loaded chunk; the first line in pages starts at pageBytes[0], so a line's
	 * position in this array is its file offset minus the first line's start.
	 */
	private byte[] pageBytes;
	/**
	 * Copy of pageBytes from the top line onward, split with the preview font into altPages;
	 * applyFont clears it.
	 */
	private byte[] remainBytes = null;
	/**
	 * Bytes of already loaded lines that scrollDown carries over; decodePage puts them ahead of
	 * the newly read bytes and skips its start-of-chunk trimming, since they begin on a line
	 * start.
	 */
	private byte[] pendingBytes;
	/**
	 * Bytes asked for in a normal read; a backward or percent jump reads this plus chunkSize and
	 * starts its read that far before the target.
	 */
	private int headerSize = 0;
	private int chunkSize = 1024;
	/**
	 * The connection and stream are static, so every instance shares one open file, and stop on
	 * any instance closes it.
	 */
	private static FileConnection fileConn = null;
	private static InputStream inputStream = null;
	/**
	 * File offset just after the last byte read; seekTo and resume set it to the stream position
	 * so readBytes can clamp its reads to the file size.
	 */
	private long bytesRead = 0L;
	/**
	 * Set once a read or the last loaded line reaches the file end; splitPages then keeps a final
	 * line that has no line break.
	 */
	private boolean endReached = false;
	/**
	 * Set when a forward move reaches the last line of the file or goLastPage runs; getPercent
	 * then reports 100.
	 */
	private boolean reachedLast = false;
	/**
	 * Set when the first line is at offset 0 or a reread had to start at 0; previousPage then
	 * stays on the loaded lines instead of rereading.
	 */
	private boolean atFirstPage = true;
	/**
	 * True while the top of the file is on screen; isFirstPage reports it.
	 */
	private boolean atTop = false;
	/**
	 * Display lines of the loaded chunk in file order; each element is one line of text, not a
	 * screen.
	 */
	private Vector pages = null;
	private Vector altPages = null;
	/**
	 * File offset of the top line on screen after each move, which is the saved reading position;
	 * during a reload it holds the chunk start instead.
	 */
	private long pageOffset = 0L;
	private int pageIndex = 0;
	private Font textFont = null;
	private Font altFont = null;
	/**
	 * Width of one fixed character in the current font, used for every multi-byte character and
	 * for the ASCII bytes splitPages does not measure.
	 */
	private int spaceWidth = 0;
	private int lineHeight = 0;
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int linesPerPage = 0;
	private int lineGap = 2;
	private int altLineGap = lineGap;
	private long fileSize = 0L;
	/**
	 * Half the height left over after whole lines fit, so the lines sit in the middle of the view.
	 */
	private int topOffset = 0;
	private int textColor = 0;
	private int backColor = 16777215;
	private int highlightTextColor = textColor;
	private int highlightBackColor = backColor;
	/**
	 * Left inset for drawing; marginTotal, both sides, is taken off the width that lines may use.
	 */
	private int margin = 3;
	private int marginTotal = 2 * margin;
	/**
	 * Set back to zero after each move; seekToPercent uses it to hold the target byte offset while
	 * it reloads.
	 */
	private float scrollPos = 0.0F;
	/**
	 * While true, paint draws the preview lines from altPages with altFont instead of the main
	 * lines.
	 */
	private boolean loaded = false;
	private boolean highlighted = false;
	/**
	 * When true the next decodePage reads headerSize + chunkSize bytes and may resync two-byte
	 * text; only the backward and percent reloads set it, and they clear it again afterwards.
	 */
	private boolean readAhead = false;

	/**
	 * Leaves the pager closed until onEvent opens a book, and also resets the shared static stream
	 * fields to null.
	 */
	public FileTextPager() {
		viewWidth = 0;
		viewHeight = 0;
		linesPerPage = 0;
		lineGap = 2;
		headerSize = 4096;
		spaceWidth = 0;
		pageIndex = 0;
		pageOffset = 0L;
		atFirstPage = true;
		endReached = false;
		marginTotal = 2 * margin;
		bytesRead = 0L;
		fileConn = null;
		inputStream = null;
		loaded = false;
	}

	/**
	 * Returns false, with the file closed, when the path is empty, the file is missing, empty or
	 * unreadable, or the first chunk cannot be read or decoded; a SecurityException is reported
	 * through ErrorLogger instead. Every position flag and the read counter are reset before
	 * opening.
	 */
	public final boolean onEvent(Book book, int fontIndex, int gap, int textCol, int backCol, int width, int height) {
		// open the stream, seek to the saved offset and lay out the first chunk
		if (book == null || book.path == null || book.path.equals("")) return false;
		System.currentTimeMillis();

		try {
			// An existing pages Vector is reused; splitPages clears it before filling.
			if (null == this.pages) {
				this.pages = new Vector();
			}
			this.altPages = new Vector();
			this.atFirstPage = true;
			this.endReached = false;
			this.scrollPos = 0.0F;
			this.bytesRead = 0L;
			this.atTop = false;
			this.reachedLast = false;
			this.loaded = false;

			// Closes any file left open by an earlier book; if closing fails, the new book is not
			// opened.
			if (!stop()) return false;

			fileConn = (FileConnection)Connector.open(book.path, Connector.READ_WRITE);
			if (fileConn == null || !fileConn.exists()) {
				stop();
				return false;
			}

			if (!fileConn.canRead()) {
				fileConn.setReadable(true);
			}

			// attempt input stream
			try {
				inputStream = fileConn.openInputStream();
			} catch (Exception ex) {
				// A failed open leaves inputStream null, which the check below turns into false.
				stop();
			}

			if (inputStream == null) {
				stop();
				return false;
			}

			this.fileSize = fileConn.fileSize();
			if (this.fileSize == 0L) {
				stop();
				return false;
			}

			// The measured size is written back into the book.
			book.size = this.fileSize;
			this.source = book;

			// pick the text font by size index
			if (fontIndex == 0) {
				this.textFont = ServerConfig.smallFont;
			} else if (fontIndex == 1) {
				this.textFont = ServerConfig.defaultFont;
			} else if (fontIndex == 2) {
				this.textFont = ServerConfig.largeFont;
			}

			this.spaceWidth = this.textFont.charWidth('\u4e2d');
			this.lineHeight = this.textFont.getHeight();
			this.lineGap = gap;
			this.textColor = textCol;
			this.backColor = backCol;
			this.viewWidth = width;
			this.viewHeight = height;
			this.topOffset = (this.viewHeight - this.lineGap) % (this.lineHeight + this.lineGap) / 2;
			// Whole lines that fit, each line plus its gap: a 320-pixel view with 16-pixel lines
			// and gap 2 gives 320 / 18 = 17, and the top offset (320 - 2) % 18 / 2 = 6.
			this.linesPerPage = this.viewHeight / (this.lineHeight + this.lineGap);

			// A saved offset at or past the end restarts the book from the beginning.
			if (book.offset >= this.fileSize) {
				book.offset = 0L;
			}

			this.pageOffset = book.offset;
			if (this.pageOffset > 0L) {
				this.atFirstPage = false;
				this.atTop = false;
			} else if (this.pageOffset == 0L) {
				this.atTop = true;
			}

			this.pendingBytes = null;
			this.pageIndex = 0;

			// Reopens the stream and skips to the saved offset so that the first read starts
			// there.
			this.seekTo(this.pageOffset);

			// fillBuffer
			boolean flag = decodePage();
			// A read failure or an encoding that cannot be detected aborts the open.
			if (!flag) {
				stop();
				return false;
			}

			// paginate
			splitPages(this.pages, this.pageBytes, 0, this.pageOffset, -1, this.source.encoding, this.textFont, this.viewWidth - this.marginTotal);
			return true;
		} catch (SecurityException ex) {
			ErrorLogger.onSecurityError();
			return false;
		} catch (Exception ex) {
			stop();
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Opens the book with the stored reading settings: font size index AppConfig.cacheSize, line
	 * gap AppConfig.pageLimit, and the text and background colours of the current skin's code
	 * pair in AppConfig.hexKey (the pair ReaderScreen applies on the skin key). Reading starts at
	 * book.offset. Returns false for a null book or when the layout fails.
	 */
	public final boolean layoutBook(Book book, int width, int height) {
		try {
			// Any exception from the colour lookups or from onEvent becomes false.
			return onEvent(book, AppConfig.cacheSize, AppConfig.pageLimit,
					ServerConfig.dayThemeColors[AppConfig.getHexLow(AppConfig.themeIndex)],
					ServerConfig.nightThemeColors[AppConfig.getHexHigh(AppConfig.themeIndex)],
					width, height);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	// streamRead
	private byte[] readBytes(int count, long limit) {
		// Reads up to count bytes, never past limit, and returns the bytes received, which can be
		// fewer at the end of the stream. It returns null when no file is open or the first read
		// throws, and advances bytesRead by the returned length.
		if (fileConn == null || inputStream == null) return null;

		byte[] result = null;
		byte[] temp = null;
		long l1 = limit;

		// clampToLimit
		if (this.bytesRead + count > l1) {
			count = (int)(l1 - this.bytesRead);
		}

		temp = new byte[count];

		try {
			int i = inputStream.read(temp);
			// A single read may return fewer bytes than asked; the rest is gathered in 1024-byte
			// reads until count is met or the stream ends.
			if (i < count) {
				// secondaryRead
				byte[] buf = new byte[1024];
				try {
					int cursor = 0;
					int remaining = count - i;
					while (cursor < remaining) {
						int j;
						if ((j = inputStream.read(buf)) <= 0) break;
						if (cursor + j >= remaining) {
							System.arraycopy(buf, 0, temp, i + cursor, remaining - cursor);
							cursor += remaining - cursor;
						} else {
							System.arraycopy(buf, 0, temp, i + cursor, j);
							cursor += j;
						}
						buf = new byte[1024];
					}
					// finalise: merge first read + cursor
					result = new byte[i + cursor];
					System.arraycopy(temp, 0, result, 0, i + cursor);
				} catch (Exception ex) {}
			} else {
				result = temp;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		this.bytesRead += result.length;
		return result;
	}

	// discardBytes
	private static void skipBytes(InputStream stream, long target) {
		// Reads and discards target bytes from stream in blocks of up to 1024, shrinking the last
		// block so it never reads past target. It stops early at the end of the stream and ignores
		// read errors, so the position may fall short of target.
		byte[] buf = new byte[1024];
		try {
			long pos = 0L;
			while (pos < target) {
				int j = 0;
				if (pos + 1024L > target) {
					buf = new byte[(int)(target - pos)];
				}
				if ((j = stream.read(buf)) <= 0) break;
				pos += j;
			}
		} catch (Exception ex) {}
	}

	// repositionFilePointer
	private void seekTo(long position) {
		// Moves the read position by reopening the input stream and skipping from the file start,
		// since the stream is read only forward; bytesRead is set to position even if the skip
		// stopped short.
		if (fileConn == null || inputStream == null) return;
		try {
			inputStream.close();
			inputStream = null;
			inputStream = fileConn.openInputStream();
			skipBytes(inputStream, position);
			this.bytesRead = position;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// fillBuffer
	private boolean decodePage() {
		// read the next chunk and trim a partial character at its start
		byte[] bo = null;
		// Reads the next chunk at the current stream position into pageBytes and moves pageOffset
		// past any bytes dropped from its start, so pageOffset stays the file offset of
		// pageBytes[0] for splitPages. It also marks the end of the file and detects the encoding
		// on first use; it returns false on a failed read or an undetected encoding.
		try {
			bo = readBytes(
				this.readAhead ? this.headerSize + this.chunkSize : this.headerSize,
				this.fileSize
			);
			if (bo == null) return false;
			// Example: a 3000-byte file read with a 4096-byte request returns all 3000 bytes, so
			// both tests mark the end.
			if (this.bytesRead >= this.fileSize || bo.length == this.fileSize) {
				this.endReached = true;
				this.atFirstPage = false;
			}

			if (this.source.encoding <= 0) {
				this.source.encoding = TextDecoder.detectEncoding(bo);
			}

			// A detection result of zero or less means the text cannot be laid out, so the file is
			// closed.
			if (this.source.encoding <= 0) {
				stop();
				return false;
			}

			if (this.pendingBytes != null && this.pendingBytes.length > 0) {
				this.pageBytes = new byte[bo.length + this.pendingBytes.length];
				System.arraycopy(this.pendingBytes, 0, this.pageBytes, 0, this.pendingBytes.length);
				System.arraycopy(bo, 0, this.pageBytes, this.pendingBytes.length, bo.length);
			} else {
				switch (this.source.encoding) {
					case 1:
					case 8:
						// two-byte units: drop a leading byte when the read starts at an odd offset
						if (this.pageOffset % 2 == 0) {
							this.pageBytes = bo;
						} else {
							this.pageBytes = new byte[bo.length - 1];
							System.arraycopy(bo, 1, this.pageBytes, 0, this.pageBytes.length);
							this.pageOffset++;
						}
						break;
					case 2:
					case 12:
						// resync after the first byte <= 64 (a read from the file start is aligned)
						if (this.readAhead && this.pageOffset > 0L && this.fileSize > (long)(this.headerSize + this.chunkSize)) {
							int k;
							// Example: for leading bytes 0xB0 0xA1 0x0A the scan stops at index 2,
							// k becomes 3, and the chunk starts after the 0x0A; when no such byte
							// exists, k equals the length and the chunk is empty.
							for (k = 0; k < bo.length; k++) {
								if ((bo[k] & 0xFF) <= 64) {
									k++;
									break;
								}
							}
							this.pageBytes = new byte[bo.length - k];
							System.arraycopy(bo, k, this.pageBytes, 0, this.pageBytes.length);
							this.pageOffset += k;
						} else {
							this.pageBytes = bo;
						}
						break;
					case 4:
					case 10:
						{
							// skip continuation bytes (10xxxxxx) at the start
							byte first = bo[0];
							if ((first & 0x80) != 0 && (first & 0xC0) != 192) {
								int k = 0;
								byte b2;
								// The loop counts the leading 10xxxxxx bytes, checking at most
								// six, and k-- removes the byte that ended it. Example: 0x80 0x80
								// 0xE4 ends with k = 3, which becomes 2, so two bytes are skipped.
								do {
									b2 = bo[k];
									k++;
								} while ((b2 & 0xC0) == 128 && k < 6);
								k--;
								this.pageBytes = new byte[bo.length - k];
								System.arraycopy(bo, k, this.pageBytes, 0, this.pageBytes.length);
								this.pageOffset += k;
							} else {
								this.pageBytes = bo;
							}
							break;
						}
					case 14:
						this.pageBytes = bo;
						break;
					default:
						break;
				}
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	// alignPageIndex
	private void locatePage() {
		this.pageIndex = 0;
		if (this.pageOffset == 0L) return;
		int i = 0;
		while (i < this.pages.size()) {
			PageSegment seg = (PageSegment)this.pages.elementAt(i);
			if (this.pageOffset >= seg.start && this.pageOffset <= seg.start + seg.length - 1L) break;
			i++;
		}
		this.pageIndex = i < 0 ? 0 : i;
	}

	// drawLines
	public final void paint(Graphics gfx, int y) {
		// Fills the view from y with the background and draws at most linesPerPage lines, each
		// decoded from its own byte slice; a line that fails to decode is drawn as a fixed
		// fallback text. Nothing more is drawn when no main lines are loaded.
		try {
			// clearRegion
			gfx.setColor(this.highlighted ? this.highlightBackColor : this.backColor);
			gfx.fillRect(0, y, this.viewWidth, this.viewHeight);

			int lineNum = 0;
			int drawY = this.topOffset + y;
			gfx.setColor(this.highlighted ? this.highlightTextColor : this.textColor);

			byte[] slice = null;

			// Main lines start at pageIndex, while preview lines start at the first element, since
			// altPages already begins at the top line.
			if (!this.loaded) {
				gfx.setFont(this.textFont);
				int ci = this.pageIndex;
				if (this.pages == null || this.pages.size() <= 0) return;
				// line bytes are addressed relative to the first segment start
				PageSegment fs = (PageSegment)this.pages.elementAt(0);
				long ofs = fs.start;
				for (; ci < this.pages.size() && lineNum < this.linesPerPage; lineNum++, ci++) {
					PageSegment cs = (PageSegment)this.pages.elementAt(ci);
					slice = new byte[cs.length];
					long offset = cs.start - ofs;
					System.arraycopy(this.pageBytes, (int)offset, slice, 0, cs.length);
					String line = TextDecoder.decode(slice, this.source.encoding);
					if (line == null) line = "\u7f16\u7801\u9519\u8bef";
					gfx.drawString(line, this.margin, drawY, Graphics.TOP | Graphics.LEFT);
					drawY += this.lineHeight + this.lineGap;
				}
			} else {
				gfx.setFont(this.altFont);
				if (this.altPages != null && this.altPages.size() > 0) {
					// line bytes are addressed relative to the first segment start
					PageSegment fs = (PageSegment)this.altPages.elementAt(0);
					long ofs = fs.start;
					for (int si = 0; si < this.altPages.size() && lineNum < this.linesPerPage; lineNum++, si++) {
						PageSegment cs = (PageSegment)this.altPages.elementAt(si);
						slice = new byte[cs.length];
						long offset = cs.start - ofs;
						System.arraycopy(this.remainBytes, (int)offset, slice, 0, cs.length);
						String line = TextDecoder.decode(slice, this.source.encoding);
						if (line == null) line = "\u7f16\u7801\u9519\u8bef";
						gfx.drawString(line, this.margin, drawY, Graphics.TOP | Graphics.LEFT);
						// The preview keeps its own line gap, while lineHeight already holds the
						// preview font height set by previewFont.
						drawY += this.lineHeight + this.altLineGap;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// advancePage
	public final void nextPage() {
		this.atFirstPage = false;
		this.atTop = false;
		// delta is 0 when AppConfig.syncMark equals ServerConfig.readMode, which keeps one line of
		// overlap, and 1 otherwise.
		int delta = AppConfig.syncMark == ServerConfig.readMode ? 0 : 1;

		// Reloads when the new screen would not be complete in the loaded lines. Example: top 20,
		// 17 lines and delta 1 need 20 + 34 - 1 + 1 = 54 lines, so with 50 loaded it either
		// reloads or clamps.
		if (this.pageIndex + 2 * this.linesPerPage - 1 + delta > this.pages.size()) {
			// at the end of the file: clamp, else load the next chunk
			PageSegment ls = (PageSegment)this.pages.elementAt(this.pages.size() - 1);
			if (ls.start + ls.length >= this.fileSize) {
				this.endReached = true;
				this.reachedLast = true;
				// At the file end the top moves a screen only if that line exists; otherwise it
				// stays, so the last lines remain on screen.
				this.pageIndex = this.pageIndex + this.linesPerPage - 1 + delta >= this.pages.size()
					? this.pageIndex : this.pageIndex + this.linesPerPage - 1 + delta;
			} else {
				int p = this.pageIndex + this.linesPerPage + delta;
				PageSegment targetSeg = null;
				if (p < this.pages.size()) {
					targetSeg = (PageSegment)this.pages.elementAt(p - 1);
				} else {
					targetSeg = (PageSegment)this.pages.elementAt(this.pages.size() - 1);
				}

				this.pendingBytes = null;
				// The new chunk starts at the next screen's top line, which is the line last
				// shown only when one line is kept. With none kept, a screen that ends on the
				// chunk's last line goes on right after it.
				this.pageOffset = delta == 1 && p > this.pages.size() ? targetSeg.start + targetSeg.length : targetSeg.start;
				// Starting the reread at a line start makes index 0 of the new lines the new top.
				this.seekTo(this.pageOffset);
				this.decodePage();
				this.splitPages(this.pages, this.pageBytes, 0, this.pageOffset, -1, this.source.encoding, this.textFont, this.viewWidth - this.marginTotal);
				this.pageIndex = 0;
			}
		} else {
			this.pageIndex += this.linesPerPage - 1 + delta;
		}

		// Clamps to the last line, or to 0 when pages is empty.
		if (this.pageIndex >= this.pages.size()) {
			this.pageIndex = this.pages.size() - 1 < 0 ? 0 : this.pages.size() - 1;
		}

		// pageOffset is kept equal to the top line's start after every move, which getPercent,
		// resume and previewFont rely on.
		PageSegment fs = (PageSegment)this.pages.elementAt(this.pageIndex);
		this.pageOffset = fs.start;
		this.scrollPos = 0.0F;
	}

	// retreatPage
	public final void previousPage() {
		this.reachedLast = false;
		int delta = AppConfig.syncMark == ServerConfig.readMode ? 0 : 1;

		if (this.pageIndex - this.linesPerPage + 1 - delta < 0) {
			long firstPos = ((PageSegment)this.pages.elementAt(0)).start;
			if (firstPos == 0L) {
				this.atFirstPage = true;
				this.atTop = true;
			}

			if (this.atFirstPage) {
				this.pageIndex = 0;
			} else {
				this.endReached = false;
				long savedStart = ((PageSegment)this.pages.elementAt(this.pageIndex)).start;

				// The reread is anchored two lines below the top when those lines exist, so the
				// chunk ends a little past the old top line and that line is complete in it.
				if (this.pageIndex + 2 < this.pages.size()) {
					PageSegment s = (PageSegment)this.pages.elementAt(this.pageIndex + 2);
					this.pageOffset = s.start;
				} else {
					this.pageOffset = savedStart;
				}

				this.pendingBytes = null;
				// Example: an anchor at 20060 gives a read from 20060 - 4096 - 1024 = 14940, while
				// an anchor at 3000 reads from 0 and marks the first chunk.
				if (this.pageOffset - (long)this.headerSize <= 0L) {
					this.atFirstPage = true;
					this.pageOffset = 0L;
				} else {
					this.pageOffset -= this.headerSize;
					if (this.pageOffset - (long)this.chunkSize <= 0L) {
						this.pageOffset = 0L;
					} else {
						this.pageOffset -= this.chunkSize;
					}
				}

				// readAhead makes decodePage read the larger size and resync two-byte text at an
				// arbitrary offset; it is cleared right after, so later forward reads use
				// headerSize.
				this.readAhead = true;
				this.seekTo(this.pageOffset);
				this.decodePage();
				// repaginateAndSeek
				this.splitPages(this.pages, this.pageBytes, 0, this.pageOffset, -1, this.source.encoding, this.textFont, this.viewWidth - this.marginTotal);
				this.readAhead = false;
				this.pageIndex = 0;
				// Finds the first line starting at or after the old top, then steps one screen
				// back from it, clamped to 0.
				while (this.pageIndex < this.pages.size()) {
					PageSegment seg = (PageSegment)this.pages.elementAt(this.pageIndex);
					if (seg.start >= savedStart) break;
					this.pageIndex++;
				}
				this.pageIndex = this.pageIndex - this.linesPerPage + 1 - delta;
				this.pageIndex = this.pageIndex < 0 ? 0 : this.pageIndex;
			}
		} else {
			this.pageIndex = this.pageIndex - this.linesPerPage + 1 - delta;
		}

		if (this.pageIndex >= this.pages.size()) {
			this.pageIndex = this.pages.size() - 1 < 0 ? 0 : this.pages.size() - 1;
		}

		PageSegment seg = (PageSegment)this.pages.elementAt(this.pageIndex);
		this.pageOffset = seg.start;
		this.scrollPos = 0.0F;
	 }

	// next line
	public final void scrollDown() {
		this.atFirstPage = false;
		this.atTop = false;
		if (this.pageIndex + this.linesPerPage >= this.pages.size()) {
			PageSegment st = null;
			if (this.pageIndex < this.linesPerPage) {
				st = (PageSegment)this.pages.elementAt(0);
			} else {
				st = (PageSegment)this.pages.elementAt(this.pageIndex);
			}

			this.atFirstPage = false;
			long savedOffset = this.pageOffset;
			long firstSeg = ((PageSegment)this.pages.elementAt(0)).start;

			PageSegment ls = (PageSegment)this.pages.elementAt(this.pages.size() - 1);
			// At the file end only the index moves, clamped to the last line.
			if (ls.start + ls.length >= this.fileSize) {
				// pin at end
				this.endReached = true;
				this.reachedLast = true;
				this.pageIndex = this.pageIndex + 1 >= this.pages.size() ? this.pages.size() - 1 : this.pageIndex + 1;
			} else {
				// remainLen spans from the kept line's start to the end of the last complete line;
				// the bytes of a trailing partial line are read again from the file.
				int remainLen = (int)((ls.start + ls.length) - st.start);
				if (remainLen > 0) {
					this.pendingBytes = new byte[remainLen];
					System.arraycopy(this.pageBytes, (int)(st.start - firstSeg), this.pendingBytes, 0, remainLen);
				}

				this.pageOffset = st.start;
				this.seekTo(ls.start + ls.length);
				this.decodePage();
				this.splitPages(this.pages, this.pageBytes, 0, this.pageOffset, -1, this.source.encoding, this.textFont, this.viewWidth - this.marginTotal);
				this.pageIndex = 0;
				// Finds the old top by its offset and then takes the line after it.
				while (this.pageIndex < this.pages.size()) {
					PageSegment seg = (PageSegment)this.pages.elementAt(this.pageIndex);
					if (seg.start >= savedOffset) break;
					this.pageIndex++;
				}
				this.pageIndex++;
				this.pendingBytes = null;
			}
		} else {
			this.pageIndex = this.pageIndex + 1 >= this.pages.size() ? this.pages.size() - 1 : this.pageIndex + 1;
		}

		PageSegment fs = (PageSegment)this.pages.elementAt(this.pageIndex);
		this.pageOffset = fs.start;
		this.scrollPos = 0.0F;
	}

	// previous line
	public final void scrollUp() {
		this.endReached = false;
		this.reachedLast = false;
		if (this.pageIndex == 0) {
			long firstSeg = ((PageSegment)this.pages.elementAt(0)).start;
			if (firstSeg == 0L) {
				this.atFirstPage = true;
				this.atTop = true;
			} else {
				long saved = ((PageSegment)this.pages.elementAt(this.pageIndex)).start;
				// The anchor is linesPerPage + 2 lines below the top, clamped to the last line, so
				// after backing off headerSize + chunkSize bytes the reread still holds the whole
				// old screen.
				int targetIndex = this.pageIndex + this.linesPerPage + 2 > this.pages.size() - 1
					? this.pages.size() - 1 : this.pageIndex + this.linesPerPage + 2;
				PageSegment seg = (PageSegment)this.pages.elementAt(targetIndex);
				this.pageOffset = seg.start;
				this.pendingBytes = null;
				if (this.pageOffset - (long)this.headerSize <= 0L) {
					this.atFirstPage = true;
					this.pageOffset = 0L;
				} else {
					this.pageOffset -= this.headerSize;
					if (this.pageOffset - (long)this.chunkSize <= 0L) {
						this.pageOffset = 0L;
					} else {
						this.pageOffset -= this.chunkSize;
					}
				}

				this.readAhead = true;
				this.seekTo(this.pageOffset);
				this.decodePage();
				// realignToOldOffset
				this.splitPages(this.pages, this.pageBytes, 0, this.pageOffset, -1, this.source.encoding, this.textFont, this.viewWidth - this.marginTotal);
				this.readAhead = false;
				this.pageIndex = 0;
				while (this.pageIndex < this.pages.size()) {
					PageSegment s = (PageSegment)this.pages.elementAt(this.pageIndex);
					if (s.start >= saved) break;
					this.pageIndex++;
				}
				this.pageIndex--;
				this.pageIndex = this.pageIndex < 0 ? 0 : this.pageIndex;
			}
		} else {
			this.pageIndex--;
		}

		if (this.pageIndex >= this.pages.size()) {
			this.pageIndex = this.pages.size() - 1 < 0 ? 0 : this.pages.size() - 1;
		}

		PageSegment seg = (PageSegment)this.pages.elementAt(this.pageIndex);
		this.pageOffset = seg.start;
		this.scrollPos = 0.0F;
	}

	// readProgressPercent
	public final float getPercent() {
		// Returns the top line's offset as a percentage with one decimal, or 100 once the last
		// line has been reached. Example: offset 12345 in a 100000-byte file gives 12345000 /
		// 100000 = 123, which is 12.3. Before a file is open fileSize is 0, so the division throws
		// and 0 is returned.
		float f2;
		try {
			float val = 0.0F;
			long loc = this.reachedLast ? 1000L : this.pageOffset * 1000L / this.fileSize;
			val = loc / 10.0F;
			f2 = val;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0.0F;
		}
		return f2;
	}

	// jumpToPercent
	public final void seekPercent(float percent) {
		// Values above ServerConfig.unsetValue or below zero are ignored; unsetValue itself means
		// a jump to the end.
		if (percent > ServerConfig.unsetValue || percent < 0.0F) return;
		this.seekToPercent(percent);
	}

	/**
	 * Turns the percentage into a target byte offset held in scrollPos, reads headerSize +
	 * chunkSize bytes starting about chunkSize before the target so the target falls inside the
	 * chunk, and makes the line holding the target the top. Example: 50 in a 100000-byte file
	 * targets 50000 and reads from 48976.
	 */
	private void seekToPercent(float percent) {
		try {
			this.pendingBytes = null;
			if (percent == ServerConfig.unsetValue) {
				// For the end, the target lies headerSize - 1 bytes before the file end, so the
				// read reaches the last byte.
				this.scrollPos = (float)(this.fileSize - this.headerSize + 1L);
				this.scrollPos = this.scrollPos < 0.0F ? 0.0F : this.scrollPos;
			} else if (percent == 0.0F) {
				this.scrollPos = 0.0F;
			} else {
				this.scrollPos = (float)this.fileSize * (percent / 100.0F);
			}

			this.readAhead = true;
			if (this.scrollPos + 0.5 >= this.scrollPos + 1.0F) {
				this.pageOffset = (long)(this.scrollPos + 1.0F - this.chunkSize);
			} else {
				this.pageOffset = (long)(this.scrollPos - this.chunkSize);
			}

			this.pageOffset = this.pageOffset < 0L ? 0L : this.pageOffset;
			this.seekTo(this.pageOffset);
			this.decodePage();
			this.splitPages(this.pages, this.pageBytes, 0, this.pageOffset, -1, this.source.encoding, this.textFont, this.viewWidth - this.marginTotal);

			// With pageOffset set back to the target, locatePage picks the line that holds it.
			this.pageOffset = (long)this.scrollPos;
			// realignToOldOffset
			this.locatePage();
			this.readAhead = false;

			if (percent == ServerConfig.unsetValue) {
				// pinToLast
				this.pageIndex = this.pages.size() - this.linesPerPage / 2;
				this.pageIndex = this.pageIndex < 0 ? 0 : this.pageIndex;
				PageSegment lp = (PageSegment)this.pages.elementAt(this.pageIndex);
				this.pageOffset = lp.start;
				this.reachedLast = true;
				this.atFirstPage = false;
				this.endReached = true;
				this.atTop = false;
			} else if (percent == 0.0F) {
				// pinToFirst
				this.pageIndex = 0;
				PageSegment fp = (PageSegment)this.pages.elementAt(this.pageIndex);
				this.pageOffset = fp.start;
				this.reachedLast = false;
				this.atTop = true;
				this.atFirstPage = true;
				this.endReached = false;
			} else {
				this.pageOffset = ((PageSegment)this.pages.elementAt(this.pageIndex)).start;
				this.atFirstPage = false;
				this.endReached = false;
				this.reachedLast = false;
				this.atTop = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// seekToStart
	public final void goFirstPage() {
		// scrollPos is cleared afterwards because seekToPercent leaves the target offset in it.
		this.seekToPercent(0.0F);
		this.scrollPos = 0.0F;
	}

	// seekToEnd
	public final void goLastPage() {
		// Jumps with the end marker, which also sets the last-page and end flags.
		this.seekToPercent(ServerConfig.unsetValue);
		this.scrollPos = 0.0F;
	}

	// paginateSegments: split the bytes into lines no wider than maxWidth
	private void splitPages(Vector pages, byte[] pageBytes, int startIndex, long baseOffset, int maxPages, int encoding, Font font, int maxWidth) {
		// Clears pages and refills it with one PageSegment per display line of pageBytes, each
		// with the file offset baseOffset plus its position in the array. A line ends at a line
		// break, whose bytes it includes, or just before the character that would reach maxWidth,
		// and a positive maxPages stops after that many lines. A last line without a break is kept
		// only once the file end has been read, so a partial line at a chunk's end is left for the
		// next read.
		if (pageBytes == null || pages == null) return;

		try {
			pages.removeAllElements();
			int cursor = 0;
			int currentCol = 0;
			int runLen = 0;

			while (cursor < pageBytes.length && (pages.size() != maxPages || maxPages <= 0)) {
				int ch = pageBytes[cursor] & 0xFF;
				// byte length of a line break at the cursor, or -1
				int breakLen = -1;

				// For code 8 a break is a zero byte followed by 13, and for code 1 it is a 13
				// followed by a zero byte; both count four bytes. An odd last byte ends the scan.
				if (encoding == 8) {
					if (cursor + 1 >= pageBytes.length) break;

					int nxt = pageBytes[cursor + 1] & 0xFF;
					if (ch == 0 && nxt == 13) {
						breakLen = 4;
					}
				} else if (encoding == 1) {
					if (cursor + 1 >= pageBytes.length) break;

					int nxt = pageBytes[cursor + 1] & 0xFF;
					if (ch == 13 && nxt == 0) {
						breakLen = 4;
					}
				} else {
					// For the other codes a single 13 or 10 is a break; a 13 or 10 as the last
					// byte ends the scan with that byte counted into the unfinished line.
					if (ch == 13) {
						if (cursor + 1 >= pageBytes.length) {
							cursor++;
							runLen++;
							break;
						}

						breakLen = 1;

						try {
							// At cursor 0 there is no byte before, so before is taken as 0. Only
							// the following byte can widen a break to two bytes, as with CR LF or
							// LF CR.
							int before = cursor > 0 ? pageBytes[cursor - 1] & 0xFF : 0;
							int after = pageBytes[cursor + 1] & 0xFF;
							if (before == 10) breakLen = 1;
							if (after == 10) breakLen = 2;
						} catch (Exception ex) {}
					}

					if (ch == 10) {
						if (cursor + 1 >= pageBytes.length) {
							cursor++;
							runLen++;
							break;
						}

						breakLen = 1;

						try {
							// At cursor 0 the read before the array throws, and the catch keeps
							// breakLen at 1, so a 10 followed by a 13 at the chunk start is split
							// into two breaks.
							int before = pageBytes[cursor - 1] & 0xFF;
							int after = pageBytes[cursor + 1] & 0xFF;
							if (before == 13) breakLen = 1;
							if (after == 13) breakLen = 2;
						} catch (Exception ex) {}
					}
				}

				if (breakLen > 0) {
					// flushLine
					cursor += breakLen;
					int lineLen = runLen + breakLen;
					// Example: a 40-byte run and a 2-byte break ending at cursor 42 give a line
					// starting at baseOffset + 0 with length 42.
					pages.addElement(new PageSegment(this, baseOffset + cursor - lineLen, lineLen));
					currentCol = 0;
					runLen = 0;
					continue;
				}

				// By default a character takes two bytes and the width in spaceWidth; the branches
				// below change this for single-byte characters and for two-byte units with a zero
				// byte.
				int advance = 2;
				int cw = this.spaceWidth;

				if (encoding == 8) {
					if (cursor + 1 >= pageBytes.length) break;

					// For code 8, a unit whose first byte is zero is measured as the character in
					// its second byte; if that throws, the pair is decoded and measured as a
					// string.
					if (ch == 0) {
						try {
							cw = font.charWidth((char)pageBytes[cursor + 1]);
						} catch (Exception ex) {
							byte[] pair = new byte[2];
							System.arraycopy(pageBytes, cursor, pair, 0, 2);
							cw = font.stringWidth(TextDecoder.decode(pair, 8));
						}
					}
				} else if (encoding == 1) {
					if (cursor + 1 >= pageBytes.length) break;

					int nxt = pageBytes[cursor + 1] & 0xFF;
					if (nxt == 0) {
						try {
							cw = font.charWidth((char)pageBytes[cursor]);
						} catch (Exception ex) {
							byte[] pair = new byte[2];
							System.arraycopy(pageBytes, cursor, pair, 0, 2);
							cw = font.stringWidth(TextDecoder.decode(pair, 1));
						}
					}
				} else if (ch <= 127) {
					// Only digits, letters, space, '.' and '/' are measured with the font, and the
					// other ASCII bytes take spaceWidth; every ASCII byte advances one byte.
					try {
						if ((ch < 48 || ch > 57)
							&& (ch < 65 || ch > 90)
							&& (ch < 97 || ch > 122)
							&& ch != 32
							&& ch != 46
							&& ch != 47) {
							cw = this.spaceWidth;
						} else {
							cw = font.charWidth((char)pageBytes[cursor]);
						}
					} catch (Exception ex) {
						cw = this.spaceWidth;
					}
					advance = 1;
				}

				// Example: a width of 240 less 6 leaves 234, and with spaceWidth 16 a line holds
				// 14 two-byte characters, since the 15th would reach 224 + 16 = 240 >= 234. The
				// line ends without moving the cursor, so that character starts the next line.
				if (currentCol + cw >= maxWidth) {
					pages.addElement(new PageSegment(this, baseOffset + cursor - runLen, runLen));
					currentCol = 0;
					runLen = 0;
				} else {
					if (advance == 1) {
						cursor += advance;
						runLen += advance;
					} else if ((this.source.encoding == 4 || this.source.encoding == 10)
						&& (ch & 0xE0) != 192) {
						if ((ch & 0xF0) == 224) {
							cursor += 3;
							runLen += 3;
						} else if ((ch & 0xF8) == 240) {
							cursor += 4;
							runLen += 4;
						} else if ((ch & 0xFC) == 248) {
							cursor += 5;
							runLen += 5;
						} else if ((ch & 0xFE) == 252) {
							cursor += 6;
							runLen += 6;
						} else {
							cursor += 2;
							runLen += 2;
						}
					} else {
						cursor += 2;
						runLen += 2;
					}

					currentCol += cw;
				}
			}

			if (this.endReached && cursor >= pageBytes.length && runLen > 0) {
				pages.addElement(new PageSegment(this, baseOffset + pageBytes.length - runLen, runLen));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// preview layout with another font and line gap
	public final void previewFont(int fontIndex, int altGap) {
		// Splits the loaded bytes from the top line onward, using the font for fontIndex and gap
		// altGap, into altPages of at most one screen plus one line, and makes paint show them.
		// spaceWidth, lineHeight and linesPerPage change to the preview values, so applyFont must
		// follow to keep them or to restore those of the main font.
		try {
			this.altFont = ErrorLogger.fontForIndex(fontIndex);
			this.spaceWidth = this.altFont.charWidth('\u4e2d');
			this.lineHeight = this.altFont.getHeight();
			PageSegment seg = (PageSegment)this.pages.elementAt(0);
			long base = seg.start;
			// reflowFromOffset
			int newLinesPerPage = this.viewHeight / (this.altFont.getHeight() + altGap);
			// Position of the top line in pageBytes, since pageBytes[0] is the first line's start.
			int offExcess = (int)(this.pageOffset - base);

			this.remainBytes = new byte[this.pageBytes.length - offExcess];
			this.altPages = new Vector();
			System.arraycopy(this.pageBytes, offExcess, this.remainBytes, 0, this.remainBytes.length);
			this.linesPerPage = this.viewHeight / (this.altFont.getHeight() + altGap);
			this.altLineGap = altGap;

			this.splitPages(this.altPages, this.remainBytes, 0, this.pageOffset, newLinesPerPage + 1, this.source.encoding, this.altFont, this.viewWidth - this.marginTotal);
			this.loaded = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// swapToAlternate
	public final void applyFont(boolean swap, int fontIndex, int lineGap) {
		// Ends a preview. With swap, the preview lines and bytes become the main ones, starting at
		// the old top line, and the font for fontIndex with lineGap sets the metrics; without it,
		// the metrics are measured again from the main font. The preview data is dropped in both
		// cases.
		this.loaded = false;
		if (swap) {
			this.pageBytes = this.remainBytes;
			this.pages = this.altPages;
			this.pageIndex = 0;
			this.textFont = ErrorLogger.fontForIndex(fontIndex);
			this.spaceWidth = this.textFont.charWidth('\u4e2d');
			this.lineHeight = this.textFont.getHeight();
			this.lineGap = lineGap;
			this.topOffset = (this.viewHeight - this.lineGap) % (this.lineHeight + this.lineGap) / 2;
			this.linesPerPage = this.viewHeight / (this.lineHeight + this.lineGap);
		} else {
			this.spaceWidth = this.textFont.charWidth('\u4e2d');
			this.lineHeight = this.textFont.getHeight();
			this.topOffset = (this.viewHeight - this.lineGap) % (this.lineHeight + this.lineGap) / 2;
			this.linesPerPage = this.viewHeight / (this.lineHeight + this.lineGap);
		}

		if (null != this.altPages) {
			this.altPages = null;
		}

		this.remainBytes = null;
	}

	// readTextColor
	public final int getFontIndex() {
		// Returns the current text colour.
		return this.textColor;
	}

	// readBackColor
	public final int getBackgroundIndex() {
		// Returns the current background colour.
		return this.backColor;
	}

	// activateHighlight
	public final void previewPalette(int textCol, int backCol) {
		// Stores a palette that paint uses in place of the main colours until applyPalette is
		// called.
		try {
			this.highlighted = true;
			this.highlightTextColor = textCol;
			this.highlightBackColor = backCol;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// deactivateHighlight
	public final void applyPalette(boolean visible, int textCol, int backCol) {
		// Ends the palette preview; with visible true, the colours passed in become the main ones.
		this.highlighted = false;
		if (visible) {
			this.textColor = textCol;
			this.backColor = backCol;
		}
	}

	// file offset of the first non-blank visible line
	public final long getPosition() {
		// Returns -1 when no line is loaded, when neither the screen nor the lines above it hold
		// text, or when a lookup throws.
		try {
			int v = findVisibleLine();
			if (v < 0 || v >= this.pages.size()) return -1L;
			PageSegment seg = (PageSegment)this.pages.elementAt(v);
			return seg.start;
		} catch (Exception ex) {
			return -1L;
		}
	}

	// text of the first non-blank visible line
	public final String getCurrentTitle() {
		// Decodes the line picked by findVisibleLine; a line that fails to decode yields the fixed
		// fallback text.
		int v = findVisibleLine();
		if (v >= 0) {
			this.pages.size();
		}

		PageSegment fs = (PageSegment)this.pages.elementAt(0);
		long base = fs.start;
		PageSegment seg = (PageSegment)this.pages.elementAt(v);
		byte[] slice = new byte[seg.length];
		long offset = seg.start - base;
		System.arraycopy(this.pageBytes, (int)offset, slice, 0, seg.length);

		String result = null;
		try {
			result = TextDecoder.decode(slice, this.source.encoding);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (result == null) {
			result = "\u7f16\u7801\u9519\u8bef";
		}

		return result;
	}

	// locateNonBlankLine
	private int findVisibleLine() {
		// Returns the index of the first line on screen that has text, else the nearest such line
		// above it, else -1. Before the last two characters any character above 32 counts as text,
		// and in the last two anything but space, 10 or 13 does. Example: a line of two spaces and
		// CR LF is blank, and lines that fail to decode are passed over.
		try {
			if (this.pages.size() == 0) return -1;

			int lineNum = 0;
			int pi = this.pageIndex;
			PageSegment fs = (PageSegment)this.pages.elementAt(0);
			long base = fs.start;
			int result = -1;

			while (pi < this.pages.size() && lineNum < this.linesPerPage) {
				PageSegment seg = (PageSegment)this.pages.elementAt(pi);
				byte[] slice = new byte[seg.length];
				long offset = seg.start - base;
				System.arraycopy(this.pageBytes, (int)offset, slice, 0, seg.length);
				String line = TextDecoder.decode(slice, this.source.encoding);
				if (line == null) {
					lineNum++;
					pi++;
					continue;
				}

				boolean isBlank = true;
				int ci = 0;
				while (true) {
					if (ci >= line.length()) break;

					char c = line.charAt(ci);
					if (ci < line.length() - 2) {
						c = line.charAt(ci);
						if (c > 32) {
							isBlank = false;
							break;
						}
					} else if (c != 32 && c != 10 && c != 13) {
						isBlank = false;
						break;
					}

					ci++;
				}

				if (!isBlank) {
					result = pi;
					break;
				}

				lineNum++;
				pi++;
			}

			if (result == -1) {
				// fallback: scan backwards to find previous non-blank line
				int pi2 = this.pageIndex;
				while (pi2 >= 0) {
					PageSegment seg = (PageSegment)this.pages.elementAt(pi2);
					byte[] slice = new byte[seg.length];
					long offset = seg.start - base;
					System.arraycopy(this.pageBytes, (int)offset, slice, 0, seg.length);
					String line = TextDecoder.decode(slice, this.source.encoding);
					if (line != null) {
						boolean isBlank = true;
						int ci = 0;
						while (true) {
							if (ci >= line.length()) break;

							char c = line.charAt(ci);
							if (ci < line.length() - 2) {
								c = line.charAt(ci);
								if (c > 32) {
									isBlank = false;
									break;
								}
							} else if (c != 32 && c != 10 && c != 13) {
								isBlank = false;
								break;
							}

							ci++;
						}

						if (!isBlank) {
							result = pi2;
							break;
						}
					}

					pi2--;
				}
			}

			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
	}

	// closeStreams
	public final boolean stop() {
		// Closes the stream and then the connection and clears both; it returns false if a close
		// throws, in which case that field and any later one stay set.
		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}

			if (fileConn != null) {
				fileConn.close();
				fileConn = null;
			}

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	// reopenAtCurrentOffset
	public final void resume() {
		// Reopens the book's file and skips to the top line's offset, so the next read continues
		// there; the loaded lines and bytes are not touched. A SecurityException is reported
		// through ErrorLogger.
		try {
			this.stop();
			fileConn = (FileConnection)Connector.open(this.source.path, Connector.READ_WRITE);
			inputStream = fileConn.openInputStream();
			skipBytes(inputStream, this.pageOffset);
			this.bytesRead = this.pageOffset;
		} catch (SecurityException ex) {
			ErrorLogger.onSecurityError();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// resize the view, optionally re-laying out the lines
	public final void relayout(int width, int height, boolean disabled) {
		// Recomputes the line metrics for a new view size. When disabled is true, the loaded bytes
		// are split again at the new width from the first line's start, and the line holding the
		// old top offset becomes the top.
		this.viewWidth = width;
		this.viewHeight = height;
		this.topOffset = (this.viewHeight - this.lineGap) % (this.lineHeight + this.lineGap) / 2;
		this.linesPerPage = this.viewHeight / (this.lineHeight + this.lineGap);
		if (disabled) {
			long savedOffset = this.pageOffset;
			PageSegment fs = (PageSegment)this.pages.elementAt(0);
			this.pageOffset = fs.start;
			this.splitPages(this.pages, this.pageBytes, 0, this.pageOffset, -1, this.source.encoding, this.textFont, this.viewWidth - this.marginTotal);
			this.pageOffset = savedOffset;
			this.locatePage();
		}
	}

	// whether the start of the file is shown (also when a page turn back has just reached it)
	public final boolean isFirstPage() {
		return this.atTop || this.pageIndex == 0 && this.pages.size() > 0 && ((PageSegment)this.pages.elementAt(0)).start == 0L;
	}

	// whether the end of the file is reached
	public final boolean isLastPage() {
		// Forward moves that reach the file end and the end jump set this; backward moves, other
		// jumps and onEvent clear it.
		return this.reachedLast;
	}

	// release the line lists
	public final boolean release() {
		// Afterwards pages is null until onEvent creates a new list.
		if (null != this.pages) {
			this.pages.removeAllElements();
			this.pages = null;
		}

		if (null != this.altPages) {
			this.altPages.removeAllElements();
			this.altPages = null;
		}

		return true;
	}
}
