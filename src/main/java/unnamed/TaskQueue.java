/*
 * Keeps the list of download items and a DownloadQueue dispatcher that holds a reference back to
 * this list. handleEvent applies the dispatcher's event codes to an item. Code 4 moves the item
 * onto the bookshelf, saves it, and marks it state 105 with fileId 4 and lastModified set to its
 * total size, the values ChapterLoader later uses as encoding row and byte count. startNext and
 * checkPending scan item states to choose or report the active download.
 */
package unnamed;

import java.util.Vector;

public final class TaskQueue {
	private Vector tasks = new Vector();
	public DownloadQueue dispatcher = new DownloadQueue(this);

	public TaskQueue() {
		this.dispatcher.setTaskList(this);
	}

	public final ReadProgress getTask(int index) {
		return (ReadProgress)this.tasks.elementAt(index);
	}

	public final int getCount() {
		return this.tasks.size();
	}

	public final void handleEvent(ReadProgress progress, int eventType) {
		try {
			// A progress that is not a DownloadItem throws here and is only printed.
			DownloadItem item = (DownloadItem)progress;
			switch(eventType) {
			case 0:
				BookshelfScreen.needsRedraw = true;
				return;
			case 1:
			case 5:
				return;
			case 3:
				item.state = 104;
				BookshelfScreen.needsRedraw = true;
				return;
			case 4:
				this.tasks.removeElement(item);
				item.downloadedSize2 = System.currentTimeMillis();
				if(item.downloading) {
					item.finished = true;
				}

				MainScreen.getInstance().bookshelf.appendBook(item, false);
				BookStore.saveBook(item);
				item.state = 105;
				item.lastModified = progress.totalSize;
				item.fileId = 4;
				BookshelfStore.save(item);
				// The bookshelf is only told of the finished download when page 0 shows with no
				// other displayable and the settings match.
				if(MainCanvas.getInstance().currentPage == 0 && MainCanvas.currentDisplayable == null && Settings.backgroundColor == UiConfig.logLevel) {
					MainScreen inst = MainScreen.getInstance();
					// an open panel or dialog keeps the screen as it is
					if(BookReaderScreen.loadingPanel.isVisible() || BookshelfScreen.progressDialog.isVisible()) {
						return;
					}

					if(inst.menu != null) {
						inst.setMenu((Menu)null);
					}

					MainScreen.getInstance().bookshelf.notifyDownloadComplete(item);
				}

				BookshelfScreen.needsRedraw = false;
				MainCanvas.resumeRendering();
				return;
			default:
				return;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	public final boolean checkPending(boolean openAll) {
		try {
			boolean found = false;
			Settings.lastOpenedFile = null;

			for(int i = 0; i < this.tasks.size(); ++i) {
				DownloadItem task = (DownloadItem)this.tasks.elementAt(i);
				if(task.state == 101) {
					found = true;
					// Keeps the first waiting item's url; without openAll, an item found later at
					// state 100 does not replace it.
					if(Settings.lastOpenedFile == null) {
						Settings.lastOpenedFile = task.url;
					}
				}

				if(task.state == 100) {
					if(openAll) {
						Settings.lastOpenedFile = task.url;
					}

					return true;
				}
			}

			return found;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public final void addTask(DownloadItem task) {
		this.tasks.addElement(task);
	}

	public final void removeTask(DownloadItem task) {
		this.tasks.removeElement(task);
	}

	public final void cancelTask(DownloadItem task) {
		this.dispatcher.enqueue(task);
	}

	public final void startNext() {
		try {
			DownloadItem item = null;
			int next = -1;

			// every unfinished task waits; the first one starts unless one is already at state 100
			for(int i = 0; i < this.tasks.size(); ++i) {
				item = (DownloadItem)this.tasks.elementAt(i);
				if(item.state != 105 && item.state != 106) {
					if(next < 0) {
						next = i;
					}

					if(item.state == 100) {
						next = i;
					} else {
						item.state = 101;
					}
				}
			}

			// Nothing is enqueued when the chosen item is already at 100; states 0 and 0 both
			// become 101 and the first is enqueued.
			if(next >= 0 && next < this.tasks.size() && (item = (DownloadItem)this.tasks.elementAt(next)).state != 100) {
				this.dispatcher.enqueue(item);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	public final void stopAll() {
		try {
			this.dispatcher.cancelAll();
			Settings.lastOpenedFile = null;
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	public final void schedule(DownloadItem task) {
		this.dispatcher.deleteFile(task);
	}
}
