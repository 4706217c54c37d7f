/*
 * Keeps usage counters for the current session and adds a text summary of each session to a log
 * stored in the "userStat" record store. loadStats restores the session number and the earlier log
 * from record 1, then raises the number by one. While the session runs, callers add to menuHits,
 * shortcutHits and keyLog. saveStats turns these counters and several Settings values into one
 * START…END block, adds it to the static log, drops the oldest block when the size cap is reached,
 * and writes the number and the log back as one record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class UserStats implements Listener {
   /**
    * Created on the first getInstance call and reused by every later call.
    */
   private static UserStats instance;
   private boolean paused = false;
   /**
    * One hit counter per menu entry, indexed from zero here but written from one as m1…m110 by
    * buildMenuLog.
    */
   public int[] menuHits = new int[110];
   public int[] shortcutHits = new int[25];
   /**
    * Key entries added by callers; saveStats drops its last character, so "3,7," is saved as
    * "3,7".
    */
   public String keyLog = "";
   private long startTime = 0L;
   /**
    * Whole log shared across instances: loadStats fills it, saveStats adds to it and onComplete
    * empties it in memory.
    */
   public static String log = "";
   public static boolean active = false;
   private static int sequence = 0;

   public static UserStats getInstance() {
      if(instance == null) {
         instance = new UserStats();
      }

      return instance;
   }

   /**
    * Clears the static log, so loadStats has to run after the first getInstance call or the
    * restored log is wiped here.
    */
   private UserStats() {
      active = false;
      log = "";
      this.startTime = System.currentTimeMillis();

      int i;
      for(i = 0; i < this.menuHits.length; ++i) {
         this.menuHits[i] = 0;
      }

      for(i = 0; i < this.shortcutHits.length; ++i) {
         this.shortcutHits[i] = 0;
      }

   }

   public final void onError(HttpRequest request, HttpRequest source) {
   }

   /**
    * Listener hook that accepts every event without acting on it.
    */
   public final boolean onProgress(HttpRequest request, HttpRequest source, int code) {
      return true;
   }

   public static void loadStats() {
      RecordStore store = null;

      try {
         // Passing true creates the store on first run; an empty store leaves sequence and log at
         // their defaults.
         store = RecordStore.openRecordStore("userStat", true);
         if(store == null) {
            return;
         }

         if(store.getNumRecords() > 0) {
            // Only record 1 is used: an int sequence followed by the log as a modified-UTF string.
            byte[] record = store.getRecord(1);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
            DataInputStream input = new DataInputStream(byteStream);
            sequence = input.readInt();
            String savedLog = input.readUTF();
            log = savedLog;
            // "unknown" is the placeholder saveStats writes for an empty log, and it is turned
            // back into an empty log here.
            if(savedLog != null && log.equals("unknown")) {
               log = "";
            }
         }

         // the session counter stops just below Integer.MAX_VALUE
         if(sequence + 1 >= Integer.MAX_VALUE) {
            return;
         }

         ++sequence;
      } catch (Exception e) {
         log = "";
         return;
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

   }

   public final void saveStats() {
      try {
         String entry = "START=" + AppConfig.formatDateTime(this.startTime) + "\r\n";
         entry = entry + "SEQ=" + sequence + "\r\n";
         entry = entry + "NET=" + 0 + "\r\n";
         entry = entry + "BOOK=" + BookManager.countMarkers() + "," + BookManager.countChapters() + "," + BookmarkScreen.getInstance().totalCount() + "\r\n";
         entry = entry + "SYS=" + AppConfig.fontSize + "," + AppConfig.theme + "\r\n";
         // Cache size and both levels are shifted to count from one; the last value is offset + 1
         // in mode 1 and 0 in any other mode, so offset 4 in mode 1 gives 5.
         entry = entry + "SETTING=" + (AppConfig.cacheSize + 1) + "," + (AppConfig.maxLevel + 1) + "," + (AppConfig.level + 1) + "," + AppConfig.themeIndex + "," + (AppConfig.lastSync == ServerConfig.readMode?1:2) + "," + (AppConfig.mode == 1?AppConfig.offset + 1:0) + "\r\n";
         String keys = "";
         // An empty or one-character keyLog is recorded as the literal "null".
         if(this.keyLog != null && !this.keyLog.equals("") && this.keyLog.length() > 1) {
            keys = keys + this.keyLog.substring(0, this.keyLog.length() - 1);
         } else {
            keys = keys + "null";
         }

         entry = entry + "KEY=" + keys + "\r\n";
         String menuLog = this.buildMenuLog();
         // The MENU line gives the number of entries that were hit, then one m line per entry;
         // menuHits[3] == 2 gives "MENU=1" and then "m4=2".
         entry = entry + "MENU=" + this.countMenuItems() + "\r\n" + (menuLog == null?"":menuLog);
         String shortcutLog = this.buildShortcutLog();
         entry = entry + "SHORTCUT=" + this.countShortcuts() + "\r\n" + (shortcutLog == null?"":shortcutLog);
         entry = entry + "END=" + AppConfig.formatDateTime(System.currentTimeMillis()) + "\r\n";
         int logLength = 0;
         if(log != null && !log.equals("")) {
            logLength = log.length();
         }

         // once the log grows past 10240 chars the oldest entry is dropped
         if(entry.length() + logLength > 10240) {
            try {
               int nextStart;
               // Searching from index 1 skips the START= at the head of the log, so nextStart
               // marks the second block. For example, 9000 logged chars plus a 1500-char entry
               // passes the cap, so the first block is cut and the entry added. If no second block
               // exists, the log is replaced by this entry.
               if((nextStart = log.indexOf("START=", 1)) > 0 && nextStart < log.length()) {
                  log = log.substring(nextStart, log.length()) + entry;
               } else {
                  log = entry;
               }
            } catch (Exception e) {
               log = "";
               e.printStackTrace();
            }
         } else {
            log += entry;
         }

         RecordStore store = null;
         try {
            if((store = RecordStore.openRecordStore("userStat", true)) == null) {
               return;
            }

            // An empty log is never written.
            if(log == null || log.equals("")) {
               store.closeRecordStore();
               return;
            }

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(byteStream)).writeInt(sequence);
            if(log != null && !log.equals("")) {
               output.writeUTF(log);
            } else {
               output.writeUTF("unknown");
            }

            output.flush();
            byte[] data = byteStream.toByteArray();
            // The first save adds record 1 and later saves overwrite it.
            if(store.getNumRecords() == 0) {
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
         } catch (Exception e) {
            e.printStackTrace();
            try {
               if(store != null) {
                  store.closeRecordStore();
               }
            } catch (Exception closeError) {
               closeError.printStackTrace();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Lists only the entries with a count above zero.
    */
   private String buildMenuLog() {
      String result = "";

      for(int i = 0; i < this.menuHits.length; ++i) {
         if(this.menuHits[i] > 0) {
            result = result + "m" + (i + 1) + "=" + this.menuHits[i] + "\r\n";
         }
      }

      return result;
   }

   private int countMenuItems() {
      int count = 0;

      for(int i = 0; i < this.menuHits.length; ++i) {
         if(this.menuHits[i] > 0) {
            ++count;
         }
      }

      return count;
   }

   private String buildShortcutLog() {
      String result = "";

      for(int i = 0; i < this.shortcutHits.length; ++i) {
         if(this.shortcutHits[i] > 0) {
            result = result + "s" + (i + 1) + "=" + this.shortcutHits[i] + "\r\n";
         }
      }

      return result;
   }

   private int countShortcuts() {
      int count = 0;

      for(int i = 0; i < this.shortcutHits.length; ++i) {
         if(this.shortcutHits[i] > 0) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Empties only the in-memory log; the stored record keeps its text until the next save.
    */
   public final void onComplete(HttpRequest request, HttpRequest source) {
      log = "";
   }
}
