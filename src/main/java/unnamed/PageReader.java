/*
 * Displays a plain-text file one screen at a time while holding only a window of its bytes in
 * memory. open reads a chunk from the file position saved in a Book. paginate cuts that chunk into
 * TextSpan lines whose offsets are absolute file positions, and drawPage decodes and paints the
 * lines from pageIndex into an off-screen image. Page, line, scroll and progress moves shift
 * pageIndex inside the held chunk; when they run past either end, they seek the stream, load a new
 * chunk through loadChunk and paginate again. The stream and connection are static, so all
 * instances share one open file, and pageBytes, pages and pageIndex have to be kept in step.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageReader extends Player
{
	private Book info = null;
	/**
	 * Bytes of the chunk now in memory; a line's bytes sit at its TextSpan offset minus the offset
	 * of the first element of pages.
	 */
	private byte[] pageBytes;
	/**
	 * Chunk bytes built by reflow for a preview, which commitReflow either adopts or drops
	 * together with newPages.
	 */
	private byte[] nextBytes = null;
	/**
	 * Tail of the previous chunk that loadChunk puts in front of the next read; it is set only by
	 * advanceLine and cleared around every other reload.
	 */
	private byte[] carry;

	/**
	 * Bytes read per load (4096 after construction); a backward load adds lookBehind so the chunk
	 * reaches past the anchor line.
	 */
	private int chunkSize = 0;
	private int lookBehind = 1024;

	/**
	 * Static, so a new instance or a new open closes a file that any earlier instance left open.
	 */
	private static FileConnection connection = null;
	private static InputStream input = null;

	/**
	 * Absolute file position of input, kept by seekTo and readBytes so that reads stop at
	 * fileSize.
	 */
	private long bytesRead = 0;
	/**
	 * Set when the held chunk reaches the end of the file, which lets paginate emit a final line
	 * that has no line break.
	 */
	private boolean fileEnd = false;
	private boolean lastPage = false;

	/**
	 * Tells prevPage the chunk already starts at the file's start, so a backward move cannot load
	 * anything earlier.
	 */
	private boolean firstPage = true;
	private boolean atTop = false;

	/**
	 * Display lines of the held chunk in file order; pageIndex is the first one on screen and
	 * pageOffset is normally its file offset.
	 */
	private Vector pages = null;
	private Vector newPages = null;
	private long pageOffset = 0;
	private int pageIndex = 0;

	private Font font = null;
	/**
	 * Each screen row is lineHeight + lineSpacing pixels high, and linesPerPage full rows fit in
	 * height.
	 */
	private int cjkWidth = 0;
	private int lineHeight = 0;
	private int width = 0;
	private int height = 0;
	private int linesPerPage = 0;
	private int lineSpacing = 2;

	private Image buffer;
	private long fileSize = 0;
	/**
	 * Half of the height left after the last full row, so the text sits centered; e.g. height 320,
	 * lineHeight 16, spacing 2: (320 - 16) % 18 / 2 = 16 / 2 = 8, with 17 rows.
	 */
	private int topMargin = 0;

	private int textColor = 0;
	private int backColor = Config.whiteColor;
	private int reserved = 0;
	private int rightPadding = 0;

	/**
	 * Reused by jumpToProgress as the target byte position; the public moves reset it to 0.
	 */
	private float progress = 0;
	/**
	 * Pixels the text has moved up in drawScrolled, or the height of the revealed band in
	 * drawSmoothScroll.
	 */
	private int scrollOffset = 0;

	/**
	 * Returned by isPlaying; set to lastPage when a scroll step completes, so it turns true once
	 * scrolling reaches the last page.
	 */
	private boolean atPageEnd = false;
	/**
	 * Top line index and offset recorded at the start of a smooth scroll, for restorePosition.
	 */
	private int savedIndex = 0;
	private long savedTopOffset = 0;
	/**
	 * While set, loadChunk reads chunkSize + lookBehind bytes and may drop leading bytes for ids 2
	 * and 12.
	 */
	private boolean loadingPrevious = false;

	public PageReader()
	{
		this.width = 0;
		this.height = 0;
		this.buffer = null;
		this.linesPerPage = 0;
		this.lineSpacing = 2;
		this.chunkSize = 4096;
		this.cjkWidth = 0;
		this.pageIndex = 0;
		this.pageOffset = 0;
		this.firstPage = true;
		this.fileEnd = false;
		this.pages = new Vector();
		this.newPages = new Vector();
		this.rightPadding = 0;

		this.bytesRead = 0;
		// The connection and stream are static, so this closes a file left open by another
		// instance before the references are cleared.
		closeFile();
		this.connection = null;
		this.input = null;
		this.scrollOffset = 0;
	}

	public final boolean open(Book info, int fontType, int spacing, int textColor,
			int backColor, int width, int hight)
	{
		// Returns false for a missing Book, an empty url, a missing or empty file, a failed first
		// load or any exception; a SecurityException also puts MainCanvas into error mode.
		if (info == null)
		{
			return false;
		}
		String file = info.url;

		if (file == null || file.equals(""))
		{
			return false;
		}

		System.currentTimeMillis();

		try
		{
			buffer = null;
			pages = new Vector();
			newPages = new Vector();
			firstPage = true;
			fileEnd = false;
			progress = 0;
			atTop = false;
			bytesRead = 0;
			lastPage = false;
			atPageEnd = false;
			scrollOffset = 0;

			// Drops any file still open from an earlier book; if closing throws, the book is not
			// opened.
			if (!closeFile())
			{
				return false;
			}

			connection = (FileConnection) Connector.open(file, Connector.READ);
			if (connection == null || !connection.exists())
			{
				closeFile();
				return false;
			}
			try
			{
				input = connection.openInputStream();
			} catch (Exception f)
			{
				closeFile();
			}
			if (input == null)
			{
				closeFile();
				return false;
			}
			fileSize = connection.fileSize();
			if (fileSize == 0)
			{
				closeFile();
				return false;
			}
			// The file size is stored in info.lastModified.
			info.lastModified = fileSize;
			this.info = info;

			// A fontType other than 0, 1 or 2 leaves font as it was.
			if (fontType == 0)
			{
				font = Config.smallFont;
			}
			else if (fontType == 1)
			{
				font = Config.defaultFont;
			}
			else if (fontType == 2)
			{
				font = Config.largeFont;
			}
			// Font width of this fixed character; paginate uses it as the width of every character
			// it does not measure.
			cjkWidth = font.charWidth('\u4e2d');

			lineHeight = font.getHeight();
			lineSpacing = spacing;

			this.textColor = textColor;
			this.backColor = backColor;
			this.width = width;
			this.height = hight;

			topMargin = (this.height - lineHeight)
					% (lineHeight + lineSpacing) / 2;
			linesPerPage = this.height / (lineHeight + lineSpacing);

			// A saved offset at or past the end restarts reading at 0.
			if (info.offset >= fileSize)
			{
				info.offset = 0;

			}
			this.pageOffset = info.offset;

			if (pageOffset > 0)
			{
				this.firstPage = false;
				this.atTop = false;
			}
			else if (pageOffset == 0)
			{
				this.atTop = true;
			}
			carry = null;
			pageIndex = 0;
			// The first chunk starts at the saved offset; loadChunk may move pageOffset forward to
			// a character boundary before paginate uses it.
			seekTo(pageOffset);
			if (!loadChunk())
			{
				closeFile();
				return false;
			}
			paginate(pages, pageBytes, 0, pageOffset, -1, info.fileId, font,
					this.width - rightPadding);
			drawPage(backColor, font, textColor);
		} catch (SecurityException se)
		{
			MainCanvas.enterErrorMode();
			return false;
		} catch (Exception e)
		{
			closeFile();
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Reads from input once, asking for at most bytesToRead bytes and nothing past length, and
	 * returns an array trimmed to the count read; e.g. with bytesRead 10000, length 12000 and a
	 * request of 4096, only 2000 bytes are asked for. Returns null when no file is open or on an
	 * exception.
	 */
	private byte[] readBytes(int bytesToRead, long length)
	{
		if (connection == null || input == null)
		{
			return null;
		}
		byte[] bChunk = null;
		byte[] result = null;
		int bytesLeft = bytesToRead;
		int count = 0;

		if (bytesRead + bytesLeft > length)
		{
			bytesLeft = (int) (length - bytesRead);
		}
		bChunk = new byte[bytesLeft];

		try
		{
			count = input.read(bChunk);
			result = new byte[count];
			bytesRead += count;
			if (count != bytesLeft)
			{
				System.arraycopy(bChunk, 0, result, 0, count);
			}
			else
			{
				result = bChunk;
			}
			return result;
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reopens the stream and skips to pos, since the stream is only read forward; bytesRead then
	 * records pos as the stream position.
	 */
	private void seekTo(long pos)
	{
		if (connection == null || input == null)
		{
			return;
		}
		try
		{
			input.close();
			input = null;
			input = connection.openInputStream();
			input.skip(pos);
			bytesRead = pos;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the next chunk from the current stream position into pageBytes and detects the
	 * encoding id on first use. It then either prepends carry or trims leading bytes so the chunk
	 * starts on a character boundary, moving pageOffset forward by the trimmed count so line
	 * offsets stay absolute. Returns false if nothing was read, no encoding id was found, or an
	 * exception occurred.
	 */
	private boolean loadChunk()
	{
		try
		{
			byte[] prebuffer = null;
			if ((prebuffer = readBytes(
					loadingPrevious ? (chunkSize + lookBehind) : chunkSize,
					fileSize)) == null)
			{
				return false;
			}

			// Reaching fileSize, or reading the whole file at once, marks the end so that paginate
			// keeps the final unterminated line.
			if (bytesRead >= fileSize || prebuffer.length == fileSize)
			{
				this.fileEnd = true;
				this.firstPage = false;
			}
			if (info.fileId <= 0)
			{
				info.fileId = TextDecoder.detectEncoding(prebuffer);
			}
			if (info.fileId <= 0)
			{
				closeFile();
				return false;
			}
			// With carry, the chunk follows bytes that already start at a line, so no trimming is
			// done.
			if (carry != null && carry.length > 0)
			{
				pageBytes = new byte[prebuffer.length + carry.length];
				System.arraycopy(carry, 0, pageBytes, 0, carry.length);
				System.arraycopy(prebuffer, 0,
						pageBytes,
						carry.length,
						prebuffer.length);
			}
			else
			{
				// Drop leading bytes so the chunk starts on a character boundary
				switch (info.fileId)
				{
				// Ids 1 and 8 use two-byte units; an odd-length chunk loses its first byte, e.g.
				// 4095 bytes become 4094 and pageOffset moves up by one.
				case 1:
				case 8:
				{
					if (prebuffer.length % 2 == 0)
					{
						pageBytes = prebuffer;
					}
					else
					{
						pageBytes = new byte[prebuffer.length - 1];
						System.arraycopy(prebuffer, 1, pageBytes, 0,
								pageBytes.length);
						this.pageOffset += 1;
					}
				}
					break;
				case 2:
				case 12:
				{
					// For a backward load into a file larger than chunkSize + lookBehind, skips
					// through the first byte at or below 0x40. If byte 3 is the first such byte, i
					// ends at 4 and four bytes are dropped; if none is found, the chunk becomes
					// empty.
					if (this.loadingPrevious == true && this.pageOffset > 0
							&& this.fileSize > (chunkSize + lookBehind))
					{
						int i = 0;
						for (i = 0; i < prebuffer.length; i++)
						{
							if ((int) (prebuffer[i] & 0xFF) <= (int) 0x40)
							{
								i++;
								break;
							}
						}
						pageBytes = new byte[prebuffer.length - i];
						System.arraycopy(prebuffer, i, pageBytes, 0,
								pageBytes.length);
						this.pageOffset += i;
					}
					else
					{
						pageBytes = prebuffer;
					}
				}
					break;
				case 4:
				case 10:
				{
					// Ids 4 and 10 keep a first byte whose top bit is clear or that has the form
					// 11xxxxxx; otherwise they drop leading bytes of the form 10xxxxxx, at most
					// five.
					int i = 0;
					if ((int) ((prebuffer[i]) & 0x80) == 0
							|| (int) ((prebuffer[i]) & 0xC0) == 0xC0)
					{
						pageBytes = prebuffer;
					}
					else
					{
						// Trace: for 0x80, 0x80, 0xE4 the loop stops with i at 3, and the
						// decrement leaves 2, so both 0x80 bytes go.
						do
						{
							i++;
						} while ((int) (prebuffer[i - 1] & 0xC0) == 0x80
								&& i < 6);
						i--;
						pageBytes = new byte[prebuffer.length - i];
						System.arraycopy(prebuffer, i, pageBytes, 0,
								pageBytes.length);
						this.pageOffset += i;
					}
				}
					break;
				case 14:
				{
					pageBytes = prebuffer;
				}
					break;
				default:
					break;
				}

			}

		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Sets pageIndex to the first line whose offset is at or past pageOffset, to pages.size() if
	 * there is none, and to 0 when pageOffset is 0.
	 */
	private void findPageIndex()
	{
		pageIndex = 0;
		if (pageOffset != 0)
		{
			int i;
			for (i = 0; i < pages.size(); i++)
			{
				TextSpan s = (TextSpan) pages.elementAt(i);
				if (s.offset >= pageOffset)
				{
					break;
				}
			}
			pageIndex = i < 0 ? 0 : i;
		}
	}

	/**
	 * Clears the off-screen image (created at width by height on first use) and paints up to
	 * linesPerPage lines from pageIndex, decoding each line on its own; row n is drawn at y =
	 * topMargin + n * (lineHeight + lineSpacing).
	 */
	private void drawPage(int bgColor, Font font, int fgColor)
	{
		try
		{
			if (buffer == null)
			{
				buffer = Image.createImage(width, height);
			}
			Graphics g = buffer.getGraphics();

			g.setColor(bgColor);
			g.fillRect(0, 0, width, height);

			int nlines = 0, y = topMargin;
			byte cbuf[] = null;
			g.setFont(font);

			int i = pageIndex;

			g.setColor(fgColor);

			if (pages.size() <= 0)
			{
				return;
			}
			// Offset of the chunk's first line, subtracted to turn a file offset into an index in
			// pageBytes.
			long hinter = ((TextSpan) pages.elementAt(0)).offset;
			TextSpan s = null;
			for (; i < pages.size() && nlines < linesPerPage; y += lineHeight
					+ lineSpacing, i++, nlines++)
			{
				s = (TextSpan) pages.elementAt(i);
				cbuf = new byte[s.length];
				System.arraycopy(pageBytes, (int) (s.offset - hinter), cbuf, 0,
						s.length);
				String line = null;
				line = TextDecoder.decodeText(cbuf, info.fileId);
				// A line that cannot be decoded is shown as a fixed message instead.
				if (line == null)
				{
					line = "\u672c\u4e66\u7f16\u7801\u9519\u8bef\uff0c\u65e0\u6cd5\u64cd\u4f5c";
				}

				g.drawString(line, 0, y, Graphics.LEFT | Graphics.TOP);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void nextPage()
	{
		loadNextPage();
		drawPage(backColor, font, textColor);
		progress = 0;
	}

	/**
	 * Moves pageIndex down one screen. The step is linesPerPage - 1, so the old bottom line stays
	 * on top, or linesPerPage when AppSettings.shelfColor differs from Config.logLevel.
	 */
	private void loadNextPage()
	{
		firstPage = false;
		atTop = false;

		boolean version = (AppSettings.shelfColor == Config.logLevel) ? false
				: true;
		// Reloads when the next screen would not fit in pages; e.g. linesPerPage 17, step 16,
		// pageIndex 10 and 40 lines: 10 + 33 = 43 > 40.
		if (this.pageIndex + linesPerPage * 2 - 1 + (version ? 1 : 0) > pages
				.size())
		{
			TextSpan s = null;
			// If the held lines already reach the end of the file, nothing is loaded, and the
			// index moves one step only if it stays inside pages.
			if (((TextSpan) pages.elementAt(pages.size() - 1)).offset
					+ ((TextSpan) pages.elementAt(pages.size() - 1)).length >= fileSize)
			{
				fileEnd = true;
				lastPage = true;
				pageIndex = ((pageIndex + linesPerPage - 1 + (version ? 1 : 0)) >= pages
						.size()) ? pageIndex : (pageIndex + linesPerPage - 1 + (version ? 1
						: 0));
			}
			else
			{
				int loc = pageIndex + linesPerPage;
				if (loc < pages.size())
				{
					s = (TextSpan) pages.elementAt(loc - 1);
				}
				else
				{
					s = (TextSpan) pages.elementAt(pages.size() - 1);
				}
				carry = null;
				pageOffset = s.offset;

				seekTo(pageOffset);
				loadChunk();
				paginate(pages, pageBytes, 0, pageOffset, -1, info.fileId, font,
						width - rightPadding);
				pageIndex = 0;
			}
		}
		else
		{
			pageIndex = pageIndex + linesPerPage - 1 + (version ? 1 : 0);
		}

		// Clamps to the last line so that pageOffset below always names a held line.
		if (pageIndex >= pages.size())
		{
			pageIndex = (pages.size() - 1) < 0 ? 0 : (pages.size() - 1);
		}
		TextSpan s = (TextSpan) pages.elementAt(pageIndex);
		pageOffset = s.offset;
	}

	public final void nextLine()
	{
		advanceLine();
		drawPage(backColor, font, textColor);
		progress = 0;
	}

	/**
	 * Moves the top line down by one. When the line just below the screen is not held, the chunk
	 * is extended: carry keeps the bytes from line s to the end of the last line, the stream moves
	 * just past the last line, and carry plus the next read is paginated from s's offset.
	 */
	private void advanceLine()
	{
		firstPage = false;
		atTop = false;
		if (pageIndex + linesPerPage >= pages.size())
		{
			{
				TextSpan s = null;
				// s is the chunk's first line while pageIndex is under linesPerPage, otherwise the
				// top line, so some lines above the screen stay held.
				if (pageIndex < linesPerPage)
				{
					s = (TextSpan) pages.elementAt(0);
				}
				else
				{
					s = (TextSpan) pages.elementAt(pageIndex);
				}
				firstPage = false;
				long savedOffset = this.pageOffset;
				long hinter = ((TextSpan) pages.elementAt(0)).offset;

				if (((TextSpan) pages.elementAt(pages.size() - 1)).offset
						+ ((TextSpan) pages.elementAt(pages.size() - 1)).length >= fileSize)
				{
					fileEnd = true;
					lastPage = true;
					pageIndex = ((pageIndex + 1) >= pages.size()) ? (pages
							.size() - 1) : (pageIndex + 1);
				}
				else
				{
					// Keep the unshown tail of the current chunk in front of the next one
					int clen = (int) (((TextSpan) pages.elementAt(pages.size() - 1)).offset
							+ ((TextSpan) pages.elementAt(pages.size() - 1)).length - s.offset);
					if (clen > 0)
					{
						carry = new byte[clen];
						System.arraycopy(pageBytes, (int) (s.offset - hinter),
								carry, 0, clen);
					}
					this.pageOffset = s.offset;
					TextSpan cc = (TextSpan) pages.elementAt(pages.size() - 1);
					seekTo(cc.offset + cc.length);
					loadChunk();
					paginate(pages, pageBytes, 0, pageOffset, -1, info.fileId,
							font, width - rightPadding);

					pageIndex = 0;
					// Finds the old top line among the new lines, then steps one past it; e.g. a
					// match at index 12 leaves pageIndex at 13.
					while (pageIndex < pages.size())
					{
						TextSpan z = (TextSpan) pages.elementAt(pageIndex);
						if (z.offset < savedOffset)
						{
							pageIndex++;
						}
						else
						{
							break;
						}
					}
					pageIndex = pageIndex + 1;
					carry = null;
				}

			}
		}
		else
		{
			pageIndex = pageIndex + 1 >= pages.size() ? pages.size() - 1
					: pageIndex + 1;

		}
		TextSpan p = (TextSpan) pages.elementAt(pageIndex);
		this.pageOffset = p.offset;

	}

	/**
	 * Moves up one screen by the same step as loadNextPage. When that would go above the held
	 * lines and the chunk does not start the file, an earlier chunk is loaded that ends near the
	 * old top, and the index is found again by offset.
	 */
	public final void prevPage()
	{
		lastPage = false;
		boolean version = (AppSettings.shelfColor == Config.logLevel) ? false
				: true;
		if (this.pageIndex - linesPerPage + 1 - (version ? 1 : 0) < 0)
		{
			TextSpan s;
			long fileOffset = ((TextSpan) pages.elementAt(0)).offset;
			if (fileOffset == 0)
			{
				firstPage = true;
				atTop = true;
			}

			if (firstPage)
			{
				pageIndex = 0;

			}
			else
			{
				fileEnd = false;
				long pageOffsetTmp = ((TextSpan) pages.elementAt(pageIndex)).offset;

				// The anchor is the line two below the top, so the reloaded chunk still holds the
				// top line and the one after it.
				if (pageIndex + 2 < pages.size())
				{
					s = (TextSpan) pages.elementAt(pageIndex + 2);
					this.pageOffset = s.offset;
				}
				else
				{
					pageOffset = pageOffsetTmp;
				}
				carry = null;

				// Reading starts chunkSize + lookBehind bytes before the anchor, floored at 0;
				// e.g. an anchor at 10000 gives 10000 - 4096 - 1024 = 4880, and the 5120-byte read
				// ends at 10000.
				if (this.pageOffset - chunkSize <= 0)
				{
					this.firstPage = true;
					this.pageOffset = 0;
				}
				else
				{
					this.pageOffset -= chunkSize;
					if (this.pageOffset - lookBehind <= 0)
					{
						this.pageOffset = 0;
					}
					else
					{
						this.pageOffset -= lookBehind;
					}
				}
				loadingPrevious = true;
				seekTo(pageOffset);
				loadChunk();
				paginate(pages, pageBytes, 0, pageOffset, -1, info.fileId, font,
						width - rightPadding);
				loadingPrevious = false;
				pageIndex = 0;
				// Counts the lines before the old top, then steps back one screen, floored at 0.
				while (pageIndex < pages.size())
				{
					s = (TextSpan) pages.elementAt(pageIndex);
					if (s.offset < pageOffsetTmp)
					{
						pageIndex++;
					}
					else
					{
						break;
					}
				}

				pageIndex = pageIndex - linesPerPage + 1 - (version ? 1 : 0);
				pageIndex = (pageIndex < 0) ? 0 : pageIndex;
			}

		}
		else
		{
			pageIndex = pageIndex - linesPerPage + 1 - (version ? 1 : 0);
		}

		if (pageIndex >= pages.size())
		{
			pageIndex = (pages.size() - 1) < 0 ? 0 : (pages.size() - 1);
		}
		// Any part-done scroll is cancelled.
		atPageEnd = false;
		scrollOffset = 0;
		TextSpan s1 = (TextSpan) pages.elementAt(pageIndex);
		pageOffset = s1.offset;

		drawPage(backColor, font, textColor);
		progress = 0;
	}

	/**
	 * Moves the top line up by one. An earlier chunk is loaded only at index 0 of a chunk that
	 * does not start the file; it is anchored at the line linesPerPage + 2 below the top (or the
	 * last line), so the screen stays held.
	 */
	public final void prevLine()
	{
		fileEnd = false;
		lastPage = false;
		if (this.pageIndex == 0)
		{
			TextSpan s;
			long fileOffset = ((TextSpan) pages.elementAt(0)).offset;

			if (fileOffset == 0)
			{
				firstPage = true;
				atTop = true;
			}
			else
			{

				long pageOffsetTmp = ((TextSpan) pages.elementAt(pageIndex)).offset;
				int pos = pageIndex + linesPerPage + 2 > pages.size() - 1 ? pages
						.size() - 1
						: pageIndex + linesPerPage + 2;
				s = (TextSpan) pages.elementAt(pos);
				this.pageOffset = s.offset;
				carry = null;
				if (this.pageOffset - chunkSize <= 0)
				{
					this.firstPage = true;
					this.pageOffset = 0;
				}
				else
				{
					this.pageOffset -= chunkSize;
					if (this.pageOffset - lookBehind <= 0)
					{
						this.pageOffset = 0;
					}
					else
					{
						this.pageOffset -= lookBehind;
					}
				}
				loadingPrevious = true;
				seekTo(pageOffset);
				loadChunk();
				paginate(pages, pageBytes, 0, pageOffset, -1, info.fileId, font,
						width - rightPadding);
				loadingPrevious = false;
				pageIndex = 0;
				while (pageIndex < pages.size())
				{
					s = (TextSpan) pages.elementAt(pageIndex);
					if (s.offset < pageOffsetTmp)
					{
						pageIndex++;
					}
					else
					{
						break;
					}
				}
				// One line above the old top, which the backward read placed inside the chunk.
				pageIndex--;

				pageIndex = (pageIndex < 0) ? 0 : pageIndex;
			}

		}
		else
		{
			pageIndex--;
		}
		if (pageIndex >= pages.size())
		{
			pageIndex = (pages.size() - 1) < 0 ? 0 : (pages.size() - 1);
		}

		atPageEnd = false;
		scrollOffset = 0;

		TextSpan s1 = (TextSpan) pages.elementAt(pageIndex);
		pageOffset = s1.offset;
		drawPage(backColor, font, textColor);
		progress = 0;
	}

	public final Image getImage()
	{
		return buffer;
	}

	/**
	 * Paints linesPerPage + 1 lines shifted up by scrollOffset after adding speed; the extra line
	 * fills the gap at the bottom. Once the shift reaches one row, the top line advances and the
	 * shift restarts, e.g. lineHeight 16, spacing 2 and speed 3 advance on every sixth call.
	 * Returns null if no lines are held or on an exception.
	 */
	public final Image drawScrolled(int speed)
	{
		int nlines = 0, y = topMargin;
		byte cbuf[] = null;
		try
		{
			Graphics g = buffer.getGraphics();
			g.setColor(backColor);
			g.fillRect(0, 0, width, height);
			g.setFont(font);

			int i = pageIndex;

			g.setColor(textColor);

			if (pages.size() <= 0)
			{
				return null;
			}
			long hinter = ((TextSpan) pages.elementAt(0)).offset;
			TextSpan s = null;
			scrollOffset += speed;
			y -= scrollOffset;
			for (; i < pages.size() && nlines < linesPerPage + 1; y += lineHeight
					+ lineSpacing, i++, nlines++)
			{
				s = (TextSpan) pages.elementAt(i);
				cbuf = new byte[s.length];
				System.arraycopy(pageBytes, (int) (s.offset - hinter), cbuf, 0,
						s.length);
				String line = null;
				line = TextDecoder.decodeText(cbuf, info.fileId);
				if (line == null)
				{
					line = "\u672c\u4e66\u7f16\u7801\u9519\u8bef\uff0c\u65e0\u6cd5\u64cd\u4f5c";
				}

				g.drawString(line, 0, y, Graphics.LEFT | Graphics.TOP);
			}
			if (scrollOffset >= (lineHeight + lineSpacing))
			{
				advanceLine();
				atPageEnd = lastPage;
				scrollOffset = 0;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return buffer;
	}

	/**
	 * Reveals the next page from the top down over the current image. The first call (scrollOffset
	 * 0) records the top line and loads the next page without repainting, so the old text stays
	 * below the band. Each call adds speed, clears the band down to scrollOffset + topMargin,
	 * draws the new lines that start above its edge, and tiles scroll_line.png at the edge.
	 */
	public final Image drawSmoothScroll(int speed)
	{
		byte cbuf[] = null;
		Graphics g;
		int nlines = 0, y = topMargin;
		int x, _x;
		try
		{
			if (scrollOffset == 0)
			{
				savedIndex = pageIndex;
				savedTopOffset = ((TextSpan) pages.elementAt(pageIndex)).offset;
				loadNextPage();
			}
			scrollOffset += speed;

			if (pages.size() <= 0)
			{
				return null;
			}
			g = buffer.getGraphics();

			g.setColor(backColor);
			g.fillRect(0, 0, width, scrollOffset + topMargin);
			int i = pageIndex;
			x = g.getClipX();
			_x = g.getClipY();

			int width2 = g.getClipWidth();
			int height2 = g.getClipHeight();
			// The clip is cut to the band's height so no line spills below it; it is restored
			// before the edge image is drawn.
			g.setClip(x, _x, width2, scrollOffset);

			g.setColor(textColor);
			g.setFont(font);
			long hinter = ((TextSpan) pages.elementAt(0)).offset;
			TextSpan s = null;

			while ((i < pages.size() && nlines < linesPerPage)
					&& y < scrollOffset + topMargin)
			{
				s = (TextSpan) pages.elementAt(i);
				cbuf = new byte[s.length];
				System.arraycopy(pageBytes, (int) (s.offset - hinter), cbuf, 0,
						s.length);
				String line = null;
				line = TextDecoder.decodeText(cbuf, info.fileId);
				if (line == null)
				{
					line = "\u672c\u4e66\u7f16\u7801\u9519\u8bef\uff0c\u65e0\u6cd5\u64cd\u4f5c";
				}

				g.drawString(line, 0, y, Graphics.LEFT | Graphics.TOP);
				y += lineHeight + lineSpacing;
				nlines++;
				i++;
			}
			g.setClip(x, _x, width2, height2);
			Image imgs = ImageCache.loadSkinImage("scroll_line.png");
			GraphicsUtil.tileVertically(g, imgs, 0, 0, imgs.getWidth(),
					imgs.getHeight(), 0, (scrollOffset + topMargin)
							- imgs.getHeight() / 2, width);
			// At the bottom the edge image is erased, and the next call starts a new page.
			if (scrollOffset + topMargin >= height)
			{
				g.setColor(backColor);

				g.fillRect(0, (scrollOffset + topMargin) - imgs.getHeight()
						/ 2, imgs.getWidth(), imgs.getHeight());
				atPageEnd = lastPage;
				scrollOffset = 0;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return buffer;
	}

	/**
	 * Returns the position as a percentage with one decimal: per mille from integer math,
	 * truncated, then divided by 10. E.g. pageOffset 12345 in 100000 bytes gives 123 and then
	 * 12.3; the last page reports 100.
	 */
	public final float getProgress()
	{
		float n = 0;
		try
		{
			if (this.lastPage)
			{
				n = 1000;
			}
			else
			{
				n = this.pageOffset * 1000L / this.fileSize;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return 0f;
		}
		return (long) (n) / 10f;
	}

	public final void setProgress(float pro)
	{
		// Values below 0 or above Config.maxValue are ignored.
		if (pro > Config.maxValue || pro < 0)
		{
			return;
		}
		jumpToProgress(pro);
		drawPage(backColor, font, textColor);
	}

	/**
	 * Turns a percentage into a byte target and loads a chunk from lookBehind bytes before it
	 * (floored at 0) with the backward alignment. It then puts the top at the first line at or
	 * past the target. Config.maxValue targets fileSize - chunkSize + 1, and 0 targets the start.
	 */
	private void jumpToProgress(float pro)
	{
		try
		{
			carry = null;
			if (pro == Config.maxValue)
			{
				progress = this.fileSize - chunkSize + 1;
				if (progress < 0)
				{
					progress = 0;
				}
			}
			else if (pro == 0)
			{
				progress = 0;
			}
			else
			{
				// e.g. 25 in a 200000-byte file gives 50000, read from 48976.
				progress = (this.fileSize * (pro / 100));
			}
			loadingPrevious = true;
			if ((double) progress + 0.5 >= (float) progress + 1)
			{
				this.pageOffset = (long) ((float) progress + 1 - lookBehind);
			}
			else
			{
				this.pageOffset = (long) ((float) progress - lookBehind);
			}

			this.pageOffset = this.pageOffset < 0 ? 0 : this.pageOffset;
			seekTo(pageOffset);
			loadChunk();
			paginate(pages, pageBytes, 0, pageOffset, -1, info.fileId, font,
					width - rightPadding);
			// progress is now the byte target that findPageIndex looks up.
			pageOffset = (long) progress;
			findPageIndex();
			loadingPrevious = false;
			if (pro == Config.maxValue)
			{
				// The end shows the last half screen; e.g. 40 lines with 17 per page start at 40 -
				// 8 = 32.
				pageIndex = pages.size() - linesPerPage / 2;
				pageIndex = pageIndex < 0 ? 0 : pageIndex;
				TextSpan s = (TextSpan) pages.elementAt(pageIndex);
				pageOffset = s.offset;
				lastPage = true;
				atTop = false;
				firstPage = false;
				fileEnd = true;
			}
			else if (pro == 0)
			{
				pageIndex = 0;
				TextSpan s = (TextSpan) pages.elementAt(pageIndex);
				pageOffset = s.offset;
				lastPage = false;
				atTop = true;
				firstPage = true;
				fileEnd = false;
				atPageEnd = false;
				scrollOffset = 0;
			}
			else
			{
				firstPage = false;
				fileEnd = false;
				lastPage = false;
				atTop = false;
				atPageEnd = false;
				scrollOffset = 0;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
	}

	public final void goToStart()
	{
		jumpToProgress(0);
		drawPage(backColor, font, textColor);
		progress = 0;
	}

	public final void goToEnd()
	{
		jumpToProgress(Config.maxValue);
		drawPage(backColor, font, textColor);
		progress = 0;
	}

	// Splits the bytes into display lines at line breaks or where the width runs out
	private void paginate(Vector out, byte[] bytes, int start, long offset,
			int maxWords, int mode, Font font, int width)
	{
		// Fills out with TextSpan lines whose offsets are offset plus the byte position, stopping
		// after maxWords lines when maxWords is positive. A line ends at a line break, whose bytes
		// it includes, or before the character that would bring its width to width or more.
		if (bytes == null || out == null)
		{
			return;
		}
		try
		{
			char c = '\0';
			out.removeAllElements();
			int offsz = 0;
			int items = 0;
			int cWidth = 0;
			int clen = 0;
			int bWidth = -0;
			int splitLen = 0;
			while (offsz < bytes.length)
			{
				if (out.size() == maxWords && maxWords > 0)
				{
					break;
				}
				c = (char) (bytes[offsz] & 0xFF);
				splitLen = -1;
				switch (mode)
				{
				// Id 1: a break is byte 13 followed by 0, and the line takes four bytes from
				// there.
				case 1:
				{
					if (offsz + 1 >= bytes.length)
					{
						return;
					}
					if (c == 13 && (bytes[offsz + 1] & 0xFF) == 0)
					{
						splitLen = 4;
						break;
					}
					break;
				}
				// Id 8: a break is byte 0 followed by 13.
				case 8:
				{
					if (offsz + 1 >= bytes.length)
					{
						return;
					}
					if (c == 0 && (bytes[offsz + 1] & 0xFF) == 13)
					{
						splitLen = 4;
						break;
					}
					break;
				}
				default:
				{
					// Other ids: CR or LF ends a line, and if the next byte is the other one of
					// the pair, both are taken (splitLen 2).
					if (c == 0x0D)
					{
						if (offsz + 1 >= bytes.length)
						{
							// A CR at the chunk's last byte leaves its line unemitted, so it is
							// read again with the next chunk; an LF does the same unless fileEnd
							// is set.
							return;
						}
						splitLen = 1;
						try
						{
							// At offsz 0 there is no previous byte, so cc1 is taken as 0.
							char cc1 = offsz > 0 ? (char) (bytes[offsz - 1] & 0xFF) : 0;
							char cc2 = (char) (bytes[offsz + 1] & 0xFF);
							if (cc1 == 0x0A)
							{
								splitLen = 1;
							}
							if (cc2 == 0x0A)
							{
								splitLen = 2;
							}
						} catch (Exception e)
						{
						}
					}
					if (c == 0x0A)
					{
						if (offsz + 1 >= bytes.length && !fileEnd)
						{
							return;
						}
						splitLen = 1;
						try
						{
							char c1 = (char) (bytes[offsz - 1] & 0xFF);
							char c2 = (char) (bytes[offsz + 1] & 0xFF);
							if (c1 == 0x0D)
							{
								splitLen = 1;
							}
							if (c2 == 0x0D)
							{
								splitLen = 2;
							}
						} catch (Exception e)
						{
						}
					}

				}
					break;
				}

				if (splitLen > 0)
				{
					// The line runs from the first pending byte through the break; e.g. 10 pending
					// bytes and a CRLF at offsz 10 give offsz 12 and a span at offset with length
					// 12.
					offsz += splitLen;
					clen = items + splitLen;
					Object m = new TextSpan(this, offset + offsz - clen, clen);
					out.addElement(m);
					cWidth = 0;
					bWidth = 0;
					items = 0;

					continue;
				}
				else
				{
					// Characters default to two bytes and the width of the fixed character.
					clen = 2;
					cWidth = cjkWidth;

					switch (mode)
					{
					// Id 1: a zero second byte marks a character measured from its first byte; id
					// 8 below measures the second byte when the first is zero.
					case 1:
					{
						if (offsz + 1 >= bytes.length)
						{
							return;
						}
						int s = bytes[offsz + 1] & 0xFF;
						if (s == 0)
						{
							try
							{
								cWidth = font.charWidth((char) bytes[offsz]);

							} catch (Exception e1)
							{
								byte[] cbuf1 = null;
								cbuf1 = new byte[2];
								System.arraycopy(bytes, offsz, cbuf1, 0, 2);

								cWidth = font.stringWidth(
										TextDecoder.decodeText(cbuf1, 1));
							}
						}
					}
						break;
					case 8:

					{
						if (offsz + 1 >= bytes.length)
						{
							return;
						}
						if (c == 0)
						{
							try
							{
								cWidth = font.charWidth((char) bytes[offsz + 1]);
							} catch (Exception e1)
							{
								byte[] cbuf1 = null;
								cbuf1 = new byte[2];
								System.arraycopy(bytes, offsz, cbuf1, 0, 2);

								cWidth = font.stringWidth(
										TextDecoder.decodeText(cbuf1, 8));
							}
						}
					}
						break;
					default:
					{
						// Other ids: a byte up to 0x7F is a one-byte character; digits, letters,
						// space, '.' and '/' are measured, and other such bytes count at the fixed
						// width.
						if (c <= 0x7F)
						{
							try
							{
								if ((c >= 48 && c <= 57)
										|| (c >= 65 && c <= 90)
										|| (c >= 97 && c <= 122)
										|| c == 32 || c == 46 || c == 47)
								{
									cWidth = font.charWidth((char) bytes[offsz]);
								}
								else
								{
									cWidth = cjkWidth;
								}
							} catch (Exception e)
							{
								cWidth = cjkWidth;
							}
							clen = 1;

						}
					}
						break;

					}

					// The line ends before this character, which is not consumed and starts the
					// next line.
					if ((bWidth + cWidth) >= width)
					{
						clen = items;
						Object o = new TextSpan(this, offset + offsz - clen, clen);
						out.addElement(o);

						cWidth = 0;
						bWidth = 0;
						items = 0;

					}
					else
					{
						if (clen == 1)
						{
							offsz += clen;
							items += clen;
						}
						else if ((info.fileId != 4 && info.fileId != 10)
								|| (c & 0xE0) == 0xC0)
						{
							offsz += 2;
							items += 2;
						}
						else if ((c & 0xF0) == 0xE0)
						{
							offsz += 3;
							items += 3;
						}
						else if ((c & 0xF8) == 0xF0)
						{
							offsz += 4;
							items += 4;
						}
						else if ((c & 0xFC) == 0xF8)
						{
							offsz += 5;
							items += 5;
						}
						else if ((c & 0xFE) == 0xFC)
						{
							offsz += 6;
							items += 6;
						}
						else
						{
							offsz += 2;
							items += 2;
						}
						bWidth += cWidth;
					}
				}

			}

			// The last unterminated line is kept only at the end of the file; otherwise its bytes
			// are read again with the next chunk.
			if (fileEnd && offsz >= bytes.length && items > 0)
			{
				Object o1 = new TextSpan(this, offset + bytes.length - items, items);
				out.addElement(o1);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Paints a preview into a new image from the first line, using its own font, gap and the row
	 * count they give, while topMargin stays the current font's.
	 */
	private void renderLines(Vector lines, byte[] bytes, Font font,
			int lineGap, int fontColor, int backColor)
	{
		if (bytes == null || lines == null || font == null)
		{
			return;
		}
		byte[] cbuf = null;
		try
		{
			buffer = Image.createImage(width, height);
			Graphics g = buffer.getGraphics();

			g.setColor(backColor);
			g.fillRect(0, 0, width, height);
			int nlines = 0;
			g.setFont(font);
			int fontHeight = font.getHeight();
			int linesPerPage = height / (fontHeight + lineGap);
			int y = topMargin;
			int i = 0;
			g.setColor(fontColor);
			cbuf = null;
			long hinter = ((TextSpan) lines.elementAt(0)).offset;
			for (; i < lines.size() && nlines < linesPerPage; y += fontHeight
					+ lineGap, i++, nlines++)
			{
				TextSpan s = (TextSpan) lines.elementAt(i);
				cbuf = new byte[s.length];
				System.arraycopy(bytes, (int) (s.offset - hinter), cbuf, 0,
						s.length);
				String line = null;
				line = TextDecoder.decodeText(cbuf, info.fileId);
				if (line == null)
				{
					line = "\u672c\u4e66\u7f16\u7801\u9519\u8bef\uff0c\u65e0\u6cd5\u64cd\u4f5c";
				}
				g.drawString(line, 0, y, Graphics.LEFT | Graphics.TOP);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Previews a new font level and spacing: it copies the chunk from the current top line,
	 * paginates at most linesPerPage + 1 lines with the new font and paints them. cjkWidth changes
	 * at once, so commitReflow has to follow to keep or restore it.
	 */
	public final void reflow(int level, int space)
	{
		try
		{
			Font font2 = TextWrapper.getFont(level);
			TextSpan s = (TextSpan) pages.elementAt(0);

			long offset = s.offset;

			int linesPerPage = height
					/ (font2.getHeight() + space);
			int startPos = (int) (this.pageOffset - offset);
			nextBytes = new byte[pageBytes.length - startPos];
			newPages = new Vector();
			System.arraycopy(pageBytes, startPos, nextBytes, 0,
					nextBytes.length);
			cjkWidth = font2.charWidth('\u4e2d');
			paginate(newPages, nextBytes, 0, this.pageOffset,
					(linesPerPage + 1), info.fileId, font2, width
							- rightPadding);
			renderLines(newPages, nextBytes, font2, space, textColor,
					backColor);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void commitReflow(boolean action, int level, int space)
	{
		// true adopts the preview bytes, lines and font metrics, with the preview already in
		// buffer; pages then holds at most linesPerPage + 1 lines, so a later forward move soon
		// reloads. false restores cjkWidth from the old font, repaints and drops the preview.
		if (action == true)
		{
			pageBytes = nextBytes;
			pages = newPages;
			pageIndex = 0;
			font = TextWrapper.getFont(level);
			cjkWidth = font.charWidth('\u4e2d');
			lineHeight = font.getHeight();
			lineSpacing = space;
			linesPerPage = height / (lineHeight + lineSpacing);
			topMargin = (height - lineHeight) % (lineHeight + lineSpacing) / 2;

		}
		else
		{
			cjkWidth = font.charWidth('\u4e2d');
			drawPage(backColor, font, textColor);
			nextBytes = null;
			newPages = null;
		}
	}

	public final int getTextColor()
	{
		return this.textColor;
	}

	public final int getBackColor()
	{
		return this.backColor;
	}

	public final void redraw(int textColor, int backColor)
	{
		try
		{
			// Paints with the given colors without storing them; setColors stores them when
			// customColor is true.
			drawPage(backColor, font, textColor);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void setColors(boolean customColor, int textColor, int backColor)
	{
		if (customColor)
		{
			this.textColor = textColor;
			this.backColor = backColor;
		}
		drawPage(this.backColor, font, this.textColor);
	}

	public final long getOffset()
	{
		int idx;
		try
		{
			// Offset of the first non-blank line on screen, or -1 when none is found or on an
			// exception.
			idx = findVisibleLine();
			if (idx < 0 || idx >= pages.size())
			{
				return -1;
			}
			TextSpan s = (TextSpan) pages.elementAt(idx);
			return s.offset;
		} catch (Exception e)
		{
			return -1;
		}
	}

	public final String getCurrentText()
	{
		byte[] cbuf = null;
		// Decoded text of the line that findVisibleLine picks, or the fixed message if it cannot
		// be decoded.
		int idx = findVisibleLine();
		if (idx >= 0)
		{
			pages.size();
		}
		TextSpan s = null;
		long hinter = ((TextSpan) pages.elementAt(0)).offset;
		s = (TextSpan) pages.elementAt(idx);
		cbuf = new byte[s.length];
		System.arraycopy(pageBytes, (int) (s.offset - hinter), cbuf, 0, s.length);
		String line = null;
		try
		{
			line = TextDecoder.decodeText(cbuf, info.fileId);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		if (line == null)
		{
			line = "\u672c\u4e66\u7f16\u7801\u9519\u8bef\uff0c\u65e0\u6cd5\u64cd\u4f5c";
		}
		return line;
	}

	// Finds the first non-blank line on the page, else the nearest one above it
	private int findVisibleLine()
	{
		try
		{
			// A line counts as blank when every character but the last two is at or below space,
			// and the last two are only spaces, CR or LF.
			int index = -1;

			if (this.pages.size() == 0)
			{
				return index;
			}
			int nlines = 0;
			int i = this.pageIndex;
			TextSpan s = null;
			byte[] cbuf = null;
			long hinter = ((TextSpan) pages.elementAt(0)).offset;

			for (; i < pages.size() && nlines < this.linesPerPage; nlines++, i++)
			{
				s = (TextSpan) pages.elementAt(i);
				cbuf = new byte[s.length];
				System.arraycopy(pageBytes, (int) (s.offset - hinter), cbuf, 0,
						s.length);
				String line = TextDecoder.decodeText(cbuf, info.fileId);
				if (line == null)
				{
					continue;
				}
				boolean ch_panL = true;
				for (int j = 0; j < line.length(); j++)
				{
					char c = line.charAt(j);
					if (j < line.length() - 2 ? c > ' '
							: c != ' ' && c != '\n' && c != '\r')
					{
						ch_panL = false;
					}
				}
				if (!ch_panL)
				{
					index = i;
					break;
				}

			}
			if (index == -1)
			{
				i = this.pageIndex;
				while (i >= 0)
				{
					s = (TextSpan) pages.elementAt(i);
					cbuf = new byte[s.length];
					System.arraycopy(pageBytes, (int) (s.offset - hinter), cbuf,
							0, s.length);
					String line = TextDecoder.decodeText(cbuf, info.fileId);
					if (line == null)
					{
						i--;
						continue;
					}
					boolean ch_panL = true;
					for (int j = 0; j < line.length(); j++)
					{
						char c = line.charAt(j);
						if (j < line.length() - 2 ? c > ' '
								: c != ' ' && c != '\n' && c != '\r')
						{
							ch_panL = false;
						}
					}
					if (!ch_panL)
					{
						index = i;
						break;
					}
					else
					{
						i--;
					}
				}
			}
			return index;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	public final boolean closeFile()
	{
		// Closes the stream, then the connection; returns false if either close throws.
		try
		{
			if (input != null)
			{
				input.close();
				input = null;
			}
			if (connection != null)
			{
				connection.close();
				connection = null;
			}
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public final void reopenFromOffset()
	{
		// Reopens the file and positions the stream at pageOffset, so later loads read on from the
		// top line.
		try
		{
			closeFile();
			connection = (FileConnection) Connector.open(info.url,
					Connector.READ);
			input = this.connection.openInputStream();
			input.skip(pageOffset);
			bytesRead = pageOffset;
		} catch (SecurityException se)
		{
			MainCanvas.enterErrorMode();
			return;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void resize(int w, int h, boolean resize)
	{
		// Recomputes the row metrics for the new size. With resize set, it splits the held chunk
		// again for the new width from its first line and finds the old top by offset, and drops
		// buffer so that drawPage makes one of the new size.
		this.width = w;
		this.height = h;
		this.topMargin = (this.height - lineHeight) % (lineHeight + lineSpacing)
				/ 2;
		this.linesPerPage = this.height / (lineHeight + lineSpacing);
		if (resize)
		{
			long savedOffset = pageOffset;
			TextSpan s = (TextSpan) pages.elementAt(0);
			pageOffset = s.offset;
			paginate(pages, pageBytes, 0, this.pageOffset, -1, info.fileId,
					font, width - rightPadding);
			pageOffset = savedOffset;
			findPageIndex();
			buffer = null;
			drawPage(backColor, font, textColor);
		}

	}

	public final boolean isAtTop()
	{
		return atTop;
	}

	public final boolean isAtBottom()
	{
		return lastPage;
	}

	public final boolean isPlaying()
	{
		return atPageEnd;
	}

	/**
	 * Only 1 returns to the line saved when the smooth scroll started; any other value just
	 * resets the scroll shift.
	 */
	public final void restorePosition(int relative)
	{
		scrollOffset = 0;
		if (relative == 1)
		{
			// If the saved index no longer holds the saved line, as after loadNextPage replaced
			// the chunk, the chunk is reloaded from the saved offset so that line becomes index 0.
			if (savedIndex >= pages.size()
					|| ((TextSpan) pages.elementAt(savedIndex)).offset != savedTopOffset)
			{
				carry = null;
				fileEnd = false;
				pageOffset = savedTopOffset;
				seekTo(pageOffset);
				loadChunk();
				paginate(pages, pageBytes, 0, pageOffset, -1, info.fileId, font,
						width - rightPadding);
				savedIndex = 0;
			}
			pageIndex = savedIndex;
			TextSpan s = (TextSpan) pages.elementAt(pageIndex);
			pageOffset = s.offset;
		}
	}

}
