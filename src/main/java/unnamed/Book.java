/*
 * Holds one shelf entry's metadata and round-trips it through a flat byte record: toBytes writes
 * the fields in a fixed order with DataOutputStream, and readFrom reads them back in that same
 * order. The status value also acts as a format switch, since any status other than 106 adds a
 * block of download fields between the status and the trailing counters. getSubtitle and
 * getCoverImage turn the same status into a progress label and a skin icon. Four private counters
 * are exposed under page, visibility and font accessor names.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Book
extends ShelfItem
implements Settings {
	/**
	 * Starts an entry at status 106, so it serializes without the download block, with -1 in
	 * encoding and errorCode.
	 */
	public Book(int n) {
		this.id = null;
		this.title = null;
		this.chapterTitle = null;
		this.subtitle = null;
		this.priority = 1;
		this.path = null;
		this.lastOpenTime = 0;
		this.addedTime = 0;
		this.size = 0;
		this.encoding = -1;
		this.offset = 0;
		this.errorCode = -1;
		this.online = false;
		this.status = 106;
		this.finished = false;
	}

	/**
	 * Statuses 100, 101, 102 and 104 show getProgress() as a percentage such as "42%"; 105, 106
	 * and any other value give no subtitle.
	 */
	public final String getSubtitle() {
		switch (this.status) {
			case 106: {
				return null;
			}
			case 101: {
				return this.getProgress() + "%";
			}
			case 100: {
				return this.getProgress() + "%";
			}
			case 102: {
				return this.getProgress() + "%";
			}
			case 104: {
				return this.getProgress() + "%";
			}
			case 105: {
				return null;
			}
		}
		return null;
	}

	/**
	 * Any unlisted status, such as 103, falls back to txt_icon.png, the same icon as 106.
	 */
	public final Image getCoverImage() {
		switch (this.status) {
			case 106: {
				return ImageLoader.loadSkinImage("txt_icon.png");
			}
			case 101: {
				return ImageLoader.loadSkinImage("down_waiting.png");
			}
			case 100: {
				return ImageLoader.loadSkinImage("down_ing.png");
			}
			case 102: {
				return ImageLoader.loadSkinImage("down_pause.png");
			}
			case 104: {
				return ImageLoader.loadSkinImage("down_failed.png");
			}
			case 105: {
				return ImageLoader.loadSkinImage("down_finished.png");
			}
		}
		return ImageLoader.loadSkinImage("txt_icon.png");
	}

	public final int getPageIndex() {
		return this.progress;
	}

	public final void setPageIndex(int n) {
		this.progress = n;
	}

	public final int getPageCount() {
		return this.speed;
	}

	public final void setPageCount(int n) {
		this.speed = n;
	}

	public final boolean isVisible() {
		return this.paused;
	}

	public final void setVisible(boolean bl) {
		this.paused = bl;
	}

	public final int getFontSize() {
		return this.retries;
	}

	public final void setFontSize(int n) {
		this.retries = n;
	}

	/**
	 * Overwrites this object's fields from a record made by toBytes; the reads must stay in
	 * exactly the writer's order, because the format has no field tags or lengths beyond
	 * writeUTF's own prefix.
	 */
	public final void readFrom(byte[] byArray) {
		ByteArrayInputStream byteArrayInputStream = null;
		DataInputStream dataInputStream = null;
		try {
			byteArrayInputStream = new ByteArrayInputStream(byArray);
			dataInputStream = new DataInputStream(byteArrayInputStream);
			Book book = this;
			try {
				// Strings come back as "unkown" where the saved value was null or empty, not as
				// null.
				book.id = dataInputStream.readUTF();
				book.title = dataInputStream.readUTF();
				book.subtitle = dataInputStream.readUTF();
				book.priority = dataInputStream.readInt();
				book.path = dataInputStream.readUTF();
				book.lastOpenTime = dataInputStream.readLong();
				book.addedTime = dataInputStream.readLong();
				book.size = dataInputStream.readLong();
				book.encoding = dataInputStream.readInt();
				book.offset = dataInputStream.readLong();
				book.errorCode = dataInputStream.readInt();
				book.status = dataInputStream.readInt();
				// Same condition as the writer: the download block is present only for non-106
				// statuses, so status must be read first, and changing either side alone shifts
				// every later field.
				if (book.status != 106) {
					book.bookUrl = dataInputStream.readUTF();
					book.downloadedSize = dataInputStream.readLong();
					book.totalSize = dataInputStream.readLong();
					book.chapterIndex = dataInputStream.readInt();
					book.maxChapter = dataInputStream.readInt();
					book.loaded = dataInputStream.readBoolean();
					book.chapterTitle = dataInputStream.readUTF();
				}
				book.progress = dataInputStream.readInt();
				book.speed = dataInputStream.readInt();
				book.retries = dataInputStream.readInt();
				book.finished = dataInputStream.readBoolean();
				// Written after finished by toBytes; records saved without them keep the defaults.
				book.linkable = dataInputStream.readBoolean();
				book.link = dataInputStream.readUTF();
			}
			catch (Exception exception) {
				// A short or corrupt record stops here, leaving the fields already read updated
				// and the rest as they were before the call; no error reaches the caller.
				exception.printStackTrace();
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * If a write fails midway, the bytes written so far are still returned. Null is returned only
	 * if setup fails. online, downloadUrl, encrypted, inQqReaderDir, showInShelf and paused are
	 * never written.
	 */
	public final byte[] toBytes() {
		ByteArrayOutputStream byteArrayOutputStream = null;
		DataOutputStream dataOutputStream = null;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			Book book = this;
			try {
				// Strings go through writeString so a null never reaches writeUTF.
				Book.writeString(book.id, dataOutputStream);
				Book.writeString(book.title, dataOutputStream);
				Book.writeString(book.subtitle, dataOutputStream);
				dataOutputStream.writeInt(book.priority);
				Book.writeString(book.path, dataOutputStream);
				dataOutputStream.writeLong(book.lastOpenTime);
				dataOutputStream.writeLong(book.addedTime);
				dataOutputStream.writeLong(book.size);
				dataOutputStream.writeInt(book.encoding);
				dataOutputStream.writeLong(book.offset);
				dataOutputStream.writeInt(book.errorCode);
				dataOutputStream.writeInt(book.status);
				if (book.status != 106) {
					Book.writeString(book.bookUrl, dataOutputStream);
					dataOutputStream.writeLong(book.downloadedSize);
					dataOutputStream.writeLong(book.totalSize);
					dataOutputStream.writeInt(book.chapterIndex);
					dataOutputStream.writeInt(book.maxChapter);
					dataOutputStream.writeBoolean(book.loaded);
					Book.writeString(book.chapterTitle, dataOutputStream);
				}
				dataOutputStream.writeInt(book.progress);
				dataOutputStream.writeInt(book.speed);
				dataOutputStream.writeInt(book.retries);
				dataOutputStream.writeBoolean(book.finished);
				dataOutputStream.writeBoolean(book.linkable);
				Book.writeString(book.link, dataOutputStream);
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
			return byteArrayOutputStream.toByteArray();
		}
		catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes null or empty as the literal "unkown"; a string whose modified UTF-8 form exceeds
	 * 65535 bytes makes writeUTF throw UTFDataFormatException, which toBytes catches.
	 */
	private static void writeString(String string2, DataOutputStream dataOutputStream) throws IOException {
		if (string2 == null || string2.equals("")) {
			dataOutputStream.writeUTF("unkown");
		} else {
			dataOutputStream.writeUTF(string2);
		}
	}

	public String id;
	public String subtitle;
	public int priority;
	public String path;
	public long lastOpenTime;
	public long addedTime;
	public long size;
	public int encoding;
	public long offset;
	public int errorCode;
	public boolean online;
	public boolean finished;
	public String downloadUrl = null;
	/** The file is scrambled (Scrambler) and must be decoded when read. */
	public boolean encrypted = false;
	/** A built-in book: opening it follows link in the store instead of reading a file. */
	public boolean linkable = false;
	/** The file lies in the program's own folder (QQReader_New/). */
	public boolean inQqReaderDir = false;
	/** Listed on the shelf. */
	public boolean showInShelf = true;
	/** Store link followed when a linkable book is opened. */
	public String link = null;
	/**
	 * Backing store for the page, visibility and font accessors; progress, speed and retries go
	 * into the record as three ints right after the download block.
	 */
	private int progress = 0;
	private int speed = 0;
	private int retries = 0;
	private boolean paused = false;
}
