package unnamed;

import com.tencent.mqqreader.MQQReader;

import java.io.DataInputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class FileBrowser implements CommandListener {
	private String currentPath;
	private Command addToShelfCommand;
	private Command openCommand;
	private Command viewPropertiesCommand;
	private Command cancelCommand;
	private Image dirIcon;
	private Image fileIcon;
	private List fileList = null;
	/**
	 * Preview length for shelf descriptions: screen width minus 40 pixels, divided by the width of
	 * a wide CJK glyph. For example, (240 - 40) / 12 gives 16 characters.
	 */
	private int charsPerLine = 0;

	public FileBrowser() {
		this.addToShelfCommand = new Command("添加到书架", 8, 1);
		this.openCommand = new Command("打开", 8, 1);
		this.viewPropertiesCommand = new Command("查看属性", 8, 1);
		this.cancelCommand = new Command("取消", 2, 1);
		this.currentPath = "/";
		this.dirIcon = ImageCache.loadResImage("dir.png");
		this.fileIcon = ImageCache.loadResImage("file.png");
		this.charsPerLine = (MainCanvas.getInstance().getWidth() - 40)
				/ AppConfig.smallFont.charWidth('中');
	}

	/**
	 * Commands are matched by identity, and the cast assumes that only the browser List sends
	 * events here. Add and open pass the selected name to a new thread instead of doing that work
	 * inside this callback.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		List list = (List) displayable;
		if (command == this.addToShelfCommand) {
			UserStats.getInstance().menuCounts[26]++;
			if (list.size() > 0) {
				String selected = list.getString(list.getSelectedIndex());
				new Thread(new TxtFileOpener(this, selected)).start();
			}
		} else if (command == this.openCommand) {
			UserStats.getInstance().menuCounts[27]++;
			if (list.size() > 0) {
				String selected = list.getString(list.getSelectedIndex());
				new Thread(new FileEntryOpener(this, selected)).start();
			}
		} else if (command == this.cancelCommand) {
			MainCanvas.setDisplayable(null);
		} else if (command == this.viewPropertiesCommand) {
			UserStats.getInstance().menuCounts[28]++;
			if (list.size() > 0) {
				String selected = list.getString(list.getSelectedIndex());
				try {
					// The parent-folder entry has no file behind it, so it gets no properties
					// dialog.
					if (selected.equals("..(上级文件夹)"))
						return;
					String filePath = "file:///" + this.currentPath + selected;
					// A bookshelf record for this URL is shown as is. Otherwise a temporary item
					// is built, and the file size is stored in lastModified, as addFileToShelf
					// also does.
					DownloadItem item = RecordStoreCache.getEntryByName(filePath);
					if (item == null) {
						item = new DownloadItem(1);
						item.name = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());
						item.path = filePath;
						FileConnection fc = null;
						try {
							fc = (FileConnection) Connector.open(item.path, Connector.READ);
							if (fc != null && fc.exists())
								item.lastModified = fc.fileSize();
						} catch (SecurityException ex) {
							// On failure the dialog is still shown, using the error description
							// and a fileId of -1.
							MainCanvas.enterErrorMode();
							item.description = "本书编码错误，无法操作";
							item.fileId = -1;
						} catch (Exception e) {
							item.description = "本书编码错误，无法操作";
							item.fileId = -1;
						} finally {
							try {
								if (fc != null)
									fc.close();
							} catch (Exception ex) {
							}
						}
					}
					Displayable bookPropertiesDialog = AppSettings.buildBookInfoDialog(item, this.fileList);
					MainCanvas.setDisplayable(bookPropertiesDialog);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	final void addFileToShelf(String fileName, boolean openAfterAdd) {
		String filePath = "file:///" + this.currentPath + fileName;
		DownloadItem item = RecordStoreCache
				.getEntryByName(filePath);
		if (item == null) {
			FileConnection fc = null;
			DataInputStream in = null;
			try {
				item = new DownloadItem(1);
				item.name = filePath.substring(
						filePath.lastIndexOf('/') + 1,
						filePath.length() - 4);
				item.path = filePath;
				fc = (FileConnection) Connector.open(
						filePath, Connector.READ);
				if ((fc != null)
						&& (fc.exists())) {
					if (!(fc.canRead()))
						fc.setReadable(true);
					// only the first 1024 bytes are used to detect the encoding and build the preview
					byte[] buffer;
					// A file of 5000 bytes gets a 1024-byte buffer, and a 300-byte file gets 300
					// bytes. An empty file gives an empty buffer and a size of 0, which the check
					// below rejects.
					if (fc.fileSize() > 1024)
						buffer = new byte[1024];
					else
						buffer = new byte[(int) fc
								.fileSize()];
					in = fc.openDataInputStream();
					in.read(buffer);
					item.fileId = TextDecoder
							.detectEncoding(buffer);
					item.lastModified = fc
							.fileSize();
					String preview;
					// A null or empty decode marks the file as undecodable by setting fileId to
					// -1.
					if (((preview = TextDecoder.decodeText(buffer,
							item.fileId)) == null)
							|| (preview.equals(""))) {
						item.description = "本书编码错误，无法操作";
						item.fileId = -1;
					} else if (preview.length() > this.charsPerLine) {
						item.description = (preview.substring(0,
								this.charsPerLine) + "...");
					} else
						item.description = preview;
				}
				// A zero size or an undetected encoding shows an alert and returns early; the
				// finally block still closes the stream and the connection.
				if ((item.lastModified == 0L)
						|| (item.fileId < 0)) {
					Alert alert;
					(alert = new Alert("错误", "本书编码错误，无法操作", null,
							AlertType.ERROR)).setTimeout(1000);
					MQQReader.display.setCurrent(alert);
					return;
				}
			} catch (SecurityException ex) {
				MainCanvas.enterErrorMode();
				item.fileId = -1;
				item.description = "打开文件失败";
			} catch (Exception ex) {
				item.fileId = -1;
				item.description = "打开文件失败";
				ex.printStackTrace();
			} finally {
				try {
					if (in != null)
						in.close();
					if (fc != null)
						fc.close();
				} catch (Exception ex) {
				}
			}
		}
		try {
			// Catches both a failed read above and a cached record that was already marked with a
			// negative fileId.
			if (item.fileId < 0) {
				Alert alert;
				(alert = new Alert("错误", "本书编码错误，无法操作", null,
						AlertType.ERROR)).setTimeout(1000);
				MQQReader.display.setCurrent(alert);
				return;
			}
			// Only three results are handled: 0 means added, -1 means the book is already on the
			// shelf, and -2 means the 200-book limit is reached. Any other value does nothing.
			int result = MainScreen.getInstance().bookshelf.addBook(
					item, openAfterAdd);
			if (result == 0) {
				if (openAfterAdd) {
					// Only when page 2 is current does the reader take over; there lastMode is set
					// to 4 and the browser List is removed.
					if (MainCanvas.getInstance().currentPage != 2)
						return;
					ReaderCanvas.getInstance().lastMode = 4;
					MainCanvas.setDisplayable(null);
				} else {
					Alert alert;
					(alert = new Alert("添加到书架[5]", "已添加至书架", null,
							AlertType.INFO)).setTimeout(1000);
					MQQReader.display.setCurrent(alert);
				}
			} else if (result == -1) {
				// A duplicate that is type 106, or type 105 and not finished, is reopened instead
				// of reported. Page 2 is only selected if reopenBook succeeds, but the hand-over
				// below also runs if page 2 was already current.
				if ((openAfterAdd)
						&& ((item.fileType == 106) || ((item.fileType == 105) 
								&& (!item.finished)))) {
					if (ReaderCanvas.getInstance().reopenBook(
							item)) {
						MainCanvas.getInstance().setCurrentPage(2);
					}
					if (MainCanvas.getInstance().currentPage == 2) {
						ReaderCanvas.getInstance().lastMode = 4;
						MainCanvas.setDisplayable(null);
					}
				} else {
					Alert alert;
					(alert = new Alert("添加到书架[5]", "本书已在书架中存在", null,
							AlertType.ERROR)).setTimeout(1000);
					MQQReader.display.setCurrent(alert);
				}
			} else if (result == -2) {
				Alert alert;
				(alert = new Alert("错误", "已达到书架上限200个，请删除一些后重试", null,
						AlertType.ERROR)).setTimeout(1000);
				MQQReader.display.setCurrent(alert);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The List is built only once; later calls show the existing List again with whatever folder
	 * it last displayed.
	 */
	public final void showRootList() {
		try {
			if (this.fileList == null) {
				// Type 3 is List.IMPLICIT, so selecting an entry fires openCommand through
				// setSelectCommand.
				this.fileList = new List(this.currentPath, 3);
				this.fileList.setTitle(this.currentPath);
				Enumeration roots;
				if (((roots = FileSystemRegistry.listRoots()) != null)
						&& (this.fileList != null)) {
					while (roots.hasMoreElements()) {
						String root;
						if ((root = (String) roots.nextElement())
								.toLowerCase().charAt(root.length() - 1) == '/') {
							this.fileList.append(root, this.dirIcon);
						} else if ((root.toLowerCase().endsWith("txt"))
								|| (root.toLowerCase().endsWith("ext"))) {
							this.fileList.append(root, this.fileIcon);
							break;
						}
					}
					this.fileList.setSelectCommand(this.openCommand);
					this.fileList.addCommand(this.cancelCommand);
					this.fileList.addCommand(this.addToShelfCommand);
					this.fileList.addCommand(this.viewPropertiesCommand);
					this.fileList.setCommandListener(this);
				}
			}
			MainCanvas.setDisplayable(this.fileList);
		} catch (SecurityException e) {
			// Other exceptions are ignored, and nothing is displayed, because setDisplayable sits
			// inside the try block.
			MainCanvas.enterErrorMode();
		} catch (Exception e) {
		}
	}

	/**
	 * Clears the List and fills it for currentPath. Roots come from FileSystemRegistry, and any
	 * other folder is listed through a FileConnection, with the parent entry placed first.
	 */
	private void refreshList() {
		Enumeration entries = null;
		FileConnection dirConnection = null;
		try {
			this.fileList.setTitle(this.currentPath);
			this.fileList.deleteAll();
			if ("/".equals(this.currentPath)) {
				entries = FileSystemRegistry.listRoots();
			} else if ((dirConnection = (FileConnection) Connector
					.open("file:///" + this.currentPath)) != null) {
				entries = dirConnection.list();
				this.fileList.append("..(上级文件夹)", this.dirIcon);
			}
			if ((entries != null) && (this.fileList != null)) {
				while (entries.hasMoreElements()) {
					String entry;
					if (((entry = (String) entries.nextElement()) == null)
							|| (entry.equals(""))) {
						continue;
					}
					if (entry.charAt(entry.length() - 1) == '/') {
						this.fileList.append(entry, this.dirIcon);
					} else if (entry.toLowerCase().endsWith("txt")) {
						String entryPath;
						DownloadItem cached;
						// known files inside the QQReader folder are only listed for type 106 or unfinished type 105
						if (((entryPath = "file:///" + this.currentPath + entry)
								.indexOf("QQReader/") == -1)
								|| ((cached = RecordStoreCache
										.getEntryByName(entryPath)) == null)
								|| (cached.fileType == 106)
								|| ((cached.fileType == 105) && (!cached.finished)))
							this.fileList.append(entry, this.fileIcon);
					}
				}
				if (dirConnection != null)
					dirConnection.close();
			}
		} catch (SecurityException e) {
			// Setting fileList to null makes the next showRootList call build a new List, starting
			// from the roots.
			this.fileList = null;
			this.currentPath = "/";
			MainCanvas.enterErrorMode();
		} catch (Exception e) {
			e.printStackTrace();
			// A folder that cannot be listed returns the browser to the root list.
			if (!"/".equals(this.currentPath)) {
				this.currentPath = "/";
				// The recursion stops after one level, because at "/" this branch does not recurse
				// again.
				refreshList();
			}
		} finally {
			try {
				if (dirConnection != null)
					dirConnection.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * At the root, the chosen name becomes the whole path, such as "E:/". For the parent entry,
	 * the last '/' before the trailing one is found: "E:/books/" becomes "E:/", and "E:/" becomes
	 * "/". Any other name is appended, and every case that changes the path ends in refreshList.
	 */
	final void changeDirectory(String dirName) {
		if (this.currentPath.equals("/"))
			if (dirName.equals("..(上级文件夹)"))
				return;
			else
				this.currentPath = dirName;
		else if (dirName.equals("..(上级文件夹)")) {
			int slash;
			if ((slash = this.currentPath.lastIndexOf('/',
					this.currentPath.length() - 2)) != -1)
				this.currentPath = this.currentPath.substring(0, slash + 1);
			else
				this.currentPath = "/";
		} else
			this.currentPath += dirName;
		refreshList();
	}
}
