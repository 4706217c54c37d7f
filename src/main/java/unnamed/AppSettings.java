/*
 * Keeps the reader's settings and bookshelf in static fields, stores them as one binary record in
 * an RMS record store, and finds a writable folder for the app's files. save writes the fields
 * with DataOutputStream in a fixed order, and load reads them back in exactly that order, so a new
 * field must go at the same position in both. Strings pass through writeString and readString,
 * which turn null or empty into the marker "unknown" and back again. initStorage probes a memory
 * card root and then other roots, and leaves the chosen base path in rootPath. The remaining
 * methods are helpers for date text, the update-check response, a book info form and small lookups
 * keyed by themeIndex and digitCodes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

// 单例设置管理类

public final class AppSettings implements RequestListener {
    /**
     * Name of the store used by save and load; both do nothing when it is null or empty.
     */
    private static String recordStoreName = "SystemContext";
    /**
     * Opened lazily by save or load and cached here; load closes it and sets it back to null,
     * while save leaves it open.
     */
    private static RecordStore recordStore = null;
    public static int selectedIndex = -1;
    public static String currentBookUrl = null;
    public static boolean pageFlipEnabled = true;
    public static int readMode = 0;
    public static boolean nightMode = false;
    /**
     * These two defaults are copied into backgroundIndex and textColorIndex when the class loads
     * and again in resetDefaults.
     */
    private static int defaultBackgroundIndex = 1;
    private static int defaultTextColorIndex = 5;
    public static int backgroundIndex = defaultBackgroundIndex;
    public static int textColorIndex = defaultTextColorIndex;
    public static int fontSize = 6;
    public static int pageTurnMode = 0;
    private static boolean autoScroll = false;
    public static int spacing = 0;
    public static String lastOpenedFile = null;
    public static boolean fullScreen = false;
    public static int progress = 0;
    public static int lastPage = 0;
    /**
     * lastPage is reset to this value by the constructor, by resetDefaults and by a load that
     * fails after the book list was read.
     */
    private static int defaultLastPage = 5;
    public static int scrollSpeed = 0;
    public static int volume = 0;
    public static int fontColor = HttpCommunicator.PRIORITY_HIGH;
    public static int backgroundColor = Theme.logLevel;
    public static int lineCount = Theme.logLevel;
    public static int bookmarkCount = 0;
    public static int shelfColor = Theme.logLevel;
    public static boolean isFirstRun = true;
    public static String rootPath;
    public static Vector bookList = null;
    public static long totalReadTime = 0L;
    public static String deviceId = null;
    public static String downloadSource = null;
    public static int updateType = 0;
    private static int savedVersion = 0;
    private static String updateIntro = null;
    public static String updateUrl = null;
    private static String updateVersion = null;
    public static int updateStatus = 1;
    public static String deviceProfile = null;
    public static boolean showUpdateDialog = false;
    public static long lastSyncTime = 0L;
    public static int themeIndex = 0;
    public static int selectedBookIndex = -1;
    public static String digitCodes = null;
    /**
     * load sets hasStoredList once the book list is read and hasStoredTitle once digitCodes is
     * read, and its error handling uses them to decide how much to reset. Neither flag is cleared
     * anywhere in this class.
     */
    private static boolean hasStoredList = false;
    private static boolean hasStoredTitle = false;
    private static AppSettings instance = null;
    public static String bookmarkData = null;
    /**
     * Indexed by getLevel; it has seven entries, for indices 0 to 6.
     */
    private static int[] levelTable = {0, 1, 2, 2, 0, 0, 1};

    /**
     * The constructor is private, so getInstance is the only way to create the object. It resets
     * the update fields and a few reading fields, and leaves bookList null until load or
     * resetDefaults gives it a Vector.
     */
    private AppSettings() {
        updateType = 0;
        savedVersion = 0;
        updateIntro = null;
        updateUrl = null;
        updateVersion = null;
        bookList = null;
        deviceId = "unknown";
        downloadSource = null;
        lastPage = defaultLastPage;
        progress = 0;
        lineCount = Theme.logLevel;
        bookmarkCount = 0;
        digitCodes = "001122";
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Restores defaults after a failed save, or after a load that failed before the book list was
     * read. It gives bookList a new empty Vector, but leaves fontColor, backgroundColor,
     * updateUrl, updateIntro and updateStatus as they are.
     */
    private static void resetDefaults() {
        updateType = 0;
        savedVersion = 0;
        currentBookUrl = null;
        fullScreen = false;
        pageFlipEnabled = true;
        readMode = 0;
        nightMode = false;
        fontSize = 6;
        pageTurnMode = 0;
        backgroundIndex = defaultBackgroundIndex;
        textColorIndex = defaultTextColorIndex;
        autoScroll = false;
        spacing = 0;
        lastOpenedFile = null;
        bookList = new Vector();
        totalReadTime = 0L;
        deviceId = "unknown";
        downloadSource = null;
        lastPage = defaultLastPage;
        progress = 0;
        lastSyncTime = 0L;
        lineCount = Theme.logLevel;
        bookmarkCount = 0;
        shelfColor = Theme.logLevel;
        themeIndex = 0;
        digitCodes = "001122";
        bookmarkData = null;
    }

    /**
     * Builds the whole record in memory before writing it, so a failure while building never
     * touches the stored record. bookList must be non-null here; that holds after load or
     * resetDefaults, but not right after the constructor. The order is deviceId, currentBookUrl,
     * the reading flags and ints, totalReadTime, the colours, savedVersion, updateUrl,
     * lastOpenedFile, the book entries, the progress and shelf fields, digitCodes and a fixed
     * build string.
     */
    public static void save() {
        if (recordStoreName != null && !recordStoreName.equals("")) {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);
            try {
                writeString(deviceId, out);
                // currentBookUrl is refreshed from the shelf selection on every save, so the
                // stored value is the selected book's url, or null when nothing is selected.
                if (BookshelfScreen.selectedBook == null) {
                    currentBookUrl = null;
                } else {
                    DownloadItem selected = BookshelfScreen.selectedBook;
                    currentBookUrl = selected.url;
                }
                writeString(currentBookUrl, out);
                out.writeBoolean(fullScreen);
                out.writeBoolean(pageFlipEnabled);
                out.writeInt(readMode);
                out.writeBoolean(nightMode);
                out.writeInt(fontSize);
                out.writeInt(pageTurnMode);
                out.writeInt(backgroundIndex);
                out.writeInt(textColorIndex);
                out.writeBoolean(autoScroll);
                out.writeInt(spacing);
                out.writeLong(totalReadTime);
                out.writeInt(fontColor);
                out.writeInt(backgroundColor);
                out.writeInt(savedVersion);
                writeString(updateUrl, out);
                writeString(lastOpenedFile, out);
                // Each book is stored as its byte length followed by the bytes from toBytes, so
                // load can split the stream back into entries; a count of 0 writes no entries.
                out.writeInt(bookList.size());
                if (bookList.size() > 0) {
                    Object record = null;
                    Object data = null;

                    for (int i = 0; i < bookList.size(); ++i) {
                        DownloadItem book = (DownloadItem) bookList.elementAt(i);
                        byte[] entryData = (byte[]) book.toBytes();
                        out.writeInt(entryData.length);
                        out.write(entryData, 0, entryData.length);
                    }
                }

                out.writeInt(progress);
                out.writeInt(lastPage);
                out.writeLong(lastSyncTime);
                out.writeInt(lineCount);
                out.writeInt(bookmarkCount);
                out.writeInt(shelfColor);
                out.writeInt(themeIndex);
                writeString(digitCodes, out);
                writeString("qqreader2010_java_beta2_build0005", out);
            } catch (Exception e) {
                e.printStackTrace();
                // A write failure resets the in-memory settings, and the bytes written up to that
                // point are not stored, so the saved record stays as it was.
                resetDefaults();
                return;
            }

            try {
                out.flush();
                byte[] recordData = byteOut.toByteArray();
                if (recordStore == null) {
                    recordStore = RecordStore.openRecordStore(recordStoreName, true);
                }

                // The settings live in a single record with id 1. That record is overwritten when
                // exactly one record exists; in any other case a new record is added.
                if (recordStore.getNumRecords() == 1) {
                    recordStore.setRecord(1, recordData, 0, recordData.length);
                } else {
                    recordStore.addRecord(recordData, 0, recordData.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    byteOut.close();
                } catch (Exception ignored) {
                }

                try {
                    out.close();
                } catch (Exception ignored) {
                }

            }

        }
    }

    /**
     * Starts with a fresh empty bookList, so the list is never null afterwards, even when nothing
     * is stored or reading fails. When the store holds no record, every other field keeps its
     * current value.
     */
    public static void load() {
        bookList = new Vector();
        if (recordStoreName != null && !recordStoreName.equals("")) {
            DataInputStream input = null;
            ByteArrayInputStream byteIn = null;

            try {
                try {
                    if (recordStore == null) {
                        recordStore = RecordStore.openRecordStore(recordStoreName, true);
                    }

                    if (recordStore.getNumRecords() != 0) {
                        // Record id 1 is the one that save writes.
                        byte[] recordData = recordStore.getRecord(1);
                        byteIn = new ByteArrayInputStream(recordData);
                        input = new DataInputStream(byteIn);
                        deviceId = readString(input);
                        // readString turns the stored marker back into null, and this falls back
                        // to "unknown", so deviceId is never null after a load.
                        if (deviceId == null || deviceId.equals("")) {
                            deviceId = "unknown";
                        }

                        currentBookUrl = readString(input);
                        fullScreen = input.readBoolean();
                        pageFlipEnabled = input.readBoolean();
                        readMode = input.readInt();
                        nightMode = input.readBoolean();
                        fontSize = input.readInt();
                        pageTurnMode = input.readInt();
                        backgroundIndex = input.readInt();
                        textColorIndex = input.readInt();
                        autoScroll = input.readBoolean();
                        spacing = input.readInt();
                        totalReadTime = input.readLong();
                        fontColor = input.readInt();
                        backgroundColor = input.readInt();
                        savedVersion = input.readInt();
                        updateUrl = readString(input);
                        lastOpenedFile = readString(input);
                        int bookCount;
                        // Mirrors the length-prefixed entries written by save. Each entry becomes
                        // a new DownloadItem, marked selected and filled from its bytes.
                        if ((bookCount = input.readInt()) > 0) {
                            Object record = null;
                            Object data = null;

                            for (int i = 0; i < bookCount; ++i) {
                                int entrySize = input.readInt();
                                byte[] entryData = new byte[entrySize];
                                input.read(entryData, 0, entryData.length);
                                DownloadItem book = new DownloadItem(1);
                                book.selected = true;
                                book.readFrom(entryData);
                                bookList.addElement(book);
                            }
                        }

                        // From this point the book list counts as read, so a later failure resets
                        // only the fields that follow.
                        hasStoredList = true;
                        progress = input.readInt();
                        lastPage = input.readInt();
                        lastSyncTime = input.readLong();
                        lineCount = input.readInt();
                        bookmarkCount = input.readInt();
                        shelfColor = input.readInt();
                        themeIndex = input.readInt();
                        digitCodes = readString(input);
                        // Marks that everything up to digitCodes was read; the final string in the
                        // record goes into bookmarkData.
                        hasStoredTitle = true;
                        bookmarkData = readString(input);
                        recordStore.closeRecordStore();
                        recordStore = null;
                    }
                } catch (Exception e) {
                    // Recovery depends on how far reading got. After digitCodes, only bookmarkData
                    // is cleared. After the book list, the trailing fields are reset and the list
                    // is emptied. Before that, everything returns to its default through
                    // resetDefaults.
                    if (hasStoredTitle) {
                        bookmarkData = null;
                    } else if (hasStoredList) {
                        lastPage = defaultLastPage;
                        progress = 0;
                        lastSyncTime = 0L;
                        lineCount = Theme.logLevel;
                        bookmarkCount = 0;
                        shelfColor = Theme.logLevel;
                        themeIndex = 0;
                        bookList.removeAllElements();
                    } else {
                        resetDefaults();
                    }
                }

            } finally {
                // The streams stay null when no record exists; each close call is wrapped, so that
                // case and any close failure are ignored.
                try {
                    input.close();
                } catch (Exception ignored) {
                }

                try {
                    byteIn.close();
                } catch (Exception ignored) {
                }

                // Closes the store on every path, so the next save or load opens it again.
                try {
                    recordStore.closeRecordStore();
                    recordStore = null;
                } catch (Exception ignored) {
                }

            }

        }
    }

    /**
     * Writes null or an empty string as the marker "unknown", so every string slot in the record
     * holds a UTF value. Write failures are printed and swallowed, and save carries on with the
     * next field.
     */
    private static void writeString(String text, DataOutputStream out) {
        try {
            if (text != null && !text.equals("")) {
                out.writeUTF(text);
            } else {
                out.writeUTF("unknown");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static String readString(DataInputStream input) {
        try {
            String value = input.readUTF();
            String placeholder = value.toLowerCase();
            // The comparison ignores case, so a stored "Unknown" also comes back as null; a real
            // value spelled like that word cannot survive a save and load.
            return !placeholder.equals("unknown") ? value : null;
        } catch (Exception e) {
            // A read failure returns null instead of throwing, so load does not see the exception
            // from this call.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Prefers the root given by the fileconn.dir.memorycard property and falls back to a fixed
     * drive path. If that root exists, the app folder is created under it. If the root is missing,
     * cannot be opened, or the folder cannot be created, searchStorageRoot tries other places.
     */
    public static void initStorage() {
        FileConnection connection = null;

        try {
            String root = System.getProperty("fileconn.dir.memorycard");
            if (root == null || root.equals("")) {
                root = "file:///e:/";
            }

            // Mode 3 is Connector.READ_WRITE. The connection is closed before createAppDirectory
            // opens its own.
            if ((connection = (FileConnection) Connector.open(root, 3)) != null && connection.exists()) {
                connection.close();
                connection = null;

                try {
                    if (!createAppDirectory(root)) {
                        searchStorageRoot();
                    }
                } catch (Exception e) {
                    searchStorageRoot();
                }
            } else {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }

                searchStorageRoot();
            }
        } catch (Exception e) {
            // Any failure on the first root, including Connector.open throwing, closes whatever is
            // open and ends in the same fallback search.
            e.printStackTrace();

            try {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }

                searchStorageRoot();
            } catch (Exception closeError) {
                e.printStackTrace();
            }
        } finally {
            // connection is set to null after each explicit close, so this closes only a
            // connection left open by an exception.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ignored) {
            }

        }

    }

    /**
     * Tries the music directory property, or a fixed fallback path, and then each file system root
     * in turn. The first root that is readable and writable is used as is, and the search stops
     * there whether or not the folder could be created. For any other root it looks through the
     * root's entries for a writable directory. All failures are swallowed, so the method can
     * return without creating a folder, leaving rootPath at the last base it tried.
     */
    private static void searchStorageRoot() {
        try {
            String musicDir = System.getProperty("fileconn.dir.music");
            if (musicDir == null || musicDir.equals("")) {
                musicDir = "file:///c:/other/";
            }

            if (createAppDirectory(musicDir)) {
                return;
            }

            Enumeration roots = FileSystemRegistry.listRoots();

            while (true) {
                if (!roots.hasMoreElements()) {
                    return;
                }

                String drive = "file:///" + roots.nextElement().toString();
                FileConnection connection = null;

                try {
                    connection = (FileConnection) Connector.open(drive, 3);
                    if (connection.canRead() && connection.canWrite()) {
                        if (connection != null) {
                            connection.close();
                        }

                        createAppDirectory(drive);
                        return;
                    }

                    // The entry list is taken before the connection is closed and is walked
                    // afterwards.
                    Enumeration items = connection.list();
                    connection.close();

                    // Use the first readable and writable folder of this root; if that fails, go on with the next root
                    while (items.hasMoreElements()) {
                        String item = items.nextElement().toString();

                        try {
                            FileConnection folder = (FileConnection) Connector.open(drive + item, 3);
                            if (folder.isDirectory() && folder.canWrite() && folder.canRead()) {
                                folder.close();
                                if (createAppDirectory(drive + item)) {
                                    return;
                                }
                                break;
                            }

                            // An entry that is not a readable, writable directory is closed and
                            // skipped; an exception on one entry skips only that entry.
                            if (folder != null) {
                                folder.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    // A root that cannot be opened or listed is closed if needed, and the loop
                    // moves on to the next root.
                    try {
                        if (connection != null) {
                            connection.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Stores basePath in rootPath before trying, then makes sure the app folder under basePath
     * exists as a directory. The folder is created if missing, and a plain file with the same name
     * is deleted and replaced by a directory. Every path that does not throw returns true; any
     * exception returns false.
     */
    private static boolean createAppDirectory(String basePath) {
        rootPath = basePath;
        FileConnection connection = null;

        try {
            connection = (FileConnection) Connector.open(basePath + "QQReader/", 3);
            if (!connection.exists()) {
                connection.mkdir();
                return true;
            }

            if (!connection.isDirectory()) {
                connection.delete();
                connection.mkdir();
                return true;
            }

            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Formats the time as year-month-day, then two spaces, then hour:minute in 24-hour time,
     * zero-padding each part below 10. Calendar field 2 is MONTH, counted from 0, hence the +1: a
     * month value of 2 prints as "03", and a minute value of 7 prints as "07". Fields 1, 5, 11 and
     * 12 are YEAR, DAY_OF_MONTH, HOUR_OF_DAY and MINUTE.
     */
    public static String formatDateTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millis));
        StringBuffer buffer = new StringBuffer();
        buffer.append(calendar.get(1));
        buffer.append("-");
        int intValue;
        if ((intValue = calendar.get(2) + 1) < 10) {
            buffer.append(0);
        }

        buffer.append(intValue);
        buffer.append("-");
        if ((intValue = calendar.get(5)) < 10) {
            buffer.append(0);
        }

        buffer.append(intValue);
        buffer.append("  ");
        if ((intValue = calendar.get(11)) < 10) {
            buffer.append(0);
        }

        buffer.append(intValue);
        buffer.append(":");
        if ((intValue = calendar.get(12)) < 10) {
            buffer.append(0);
        }

        buffer.append(intValue);
        return buffer.toString();
    }

    /**
     * Same layout as formatDateTime, except for a single space before the time and the seconds
     * (field 13) added as a further zero-padded ":ss" part.
     */
    public static String formatDateTimeSeconds(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millis));
        StringBuffer buffer = new StringBuffer();
        buffer.append(calendar.get(1));
        buffer.append("-");
        int intValue;
        if ((intValue = calendar.get(2) + 1) < 10) {
            buffer.append(0);
        }

        buffer.append(intValue);
        buffer.append("-");
        if ((intValue = calendar.get(5)) < 10) {
            buffer.append(0);
        }

        buffer.append(intValue);
        buffer.append(" ");
        if ((intValue = calendar.get(11)) < 10) {
            buffer.append(0);
        }

        buffer.append(intValue);
        buffer.append(":");
        if ((intValue = calendar.get(12)) < 10) {
            buffer.append(0);
        }

        buffer.append(intValue);
        buffer.append(":");
        if ((intValue = calendar.get(13)) < 10) {
            buffer.append(0);
        }

        buffer.append(intValue);
        return buffer.toString();
    }

    /**
     * The start and end of a request need no action here; only onRequestProgress reacts.
     */
    public final void onRequestStart(HttpRequest request, HttpRequest response) {
    }

    public final void onRequestEnd(HttpRequest request, HttpRequest response) {
    }

    /**
     * Acts only on code 6. It hides the shelf's progress dialog, shows the status label when
     * showUpdateDialog is set and updateType is 0, and resumes rendering. Every code returns true.
     */
    public final boolean onRequestProgress(HttpRequest request, HttpRequest response, int code) {
        if (code == 6) {
            BookshelfScreen.progressDialog.setVisible(false);
            if (showUpdateDialog && updateType == 0) {
                MainScreen.loadingView.setLabel("当前版本为最新版");
                // The label is centred horizontally as (screen width - label width) / 2, for
                // example (240 - 100) / 2 = 70, and its bottom edge sits on the footer's top edge.
                MainScreen.loadingView.setPosX((MainScreen.getInstance().getWidth2() - MainScreen.loadingView.getWidth2()) / 2);
                MainScreen.loadingView.setPosY(MainScreen.getInstance().footer.getPosY() - MainScreen.loadingView.getHeight2());
                MainScreen.loadingView.setVisible(true);
            }

            MainCanvas.resumeRendering();
        }

        return true;
    }

    /**
     * Each field is read in its own try, so a field whose lookup or conversion throws keeps its
     * previous value. When updateType is above 0, a dialog is shown and the method returns with
     * updateStatus unchanged. Otherwise updateStatus becomes 0, the progress dialog is hidden and,
     * if showUpdateDialog is set, the label shows updateIntro or a fixed text.
     */
    public static void parseUpdateResponse(PageParser parser) {
        try {
            try {
                updateType = Integer.parseInt(parser.page.get("update_type").toString());
            } catch (Exception ignored) {
            }

            try {
                updateIntro = parser.page.get("update_intro").toString();
            } catch (Exception ignored) {
            }

            try {
                updateUrl = parser.page.get("update_url").toString();
            } catch (Exception ignored) {
            }

            try {
                updateVersion = parser.page.get("update_version").toString();
            } catch (Exception ignored) {
            }

            if (updateType > 0) {
                // updateType 1 and other positive values pick different message and button texts;
                // a non-null updateIntro replaces the built message. The dialog gets no listener.
                MessageDialog dialog = new MessageDialog(-1, updateIntro == null ? (updateType == 1 ? "检查到有新版本，需要您升级后才能继续使用" : "检查到有新版本：" + updateVersion + "是否立即下载？") : updateIntro, updateType == 1 ? "立即升级" : "确定", updateType == 1 ? "退出" : "下一次", null);
                MainCanvas.getInstance().getCurrentPage().setPopup(dialog);
                return;
            }

            updateStatus = 0;
            if (BookshelfScreen.progressDialog != null) {
                BookshelfScreen.progressDialog.setVisible(false);
            }

            if (showUpdateDialog) {
                if (updateIntro != null && !updateIntro.equals("")) {
                    MainScreen.loadingView.setLabel(updateIntro);
                } else {
                    MainScreen.loadingView.setLabel("当前版本为最新版");
                }

                MainScreen.loadingView.setPosX((MainScreen.getInstance().getWidth2() - MainScreen.loadingView.getWidth2()) / 2);
                MainScreen.loadingView.setPosY(MainScreen.getInstance().footer.getPosY() - MainScreen.loadingView.getHeight2());
                MainScreen.loadingView.setVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns deviceProfile, or a fixed platform string when deviceProfile is null or empty.
     */
    public static String getPlatformName() {
        return deviceProfile != null && !deviceProfile.equals("") ? deviceProfile : "nokia s40 3.0";
    }

    /**
     * Builds a form that returns to the given displayable. lastModified is shown as the size: 2048
     * gives "2k", 1536 gives "1k" through integer division, and 1023 gives "1023bytes". totalSize2
     * is shown as the last read time, or as a placeholder when it is 0 or less.
     */
    public static BackForm buildBookInfoDialog(DownloadItem book, Displayable displayable) {
        BackForm dialog;
        (dialog = new BackForm("查看属性")).previousScreen = displayable;
        if (book == null) {
            dialog.append("无");
        } else {
            dialog.append("书名：" + book.name + "\n");
            if (book.lastModified >= 1024L) {
                dialog.append("大小：" + book.lastModified / 1024L + "k\n");
            } else {
                dialog.append("大小：" + book.lastModified + "bytes\n");
            }

            dialog.append("最后阅读：" + (book.totalSize2 <= 0L ? "无" : formatDateTime(book.totalSize2)) + "\n");
            if (book.url != null && !book.url.equals("")) {
                int start = "file:///".length();
                int end = book.url.lastIndexOf('/');
                dialog.append("位置：" + book.url.substring(start, end) + "\n");
            }
        }

        return dialog;
    }

    /**
     * Negative indices and indices above 6 return 0.
     */
    public static int getLevel(int index) {
        // For example, index 3 gives 2.
        return index >= 0 && index < levelTable.length ? levelTable[index] : 0;
    }

    // digitCodes holds two digits per index; a digit outside 0..7 counts as 0
    public static int getDigitHigh(int index) {
        // Index 1 reads character 2 of digitCodes; with the default "001122" that character is
        // '1', so the result is 1. digitCodes must be non-null and hold at least six characters.
        if (index >= 0 && index <= 2) {
            char charAtIndex = digitCodes.charAt(index << 1);
            int digit = Character.digit(charAtIndex, 10);
            return digit >= 0 && digit <= 7 ? digit : 0;
        } else {
            return 0;
        }
    }

    /**
     * Reads the odd position, index * 2 + 1: index 2 reads character 5, which is '2' in the
     * default "001122".
     */
    public static int getDigitLow(int index) {
        if (index >= 0 && index <= 2) {
            char charAtIndex = digitCodes.charAt((index << 1) + 1);
            int digit = Character.digit(charAtIndex, 10);
            return digit >= 0 && digit <= 7 ? digit : 0;
        } else {
            return 0;
        }
    }

    /**
     * ImageCache is cleared only when the index actually changes, so setting the same theme again
     * keeps the cached images.
     */
    public static void setThemeIndex(int value) {
        if (themeIndex != value) {
            themeIndex = value;
            ImageCache.clearCache();
        }

    }
}
