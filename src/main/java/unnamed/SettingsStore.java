/*
 * Keeps the application's settings and saved book list in static fields, stores them as one binary
 * record in a MIDP record store, finds a writable folder on the device file system, formats
 * timestamps and drives a weekly version check. save writes the statics in a fixed order and load
 * reads them back in exactly that order, so the two methods must always change together. Null or
 * empty strings are written as a placeholder word and read back as null. initStorage tries the
 * memory card first and falls back to searchStorage, with ensureAppDirectory creating the app
 * folder and recording the chosen root. The singleton receives the network callbacks for the
 * request built by createUpdateRequest, and applyUpdateResponse applies the parsed reply.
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
import javax.microedition.rms.RecordStore;

public final class SettingsStore implements TaskListener {
	/**
	 * Name of the record store; save and load do nothing when it is null or empty.
	 */
	private static String recordStoreName = "SystemContext";
	/**
	 * Open only during a single save or load call; both methods close it and set it back to null
	 * in their finally blocks.
	 */
	private static RecordStore recordStore = null;
	public static int pendingState = -1;
	public static String accountName = null;
	public static boolean autoUpdate = true;
	public static int sessionCount = 0;
	public static boolean notifyEnabled = true;
	private static int defaultLevel = 1;
	private static int defaultLimit = 3;
	public static int cacheLevel = defaultLevel;
	public static int maxLimit = defaultLimit;
	public static int maxRetries = 6;
	public static int flags = 0;
	public static String extraInfo = null;
	private static int defaultPriority = 5;
	public static int sourceCode = HttpCommunicator.MODE_DIRECT;
	public static int timeoutMs = AppConfig.readerState;
	public static int updateMode = AppConfig.readerState;
	public static int pollState = AppConfig.readerState;
	public static int tickCount = AppConfig.readerState;
	public static boolean ready = true;
	public static String storagePath;
	/**
	 * Book objects written after the scalar settings; load replaces it with a fresh Vector, and
	 * save calls size() on it, so it must be non-null before save runs.
	 */
	public static Vector items = null;
	/**
	 * Time of the last version check in milliseconds; checkUpdate never fires while it is 0, so a
	 * reset store waits until getInstance or applyUpdateResponse sets it.
	 */
	private static long lastCheckTime = 0L;
	public static boolean checking = false;
	public static String userId = null;
	public static String channel = null;
	public static int updateType = 0;
	private static String updateIntro = null;
	public static String updateUrl = null;
	private static String updateVersion = null;
	public static int pendingCount = 0;
	public static String deviceType = null;
	/**
	 * When true, a finished check that finds no required update also shows a message in the main
	 * screen's loading label.
	 */
	public static boolean showUpdateDialog = false;
	public static long lastSaveTime = 0L;
	public static int networkMode = 0;
	public static int selectedIndex = -1;
	/**
	 * Read in two-character pairs by getSignatureFirst and getSignatureSecond, so it needs at
	 * least six characters for indexes 0 to 2.
	 */
	public static String signatureCode = null;
	private static SettingsStore instance = null;
	public static String extraData = null;

	/**
	 * Clears only the update-related state and the identity fields, and leaves the persisted
	 * preferences to load or resetSettings.
	 */
	private SettingsStore() {
		updateType = 0;
		updateIntro = null;
		updateUrl = null;
		updateVersion = null;
		items = null;
		userId = "unknown";
		channel = null;
		pollState = AppConfig.readerState;
		signatureCode = "001122";
	}

	public static SettingsStore getInstance() {
		if (instance == null) {
			instance = new SettingsStore();
			// Runs only when the instance is first created, so checkUpdate counts the week from
			// app start instead of from zero.
			if (autoUpdate) {
				lastCheckTime = System.currentTimeMillis();
			}
		}

		return instance;
	}

	/**
	 * Restores the defaults used when the record cannot be read or written, and gives items an
	 * empty Vector so a later save can call size() on it.
	 */
	private static void resetSettings() {
		updateType = 0;
		accountName = null;
		autoUpdate = true;
		sessionCount = 0;
		notifyEnabled = true;
		maxRetries = 6;
		flags = 0;
		cacheLevel = defaultLevel;
		maxLimit = defaultLimit;
		extraInfo = null;
		items = new Vector();
		lastCheckTime = 0L;
		userId = "unknown";
		channel = null;
		lastSaveTime = 0L;
		pollState = AppConfig.readerState;
		tickCount = AppConfig.readerState;
		networkMode = 0;
		signatureCode = "001122";
		extraData = null;
	}

	/**
	 * Builds the whole record in memory first and opens the store only after serialization
	 * succeeds, so a half-built buffer is never written.
	 */
	public static void save() {
		if (recordStoreName != null && !recordStoreName.equals("")) {
			ByteArrayOutputStream byteArrayOutputStream;
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
			try {
				writeString(userId, dataOutputStream);
				Book currentBook;
				// The account name saved is the file name of the book currently loading, which
				// replaces any value read earlier.
				if (LoadingView.currentBook == null) {
					accountName = null;
				} else {
					accountName = (currentBook = LoadingView.currentBook).fileName;
				}

				writeString(accountName, dataOutputStream);
				dataOutputStream.writeBoolean(autoUpdate);
				dataOutputStream.writeBoolean(notifyEnabled);
				dataOutputStream.writeInt(maxRetries);
				dataOutputStream.writeInt(flags);
				dataOutputStream.writeInt(cacheLevel);
				dataOutputStream.writeInt(maxLimit);
				dataOutputStream.writeLong(lastCheckTime);
				dataOutputStream.writeInt(sourceCode);
				dataOutputStream.writeInt(timeoutMs);
				dataOutputStream.writeInt(updateMode);
				writeString(extraInfo, dataOutputStream);
				// Each book is stored as a length prefix followed by its serialized bytes, and
				// load reads that same layout back.
				dataOutputStream.writeInt(items.size());
				if (items.size() > 0) {
					for (int byteCount = 0; byteCount < items.size(); ++byteCount) {
						Book document = (Book) items.elementAt(byteCount);
						byte[] byteData = (byte[]) document.serialize();
						dataOutputStream.writeInt(byteData.length);
						dataOutputStream.write(byteData, 0, byteData.length);
					}
				}

				// These trailing fields must stay after the book list, because load reads them
				// only once every book has been read.
				dataOutputStream.writeLong(lastSaveTime);
				dataOutputStream.writeInt(pollState);
				dataOutputStream.writeInt(tickCount);
				dataOutputStream.writeInt(networkMode);
				writeString(signatureCode, dataOutputStream);
				// A constant build tag closes the record, and load reads this string back into
				// extraData.
				writeString("qqreader2011_java_common_build0012", dataOutputStream);
			} catch (Exception exception) {
				exception.printStackTrace();
				// A failure while serializing falls back to defaults, and the partially written
				// buffer is not stored, so the saved record stays as it was.
				resetSettings();
				return;
			}

			try {
				dataOutputStream.flush();
				byte[] byteArray = byteArrayOutputStream.toByteArray();
				if (recordStore == null) {
					recordStore = RecordStore.openRecordStore(recordStoreName, true);
				}

				int count = recordStore.getNumRecords();
				// The record store is treated as holding one settings record with id 1: it is
				// overwritten when present and added on the first save.
				if (count == 1) {
					recordStore.setRecord(1, byteArray, 0, byteArray.length);
				} else {
					recordStore.addRecord(byteArray, 0, byteArray.length);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				return;
			} finally {
				try {
					byteArrayOutputStream.close();
				} catch (Exception ignored) {
				}

				try {
					dataOutputStream.close();
				} catch (Exception ignored) {
				}

				try {
					if (null != recordStore) {
						recordStore.closeRecordStore();
						recordStore = null;
					}
				} catch (Exception ignored) {
				}

			}

		}
	}

	/**
	 * Reads the single record back in the order save wrote it; on any read or parse failure every
	 * setting falls back to its default and the book list is emptied.
	 */
	public static void load() {
		items = new Vector();
		if (recordStoreName != null && !recordStoreName.equals("")) {
			DataInputStream dataInputStream = null;
			ByteArrayInputStream byteArrayInputStream = null;
			byte[] byteArray = null;
			int bookCount = 0;

			try {
				if (recordStore == null) {
					recordStore = RecordStore.openRecordStore(recordStoreName, true);
				}

				// When the store holds no record, control falls through to the close below and the
				// statics keep their current values, except items, which is now empty.
				if (recordStore == null || recordStore.getNumRecords() != 0) {
					byteArray = recordStore.getRecord(1);
					byteArrayInputStream = new ByteArrayInputStream(byteArray);
					dataInputStream = new DataInputStream(byteArrayInputStream);
					userId = readString(dataInputStream);
					// A missing user id comes back from readString as null and is replaced here
					// with the same placeholder the constructor uses.
					if (userId == null || userId.equals("")) {
						userId = "unknown";
					}

					accountName = readString(dataInputStream);
					autoUpdate = dataInputStream.readBoolean();
					notifyEnabled = dataInputStream.readBoolean();
					maxRetries = dataInputStream.readInt();
					flags = dataInputStream.readInt();
					cacheLevel = dataInputStream.readInt();
					maxLimit = dataInputStream.readInt();
					lastCheckTime = dataInputStream.readLong();
					sourceCode = dataInputStream.readInt();
					timeoutMs = dataInputStream.readInt();
					updateMode = dataInputStream.readInt();
					extraInfo = readString(dataInputStream);
					bookCount = dataInputStream.readInt();
					// A count of zero or less leaves items empty; each entry is rebuilt as a Book
					// marked as already stored before its bytes are applied.
					if (bookCount > 0) {
						for (int index = 0; index < bookCount; ++index) {
							int byteCount = dataInputStream.readInt();
							byte[] byteData = new byte[byteCount];
							dataInputStream.read(byteData, 0, byteCount);
							Book document = new Book(1);
							document.stored = true;
							document.deserialize(byteData);
							items.addElement(document);
						}
					}

					lastSaveTime = dataInputStream.readLong();
					pollState = dataInputStream.readInt();
					tickCount = dataInputStream.readInt();
					networkMode = dataInputStream.readInt();
					signatureCode = readString(dataInputStream);
					extraData = readString(dataInputStream);
					// Returning inside try still runs the finally block, which closes both streams
					// and the record store.
					return;
				}

				recordStore.closeRecordStore();
				recordStore = null;
			} catch (Exception exception) {
				resetSettings();
				extraData = null;
				lastSaveTime = 0L;
				pollState = AppConfig.readerState;
				tickCount = AppConfig.readerState;
				networkMode = 0;
				items.removeAllElements();
				return;
			} finally {
				// When no record was found the streams are still null, so close throws, and the
				// empty catch absorbs it.
				try {
					dataInputStream.close();
				} catch (Exception ignored) {
				}

				try {
					byteArrayInputStream.close();
				} catch (Exception ignored) {
				}

				try {
					if (recordStore != null) {
						recordStore.closeRecordStore();
						recordStore = null;
					}
				} catch (Exception ignored) {
				}

			}

		}
	}

	/**
	 * A null or empty value is written as the placeholder word, so each string field always takes
	 * at least one UTF entry in the record.
	 */
	private static void writeString(String value, DataOutputStream stream) {
		try {
			if (value != null && !value.equals("")) {
				stream.writeUTF(value);
				return;
			}

			stream.writeUTF("unknown");
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * Returns null when the stored text equals the placeholder in any letter case, reversing
	 * writeString; a read failure also returns null.
	 */
	private static String readString(DataInputStream stream) {
		try {
			String text;
			if (!(text = stream.readUTF()).toLowerCase().equals("unknown")) {
				return text;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return null;
	}

	/**
	 * Picks the storage root: the memory card path from the system property, or a fixed drive path
	 * when that property is missing or empty. Mode 3 is Connector.READ_WRITE.
	 */
	public static void initStorage() {
		FileConnection fileConnection = null;

		try {
			String rootPath;
			if ((rootPath = System.getProperty("fileconn.dir.memorycard")) == null || rootPath.equals("")) {
				rootPath = "file:///E:/";
			}

			if ((fileConnection = (FileConnection) Connector.open(rootPath, 3)) != null && fileConnection.exists() && fileConnection.canWrite()) {
				fileConnection.close();
				fileConnection = null;

				try {
					// Falls back to the wider search when the app folder cannot be created or
					// opened under the memory card root.
					if (!ensureAppDirectory(rootPath)) {
						searchStorage();
					}
				} catch (Exception exception) {
					searchStorage();
				}
			} else {
				if (fileConnection != null) {
					fileConnection.close();
					fileConnection = null;
				}

				searchStorage();
			}
		} catch (Exception exception) {
			exception.printStackTrace();

			// The fallback search runs even after an unexpected failure, so storagePath still gets
			// a chance to point at a usable root.
			try {
				if (fileConnection != null) {
					fileConnection.close();
					fileConnection = null;
				}

				searchStorage();
			} catch (Exception retryException) {
				exception.printStackTrace();
			}
		} finally {
			try {
				if (fileConnection != null) {
					fileConnection.close();
				}
			} catch (Exception ignored) {
			}

		}

	}

	/**
	 * Tries fixed drive paths first, then the graphics, photos and music folders from system
	 * properties (skipped when a property is null or empty), then every file system root. It stops
	 * at the first place where ensureAppDirectory succeeds.
	 */
	private static void searchStorage() {
		try {
			Vector paths = new Vector();
			paths.addElement("file:///C:/");
			paths.addElement("file:///C:/other/");
			boolean found = false;
			paths.addElement(System.getProperty("fileconn.dir.graphics"));
			paths.addElement(System.getProperty("fileconn.dir.photos"));
			paths.addElement(System.getProperty("fileconn.dir.music"));
			FileConnection fileConnection;
			Enumeration folderList;
			Object element;
			String path;
			int i;
			for (i = 0; i < paths.size(); ++i) {
				if ((element = paths.elementAt(i)) != null) {
					path = element.toString();
					if (path != null && path.length() > 0) {
						found = ensureAppDirectory(path);
						if (found) {
							return;
						}
					}
				}
			}

			Enumeration roots = FileSystemRegistry.listRoots();

			while (roots.hasMoreElements()) {
				Object root = roots.nextElement();
				found = false;
				path = "file:///" + root.toString();

				try {
					fileConnection = (FileConnection) Connector.open(path, 3);
					try {
						found = ensureAppDirectory(path);
						if (found) {
							return;
						}

						// The listing is taken before the connection closes, and its entries are
						// then probed one by one as subfolders of this root.
						folderList = fileConnection.list();
					} finally {
						fileConnection.close();
					}

					while (folderList.hasMoreElements()) {
						String name = folderList.nextElement().toString();

						try {
							FileConnection folderConnection = (FileConnection) Connector.open(path + name, 3);
							if (folderConnection != null && folderConnection.isDirectory() && folderConnection.canWrite() && folderConnection.canRead()) {
								folderConnection.close();
								// Only the first readable and writable subfolder of each root is
								// tried; whatever the result, the loop then leaves this root and
								// moves on to the next one.
								if (ensureAppDirectory(path + name)) {
									return;
								}
								break;
							}

							if (folderConnection != null) {
								folderConnection.close();
							}
						} catch (Exception ignored) {
						}
					}
				} catch (Exception ignored) {
				}
			}
		} catch (Exception ignored) {
		}

	}

	/**
	 * Sets storagePath to the root before trying, so after a failed search it holds the last root
	 * tried, not a working one.
	 */
	private static boolean ensureAppDirectory(String rootPath) {
		FileConnection fileConnection;
		boolean created = false;
		storagePath = rootPath;
		fileConnection = null;

		try {
			fileConnection = (FileConnection) Connector.open(rootPath + "QQReader/", 3);
			if (!fileConnection.exists()) {
				fileConnection.mkdir();
			} else if (!fileConnection.isDirectory()) {
				fileConnection.delete();
				fileConnection.mkdir();
			}

			// usable only if the folder now exists and is writable
			if (fileConnection != null && fileConnection.exists() && fileConnection.canWrite()) {
				created = true;
			}
		} catch (Exception exception) {
			created = false;
		} finally {
			try {
				if (fileConnection != null) {
					fileConnection.close();
				}
			} catch (Exception exception) {
			}

		}

		return created;
	}

	/**
	 * Builds a zero-padded "year-month-day  hour:minute" string with two spaces between date and
	 * time. Calendar field 2 is the zero-based month, so a raw value of 2 becomes 3 and is printed
	 * as "03".
	 */
	public static String formatDate(long timePoint) {
		Calendar calendarInstance;
		(calendarInstance = Calendar.getInstance()).setTime(new Date(timePoint));
		StringBuffer resultBuffer = new StringBuffer();
		// Field numbers are the Calendar constants: 1 is YEAR, 5 is DAY_OF_MONTH, 11 is
		// HOUR_OF_DAY and 12 is MINUTE.
		resultBuffer.append(calendarInstance.get(1));
		resultBuffer.append("-");
		int month;
		if ((month = calendarInstance.get(2) + 1) < 10) {
			resultBuffer.append(0);
		}

		resultBuffer.append(month);
		resultBuffer.append("-");
		int day;
		if ((day = calendarInstance.get(5)) < 10) {
			resultBuffer.append(0);
		}

		resultBuffer.append(day);
		resultBuffer.append("  ");
		int hour;
		if ((hour = calendarInstance.get(11)) < 10) {
			resultBuffer.append(0);
		}

		resultBuffer.append(hour);
		resultBuffer.append(":");
		int minute;
		if ((minute = calendarInstance.get(12)) < 10) {
			resultBuffer.append(0);
		}

		resultBuffer.append(minute);
		return resultBuffer.toString();
	}

	/**
	 * Same as formatDate, but with a single space and seconds (field 13) added, for example hour
	 * 9, minute 5, second 7 gives "09:05:07".
	 */
	public static String formatDateTime(long timePoint) {

		Calendar calendarInstance;
		(calendarInstance = Calendar.getInstance()).setTime(new Date(timePoint));
		StringBuffer resultBuffer = new StringBuffer();
		resultBuffer.append(calendarInstance.get(1));
		resultBuffer.append("-");
		int month;
		if ((month = calendarInstance.get(2) + 1) < 10) {
			resultBuffer.append(0);
		}

		resultBuffer.append(month);
		resultBuffer.append("-");
		int day;
		if ((day = calendarInstance.get(5)) < 10) {
			resultBuffer.append(0);
		}

		resultBuffer.append(day);
		resultBuffer.append(" ");
		int hour;
		if ((hour = calendarInstance.get(11)) < 10) {
			resultBuffer.append(0);
		}

		resultBuffer.append(hour);
		resultBuffer.append(":");
		int minute;
		if ((minute = calendarInstance.get(12)) < 10) {
			resultBuffer.append(0);
		}

		resultBuffer.append(minute);
		resultBuffer.append(":");
		int second;
		if ((second = calendarInstance.get(13)) < 10) {
			resultBuffer.append(0);
		}

		resultBuffer.append(second);
		return resultBuffer.toString();
	}

	/**
	 * Does nothing on completion; the reply is handled through applyUpdateResponse.
	 */
	public final void onComplete(HttpRequest request, HttpRequest response) {
	}

	/**
	 * Hides the bookshelf progress bar on failure so it does not stay on screen, then asks for a
	 * repaint.
	 */
	public final void onError(HttpRequest failedRequest, HttpRequest errorResponse) {
		if (BookshelfScreen.progressBar != null) {
			BookshelfScreen.progressBar.setVisible(false);
			MainCanvas.requestRepaint();
		}

	}

	/**
	 * Acts only on stage 6, where it hides the progress bar and, if no update is needed and the
	 * user asked to see the result, centers the loading label just above the main menu. It always
	 * returns true.
	 */
	public final boolean onStageChanged(HttpRequest request, HttpRequest response, int stage) {

		if (stage == 6) {
			if (BookshelfScreen.progressBar != null) {
				BookshelfScreen.progressBar.setVisible(false);
				if (showUpdateDialog && updateType == 0) {
					MainScreen.loading.setMessage("\u5F53\u524D\u7248\u672C\u4E3A\u6700\u65B0\u7248");
					MainScreen.loading.setX((MainScreen.getInstance().getWidth() - MainScreen.loading.getWidth()) / 2);
					MainScreen.loading.setY(MainScreen.getInstance().menu.getY() - MainScreen.loading.getHeight2());
					MainScreen.loading.setVisible(true);
				}

				MainCanvas.requestRepaint();
			}

		}

		return true;
	}

	/**
	 * Each key is read in its own try block, so a missing or bad field leaves that field's
	 * previous value in place and the other fields are still applied.
	 */
	public static void applyUpdateResponse(BookParser response) {
		try {
			try {
				updateType = Integer.parseInt(response.book.get("update_type").toString());
			} catch (Exception exception) {
			}

			try {
				updateIntro = response.book.get("update_intro").toString();
			} catch (Exception exception) {
			}

			try {
				String userIdValue;
				// The user id is stored in lower case.
				if (null != (userIdValue = response.book.get("userid").toString().toLowerCase())) {
					userId = userIdValue;
				}
			} catch (Exception exception) {
			}

			try {
				updateUrl = response.book.get("update_url").toString();
			} catch (Exception exception) {
			}

			try {
				updateVersion = response.book.get("update_version").toString();
			} catch (Exception exception) {
			}

			String message;
			if (updateType > 0) {

				// Waits in 500 ms steps until the canvas finishes loading, capped at 20 attempts,
				// which is about 10 seconds, before showing the dialog.
				for (int attempt = 0; MainCanvas.loadStep < MainCanvas.loadStepCount && attempt < 20; ++attempt) {
					Thread.sleep(500L);
				}
				// A server intro text takes priority; otherwise type 1 gets a fixed message and
				// other types get a message that includes the version number.
				if (updateIntro == null) {
					if (updateType == 1) {
						message = "\u68C0\u67E5\u5230\u6709\u65B0\u7248\u672C\uFF0C\u9700\u8981\u60A8\u5347\u7EA7\u540E\u624D\u80FD\u7EE7\u7EED\u4F7F\u7528";
					} else {
						message = "\u68C0\u67E5\u5230\u6709\u65B0\u7248\u672C\uFF1A" + updateVersion + "\u662F\u5426\u7ACB\u5373\u4E0B\u8F7D\uFF1F";
					}
				} else {
					message = updateIntro;
				}
				// The button labels depend on the update type: type 1 offers only upgrading or
				// leaving, while other types can be put off.
				ConfirmDialog dialogInstance = new ConfirmDialog(-1, message, updateType == 1 ? "\u7ACB\u5373\u5347\u7EA7" : "\u786E\u5B9A", updateType == 1 ? "\u9000\u51FA" : "\u4E0B\u4E00\u6B21", null);

				MainCanvas.getInstance().getCurrentScreen().showDialog(dialogInstance);
			} else {
				// No update is pending, so the counter is cleared and the progress bar hidden
				// before any result message is shown.
				pendingCount = 0;
				if (BookshelfScreen.progressBar != null) {
					BookshelfScreen.progressBar.setVisible(false);
				}

				if (showUpdateDialog) {
					if (updateIntro != null && !updateIntro.equals("")) {
						message = updateIntro;
					} else {
						message = "\u5F53\u524D\u7248\u672C\u4E3A\u6700\u65B0\u7248";
					}
					MainScreen.loading.setMessage(message);

					MainScreen.loading.setX((MainScreen.getInstance().getWidth() - MainScreen.loading.getWidth()) / 2);
					MainScreen.loading.setY(MainScreen.getInstance().menu.getY() - MainScreen.loading.getHeight2());
					MainScreen.loading.setVisible(true);
				}
			}

			// Recording the time here restarts the one-week interval that checkUpdate measures.
			lastCheckTime = System.currentTimeMillis();
			MainCanvas.requestRepaint();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * Falls back to a fixed device string when none is set or it is empty.
	 */
	public static String getDeviceType() {
		if (deviceType != null && !deviceType.equals("")) {
			return deviceType;
		}

		return "nokia s40 3.0";
	}

	/**
	 * Reads the digit at position 2*index, for example index 1 with "357102" reads the character
	 * at position 2, '7', and returns 7. Non-digits, digits above 7 and indexes outside 0 to 2 all
	 * give 0.
	 */
	public static int getSignatureFirst(int index) {
		if (index >= 0 && index <= 2) {
			char signatureChar;
			int signatureValue;
			if ((signatureValue = Character.digit(signatureChar = signatureCode.charAt(index << 1), 10)) >= 0 && signatureValue <= 7) {
				return signatureValue;
			}
		}

		return 0;
	}

	/**
	 * Reads the digit at position 2*index+1 under the same rules, so index 1 with "357102" reads
	 * '1' and returns 1.
	 */
	public static int getSignatureSecond(int index) {
		if (index >= 0 && index <= 2) {
			char signatureChar;
			int signatureValue;
			if ((signatureValue = Character.digit(signatureChar = signatureCode.charAt((index << 1) + 1), 10)) >= 0 && signatureValue <= 7) {
				return signatureValue;
			}
		}

		return 0;
	}

	/**
	 * The image cache is cleared only when the mode actually changes, so setting the same mode
	 * again keeps cached images.
	 */
	public static void setNetworkMode(int mode) {
		if (networkMode != mode) {
			networkMode = mode;
			ImageCache.clearCache();
		}

	}

	/**
	 * For example, a last check eight days ago gives 691,200,000 ms, more than the limit, so a
	 * request is sent, provided updateMode still equals AppConfig.readerState.
	 */
	public static void checkUpdate() {

		try {
			// Reset first so that checking is true only when this call actually started a request.
			checking = false;
			long currentTime;
			// 604800000 ms is one week
			if ((currentTime = System.currentTimeMillis()) - lastCheckTime > 604800000L && lastCheckTime > 0L && updateMode == AppConfig.readerState) {
				createUpdateRequest();
				checking = true;
				MainCanvas.getInstance().refresh();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * Builds a GET request with the version-check header, passes the singleton as its listener so
	 * the callbacks above run, and stores the NetworkManager send result as its body. It returns
	 * null if any step throws.
	 */
	public static HttpRequest createUpdateRequest() {
		try {
			HttpRequest requestInstance;
			(requestInstance = new HttpRequest(AppConfig.updateVersionUrl, null, getInstance(), true)).setOutputStream((OutputStream) null);
			requestInstance.setMethod("GET");
			requestInstance.setHeader(AppConfig.checkVersionKey, "1");
			requestInstance.setHeader("Content-Type", "application/x-www-form-urlencoded");
			requestInstance.setBody(NetworkManager.getInstance().send(requestInstance));

			return requestInstance;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

}
