/*
 * Keeps the bookmark list and the chapter list each as one record in its own MIDP record store,
 * with the two record ids held on Settings: getPageIndex for bookmarks and getPageCount for
 * chapters. createStore must run first, because loads open the stores without creating them and
 * saves overwrite those ids. Each record is an int count followed, per entry, by name, author and
 * path strings and one long. Bookmark edits load the whole list, change a copy and write it back.
 * They also keep the count minus one in settings.setFontSize, since slot 0 is treated as the first
 * bookmark.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class BookStore {
	/**
	 * Seeds the bookmark store with one placeholder marked first and the chapter store with an
	 * empty list, then records both new record ids on settings; the count is reset to 0 to match.
	 */
	public static void createStore(Settings settings) {
		try {
			Bookmark bookmark = new Bookmark();
			bookmark.setFirst(true);
			settings.setFontSize(0);
			RecordStore recordStore = RecordStore.openRecordStore("qqreadermarker_800", true);
			byte[] bytes = serialize(new Bookmark[] { bookmark });
			settings.setPageIndex(recordStore.addRecord(bytes, 0, bytes.length));
			recordStore.closeRecordStore();
			recordStore = RecordStore.openRecordStore("qqreaderchapter_800", true);
			// A null array serializes as a bare count of 0, so the chapter record starts empty.
			bytes = serialize((Bookmark[]) null);
			settings.setPageCount(recordStore.addRecord(bytes, 0, bytes.length));
			recordStore.closeRecordStore();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public static Bookmark[] loadChapters(Settings settings) {
		try {
			return readBooks("qqreaderchapter_800", settings.getPageCount(), settings);
		} catch (Exception e) {
			// Any failure to open or read the record is printed and turned into a null result
			// rather than thrown.
			e.printStackTrace();
		}
		return null;
	}

	public static Bookmark[] loadBookmarks(Settings settings) {
		try {
			Bookmark[] bookmarks = readBooks("qqreadermarker_800", settings.getPageIndex(), settings);
			// A record with zero entries makes this index throw, which is caught below, so callers
			// get null rather than an empty array.
			bookmarks[0].setFirst(true);
			return bookmarks;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads fields in the exact order serialize writes them, but stores the long with
	 * setLastReadTime, while serialize takes it from getPosition. Each entry then gets settings
	 * through setGroup and its array index through setProgress. The store is closed in finally
	 * even when decoding fails.
	 */
	private static Bookmark[] readBooks(String storeName, int index, Settings settings) {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(storeName, false);
			try {
			byte[] record = recordStore.getRecord(index);
			ByteArrayInputStream bis = new ByteArrayInputStream(record);
			DataInputStream dataInputStream = new DataInputStream(bis);
			int count = dataInputStream.readInt();
			Bookmark[] bookmarks = new Bookmark[count];
			for (int i = 0; i < count; i++) {
				Bookmark bookmark = new Bookmark();
				bookmark.setName(dataInputStream.readUTF());
				bookmark.setAuthor(dataInputStream.readUTF());
				bookmark.setPath(dataInputStream.readUTF());
				bookmark.setLastReadTime(dataInputStream.readLong());
				bookmarks[i] = bookmark;
			}
			dataInputStream.close();
			bis.close();
			Bookmark[] bookmarks2 = bookmarks;
			for (int i = 0; i < bookmarks2.length; i++) {
				bookmarks2[i].setGroup(settings);
				bookmarks2[i].setProgress(i);
			}
			return bookmarks2;
			} finally {
				recordStore.closeRecordStore();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public static int renameBookmark(Bookmark bookmark, String newName) {
		try {
			// Returns 0 early when the trimmed name is unchanged; a null name throws here and is
			// ignored, so the full path runs.
			if (bookmark.getName().trim().equals(newName.trim())) {
				return 0;
			}
		} catch (Exception e) {
		}
		Settings settings = bookmark.getBook();
		try {
			Bookmark[] bookmarks = loadBookmarks(settings);
			// Any bookmark that already uses the trimmed new name blocks the rename, with result
			// 1.
			for (int i = 0; i < bookmarks.length; i++) {
				if (bookmarks[i].getName().trim().equals(newName.trim())) {
					return 1;
				}
			}
			for (int i = 0; i < bookmarks.length; i++) {
				// The target is matched by position among entries that are not recent, and only
				// the first such match is renamed.
				if ((!bookmarks[i].isRecent()) && (bookmarks[i].getPosition() == bookmark.getPosition())) {
					bookmarks[i].setName(newName);
					break;
				}
			}
			saveBookmarks(settings, bookmarks);
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		return 0;
	}

	public static void removeBookmark(Settings settings, Bookmark bookmark) {
		Bookmark[] bookmarks = loadBookmarks(settings);
		// The result is one entry shorter and keeps every entry whose name differs. If no name
		// matches, the array fills before the loop ends and the method returns without saving.
		// Example: removing B from A, B, C saves A, C and sets the count to 1.
		Bookmark[] newBookmarks = new Bookmark[bookmarks.length - 1];
		int j = 0;
		for (int i = 0; i < bookmarks.length; i++) {
			if (!bookmarks[i].getName().equals(bookmark.getName())) {
				if (j == newBookmarks.length)
					return;
				newBookmarks[j] = bookmarks[i];
				j++;
			}
		}
		saveBookmarks(settings, newBookmarks);
		settings.setFontSize(newBookmarks.length - 1);
	}

	public static void clearBookmarks(Settings settings) {
		Bookmark bookmark = new Bookmark();
		bookmark.setFirst(true);
		Bookmark[] bookmarks = { bookmark };
		saveBookmarks(settings, bookmarks);
		settings.setFontSize(0);
	}

	public static void setFirstBookmark(Settings settings, Bookmark bookmark) {
		Bookmark[] bookmarks = loadBookmarks(settings);
		// Slot 0 is overwritten with the given bookmark; loadBookmarks marks it first again on the
		// next read.
		bookmarks[0] = bookmark;
		try {
			saveBookmarks(settings, bookmarks);
		} catch (Exception e) {
			// Already printed by saveBookmarks; the reader goes on closing the book.
		}
	}

	public static int addBookmark(Settings settings, Bookmark bookmark) {
		// Result codes: 3 when the count has reached 50, 0 when the trimmed name already exists, 4
		// after appending and saving, and 2 on any failure.
		if (settings.getFontSize() == 50)
			return 3;
		try {
			Bookmark[] bookmarks = loadBookmarks(settings);
			for (int i = 0; i < bookmarks.length; i++)
				if (bookmarks[i].getName().trim().equals(bookmark.getName().trim()))
					return 0;
			Bookmark[] newBookmarks = new Bookmark[1 + bookmarks.length];
			for (int j = 0; j < bookmarks.length; j++)
				newBookmarks[j] = bookmarks[j];
			newBookmarks[bookmarks.length] = bookmark;
			saveBookmarks(settings, newBookmarks);
			settings.setFontSize(-1 + newBookmarks.length);
			return 4;
		} catch (Exception e) {
		}
		return 2;
	}

	public static void saveChapters(Settings settings, Bookmark[] bookmarks) {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("qqreaderchapter_800", false);
			try {
				byte[] bytes = serialize(bookmarks);
				recordStore.setRecord(settings.getPageCount(), bytes, 0, bytes.length);
			} finally {
				recordStore.closeRecordStore();
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Writes the layout that readBooks expects; a null array writes a count of 0 and nothing else.
	 */
	private static byte[] serialize(Bookmark[] bookmarks) {
		try {
			ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(arrayOutputStream);
			int i = 0;
			if (bookmarks != null)
				i = bookmarks.length;
			dataOutputStream.writeInt(i);
			for (int j = 0; j < i; j++) {
				Bookmark bookmark = bookmarks[j];
				dataOutputStream.writeUTF(bookmark.getName());
				dataOutputStream.writeUTF(bookmark.getAuthor());
				dataOutputStream.writeUTF(bookmark.getPath());
				dataOutputStream.writeLong(bookmark.getPosition());
			}
			dataOutputStream.close();
			arrayOutputStream.close();
			return arrayOutputStream.toByteArray();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static void saveBookmarks(Settings settings, Bookmark[] bookmarks) {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("qqreadermarker_800", false);
			try {
				byte[] bytes = serialize(bookmarks);
				// Overwrites the record created by createStore. Failures are passed to the caller.
				recordStore.setRecord(settings.getPageIndex(), bytes, 0, bytes.length);
			} finally {
				recordStore.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Because the error is rethrown after printing, addBookmark returns 2 and
			// renameBookmark returns 1 when a save fails.
			throw rethrow(e);
		}
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so the cast is erased and the
		// original checked exception propagates unchanged; the return type only lets callers write
		// throw rethrow(t).
		throw (T) thrown;
	}

}
