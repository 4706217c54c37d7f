package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Title: BookRecordStore
 * 
 * Description: Contains books metadata, with their positions.
 * 
 */
public final class BookRecordStore implements ItemList {
	private Vector items;
	private int maxSize;
	/**
	 * The store name and the open handle are static, so the last constructed instance decides
	 * which store every static method uses.
	 */
	private static String storeName;
	private static RecordStore rs = null;
	// 缓存已经加载的book对象，以key为索引
	private static Hashtable items_cache;

	/**
	 * Creates new <code>BookRecordStore</code>
	 * 
	 * @param storeName
	 *            book record store to use.
	 * @param maxSize
	 *            ignored; the limit is always 50.
	 */
	public BookRecordStore(String storeName, int maxSize) {
		// The key cache is created once and shared across instances; constructing again does not
		// clear it.
		BookRecordStore.storeName = storeName;
		items = new Vector();
		// The maxSize argument is ignored; the list is capped at 50 books.
		this.maxSize = 50;
		if (items_cache == null)
			items_cache = new Hashtable();
	}

	/**
	 * add a book to the book position store.
	 * 
	 * @param pos
	 *            the index at which the book is to be added.
	 * @param book
	 *            the book to be added.
	 * @return the index at which it was added, -1 if error, -2 if maximum number
	 *         of elements exceeded.
	 */
	public final int addItemAt(int pos, Book book) {
		// if size limit is not -1, and current number of elements in the book is
		// larger then maxSize
		if ((maxSize != -1) && (items.size() >= maxSize)) {
			// -2 indicates size limit exceeded.
			return -2;
		}
		if (pos < 0)
			return -1;

		// book already in store
		int idx = items.indexOf(book);

		// no book is in store
		if (items.size() == 0) {
			// add at first position
			items.addElement(book);
			cacheItem(book);
			return 0;
		}

		// A new book with pos past the end is appended, and its real index is returned instead of
		// pos.
		if (idx == -1) {
			// not already in store.
			// element will be at the very end.
			if (pos >= items.size()) {
				items.addElement(book);
				pos = items.size() - 1;
			} else {
				// element will be inserted in the middle of the store
				items.insertElementAt(book, pos);
			}
			cacheItem(book);
		} else {
			// we have been asked to move position
			if (pos != idx) {
				// remove current one
				items.removeElement(book);
				if (pos >= items.size()) {
					// the index is not valid, we append.
					items.addElement(book);
					pos = items.size() - 1;
				} else
					items.insertElementAt(book, pos);
			}
		}
		// returns position.
		return pos;
	}

	/**
	 * add a book to the book position store (at the end).
	 * 
	 * @param book
	 *            book to be added.
	 * @return the position of the book, -2 if maximum number of elements
	 *         exceeded.
	 */
	public final int addItem(Book book) {
		// if size limit is not -1, and current number of elements in the book is
		// larger then maxSize
		if ((maxSize != -1) && (items.size() >= maxSize)) {
			// -2 indicates size limit exceeded.
			return -2;
		}
		int index;
		// 根据book重写的方法判断
		if ((index = items.indexOf(book)) == -1) {
			// not already in store.
			// element will be at the very end.
			items.addElement(book);
			cacheItem(book);
			index = items.size() - 1;
		}
		// returns position.
		return index;
	}

	/**
	 * remove a book from the store.
	 * 
	 * @param item
	 *            book to be removed.
	 * @return index of removed element, -1 if error.
	 */
	public final int removeItem(Book item) {
		try {
			if (item == null || items == null || items.size() == 0) {
				return -1;
			}
			int pos = items.indexOf(item);
			if (pos != -1) {
				// The book is removed from the cache before the list, keyed by the stored
				// instance's key.
				uncacheItem((Book) items.elementAt(pos));
				items.removeElement(item);
			}

			return pos;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Only the list is cleared; cache entries stay, so findByKey can still return these books.
	 */
	public final void clearItems() {
		items.removeAllElements();
	}

	/**
	 * get the book at a specific index.
	 * 
	 * @param index
	 *            the index to retrieve the book at.
	 * @return null if error, or no book at this position, else the book.
	 */
	public final Object getItem(int index) {
		try {
			if (items == null) {
				return null;
			}
			if ((index < 0) || (index >= items.size()) || (items.size() == 0)) {
				return null;
			}
			return items.elementAt(index);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * return the index of a book.
	 * 
	 * @param item
	 *            the book to search for.
	 * @return the index, -1 if not found, -2 if item is null.
	 */
	public final int indexOfItem(Object item) {
		if (item == null) {
			return -2;
		}
		int pos = items.indexOf(item);
		return pos;
	}

	/**
	 * returns the number of elements in this store.
	 * 
	 * @return the number of elements.
	 */
	public final int getItemCount() {
		return items.size();
	}

	/**
	 * Each static operation opens the store, then closes it and nulls rs in finally, so no handle
	 * stays open between calls.
	 */
	public static void deleteRecord(int recId) {
		if (storeName == null || storeName.equals("")) {
			return;
		}
		try {

			if (rs == null)
				rs = RecordStore.openRecordStore(storeName, true);

			rs.deleteRecord(recId);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != rs) {
					rs.closeRecordStore();
					rs = null;
				}

			} catch (Exception e) {
			}
		}
	}

	public static void deleteStore() {
		if (storeName == null || storeName.equals("")) {
			return;
		}
		try {
			if (rs == null)
				rs = RecordStore.openRecordStore(storeName, true);

			// An empty store is left in place rather than deleted.
			if (rs == null || rs.getNumRecords() == 0)
				return;

			String name = rs.getName();
			rs.closeRecordStore();
			RecordStore.deleteRecordStore(name);
			rs = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != rs) {
					rs.closeRecordStore();
					rs = null;
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * A recId of -1, or an empty store, assigns the next record id to the book and appends it; any
	 * value below -1 is ignored. Records hold a 4-byte length followed by the book bytes.
	 */
	public static void saveRecord(int recId, Book record) {
		if (storeName == null || storeName.equals("")) {
			return;
		}
		byte[] bytes = null;
		try {
			ByteArrayOutputStream bos = null;
			DataOutputStream dos = null;
			try {

				if (rs == null)
					rs = RecordStore.openRecordStore(storeName, true);

				if (rs == null)
					return;

				if (recId < -1)
					return;
				if (recId == -1 || rs.getNumRecords() == 0) {
					record.recordId = rs.getNextRecordID();
				}
				bos = new ByteArrayOutputStream();
				dos = new DataOutputStream(bos);
				byte[] tmp = (byte[]) record.getBytes();
				dos.writeInt(tmp.length);
				dos.write(tmp, 0, tmp.length);
				dos.flush();
				bytes = bos.toByteArray();
				// In an empty store, setRecord would have no target, so the record is added
				// instead.
				if (rs.getNumRecords() == 0 || recId == -1) {
					rs.addRecord(bytes, 0, bytes.length);
				} else {
					rs.setRecord(recId, bytes, 0, bytes.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (null != bos) {
						bos.close();
					}
					if (null != dos) {
						dos.close();
					}
					if (null != rs) {
						rs.closeRecordStore();
						rs = null;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
		}
	}

	/**
	 * load record store.
	 */
	public final void loadRecords() {
		if (storeName == null || storeName.equals("")) {
			return;
		}
		ByteArrayInputStream bis = null;
		DataInputStream dis = null; // read from persistence store
		try {

			if (rs == null)
				rs = RecordStore.openRecordStore(storeName, true);

			if (rs == null)
				return;

			if (rs.getNumRecords() == 0)
				return;

			RecordEnumeration rs_rms_enum = null;

			// Walks backwards from the end of the enumeration. addItem skips books already equal
			// to one in the list, so the first copy read wins.
			rs_rms_enum = rs.enumerateRecords(null, null, true);
			byte[] bytes = null;
			byte[] dataBytes = null;
			while (rs_rms_enum.hasPreviousElement()) {
				bytes = rs_rms_enum.previousRecord();
				bis = new ByteArrayInputStream(bytes);
				dis = new DataInputStream(bis);
				int len = dis.readInt();
				dataBytes = new byte[len];
				dis.read(dataBytes, 0, len);
				Book supports = new Book(1);
				supports.deserialize(dataBytes);
				addItem(supports);
				cacheItem(supports);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != dis) {
					dis.close();
				}
				if (null != bis) {
					bis.close();
				}
				if (null != rs) {
					rs.closeRecordStore();
					rs = null;
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * return a book based on its key.
	 * 
	 * @param key
	 *            the key.
	 * @return the book if found, otherwise null.
	 */
	public static Book findByKey(String key) {
		// The cache exists only after a BookRecordStore has been constructed.
		if (key == null || key.equals("")) {
			return null;
		}
		if (items_cache.containsKey(key)) {
			return (Book) items_cache.get(key);
		}
		return null;
	}

	// 缓存book对象
	public static void cacheItem(Book item) {
		if (item == null) {
			return;
		}
		Book b = (Book) item;
		String key = b.key;
		items_cache.put(key, b);
	}

	public static void uncacheItem(Book item) {
		if (item == null) {
			return;
		}
		Book b = (Book) item;
		String key = b.key;
		if (items_cache.containsKey(key))
			items_cache.remove(key);
	}

	public final boolean containsItem(Book book) {
		return items.contains(book);
	}

	public final int getMaxSize() {
		return maxSize;
	}

}
