/*
 * Runs the singleton home screen: a tab panel holding a bookshelf and a book store above a footer,
 * plus an optional selection dialog drawn over a dimmed backdrop. hide() builds the footer, tabs
 * and loading box, and also the dialog and its overlay image when AppSettings.pageFlipEnabled is
 * set. While that dialog is visible, key handling, painting and the footer labels all go to it;
 * otherwise back, select and the labels are delegated to the active tab. onItemSelect answers the
 * two confirmation dialogs the screen raises: code 100 from confirmExit and code 101 from the
 * resume prompt in onStop.
 */
package unnamed;

import com.tencent.mqqreader.MQQReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainScreen extends MenuScreen implements Callback, ItemActionListener {
    /**
     * Null until hide() runs; handleBack, handleSelect, paintCover, onStop and the label getters
     * all dereference it.
     */
    public TabPanel tabs = null;
    public BookshelfScreen bookshelf;
    private BookReaderScreen bookStore;
    /**
     * Set by hide() and cleared once the resume prompt is shown, so onStop asks at most once per
     * build.
     */
    private boolean resumePromptPending = false;
    /**
     * Created in hide(); paintCover dereferences it without a null check.
     */
    public static MessageBox loadingView = null;
    private static MainScreen instance = null;
    public static WelcomePanel progressDialog = null;
    private Image overlayImage = null;

    private MainScreen() {
    }

    /**
     * Lazy singleton with no synchronisation; the constructor is private, so this is the only way
     * in.
     */
    public static MainScreen getInstance() {
        if (instance == null) {
            instance = new MainScreen();
        }
        return instance;
    }

    public final void hide() {
        super.hide();

        footer = new StatusBar(this);
        footer.setTitle("菜单");
        footer.setSubtitle("退出");
        footer.setCallback((Callback) this);
        setFooter(footer);

        // The tab panel fills the screen height less the footer.
        tabs = new TabPanel(getPosX(), getPosY(), getWidth2(), getHeight2() - footer.getHeight2());

        bookshelf = new BookshelfScreen();
        bookStore = new BookReaderScreen();
        // Owners are set to the static instance, so the screen must have been obtained through
        // getInstance before hide() runs.
        bookshelf.setOwner(instance);
        bookStore.setOwner(instance);

        tabs.addTab(bookshelf, "我的书架", 0);
        tabs.addTab(bookStore, "QQ书城", 1);

        addChild(tabs);
        setMenu(tabs);
        resumePromptPending = true;

        final MessageBox loading = new MessageBox();
        loadingView = loading;
        loading.setPosX(getPosX() + (getWidth2() - loading.getWidth2()) / 2);
        // Centred horizontally and sitting directly on top of the footer, hidden until something
        // shows it.
        loading.setPosY(footer.getPosY() - loading.getHeight2());
        loading.setVisible(false);
        if (AppSettings.pageFlipEnabled) {
            progressDialog = new WelcomePanel();
            // Width is eight tenths of the screen: width/10 shifted left by 3 multiplies by 8,
            // e.g. 240 gives 24, then 192; height is seven tenths, e.g. 320 gives 224.
            progressDialog.setWidth(getWidth2() / 10 << 3);
            progressDialog.setHeight(getHeight2() / 10 * 7);
            progressDialog.setPosition(getPosX() + (getWidth2() - progressDialog.getWidth2()) / 2, getPosY() + (getHeight2() - progressDialog.getHeight2()) / 2);
            progressDialog.setVisible(true);
            final int[] frameData = new int[getWidth2() * getInstance().getHeight2() - getInstance().footer.getHeight2()];
            for (int frameIndex = 0; frameIndex < frameData.length; frameIndex++) {
                // semi-transparent black pixel for the dimming overlay
                frameData[frameIndex] = 1711276032;
            }
            final MainScreen instance2 = getInstance();
            // The true flag makes the overlay alpha-processed, so the screen painted underneath
            // shows through it.
            overlayImage = Image.createRGBImage(frameData, getWidth2(), getInstance().getHeight2() - instance2.footer.getHeight2(), true);
        }
    }

    public final boolean onKeyPressed(int key) {
        // While the dialog is visible, every key is consumed: the right soft key closes it and
        // shows the book count, the left is ignored, fire acts on the selection, and others go to
        // the dialog.
        if (progressDialog != null && progressDialog.isVisible()) {
            if (MainCanvas.isRightSoftKey(key)) {
                overlayImage = null;
                progressDialog.setVisible(false);
                progressDialog.releaseImage();
                progressDialog = null;
                showBookCount();
                return true;
            } else if (MainCanvas.isLeftSoftKey(key)) {
                return true;
            } else if (MainCanvas.isFireKey(key)) {
                final int selectedIndex = progressDialog.getSelectedIndex();
                // Index 1 switches to the store tab; index 0 enables fullScreen and starts the
                // search only the first time, then switches the canvas to page 1; either way the
                // dialog is torn down.
                if (selectedIndex == 1) {
                    getInstance().tabs.setActiveTab(1);
                } else if (selectedIndex == 0) {
                    if (!AppSettings.fullScreen) {
                        AppSettings.fullScreen = true;
                        BookSearch.getInstance().startSearch();
                    }
                    MainCanvas.getInstance().setCurrentPage(1);
                }
                overlayImage = null;
                progressDialog.setVisible(false);
                progressDialog.releaseImage();
                progressDialog = null;
                return true;
            } else {
                progressDialog.handleKey(key);
                return true;
            }
        } else if (MenuScreen.handleThemeKey(key)) {
            // A theme shortcut key bumps usage counter slot 19.
            UserStats.getInstance().shortcutCounts[19]++;
            return true;
        } else {
            return super.onKeyPressed(key);
        }
    }

    public final boolean handleBack() {
        // The cast requires each tab added in hide() to implement Callback.
        return ((Callback) tabs.getCurrentTab()).handleBack();
    }

    public final boolean handleSelect() {
        return ((Callback) tabs.getCurrentTab()).handleSelect();
    }

    public final boolean onItemAction(final int itemAction, final SettingItem setting_item) {
        return onItemSelect(itemAction, setting_item);
    }

    /**
     * Returns true for every code, including ones it does not handle.
     */
    public final boolean onItemSelect(final int itemAction, final SettingItem setting_item) {
        switch (itemAction) {
            case 100:
                MainCanvas.stopRendering();
                break;

            case 101:
                // Resumes the download of the entry recorded as the last opened file.
                bookshelf.shelfOperator.resumeDownload(RecordStoreCache.getEntryByName(AppSettings.lastOpenedFile));
                break;
        }
        return true;
    }

    public final void paint(final Graphics g) {
        if (progressDialog != null && progressDialog.isVisible()) {
            super.paint(g);
            // The overlay is drawn between the base paint and the dialog, so only the dialog stays
            // undimmed.
            g.drawImage(overlayImage, 0, 0, 20);
            progressDialog.paint(g);
        } else if (!TabPanel.skipBasePaint) {
            super.paint(g);
        }
    }

    public final boolean paintCover(final Graphics g) {
        // The loading view takes priority: if a popup is open it hides itself instead of painting,
        // yet true is still returned for that frame.
        if (loadingView.isVisible()) {
            if (popup == null) {
                loadingView.paint(g);
            } else {
                loadingView.setVisible(false);
            }
            return true;
        }
        return tabs.paintTabs(g);
    }

    public final void confirmExit() {
        try {
            // isBusy(false) picks between the plain exit question and one that warns about
            // unfinished downloads.
            showDialog(new MessageDialog(100, bookshelf.shelfOperator.isBusy(false) ? "当前有未完成的下载任务，确定要退出QQ阅读？" : "确定要退出QQ阅读？", "确定", "取消", this));
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public final void onDestroy() {
        try {
            if (bookshelf != null) {
                bookshelf.shelfOperator.isBusy(true);
            }
            if (ReportQueue.isInitialized()) {
                ReportQueue.getInstance().release();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        MQQReader.instance.saveApp();
        try {
            UserStats.getInstance().saveStats();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public final void onStop() {
        try {
            final DownloadItem target = RecordStoreCache.getEntryByName(AppSettings.lastOpenedFile);
            // Prompts only when the last opened file's entry is on the shelf and the prompt is
            // still pending; otherwise, on the bookshelf tab with pageFlip off, it shows the book
            // count.
            if (!BookshelfScreen.bookShelf.contains(target) || !resumePromptPending) {
                if (tabs.getActiveTab() == 0 && !AppSettings.pageFlipEnabled) {
                    showBookCount();
                }
            } else {
                resumePromptPending = false;
                showDialog(new MessageDialog(101, "当前有未完成的任务，是否继续下载？", "确定", "取消", this));
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    private void showBookCount() {
        if (BookshelfScreen.bookShelf.getCount() > 0) {
            // Shows the count in the footer for 5000 ms; with an empty shelf nothing is shown.
            footer.showText("共" + BookshelfScreen.bookShelf.getCount() + "本", 5000L);
        }
    }

    public final String getTitle() {
        // While the dialog is up, the title and hint are blank and the subtitle names the right
        // soft key that closes it.
        if (progressDialog != null && progressDialog.isVisible()) {
            return "";
        }
        final int activeTab = tabs.getActiveTab();
        if (activeTab == 0) {
            return bookshelf.getLeftLabel();
        }
        return bookStore.getLeftLabel();
    }

    public final String getSubtitle() {
        if (progressDialog != null && progressDialog.isVisible()) {
            return "取消";
        }
        final int activeTab = tabs.getActiveTab();
        if (activeTab == 0) {
            return bookshelf.getRightLabel();
        }
        return bookStore.getRightLabel();
    }

    public final String getHint() {
        if (progressDialog != null && progressDialog.isVisible()) {
            return "";
        }
        final int activeTab = tabs.getActiveTab();
        if (activeTab == 0) {
            return BookshelfScreen.getCurrentTitle();
        }
        return bookStore.getStatusText();
    }
}
