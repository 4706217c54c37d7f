/*
 * Keeps an ordered, optionally size-capped list of Book objects and mirrors it in two kinds of
 * storage: single records in a named RMS record store, and the whole list in one data file. Each
 * record and each file entry holds an int byte count followed by the bytes from Book.toBytes. A
 * static map from a book's path to the Book is shared by every instance: adding to the list
 * registers a book there, removeEntry drops it, and findBook looks it up. The record store is
 * opened on first use and kept open until flush or deleteRecordStore sets it back to null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class BookShelf implements ItemSource {
  /**
   * Ordered books; the position in this Vector is the index the add, getItem and indexOf methods
   * use.
   */
  private Vector entries;
  /**
   * Upper bound on the list size; -1 means no limit.
   */
  private int maxSize;
  private String storeName;
  private RecordStore recordStore = null;
  /**
   * Path-to-Book map shared by all instances; it is created by the first constructor, so findBook
   * and addBook need a BookShelf to have been built before they run.
   */
  private static Hashtable cacheByName;
  public BookShelf(String storeName, int maxSize) {
    this.storeName = storeName;
    this.entries = new Vector();
    this.maxSize = maxSize;
    if (BookShelf.cacheByName == null) BookShelf.cacheByName = new Hashtable();
  }

  /**
   * Places a book at newIndex: -2 when the list is full, -1 for a negative index, otherwise the
   * position it ends at. A new book is inserted, or appended when newIndex is past the end, and
   * registered in the path map. A book already present is moved: with [A,B,C], add(1, C) removes C
   * to get [A,B] and inserts it at 1, giving [A,C,B], and returns 1.
   */
  public final int add(int newIndex, Book item) {
    // The capacity check runs before the presence check, so on a full list even moving a present
    // book returns -2.
    if (maxSize != -1) {
      if (entries.size() >= maxSize) {
        return -2;
      }
    }
    if (newIndex < 0) {
      return -1;
    } else {
      int index = entries.indexOf(item);
      if (entries.size() == 0) {
        entries.addElement(item);
        addBook(item);
        return 0;
      } else {
        if (index == -1) {
          if (newIndex >= entries.size()) {
            entries.addElement(item);
            // Report the real position: add(9, D) on [A,B,C] appends D and returns 3.
            newIndex = entries.size() - 1;
          } else {
            entries.insertElementAt(item, newIndex);
          }
          addBook(item);
          return newIndex;
        } else {
          if (newIndex == index) {
            return newIndex;
          } else {
            entries.removeElement(item);
            if (newIndex >= entries.size()) {
              entries.addElement(item);
              return entries.size() - 1;
            }
            else {
              entries.insertElementAt(item, newIndex);
              return newIndex;
            }
          }
        }
      }
    }
  }

  /**
   * Appends a book not yet present and returns its new index, or returns the index of an equal
   * book already in the list. A full list gives -2 even when the book is already present.
   */
  public final int add(Book item) {
    if (maxSize != -1) {
      if (entries.size() >= maxSize) {
        return -2;
      }
    }
    int index = entries.indexOf(item);
    if (index == -1) {
      entries.addElement(item);
      addBook(item);
      return entries.size()-1;
    } else {
      return index;
    }
  }

  /**
   * Returns the removed book's former index, or -1 when it is absent, the arguments are null or
   * empty, or an exception is caught. The stored entry's path key is dropped from the shared map
   * first.
   */
  public final int removeEntry(Book item) {
    try {
      if (item == null || entries == null || entries.size() == 0) {
        return -1;
      }

      int index = entries.indexOf(item);
      if (index != -1) {
        Book entry = (Book)entries.elementAt(index);
        if (entry != null) {
          Book TabPageContainer = entry;
		  String key = TabPageContainer.path;
		  if(BookShelf.cacheByName.containsKey(key)){
			BookShelf.cacheByName.remove(key);
		  }
        }
        entries.removeElement(item);
        return index;
      } else {
        return index;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
  }
  /**
   * Empties the list only; the shared path map and the record store keep what they hold.
   */
  public final void clear() {
    entries.removeAllElements();
  }
  /**
   * Returns null instead of throwing for any index outside 0 to size-1.
   */
  public final Object getItem(int index) {
    try {
      if (entries == null) {
        return null;
      }
      if (index < 0 || index >= entries.size() || entries.size() == 0) {
        return null;
      }
      return entries.elementAt(index);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }


  /**
   * Returns -2 for null so a null argument can be told apart from -1, not found.
   */
  public final int indexOf(Object item) {
    if (item == null) {
      return -2;
    } else {
      return entries.indexOf(item);
    }
  }

  public final int size() {
    return entries.size();
  }


  /**
   * Opens the store with create=true when needed; a missing id is caught and printed.
   */
  public final void deleteRecord(int id) {
    try {
	if ((storeName == null) || (storeName.equals(""))) {
        return;
      }
	  if (recordStore == null) {
		recordStore = RecordStore.openRecordStore(storeName, true);
	  }
	  recordStore.deleteRecord(id);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * An empty store is only closed, not deleted. In every case recordStore ends up null, so the
   * next operation reopens the store, creating it again.
   */
  public final void deleteRecordStore() {
    try {
      if ((storeName == null) || (storeName.equals(""))) {
        return;
      }
      if (recordStore == null) {
        recordStore = RecordStore.openRecordStore(storeName, true);
      }
      if ((recordStore == null) || (recordStore.getNumRecords() == 0)) {
        if (recordStore != null) {
          recordStore.closeRecordStore();
        }
        return;
      }
      String name = recordStore.getName();
      // RMS deletes a store only when it is closed, so the close comes first.
      recordStore.closeRecordStore();
      RecordStore.deleteRecordStore(name);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      recordStore = null;
    }
  }


  /**
   * Removes the list file written by saveToFile. It stops early when storeName is null or empty,
   * although the file path does not use storeName.
   */
  public final void deleteLocalFile() {
    FileConnection fc = null;
    try {
      if ((storeName == null) || (storeName.equals(""))) {
        return;
      }
      String url = AppConfig.currentPath + "QQReader_New/" + "localtxt.dat";
      fc = (FileConnection) Connector.open(url, Connector.READ_WRITE);
      if (fc != null) {
        if (fc.exists()) {
          fc.delete();
        }
      }
    } catch (SecurityException e) {
      ErrorLogger.onSecurityError();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if(fc != null){
          fc.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Rewrites the list file as an int count followed by each book's length and bytes, in list
   * order. Two books of 10 and 7 bytes give 4 + (4+10) + (4+7) = 29 bytes.
   */
  public final void saveToFile() {
    try {
      if ((storeName == null) || (storeName.equals(""))) {
        return;
      }
	  FileConnection fc = null;
	  DataOutputStream dos = null;
      try {
        String url = AppConfig.currentPath + "QQReader_New/" + "localtxt.dat";

        fc = (FileConnection) Connector.open(url, Connector.READ_WRITE);
        if (fc == null) {
          return;
        }

        // Deleting and recreating keeps bytes from a longer earlier file from trailing the new
        // data.
        if (fc.exists()) {
          fc.delete();
        }
        fc.create();

        dos = fc.openDataOutputStream();

		byte[] array = null;
		dos.writeInt(entries.size());
        int size = 0;
        for (int j = 0; j < entries.size(); ++j) {
          Book entry = (Book) entries.elementAt(j);
          array = entry.toBytes();
          size = array.length;
          dos.writeInt(size);
          dos.write(array, 0, array.length);
        }
		dos.flush();
      } catch (SecurityException e) {
        ErrorLogger.onSecurityError();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
		try {
            if (dos != null) {
              dos.close();
            }
		  } catch (Exception e) {
            e.printStackTrace();
          }
          try {
            if (fc != null) {
              fc.close();
            }
			} catch (Exception e) {
            e.printStackTrace();
          }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Writes one book as an RMS record holding its byte length and then its bytes. An id below -1 is
   * ignored. A non-negative id on a non-empty store overwrites that record, and anything else adds
   * a new one. The store is left open for later calls.
   */
  public final void put(int recordId, Book entry) {
    ByteArrayOutputStream bos = null;
    DataOutputStream dos = null;
    try {
      if ((storeName == null) || (storeName.equals(""))) {
        return;
      }
      if (recordStore == null) {
        recordStore = RecordStore.openRecordStore(storeName, true);
      }
      if (recordStore == null) {
        return;
      }
      if (recordId < -1) {
        return;
      }
      // -1, or an empty store, means a new record: the entry gets the id it will be added under
      if (recordId == -1 || recordStore.getNumRecords() == 0) {
        // getNextRecordID is the id the following addRecord assigns; it is set before toBytes
        // runs, so the written bytes come after the assignment.
        entry.errorCode = recordStore.getNextRecordID();
      }
      bos = new ByteArrayOutputStream();
      dos = new DataOutputStream(bos);
      byte[] array = null;
      array = entry.toBytes();
      dos.writeInt(array.length);
      dos.write(array, 0, array.length);
      dos.flush();
      byte[] buffer = null;
      buffer = bos.toByteArray();
      if (recordStore.getNumRecords() != 0 && recordId != -1) {
        recordStore.setRecord(recordId, buffer, 0, buffer.length);
	  } else {
        recordStore.addRecord(buffer, 0, buffer.length);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (bos != null) {
          bos.close();
        }
        if (dos != null) {
          dos.close();
        }
      } catch (Exception e2) {
        e2.printStackTrace();
      }
    }
  }

  /**
   * Reads every record in the store, rebuilds a Book from each, and appends it to the list and the
   * path map. A failed read stops the loop, and the books read before it stay in the list.
   */
  public final void loadRecords() {
    DataInputStream dis = null;
    ByteArrayInputStream bais = null;
    try {
      if ((storeName == null) || (storeName.equals(""))) {
        return;
      }
      if (recordStore == null) {
        recordStore = RecordStore.openRecordStore(storeName, true);
      }
      if ((recordStore == null) || (recordStore.getNumRecords() == 0)) {
        return;
      }

 	  RecordEnumeration recordEnum = null;
      // keepUpdated=true keeps the enumeration in step with changes to the store. The loop walks
      // it forward: MicroEmulator's enumeration has no previous element before a next one.
      recordEnum = recordStore.enumerateRecords(null, null, true);
      byte[] array = null;
      Book entry = null;
      int len=0;
	  while (recordEnum.hasNextElement()) {
        array = recordEnum.nextRecord();
        bais = new ByteArrayInputStream(array);
        dis = new DataInputStream(bais);

        // Undo put's layout: the int length first, then that many bytes handed to Book.readFrom.
        len = dis.readInt();
        array = new byte[len];
        dis.read(array, 0, len);
        entry = new Book(1);
        entry.readFrom(array);
        add(entry);
		BookShelf.addBook(entry);
      }
      recordEnum.destroy();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (dis != null) {
          dis.close();
        }
        if (bais != null) {
          bais.close();
        }
      } catch (Exception e2) {
      }
    }
  }

  /**
   * Returns null for a null or empty path and for a path that no book was registered under.
   */
  public static Book findBook(String url) {
    if (url == null || url.equals("")) {
	  return null;
    }
    if(BookShelf.cacheByName.containsKey(url)){
      return (Book)BookShelf.cacheByName.get(url);
    }
	return null;
  }

  /**
   * Registers a book under its path; a second book with the same path replaces the first in the
   * map.
   */
  public static void addBook(Book entry) {
    if (entry == null) {
      return;
    }
	Book TabPageContainer = entry;
	String key = TabPageContainer.path;
    BookShelf.cacheByName.put(key,entry);
  }

  /**
   * Drops the book's path key from the shared map; called before the path changes (addBook adds it
   * again under the new one).
   */
  public static void removeBook(Book book) {
    if (book == null) {
      return;
    }
    BookShelf.cacheByName.remove(book.path);
  }

  /**
   * Closes the open record store; the next operation reopens it.
   */
  public final void flush() {
    try {
      if (recordStore != null) {
        recordStore.closeRecordStore();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      recordStore = null;
    }
  }

  /**
   * Matches with the books' equals, as Vector.contains does.
   */
  public final boolean contains(Book obj) {
    return entries.contains(obj);
  }

  /**
   * Returns the cap given to the constructor, -1 when unbounded.
   */
  public final int capacity() {
    return maxSize;
  }

}
