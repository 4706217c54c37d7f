/*
 * Keeps the application's settings in static fields, stores them as a single record in a record
 * store, and adds helpers for finding a storage folder, formatting dates and checking for updates.
 * save writes every field in a fixed order through a DataOutputStream into record 1, and load
 * reads them back in exactly that order, so the two sequences must always change together. Strings
 * pass through writeString and readString, which turn null or empty into a placeholder and back
 * again. findStorage probes storage roots until prepareDirectory can create a writable folder. The
 * singleton instance listens to the update request built by buildUpdateRequest, and parseUpdate
 * turns the server's reply into a dialog or a hint popup.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

public final class AppConfig
implements Listener {
    /**
     * When this name is null or empty, save and load return at once and do nothing.
     */
    private static String recordStoreName = "SystemContext";
    /**
     * save and load open the store lazily, then close it and set this back to null, so every call
     * opens it again.
     */
    private static RecordStore recordStore = null;
    public static int lastCode = -1;
    public static String userName = null;
    public static boolean autoSync = true;
    public static int loginCount = 0;
    public static boolean notify = true;
    private static int DEFAULT_CACHE_SIZE = 1;
    private static int DEFAULT_PAGE_LIMIT = 5;
    public static int cacheSize = AppConfig.DEFAULT_CACHE_SIZE;
    public static int pageLimit = AppConfig.DEFAULT_PAGE_LIMIT;
    public static int maxLevel = 6;
    public static int level = 0;
    private static boolean flagged = false;
    public static int count = 0;
    public static String sessionToken = null;
    public static boolean verified = false;
    public static int offset = 0;
    public static int position = 0;
    private static int DEFAULT_POSITION = 5;
    public static int pending = 0;
    public static int mode = 0;
    public static int fontSize = HttpCommunicator.modeProxy;
    public static int theme = ServerConfig.readMode;
    private static int DEFAULT_THEME = ServerConfig.readMode;
    public static int version = ServerConfig.readMode;
    public static int lastSync = ServerConfig.readMode;
    public static int retries = 0;
    public static int syncMark = ServerConfig.readMode;
    public static boolean enabled = true;
    public static String currentPath;
    public static Vector readHistory = null;
    /**
     * Holds the time of the last update check in milliseconds. checkUpdateDue only fires while
     * this is positive, so the zero that reset sets turns automatic checks off until getInstance
     * or parseUpdate stamps a time.
     */
    private static long lastCheckTime = 0L;
    public static boolean checkedToday = false;
    public static String deviceName = null;
    public static String deviceInfo = null;
    public static int reserved = 0;
    private static int bookmark = 0;
    private static String updateIntro = null;
    public static String updateUrl = null;
    private static String updateVersion = null;
    public static int updateState = 1;
    public static String platform = null;
    public static boolean showUpdateToast = false;
    public static long totalBytes = 0L;
    public static int themeIndex = 0;
    public static int lastIndex = -1;
    /**
     * getHexHigh and getHexLow read this in character pairs: positions 2n and 2n+1 serve index n,
     * for n from 0 to 3. It must therefore hold at least eight characters.
     */
    public static String hexKey = null;
    /**
     * These flags record how far load got. loadedOk is set after the book list, readable after
     * hexKey, and hasSnapshot after the sysInfo check. load's catch block uses them to decide how
     * much to restore after a partial read.
     */
    private static boolean loadedOk = false;
    private static boolean hasSnapshot = false;
    private static boolean readable = false;
    private static AppConfig instance = null;
    public static String sysInfo = null;
    public static boolean validSystem = true;
    /**
     * Lookup table for getLevel, with indexes 0 to 6.
     */
    private static int[] LEVEL_TABLE = new int[]{0, 1, 2, 2, 0, 0, 1};

    /**
     * Puts only the fields assigned below back to their defaults. All other static settings keep
     * whatever load or earlier calls left in them.
     */
    private AppConfig() {
        reserved = 0;
        bookmark = 0;
        updateIntro = null;
        updateUrl = null;
        updateVersion = null;
        readHistory = null;
        deviceName = "unknown";
        deviceInfo = null;
        position = DEFAULT_POSITION;
        offset = 0;
        lastSync = ServerConfig.readMode;
        retries = 0;
        hexKey = "00112233";
        version = ServerConfig.readMode;
    }

    /**
     * Builds the instance on first use. On that first creation it stamps lastCheckTime with the
     * current time if autoSync is set, which starts the interval that checkUpdateDue measures.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
            if (AppConfig.autoSync) {
                AppConfig.lastCheckTime = System.currentTimeMillis();
            }
        }
        return instance;
    }

    /**
     * Restores the defaults of almost all persisted fields and gives readHistory a fresh empty
     * Vector. fontSize, theme and updateUrl are left as they are. save calls this after a write
     * error, and load calls it when it cannot recover.
     */
    private static void reset() {
        AppConfig.reserved = 0;
        AppConfig.bookmark = 0;
        userName = null;
        verified = false;
        AppConfig.autoSync = true;
        loginCount = 0;
        notify = true;
        AppConfig.maxLevel = 6;
        level = 0;
        cacheSize = DEFAULT_CACHE_SIZE;
        pageLimit = DEFAULT_PAGE_LIMIT;
        flagged = false;
        count = 0;
        sessionToken = null;
        readHistory = new Vector();
        lastCheckTime = 0L;
        deviceName = "unknown";
        deviceInfo = null;
        position = DEFAULT_POSITION;
        offset = 0;
        totalBytes = 0L;
        lastSync = ServerConfig.readMode;
        retries = 0;
        syncMark = ServerConfig.readMode;
        themeIndex = 0;
        hexKey = "00112233";
        sysInfo = null;
        version = ServerConfig.readMode;
    }

    /**
     * Serializes all settings into one byte array and stores it as record 1. The order of writes
     * here is the order of reads in load. Adding, removing or moving a field without the matching
     * change in load shifts every value read after it.
     */
    public static void save() {
        String storeName = recordStoreName;
        if (storeName == null || storeName.equals("")) {
            return;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            AppConfig.writeString(deviceName, dataOutputStream);
            // userName is replaced by the current book's path just before it is written, so the
            // stored value always mirrors DownloadMonitor.currentBook at save time, or null when
            // there is no book.
            userName = DownloadMonitor.currentBook == null ? null : DownloadMonitor.currentBook.path;
            AppConfig.writeString(userName, dataOutputStream);
            dataOutputStream.writeBoolean(verified);
            dataOutputStream.writeBoolean(autoSync);
            dataOutputStream.writeInt(loginCount);
            dataOutputStream.writeBoolean(notify);
            dataOutputStream.writeInt(AppConfig.maxLevel);
            dataOutputStream.writeInt(level);
            dataOutputStream.writeInt(cacheSize);
            dataOutputStream.writeInt(pageLimit);
            dataOutputStream.writeBoolean(flagged);
            dataOutputStream.writeInt(count);
            dataOutputStream.writeLong(lastCheckTime);
            dataOutputStream.writeInt(fontSize);
            dataOutputStream.writeInt(theme);
            dataOutputStream.writeInt(bookmark);
            AppConfig.writeString(updateUrl, dataOutputStream);
            AppConfig.writeString(sessionToken, dataOutputStream);
            // The count comes first, then each book as a length-prefixed block, which lets load
            // size each buffer. A null readHistory throws here and sends control to the catch below.
            dataOutputStream.writeInt(readHistory.size());
            if (readHistory.size() > 0) {
                Book book = null;
                byte[] data = null;
                int index = 0;
                while (index < readHistory.size()) {
                    book = (Book)readHistory.elementAt(index);
                    data = book.toBytes();
                    dataOutputStream.writeInt(data.length);
                    dataOutputStream.write(data, 0, data.length);
                    ++index;
                }
            }
            dataOutputStream.writeInt(offset);
            dataOutputStream.writeInt(position);
            dataOutputStream.writeLong(totalBytes);
            dataOutputStream.writeInt(lastSync);
            dataOutputStream.writeInt(retries);
            dataOutputStream.writeInt(syncMark);
            dataOutputStream.writeInt(themeIndex);
            AppConfig.writeString(hexKey, dataOutputStream);
            // build tag, checked again when the record is loaded
            AppConfig.writeString("qqreader_1.9.0.0019_java", dataOutputStream);
            dataOutputStream.writeInt(version);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            AppConfig.reset();
            return;
        }
        try {
            dataOutputStream.flush();
            byte[] data = byteArrayOutputStream.toByteArray();
            if (recordStore == null) {
                recordStore = RecordStore.openRecordStore(recordStoreName, true);
            }
            // Record ids start at 1. A store holding one record is updated in place, and an empty
            // store receives its first record, which gets id 1.
            if (recordStore.getNumRecords() == 1) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        finally {
            try {
                byteArrayOutputStream.close();
            }
            catch (Exception exception) {}
            try {
                dataOutputStream.close();
            }
            catch (Exception exception) {}
            try {
                if (null != recordStore) {
                    // Closing the store and clearing the field after every save means the next
                    // save or load reopens it.
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            }
            catch (Exception exception) {}
        }
    }

    /**
     * Reads record 1 back field by field, in the same order save wrote it. The range checks throw
     * ArithmeticException to jump into the catch block. There the progress flags choose one of
     * three outcomes: keep everything, restore only the fields after the book list, or reset
     * everything. An empty store returns with an empty readHistory.
     */
    public static void load() {
        // Assigned before any early return so that callers always find a non-null list.
        readHistory = new Vector();
        String storeName = recordStoreName;
        if (storeName == null || storeName.equals("")) {
            return;
        }
        DataInputStream dataInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            if (recordStore == null) {
                recordStore = RecordStore.openRecordStore(recordStoreName, true);
            }
            // A newly created store has no records. The early return still runs the finally block.
            if (recordStore.getNumRecords() == 0) {
                return;
            }
            byte[] record = recordStore.getRecord(1);
            byteArrayInputStream = new ByteArrayInputStream(record);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            deviceName = AppConfig.readString(dataInputStream);
            // readString maps the placeholder to null, so both null and empty end up with the
            // default name.
            if (deviceName == null || deviceName.equals("")) {
                deviceName = "unknown";
            }
            userName = AppConfig.readString(dataInputStream);
            verified = dataInputStream.readBoolean();
            autoSync = dataInputStream.readBoolean();
            loginCount = dataInputStream.readInt();
            // out-of-range values abort loading through the catch below
            if (AppConfig.loginCount > 1) {
                // The flags are static and keep their values from earlier calls. That is why each
                // validation branch clears readable and loadedOk before throwing; otherwise a
                // stale true would select the wrong recovery in the catch.
                readable = false;
                loadedOk = false;
                throw new ArithmeticException();
            }
            notify = dataInputStream.readBoolean();
            AppConfig.maxLevel = dataInputStream.readInt();
            if (AppConfig.maxLevel > 6) {
                readable = false;
                loadedOk = false;
                throw new ArithmeticException();
            }
            level = dataInputStream.readInt();
            if (AppConfig.maxLevel > 6) {
                readable = false;
                loadedOk = false;
                throw new ArithmeticException();
            }
            cacheSize = dataInputStream.readInt();
            pageLimit = dataInputStream.readInt();
            flagged = dataInputStream.readBoolean();
            count = dataInputStream.readInt();
            lastCheckTime = dataInputStream.readLong();
            fontSize = dataInputStream.readInt();
            theme = dataInputStream.readInt();
            // Any theme value above 1 is rejected.
            if (AppConfig.theme > 1) {
                readable = false;
                loadedOk = false;
                throw new ArithmeticException();
            }
            bookmark = dataInputStream.readInt();
            updateUrl = AppConfig.readString(dataInputStream);
            sessionToken = AppConfig.readString(dataInputStream);
            int bookCount = dataInputStream.readInt();
            // validSystem is assigned again by the sysInfo check further down. This value
            // therefore only lasts if reading stops before that point.
            if (bookCount > 5) {
                validSystem = false;
            }
            if (bookCount > 0) {
                Book book;
                int index = 0;
                while (index < bookCount) {
                    int length = dataInputStream.readInt();
                    byte[] data = new byte[length];
                    dataInputStream.read(data, 0, length);
                    // Each book is rebuilt from its own length-prefixed block. It is marked loaded
                    // before deserialize runs.
                    book = new Book(1);
                    book.online = true;
                    book.readFrom(data);
                    readHistory.addElement(book);
                    ++index;
                }
            }
            // From this point a failure keeps the books and all earlier fields. The catch then
            // restores only the fields read below.
            loadedOk = true;
            offset = dataInputStream.readInt();
            position = dataInputStream.readInt();
            totalBytes = dataInputStream.readLong();
            lastSync = dataInputStream.readInt();
            retries = dataInputStream.readInt();
            syncMark = dataInputStream.readInt();
            themeIndex = dataInputStream.readInt();
            hexKey = AppConfig.readString(dataInputStream);
            // Once hexKey has been read, a later failure keeps everything and only clears sysInfo.
            readable = true;
            // The tag written by save is checked here. It must contain "java" and must not contain
            // "java_beta". The tag that save writes ends in "_java", so it passes. Any other tag
            // clears validSystem, readable and loadedOk.
            sysInfo = AppConfig.readString(dataInputStream);
            if (sysInfo != null && sysInfo.indexOf("java") != -1 && sysInfo.indexOf("java_beta") == -1) {
                validSystem = true;
            } else {
                validSystem = false;
                readable = false;
                loadedOk = false;
            }
            // Only version is left to read. If that read fails while loadedOk is still set,
            // version falls back to ServerConfig.readMode.
            hasSnapshot = true;
            version = dataInputStream.readInt();
            recordStore.closeRecordStore();
            recordStore = null;
        }
        catch (Exception exception) {
            if (readable) {
                AppConfig.sysInfo = null;
                return;
            }
            if (loadedOk) {
                if (hasSnapshot) {
                    version = ServerConfig.readMode;
                    return;
                }
                AppConfig.position = DEFAULT_POSITION;
                offset = 0;
                totalBytes = 0L;
                lastSync = ServerConfig.readMode;
                retries = 0;
                syncMark = ServerConfig.readMode;
                themeIndex = 0;
                return;
            }
            // Failures before the book list is complete, including the validation throws, discard
            // all settings.
            AppConfig.reset();
            return;
        }
        finally {
            try {
                dataInputStream.close();
            }
            catch (Exception exception) {}
            try {
                byteArrayInputStream.close();
            }
            catch (Exception exception) {}
            try {
                recordStore.closeRecordStore();
                recordStore = null;
            }
            catch (Exception exception) {}
        }
    }

    /**
     * Stores null and empty strings as the placeholder "unknown", since writeUTF cannot take null.
     * Errors are only printed. A failed write leaves the stream shorter, and load would then
     * misread every later field.
     */
    private static void writeString(String value, DataOutputStream dataOutputStream) {
        try {
            if (value == null || value.equals("")) {
                value = "unknown";
            }
            dataOutputStream.writeUTF(value);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reverses writeString: the placeholder, in any letter case, comes back as null, so a real
     * value of "unknown" cannot survive a round trip. A read error gives null instead of an
     * exception, and load carries on.
     */
    private static String readString(DataInputStream dataInputStream) {
        String value;
        try {
            value = dataInputStream.readUTF();
            if (value.toLowerCase().equals("unknown")) {
                value = null;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            value = null;
        }
        return value;
    }

    /**
     * Tries the memory-card root from the fileconn.dir.memorycard property, or a fixed drive path
     * when that property is empty. Only exceptions from opening or checking that root lead to
     * searchStorage. When the root passes, prepareDirectory's boolean result is not examined.
     */
    public static void findStorage() {
        FileConnection fileConnection = null;
        try {
            String root = System.getProperty("fileconn.dir.memorycard");
            if (root == null || root.equals("")) {
                root = "file:///e:/";
            }
            // A root that is missing, closed or read-only falls through to the wider search.
            if ((fileConnection = (FileConnection)Connector.open(root, Connector.READ_WRITE)) == null || !fileConnection.exists() || !fileConnection.isOpen() || !fileConnection.canWrite()) {
                if (fileConnection != null) {
                    fileConnection.close();
                    fileConnection = null;
                }
                AppConfig.searchStorage();
            } else {
                fileConnection.close();
                fileConnection = null;
                try {
                    if (!AppConfig.prepareDirectory(root)) {
                        AppConfig.searchStorage();
                    }
                }
                catch (Exception exception) {
                    AppConfig.searchStorage();
                }
            }
        }
        catch (Exception exception) {
            AppConfig.searchStorage();
            try {
                if (fileConnection != null) {
                    fileConnection.close();
                    fileConnection = null;
                }
            }
            catch (Exception exception2) {
                exception.printStackTrace();
            }
        }
        finally {
            try {
                if (fileConnection != null) {
                    fileConnection.close();
                }
            }
            catch (Exception exception) {}
        }
    }

    /**
     * Tries a fixed list of candidate roots first, then every root reported by FileSystemRegistry,
     * and stops at the first one where prepareDirectory returns true. Null system properties are
     * skipped by the element check. When a registry root fails, only its first readable and
     * writable subdirectory is tried. currentPath ends as the last path tried, even if none
     * succeeded.
     */
    private static void searchStorage() {
        try {
            Vector vector = new Vector();
            vector.addElement("file:///c:/");
            vector.addElement("file:///c:/other/");
            vector.addElement(System.getProperty("fileconn.dir.graphics"));
            vector.addElement(System.getProperty("fileconn.dir.photos"));
            vector.addElement(System.getProperty("fileconn.dir.music"));
            Object element = null;
            String path;
            int index = 0;
            while (index < vector.size()) {
                element = vector.elementAt(index);
                if (element != null && (path = element.toString()) != null && path.length() > 0 && AppConfig.prepareDirectory(path)) {
                    return;
                }
                ++index;
            }
            Enumeration roots = FileSystemRegistry.listRoots();
            while (roots.hasMoreElements()) {
                String root = "file:///" + roots.nextElement().toString();
                try {
                    FileConnection fileConnection = (FileConnection)Connector.open(root, Connector.READ_WRITE);
                    if (AppConfig.prepareDirectory(root)) {
                        fileConnection.close();
                        return;
                    }
                    Enumeration entries;
                    try {
                        entries = fileConnection.list();
                    }
                    finally {
                        fileConnection.close();
                    }
                    while (entries.hasMoreElements()) {
                        String entry = entries.nextElement().toString();
                        try {
                            FileConnection child = (FileConnection)Connector.open(root + entry, Connector.READ_WRITE);
                            if (child != null && child.isDirectory() && child.canWrite() && child.canRead()) {
                                child.close();
                                if (AppConfig.prepareDirectory(root + entry)) {
                                    return;
                                }
                                break;
                            }
                            if (child != null) {
                                child.close();
                            }
                        }
                        catch (Exception exception) {}
                    }
                }
                catch (Exception exception) {}
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Makes sure a folder with the fixed name exists under path and reports whether it exists and
     * is writable. path must end in a slash, because the name is appended directly. A plain file
     * with that name is deleted and replaced by a folder. currentPath is set before any check, so
     * it changes even when this fails.
     */
    private static boolean prepareDirectory(String path) {
        currentPath = path;
        FileConnection fileConnection = null;
        try {
            fileConnection = (FileConnection)Connector.open(path + "QQReader_New/", Connector.READ_WRITE);
            if (!fileConnection.exists()) {
                fileConnection.mkdir();
            } else if (!fileConnection.isDirectory()) {
                fileConnection.delete();
                fileConnection.mkdir();
            }
            return fileConnection != null && fileConnection.exists() && fileConnection.canWrite();
        }
        catch (Exception exception) {
            return false;
        }
        finally {
            try {
                if (fileConnection != null) {
                    fileConnection.close();
                }
            }
            catch (Exception exception) {}
        }
    }

    /**
     * Formats a millisecond time as year-month-day in the default time zone, padding month and day
     * to two digits and adding two trailing spaces. Calendar.MONTH counts from zero, hence the +1:
     * month index 2 becomes 3 and is written as "03". Fields 1, 2 and 5 are YEAR, MONTH and
     * DAY_OF_MONTH.
     */
    public static String formatDate(long l) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(l));
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(calendar.get(1));
        stringBuffer.append("-");
        int n = calendar.get(2) + 1;
        if (n < 10) {
            stringBuffer.append(0);
        }
        stringBuffer.append(n);
        stringBuffer.append("-");
        n = calendar.get(5);
        if (n < 10) {
            stringBuffer.append(0);
        }
        stringBuffer.append(n);
        stringBuffer.append("  ");
        return stringBuffer.toString();
    }

    /**
     * Works like formatDate, then adds a space and a zero-padded time from HOUR_OF_DAY (11),
     * MINUTE (12) and SECOND (13). For example, 9 hours, 5 minutes and 30 seconds is written as
     * "09:05:30".
     */
    public static String formatDateTime(long l) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(l));
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(calendar.get(1));
        stringBuffer.append("-");
        int n = calendar.get(2) + 1;
        if (n < 10) {
            stringBuffer.append(0);
        }
        stringBuffer.append(n);
        stringBuffer.append("-");
        n = calendar.get(5);
        if (n < 10) {
            stringBuffer.append(0);
        }
        stringBuffer.append(n);
        stringBuffer.append(" ");
        n = calendar.get(11);
        if (n < 10) {
            stringBuffer.append(0);
        }
        stringBuffer.append(n);
        stringBuffer.append(":");
        n = calendar.get(12);
        if (n < 10) {
            stringBuffer.append(0);
        }
        stringBuffer.append(n);
        stringBuffer.append(":");
        n = calendar.get(13);
        if (n < 10) {
            stringBuffer.append(0);
        }
        stringBuffer.append(n);
        return stringBuffer.toString();
    }

    @Override
    public final void onComplete(HttpRequest request, HttpRequest previous) {
    }

    /**
     * Hides the shared progress dialog, if there is one, and asks for a repaint.
     */
    @Override
    public final void onError(HttpRequest request, HttpRequest previous) {
        if (DownloadMonitor.progressDialog != null) {
            DownloadMonitor.progressDialog.setVisible(false);
            ItemScheduler.requestRepaint();
        }
    }

    /**
     * Only choice 6 does anything: it hides the progress dialog. If showUpdateToast is set and the
     * last update code in reserved is 0, it also shows the fixed hint text, placed from the screen
     * and popup sizes. Always returns true.
     */
    @Override
    public final boolean onProgress(HttpRequest request, HttpRequest previous, int n) {
        if (n == 6 && DownloadMonitor.progressDialog != null) {
            DownloadMonitor.progressDialog.setVisible(false);
            if (showUpdateToast && reserved == 0) {
                AppScreens.hintPopup.showTip("\u5f53\u524d\u7248\u672c\u4e3a\u6700\u65b0\u7248");
                AppScreens.hintPopup.setX((AppScreens.getInstance().getWidth() - AppScreens.hintPopup.getWidth()) / 2);
                AppScreens.hintPopup.setY(AppScreens.getInstance().getStatusBar().getY() - AppScreens.hintPopup.getHeight());
                AppScreens.hintPopup.setVisible(true);
            }
            ItemScheduler.requestRepaint();
        }
        return true;
    }

    /**
     * Parses the update-check JSON. update_code goes into reserved, and update_intro, update_url
     * and update_version are optional. Each key is read in its own try, so a missing or unparsable
     * value keeps the old field value. A positive reserved opens a message box, with one set of
     * labels for 1 and another for other values. Zero or below sets updateState to 0, hides the
     * progress dialog and, if showUpdateToast is set, shows a hint.
     */
    public static void parseUpdate(String response) {
        try {
            JsonObject jsonObject = new JsonObject(response);
            try {
                String code = jsonObject.getString("update_code");
                reserved = Integer.valueOf(code);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                updateIntro = jsonObject.getString("update_intro");
            }
            catch (Exception exception) {}
            try {
                updateUrl = jsonObject.getString("update_url");
            }
            catch (Exception exception) {}
            try {
                updateVersion = jsonObject.getString("update_version");
            }
            catch (Exception exception) {}
            if (reserved > 0) {
                String confirmLabel = reserved == 1 ? "\u7acb\u5373\u5347\u7ea7" : "\u786e\u5b9a";
                String cancelLabel = reserved == 1 ? "\u9000\u51fa" : "\u4e0b\u4e00\u6b21";
                // A server-supplied updateIntro replaces the default text. The default text for
                // codes other than 1 appends updateVersion, which stays null if the reply lacked
                // it.
                String message = updateIntro == null ? (reserved == 1 ? "\u68c0\u67e5\u5230\u6709\u65b0\u7248\u672c\uff0c\u9700\u8981\u60a8\u5347\u7ea7\u540e\u624d\u80fd\u7ee7\u7eed\u4f7f\u7528" : "\u68c0\u67e5\u5230\u6709\u65b0\u7248\u672c\uff1a" + updateVersion + "\u662f\u5426\u7acb\u5373\u4e0b\u8f7d\uff1f") : updateIntro;
                MessageBox messageBox = new MessageBox(-1, message, confirmLabel, cancelLabel, null);
                ItemScheduler.getInstance().getDisplay().showDialog(messageBox);
            } else {
                updateState = 0;
                if (DownloadMonitor.progressDialog != null) {
                    DownloadMonitor.progressDialog.setVisible(false);
                }
                if (showUpdateToast) {
                    if (updateIntro == null || updateIntro.equals("")) {
                        AppScreens.hintPopup.showTip("\u5f53\u524d\u7248\u672c\u4e3a\u6700\u65b0\u7248");
                    } else {
                        AppScreens.hintPopup.showTip(updateIntro);
                    }
                    AppScreens.hintPopup.setX((AppScreens.getInstance().getWidth() - AppScreens.hintPopup.getWidth()) / 2);
                    AppScreens.hintPopup.setY(AppScreens.getInstance().getStatusBar().getY() - AppScreens.hintPopup.getHeight());
                    AppScreens.hintPopup.setVisible(true);
                }
            }
            // Reached for any reply that parses, so the interval in checkUpdateDue restarts from
            // now. An unparsable reply leaves lastCheckTime unchanged.
            lastCheckTime = System.currentTimeMillis();
            ItemScheduler.requestRepaint();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns a fixed default when platform is null or empty.
     */
    public static String getPlatform() {
        String value = platform;
        if (value == null || value.equals("")) {
            value = "nokia s40 3.0";
        }
        return value;
    }

    public static BackForm buildBookInfo(Book book, Displayable displayable) {
        BackForm infoForm = new BackForm("\u56fe\u4e66\u5c5e\u6027");
        infoForm.previousScreen = displayable;
        if (book == null) {
            infoForm.append("\u65e0");
        } else {
            infoForm.append("\u56fe\u4e66\u540d\u79f0\uff1a" + book.title + "\n");
            if (!(book.path == null || book.path.equals(""))) {
                int start = "file:///".length();
                int end = book.path.lastIndexOf('/');
                String folder = book.path.substring(start, end);
                infoForm.append("\u5b58\u50a8\u8def\u5f84\uff1a" + folder + "\n");
            }
            if (book.size >= 1024L) {
                infoForm.append("\u6587\u4ef6\u5927\u5c0f\uff1a" + book.size / 1024L + "k\n");
            } else {
                infoForm.append("\u6587\u4ef6\u5927\u5c0f\uff1a" + book.size + "bytes\n");
            }
            infoForm.append("\u6700\u540e\u9605\u8bfb\u65f6\u95f4\uff1a" + (book.lastOpenTime <= 0L ? "\u65e0" : AppConfig.formatDate(book.lastOpenTime)) + "\n");
        }
        return infoForm;
    }

    /**
     * Maps an index through LEVEL_TABLE: getLevel(3) gives 2, and any index outside 0 to 6 gives
     * 0.
     */
    public static int getLevel(int n) {
        if (n >= 0 && n < LEVEL_TABLE.length) {
            return LEVEL_TABLE[n];
        }
        return 0;
    }

    /**
     * Reads hexKey's character at 2n as a decimal digit and returns it when it is 0 to 7. Anything
     * else, including a non-digit or n outside 0 to 3, gives 0. With hexKey "12345678", n=2 reads
     * index 4, '5', and returns 5.
     */
    public static int getHexHigh(int n) {
        if (n >= 0 && n <= 3) {
            char c = hexKey.charAt(n << 1);
            int digit = Character.digit(c, 10);
            if (digit >= 0 && digit <= 7) {
                return digit;
            }
            return 0;
        }
        return 0;
    }

    /**
     * The odd-position partner of getHexHigh, reading index 2n+1. With hexKey "12345678", n=2
     * reads '6' and returns 6, while n=3 reads '8', which is above 7, so it returns 0.
     */
    public static int getHexLow(int n) {
        if (n >= 0 && n <= 3) {
            char c = hexKey.charAt((n << 1) + 1);
            int digit = Character.digit(c, 10);
            if (digit >= 0 && digit <= 7) {
                return digit;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Only an actual change clears the ImageLoader cache. themeIndex also indexes TitleBar's
     * colour table, so it must stay within 0 to 3.
     */
    public static void setTheme(int n) {
        if (themeIndex != n) {
            themeIndex = n;
            ImageLoader.clearCache();
        }
    }

    /**
     * checkedToday is cleared on every call and set only when a request is sent. 604800000 ms is 7
     * × 24 × 3600 × 1000. A lastCheckTime of 0 never triggers a check.
     */
    public static void checkUpdateDue() {
        try {
            checkedToday = false;
            long now = System.currentTimeMillis();
            // check at most once a week
            if (now - lastCheckTime > 604800000L && lastCheckTime > 0L && DEFAULT_THEME == ServerConfig.readMode) {
                AppConfig.buildUpdateRequest();
                checkedToday = true;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds a GET request to ServerConfig.updateUrl with the singleton as its listener, adds the
     * version-check header, submits it to RequestQueue and stores the result of the submission on
     * the request. Returns null if any step throws.
     */
    public static HttpRequest buildUpdateRequest() {
        try {
            HttpRequest httpRequest = new HttpRequest(ServerConfig.updateUrl, null, AppConfig.getInstance(), true);
            httpRequest.setOutput((OutputStream)null);
            httpRequest.setMethod("GET");
            httpRequest.setHeader(ServerConfig.checkVersionKey, "1");
            httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httpRequest.setId(RequestQueue.getInstance().submit(httpRequest));
            return httpRequest;
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }
}
