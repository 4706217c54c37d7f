/*
 * Persists two Bookmark lists in RMS, each as a single record: markers in store marker and
 * chapters in store chapter, with both record ids held by a RecordRefs. A record is an int count
 * followed, per entry, by name, url and description as UTF strings and position as a long.
 * createStore must run first, because later writes only overwrite those records with setRecord.
 * Marker changes load the whole list, build a new array and write it back, and the RecordRefs
 * count holds the number of markers after the first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class StoreManager {

  /**
   * Opening with true creates each store if missing; the marker record starts with one bookmark
   * and the chapter record with an empty list.
   */
  public static void createStore(final RecordRefs references) throws RecordStoreException, IOException {
    final Bookmark bookmark = new Bookmark();
    bookmark.setFirst(true);
    references.setCount(0);

    /*
       Add an initial record to each store, so that later saves can overwrite it
    */
    RecordStore rs = RecordStore.openRecordStore("marker", true);
    byte[] data = serialize(new Bookmark[]{bookmark});
    references.setMarkerRecordId(rs.addRecord(data, 0, data.length));
    rs.closeRecordStore();

    rs = RecordStore.openRecordStore("chapter", true);
    data = serialize((Bookmark[]) null);
    references.setChapterRecordId(rs.addRecord(data, 0, data.length));
    rs.closeRecordStore();
  }


  public static Bookmark[] loadChapters(final RecordRefs references) {
    try {
      return readRecords("chapter", references.getChapterRecordId(), references);

    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }


  public static Bookmark[] loadMarkers(final RecordRefs references) {
    try {
      final Bookmark[] bookmarks = readRecords("marker", references.getMarkerRecordId(), references);
      // The first flag is not stored, so it is set again on load; if readRecords returned null,
      // this throws and the catch returns null.
      bookmarks[0].setFirst(true);
      return bookmarks;

    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }


  private static Bookmark[] readRecords(final String storeName, final int recordId, final RecordRefs references)
      throws RecordStoreException, IOException {
    // With records disabled nothing is read and null is returned.
    if(!AppConfig.recordsEnabled) {
      return null;
    }

    // false means the store must already exist; the finally block closes it on every path.
    final RecordStore rs = RecordStore.openRecordStore(storeName, false);
    try {
    final byte[] data = rs.getRecord(recordId);
    final ByteArrayInputStream bais = new ByteArrayInputStream(data);
    final DataInputStream dis = new DataInputStream(bais);
    // Fields are read in the same order serialize writes them.
    final int count = dis.readInt();
    final Bookmark[] bookmarks = new Bookmark[count];

    for (int i=0; i<count; ++i) {
      final Bookmark m = new Bookmark();
      m.setName(dis.readUTF());
      m.setUrl(dis.readUTF());
      m.setDescription(dis.readUTF());
      m.setPosition(dis.readLong());
      bookmarks[i] = m;
    }

    dis.close();
    bais.close();

    // Each loaded bookmark gets the shared references and its array position as index.
    for (int i=0; i<bookmarks.length; ++i) {
      bookmarks[i].setRecordRefs(references);
      bookmarks[i].setIndex(i);
    }

    return bookmarks;
    } finally {
      rs.closeRecordStore();
    }
  }


  public static void removeEntry(final RecordRefs references, final Bookmark b) {
    final Bookmark[] markers = loadMarkers(references);
    if(null == markers) {
      return;
    }
    // Removal matches names exactly; when no marker matches, the loop would overfill the shorter
    // array, so it returns before saving, e.g. three markers with no match stop at the third kept
    // one.
    final Bookmark[] newMarkers = new Bookmark[markers.length - 1];
    int added = 0;

    for (int i=0; i<markers.length; ++i) {
      if(!markers[i].getName().equals(b.getName())) {
        if(added == newMarkers.length) {
          return;
        }
        newMarkers[added++] = markers[i];
      }
    }

    saveMarkers(references, newMarkers);
    references.setCount(newMarkers.length-1);
  }


  /**
   * Replaces the marker record with a single fresh first bookmark and zeroes the count; the
   * chapter record is not touched.
   */
  public static void resetChapters(final RecordRefs references) {
    final Bookmark m = new Bookmark();
    m.setFirst(true);
    saveMarkers(references, new Bookmark[]{m});
    references.setCount(0);
  }


  public static void setFirstMarker(final RecordRefs references, final Bookmark bookmark) {
    final Bookmark[] markers = loadMarkers(references);

    if(null != markers) {
      // Slot 0 is replaced and the list rewritten; nothing happens when loading failed.
      markers[0] = bookmark;
      saveMarkers(references, markers);
    }
  }


  public static int addEntry(final RecordRefs references, final Bookmark m) {
    try {
      // Return codes: 3 when the count has reached 50, 0 for a name equal after trimming, 4 when
      // added, 2 on any exception, including a null list.
      if(references.getCount() == 50){
        return 3;
      }

      final Bookmark[] markers = loadMarkers(references);

      // entries are considered duplicates when their names match
      for (int i=0; i<markers.length; ++i) {
        if(markers[i].getName().trim().equals(m.getName().trim())) {
          return 0;
        }
      }

      final Bookmark[] newMarkers = new Bookmark[markers.length + 1];
      for (int i=0; i<markers.length; ++i) {
        newMarkers[i] = markers[i];
      }
      newMarkers[markers.length] = m;

      // writeMarkers is called directly so a write failure reaches the catch and yields 2, unlike
      // saveMarkers, which only prints it.
      writeMarkers(references, newMarkers);
      references.setCount(newMarkers.length-1);

      return 4;

    } catch (Exception ignore) {
      return 2;
    }
  }


  public static void saveChapters(final RecordRefs references, final Bookmark[] chapters) {
    try {
      final RecordStore rs = RecordStore.openRecordStore("chapter", false);
      try {
        final byte[] data = serialize(chapters);
        rs.setRecord(references.getChapterRecordId(), data, 0, data.length);
      } finally {
        rs.closeRecordStore();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  private static byte[] serialize(final Bookmark[] bookmarks) throws IOException {
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    final DataOutputStream dos = new DataOutputStream(baos);
    // A null array is written as count 0.
    final int count = bookmarks == null ? 0 : bookmarks.length;
    dos.writeInt(count);

    for (int i=0; i<count; ++i) {
      final Bookmark bookmark = bookmarks[i];
      dos.writeUTF(bookmark.getName());
      dos.writeUTF(bookmark.getUrl());
      dos.writeUTF(bookmark.getDescription());
      dos.writeLong(bookmark.getPosition());
    }

    dos.close();
    baos.close();
    // Closing dos first flushes it, so the byte array holds every written field.
    return baos.toByteArray();
  }


  private static void saveMarkers(final RecordRefs references, final Bookmark[] markers) {
    try {
      writeMarkers(references, markers);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  private static void writeMarkers(final RecordRefs references, final Bookmark[] markers)
      throws RecordStoreException, IOException {
    final RecordStore rs = RecordStore.openRecordStore("marker", false);
    try {
      final byte[] data = serialize(markers);
      rs.setRecord(references.getMarkerRecordId(), data, 0, data.length);
    } finally {
      rs.closeRecordStore();
    }
  }
}
