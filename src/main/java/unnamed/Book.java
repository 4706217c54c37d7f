package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Book
extends ReadProgress
implements Settings {
	public Book(int n) {
		this.title = null;
		this.bookName = null;
		this.bookUrl = null;
		this.path = null;
		this.priority = 1;
		this.url = null;
		this.totalSize2 = 0;
		this.downloadedSize2 = 0;
		this.lastModified = 0;
		this.fileId = -1;
		this.offset = 0;
		this.errorCode = -1;
		this.selected = false;
		this.pageCode = 106;
		this.finished = false;
	}

	/**
	 * 106 shows no status text. The coded states below it show a percentage, except 105, which
	 * shows none.
	 */
	public final String getStatusText() {
		switch (this.pageCode) {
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

	public final Image getStatusIcon() {
		switch (this.pageCode) {
			case 106: {
				return ImageCache.loadSkinImage("txt_icon.png");
			}
			case 101: {
				return ImageCache.loadSkinImage("down_waiting.png");
			}
			case 100: {
				return ImageCache.loadSkinImage("down_ing.png");
			}
			case 102: {
				return ImageCache.loadSkinImage("down_pause.png");
			}
			case 104: {
				return ImageCache.loadSkinImage("down_failed.png");
			}
			case 105: {
				return ImageCache.loadSkinImage("down_finished.png");
			}
		}
		return ImageCache.loadSkinImage("txt_icon.png");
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
	 * Must read fields in exactly the order toBytes writes them. On a read error the remaining
	 * fields keep their current values.
	 */
	public final void readFrom(byte[] byArray) {
		ByteArrayInputStream byteArrayInputStream = null;
		DataInputStream dataInputStream = null;
		try {
			byteArrayInputStream = new ByteArrayInputStream(byArray);
			dataInputStream = new DataInputStream(byteArrayInputStream);
			Book book = this;
			try {
				book.title = dataInputStream.readUTF();
				book.bookName = dataInputStream.readUTF();
				book.path = dataInputStream.readUTF();
				book.priority = dataInputStream.readInt();
				book.url = dataInputStream.readUTF();
				book.totalSize2 = dataInputStream.readLong();
				book.downloadedSize2 = dataInputStream.readLong();
				book.lastModified = dataInputStream.readLong();
				book.fileId = dataInputStream.readInt();
				book.offset = dataInputStream.readLong();
				book.errorCode = dataInputStream.readInt();
				book.pageCode = dataInputStream.readInt();
				// These seven fields exist in the stream only for entries whose code is not 106.
				// Skipping this check would misalign every later field.
				if (book.pageCode != 106) {
					book.typeInfo = dataInputStream.readUTF();
					book.downloadedSize = dataInputStream.readLong();
					book.totalSize = dataInputStream.readLong();
					book.currentPage = dataInputStream.readInt();
					book.totalPages = dataInputStream.readInt();
					book.loaded = dataInputStream.readBoolean();
					book.bookUrl = dataInputStream.readUTF();
				}
				// The page accessors store into progress, speed, retries and finished, so those
				// are persisted here.
				book.progress = dataInputStream.readInt();
				book.speed = dataInputStream.readInt();
				book.retries = dataInputStream.readInt();
				book.finished = dataInputStream.readBoolean();
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * If a write fails midway, the bytes written so far are still returned. Null is returned only
	 * if setup fails. selected and fileExtension are never written.
	 */
	public final byte[] toBytes() {
		ByteArrayOutputStream byteArrayOutputStream = null;
		DataOutputStream dataOutputStream = null;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			Book book = this;
			try {
				Book.writeString(book.title, dataOutputStream);
				Book.writeString(book.bookName, dataOutputStream);
				Book.writeString(book.path, dataOutputStream);
				dataOutputStream.writeInt(book.priority);
				Book.writeString(book.url, dataOutputStream);
				dataOutputStream.writeLong(book.totalSize2);
				dataOutputStream.writeLong(book.downloadedSize2);
				dataOutputStream.writeLong(book.lastModified);
				dataOutputStream.writeInt(book.fileId);
				dataOutputStream.writeLong(book.offset);
				dataOutputStream.writeInt(book.errorCode);
				dataOutputStream.writeInt(book.pageCode);
				if (book.pageCode != 106) {
					Book.writeString(book.typeInfo, dataOutputStream);
					dataOutputStream.writeLong(book.downloadedSize);
					dataOutputStream.writeLong(book.totalSize);
					dataOutputStream.writeInt(book.currentPage);
					dataOutputStream.writeInt(book.totalPages);
					dataOutputStream.writeBoolean(book.loaded);
					Book.writeString(book.bookUrl, dataOutputStream);
				}
				dataOutputStream.writeInt(book.progress);
				dataOutputStream.writeInt(book.speed);
				dataOutputStream.writeInt(book.retries);
				dataOutputStream.writeBoolean(book.finished);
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
	 * writeUTF rejects null, so null or empty is stored as the placeholder. A round trip therefore
	 * never restores null or empty.
	 */
	private static void writeString(String string2, DataOutputStream dataOutputStream) throws IOException {
		if (string2 == null || string2.equals("")) {
			dataOutputStream.writeUTF("unkown");
		} else {
			dataOutputStream.writeUTF(string2);
		}
	}

	public String title;
	public String path;
	public int priority;
	public String url;
	public long totalSize2;
	public long downloadedSize2;
	public long lastModified;
	public int fileId;
	public long offset;
	public int errorCode;
	public boolean selected;
	public boolean finished;
	public String fileExtension = null;
	private int progress = 0;
	private int speed = 0;
	private int retries = 0;
	private boolean paused = false;
}
