/*
 * Scans every file-system root for .txt books and lists them on a screen where each can be opened,
 * added to the bookshelf or inspected. getInstance keeps one screen, and hide builds its header,
 * footer, progress bar, list and action menu, so it must run before startSearch. startSearch
 * resets the shared static store and counters and starts an OwnerTask thread. scanAllRoots hands
 * each root to scanPath, which recurses through directories, probes each new text file's encoding
 * and inserts it into the local store in descending lastModified order. While the progress bar
 * shows, keys only cancel through the volatile stopped flag, and paintCover removes the bar once
 * searchDone is true.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;

public final class BookSearch extends MenuScreen implements ActionListener, Callback, ItemActionListener {
    
    /**
     * Counts directories entered by scanPath; startSearch resets it to 0.
     */
    private static int dirCount = 0;    //目录计数
    /**
     * Accepted text files in this search; scanPath stops descending once it equals the store's
     * maximum size.
     */
    private static int foundCount = 0;  //找到的txt文件计数
    
    /**
     * Volatile because the key handler sets it while a scan may be running; each scanPath call and
     * directory loop checks it, so setting it unwinds the whole recursion.
     */
    public volatile boolean stopped = false;
    
    /**
     * While the progress bar is visible, paintCover checks this flag on each paint and clears it
     * after removing the bar, so the finish steps run once per search.
     */
    public static boolean searchDone = false;
    
    private static BookSearch instance = null;
    
    private ListView2 bookList = null;
    /**
     * Shared local store that the list shows directly and that scanPath fills through
     * BookshelfStore.
     */
    private static RecordStoreCache library = null;
    private ProgressBar progressView = null;
    
    
	private Menu actionMenu;
    
    private MessageBox messageBox = null;
    
	/**
	 * Selects which menuCounts slots onCommand increments; startSearch clears it.
	 */
	public static boolean alternateMode = false;
    
    private String[] menuLabels = {
        "打开",
        "添加到书架[5]",
        "查看属性"
    };
	
    /**
     * Consecutive up or down presses; ten in a row show a key hint in the footer.
     */
    private int upRepeat = 0;
    private int downRepeat = 0;
    
    private BookSearch() {
        library = BookshelfStore.getLocalShelf();
    }
    
    /**
     * Lazily creates the single screen; the constructor also binds the static library to the local
     * shelf.
     */
    public static BookSearch getInstance() {
        if (instance == null) {
            instance = new BookSearch();
        }
        return instance;
    }
    
    /**
     * Besides calling super.hide, builds every child view, so bookList, progressView, footer and
     * messageBox are null until this has run once.
     */
    public final void hide() {
        try {
            super.hide();
            
            String title="自动查找";
			
            
            header = new StatusBar2(title, null, true);
            setHeader(header);
            
            footer = new StatusBar(this);
            footer.setTitle("\u83dc\u5355");
            footer.setSubtitle("\u8fd4\u56de");                
            footer.setCallback((Callback) this);
            setFooter(footer);
            
            // The bar takes the bottom quarter just above the footer: with height 320 and a
            // 30-pixel footer it sits at getPosY()+210 and is 80 high.
            progressView = new ProgressBar(true);
            progressView.setWidth(this.getWidth2());
            progressView.setHeight(this.getHeight2()/4);
            progressView.setPosition(0, getPosY() + this.getHeight2()-footer.getHeight2()-this.getHeight2()/4);
            progressView.setVisible(false);
            
    		// The list fills the height between header and footer and starts right below the
    		// header.
    		bookList = new ListView2(3, this.getWidth2(), this.getHeight2()-header.getHeight2()-footer.getHeight2(), null);
            bookList.showScrollBar = true;
            bookList.setPosX(0);
            bookList.setPosY(header.getHeight2());
            bookList.layout();
            bookList.iconGap = 6;
            bookList.textGap = 2;
            
            // The list shows the shared store itself, so entries scanPath inserts appear without
            // copying.
            bookList.items = library;
            
            this.addChild(bookList);
            this.setFocus(bookList);
            
			try {
				this.actionMenu = new Menu(this.getWidth2() / 2, UiMetrics.titleFontSize, this);
				
				// 100: 打开, 101: 添加到书架, 102: 查看属性
				this.actionMenu.addItem(-1, true, -1, false, this.menuLabels[0], null, false, 100);
				this.actionMenu.addItem(-1, true, -1, false, this.menuLabels[1], null, false, 101);
				this.actionMenu.addItem(-1, true, -1, false, this.menuLabels[2], null, false, 102);
				// Anchored at the footer's top-left corner so the menu opens upward from the soft
				// key.
				this.actionMenu.place(this.getPosX(), this.footer.getPosY(), null, Graphics.BOTTOM | 
						Graphics.LEFT);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
 			
            messageBox = new MessageBox();
            messageBox.setVisible(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }        
    }
    
    
    /**
     * Needs hide to have created bookList and progressView; otherwise the exception is caught and
     * printed and no thread starts.
     */
    public final void startSearch() {
        try {
            stopped = false;
            searchDone = false;
            alternateMode = false;                    
            
            bookList.scrollOffset = 0;            
            bookList.reset();
            
            // Clears the shared store before scanning, so results from a previous search are
            // dropped.
            BookshelfStore.resetLocal();
            
            dirCount = 0;
            foundCount = 0;
            progressView.setLabel("共找到"+foundCount+"本");
            progressView.setVisible(true);
            MainCanvas.repaintNeeded = true;
            new Thread(new OwnerTask(this)).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    /**
     * The current entry may be null on an empty list; addToShelf then does nothing.
     */
    public final void onCommand(int cmd) {
        DownloadItem book = (DownloadItem)bookList.getCurrentItem();            
            
        switch (cmd) {            
            // Command 100 adds and opens, 101 only adds, 102 shows the info dialog.
            case 100:
                if (alternateMode) {
                    UserStats.getInstance().menuCounts[29]++;
                } else {
                    UserStats.getInstance().menuCounts[23]++;
                }
                addToShelf(book, true);
                break;

            case 101:
                if (alternateMode) {
                    UserStats.getInstance().menuCounts[30]++;
                } else {
                    UserStats.getInstance().menuCounts[24]++;
                }
                addToShelf(book, false);
                break;
                
            case 102:
                if (alternateMode) {
                    UserStats.getInstance().menuCounts[31]++;
                } else {
                    UserStats.getInstance().menuCounts[25]++;
                }
                MainCanvas.setDisplayable(AppSettings.buildBookInfoDialog(book, null));
                break;
                    
            default:
                break;
        }
    }      
    
    
    /**
     * With no menu open, the action menu is installed only when the list has entries, and its
     * three items are enabled only when the store is non-empty; an open menu is activated instead.
     * Always reports the command handled.
     */
    public final boolean updateCommands() {
    	if (this.menu == null) {
    		if (this.bookList != null && this.bookList.getCount() > 0) {
    			this.actionMenu.setChecked(0, this.library.getCount() != 0);
				this.actionMenu.setChecked(1, this.library.getCount() != 0);
				this.actionMenu.setChecked(2, this.library.getCount() != 0);
				this.actionMenu.focusFirstChecked();
				this.setMenu(this.actionMenu);
    		}
    	} else {
    		this.menu.activate();
    	}
        return true;
    }
    
    /**
     * Goes back to page 0 only when no menu is open, and consumes the key either way.
     */
    public final boolean onBack() {
        if (this.menu == null) {
        	MainCanvas.getInstance().setCurrentPage(0);
        }
        return true;
    }            
    
    
    /**
     * Order matters: theme keys first, then a visible message box or progress bar swallow all
     * keys; during a search only the right soft key acts, by setting stopped.
     */
    public final boolean onKeyPressed(int keyCode) {
        if (MenuScreen.handleThemeKey(keyCode)) {
            UserStats.getInstance().shortcutCounts[19]++;
            return true;
        }
        if (messageBox.isVisible()) {
            return true;
        }
        
        if (progressView.isVisible()) {
            if (MainCanvas.isRightSoftKey(keyCode)) {
                stopped = true;
            }
            return true;
        }
        
        // Any key other than up or down resets both repeat counters, and each direction resets the
        // other: nine ups then a down leave upRepeat 0 and downRepeat 1.
        if (library.getCount() > 0) {                        
            if (MainCanvas.isUpKey(keyCode) || MainCanvas.isDownKey(keyCode)) {
                // ignore
            } else {
                upRepeat = 0;
                downRepeat = 0;
            }
            
            if (MainCanvas.isUpKey(keyCode)) {
                downRepeat = 0;
                if (++upRepeat == 10) {
                    upRepeat = 0;
                    footer.showText(KeyHints.upHints[0], 2000L);
                }
            }
            
            if (MainCanvas.isDownKey(keyCode)) {
                upRepeat = 0;
                if (++downRepeat == 10) {
                    downRepeat = 0;
                    footer.showText(KeyHints.downHints[0], 2000L);
                }    
            }
        }            
        
        // Shortcuts apply only when neither a popup nor a menu is open.
        if (this.popup != null) {
            
        } else if (this.menu != null) {
            
        } else {
            // Key code 53 is MIDP's '5' key, matching the "[5]" in the menu label; it adds without
            // opening and does not return, so the key still reaches the checks below and
            // super.onKeyPressed.
            if (keyCode == 53) {
                DownloadItem book = (DownloadItem)bookList.getCurrentItem();                
                addToShelf(book, false);
                UserStats.getInstance().shortcutCounts[5]++;
            }
            
            if (MainCanvas.isFireKey(keyCode)) {
                DownloadItem book = (DownloadItem)bookList.getCurrentItem();                
                addToShelf(book, true);
                return true;
                
            } else if (MainCanvas.isUpKey(keyCode) && bookList.getCount()>0 
                    && bookList.getSelected() == 0) {
                bookList.refresh();
                return true;
            } else if (MainCanvas.isDownKey(keyCode) && bookList.getCount()>0 
                    && bookList.getSelected() == bookList.getCount()-1) {
                bookList.resetScroll();
                return true;
            } else if (keyCode == 49 && bookList.getCount()>0) {
                UserStats.getInstance().shortcutCounts[0]++;
                bookList.pageUp();
                return true;
            } else if (keyCode == 52 && bookList.getCount()>0) {
                UserStats.getInstance().shortcutCounts[3]++;
                bookList.pageDown();
                return true;
            } else if (keyCode == 51 && bookList.getCount()>0) {
                bookList.resetScroll();
                UserStats.getInstance().shortcutCounts[2]++;
                return true;
            } else if (keyCode == 54 && bookList.getCount()>0) {
                bookList.refresh();
                UserStats.getInstance().shortcutCounts[6]++;
                return true;
            }
        }
        return super.onKeyPressed(keyCode);
    }        
    
    /**
     * Checks run in order: file still present, decodable encoding (scanPath stores fileId -1 when
     * decoding failed), then addBook's result code: 0 added, -1 already on the shelf, -2 shelf
     * full.
     */
    private void addToShelf(DownloadItem book, boolean open) {
        if (book == null) {
            return;
        }
        try {
            // 判断该书是否还存在
            if (!BookshelfStore.fileExists(book)) {
                messageBox.setText("本书已不存在");
                // Centres the box above the footer: with width 240 and a 180-wide box it sits at
                // getPosX()+30.
                messageBox.setPosX(this.getPosX() + (this.getWidth2()-messageBox.getWidth2())/2);
                messageBox.setPosY(footer.getPosY() - messageBox.getHeight2());
                messageBox.setVisible(true);
                return;
            }
            
            // 判断编码是否是错误的
            if (book.fileId < 0) {
                messageBox.setText("本书编码错误，" +//换行
                        "无法操作");
                messageBox.setPosX(this.getPosX() + (this.getWidth2()-messageBox.getWidth2())/2);
                messageBox.setPosY(footer.getPosY() - messageBox.getHeight2());
                messageBox.setVisible(true);
                return;
            }        
            
            int ret = MainScreen.getInstance().bookshelf.addBook(book, open);
            if (ret == 0) {
                // Opening gives no message; the confirmation only shows for a plain add.
                if (!open) {
                    messageBox.setText("已添加至书架");
                    messageBox.setPosX(this.getPosX()+ (this.getWidth2()-messageBox.getWidth2())/2);
                    messageBox.setPosY(footer.getPosY() - messageBox.getHeight2());
                    messageBox.setVisible(true);
                }                
            } else if (ret == -1) {
                // A book already on the shelf with type 106 or 105 is reopened in the reader when
                // opening was asked, switching to page 2 only if the reopen succeeds.
                if (open && (book.typeCode == 106
                		|| book.typeCode == 105
                        )) {
                    if (ReaderCanvas.getInstance().reopenBook(book)) {
                        MainCanvas.getInstance().setCurrentPage(2);
                    }
                    return;
                }
                messageBox.setText("本书已在书架中存在");          
                messageBox.setPosX(this.getPosX() + (this.getWidth2()-messageBox.getWidth2())/2);
                messageBox.setPosY(footer.getPosY() - messageBox.getHeight2());
                messageBox.setVisible(true);
            } else if (ret == -2) {
                messageBox.setText("已达到书架上限200个，" +//换行
                        "请删除一些后重试");
                messageBox.setPosX(this.getPosX() + (this.getWidth2()-messageBox.getWidth2())/2);
                messageBox.setPosY(footer.getPosY() - messageBox.getHeight2());
                messageBox.setVisible(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
        
    /**
     * Paints the progress bar, the message box or the list, then the footer. Returns true whenever
     * anything other than the bare list was drawn; for the list alone it returns the list's
     * overflowing flag.
     */
    public final boolean paintCover(Graphics g) {
        boolean refresh = false;
        if (progressView.isVisible()) {
            // Finishing a search hides the bar, clears searchDone so this runs once, flushes the
            // local store and shows the total for 5000 ms.
            if (searchDone) {
                progressView.resetSweep(0);
                progressView.setVisible(false);
                setPopup(null);                
                searchDone = false;
                BookshelfStore.flushLocal();
                MainCanvas.repaintNeeded = true;
                if (library.getCount() > 0) {
                    this.footer.showText("共" + library.getCount() + "本", 5000L);
                }               
                
                
                // Hitting the store's maximum means scanPath stopped early, so a dialog suggests
                // searching by directory instead.
                if(library.getCount() >= library.getMaxSize()){
                	setFocus(new MessageDialog(0,"已达到自动查找上限" + "500"+"本，" +//换行
                    "若列表中没有您需要的图书，建议按目录查找","确定","",this));
                	MainCanvas.resumeRendering();
                }
            } else {
                progressView.paint(g);
            }
            refresh = true;
        } else if (messageBox.isVisible()) {
            messageBox.paint(g);
            refresh = true;
        } else {
            bookList.paintItem(g);
            refresh = bookList.overflowing;
        }
        
        // draw footer
        if (footer != null && footer.isVisible()) {
            footer.paint(g);
            refresh = true;
        }
        return refresh;
    }
    

    /**
     * Labels follow the same priority as key handling: popup, then menu, then a running search,
     * then the list.
     */
    public final String getTitle() {
        if (this.popup != null) {
            return popup.getName();
        } else if (this.menu != null) {
            return "\u9009\u62e9";        
        } else if (this.progressView.isVisible()) {
            return "";
        } else {
            return "\u83dc\u5355";  
        }
    }
    
    public final String getSubtitle() {
        if (this.popup != null) {
            return popup.getValue();
        } else if (this.menu != null) {
            return "取消";
        } else if (progressView.isVisible()) {
            return "取消";
        } else {
            return "返回";  
        }
    }                
    
    /**
     * Shows the count again only when no search is running and the store has entries.
     */
    public final void onStop() {
        if (!progressView.isVisible() && library.getCount() > 0) {
            footer.showText("共" + library.getCount() + "本", 5000L);
        }
    }
    
    public final String getHint() {
        if (!progressView.isVisible() && popup == null) {
            return footer.getCurrentText();
        }
        return "";
    }
    
    /**
     * Only item id 0 is reported as consumed; all other ids return false.
     */
    public final boolean onItemSelect(int selectedId, SettingItem item) {
        boolean consumed = false;
        switch (selectedId) {
            case 0:
                consumed = true;
                break;
        }        
        return consumed;
    }
    
    /**
     * Paths ending in "/" are directories and recurse; other paths are kept only if they end in
     * ".txt" and contain neither "system" nor "log" anywhere, directory names included, ignoring
     * case.
     */
    private void scanPath(String rootPath) {
        if (stopped || foundCount == library.getMaxSize()) {
            return;
        }
        
        try {            
            if (rootPath.endsWith("/")) {
                dirCount++;
                FileConnection fc = (FileConnection)Connector.open(rootPath, Connector.READ);                

                Enumeration files = null;
                if (fc != null) {
                    try {
                        // The second argument also lists hidden entries; the connection is closed
                        // in finally once the enumeration is obtained.
                        files = fc.list("*", true);
                    } finally {
                        fc.close();
                    }
                }
                
                for (; files != null && files.hasMoreElements() && !stopped;) {
                    String name = files.nextElement().toString();
                    // 跳过以 $ 开头的文件，目录照常遍历
                    if (name.endsWith("/") || !name.toLowerCase().startsWith("$")) {
                        scanPath(rootPath + name);
                    }
                }
            } else if (!rootPath.toLowerCase().endsWith(".txt")) {
                return;
            } else if (rootPath.toLowerCase().indexOf("system") != -1 || rootPath.toLowerCase().indexOf("log") != -1) {
                return;
            } else {
                // Files already in the cache reuse their stored entry and skip probing.
                DownloadItem book = RecordStoreCache.getEntryByName(rootPath);
                if (book == null) {
                    book = new DownloadItem(1);
                    book.bookName = rootPath.substring(rootPath.lastIndexOf('/')+1, rootPath.length()-4);
                    book.url = rootPath;
                    
                    FileConnection fc = null;
                    DataInputStream dis = null;
                    try {
                        fc = (FileConnection)Connector.open(rootPath, Connector.READ);
                        if (fc != null && fc.exists()) {
                            // 修复文件的可读状态
                            if (!fc.canRead()) {
                                fc.setReadable(true);
                            }
                            // 读取至缓冲区
                            byte[] src;
                            // Only the first 256 bytes, or the whole file if smaller, are read for
                            // encoding detection.
                            if (fc.fileSize() > 256) {
                                src = new byte[256];
                            } else {
                                src = new byte[(int)fc.fileSize()];
                            }
                            dis = fc.openDataInputStream();
                            dis.read(src);                            
                            
                            book.fileId = TextDecoder.detectEncoding(src);
                            // lastModified holds the file size for newly probed files; the
                            // insertion below orders by this value.
                            book.lastModified = fc.fileSize();
                            String content = TextDecoder.decodeText(src, book.fileId);
                            // 检查编码转换是否出错
                            if (content == null || content.equals("")) {
                                // An empty or failed decode marks the entry with fileId -1, which
                                // addToShelf later rejects.
                                book.fileId = -1;
                            }                            
                            fc.close();
                            fc = null;
                            dis.close();
                        }                        
                    } catch (SecurityException se) {
                    	MainCanvas.enterErrorMode();
                    	stopped = true;
                    	return;
				    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            if (dis != null) {
                                dis.close();
                            }
                            if (fc != null) {
                                fc.close();
                            }
                        } catch (Exception ex) {
                        }
                    }
                    Thread.sleep(50);
                } else {
                    Thread.sleep(200);
                }
                // A lastModified of 0, which an empty file gets from its size, drops the file
                // before it is counted.
                if (book.lastModified == 0) {
                    // 如果这文件已坏，要忽略它
                    return;
                }
                
                // QQReader 目录下的图书，只收录类型 106 或未完结的类型 105
                if (rootPath.indexOf("QQReader/") != -1 && book != null && 
                        book.typeCode != 106 && 
                        (book.typeCode != 105 || book.finished)) {
                    return;
                }
                
                foundCount++;
                progressView.setLabel("共找到"+foundCount+"本");
                
                // Inserts before the first entry with a smaller value, keeping descending order:
                // with [900, 500, 100] a 600 goes to index 1; a 50 runs the loop to the end and is
                // appended at 3; an empty store puts it at 0.
                int i = 0;
                for (i = 0; i < library.getCount(); i++) {
                    if (book.lastModified > ((DownloadItem)library.getItem(i)).lastModified) {
                        BookshelfStore.putLocal(i, book);
                        break;
                    }
                }
                if (i == library.getCount()) {
                    BookshelfStore.putLocal(i, book);
                }
                
                MainCanvas.repaintNeeded = true;
            }
        } catch (SecurityException se) {
        	MainCanvas.enterErrorMode();
        	stopped = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * The focus image is loaded from the skin on every paint, so a skin change shows on the next
     * repaint.
     */
    public final void paint(Graphics g) {
        bookList.focusImage = null;
        bookList.focusImage = ImageCache.loadSkinImage("line_focus.png");
        super.paint(g);
    }
    
    /**
     * Only item id 0 counts as active; any other id returns false.
     */
    public final boolean onItemAction(int selectedId, SettingItem item) {
        boolean active = false;
        switch (selectedId) {
            case 0:
                active = true;
                break;
        }        
        
        return active;
    }
    
    static void scanAllRoots(BookSearch owner) {
		Enumeration roots = null;
		try {
			roots = FileSystemRegistry.listRoots();
			while (roots != null && roots.hasMoreElements()) {
				String root = roots.nextElement().toString();
				owner.scanPath("file:///" + root  + "");
				
			}
		} catch (SecurityException se) {
			MainCanvas.enterErrorMode();
		} catch (Exception ex) {
            // Exception during file operation
            owner.stopped = false;
            ex.printStackTrace();
        }		
	}
}
