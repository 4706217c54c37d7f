/*
 * A singleton main screen that shows a two-tab panel, with the shelf at index 0 and the store at
 * index 1, above a status bar. It can also cover the screen with a welcome menu and a darkening
 * overlay until the user dismisses it. While that menu is showing, key handling, painting and the
 * three text getters all divert to it. Once the menu is cleared, they delegate to whichever tab is
 * selected. Confirmation dialogs are built with command id 100 (exit) or 101 (resume downloads)
 * and come back through dispatchCommand or handleCommand. onInit must run before any other method,
 * because it creates the tab panel, both panels and the hint popup that they dereference.
 */
package unnamed;

import com.tencent.mqqreader.MQQReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AppScreens extends DisplayInfo implements Navigable, Callback {
    public TabPanel tabPanel;
    public DownloadMonitor shelfPanel;
    public BookCityScreen  storePanel;
    /**
     * Shared hint popup, created hidden in onInit; paintExtra hides it as soon as a link is
     * selected.
     */
    public static LoadingHint hintPopup = null;
    private static AppScreens instance = null;
    /**
     * Non-null only while the welcome menu exists; every dismissal path sets it back to null, and
     * that null is what the isShowing guards fall through on.
     */
    public static WelcomeMenu menuPopup = null;
    /**
     * Set in onInit and cleared the first time onExit offers to resume downloads, so that prompt
     * appears at most once per initialisation.
     */
    private boolean pendingDownloadPrompt;
    /**
     * Drawn by paint under the welcome menu and dropped together with it.
     */
    private Image overlayImage;
    public static ThemePanel dialog;
    
    private AppScreens() {
        tabPanel = null;
        pendingDownloadPrompt = false;
        overlayImage = null;
    }
    
    /**
     * Lazy and unsynchronised; the constructor leaves the panels null until onInit builds them.
     */
    public static AppScreens getInstance() {
        if (instance == null)
            instance = new AppScreens();
        return instance;
    }
    
    public final void onInit() {
        super.onInit();
        footer = new MessageBar(this);
        footer.setTitle("菜单");
        footer.setSummary("退出");
        footer.setTarget((Callback)this);
        setFooter(footer);
        // Height excludes the status bar, so the tabs fill exactly the space above it.
        tabPanel = new TabPanel(getX(), getY(), getWidth(), getHeight() - footer.getHeight());
        shelfPanel = new DownloadMonitor();
        storePanel = new BookCityScreen();
        // Both panels get the singleton instance, which is this object when it was created through
        // getInstance.
        shelfPanel.setOwner(instance);
        storePanel.setOwner(instance);
        tabPanel.addTab(shelfPanel, "我的书架", 0);
        tabPanel.addTab(storePanel, "QQ书城", 1);
        addChild(tabPanel);
        setFocus(tabPanel);
        pendingDownloadPrompt = true;
        hintPopup = new LoadingHint();
        hintPopup.setX(getX() + (getWidth() - hintPopup.getWidth()) / 2);
        hintPopup.setY(footer.getY() - hintPopup.getHeight());
        hintPopup.setVisible(false);
        // The welcome menu and its overlay exist only when AppConfig.autoSync is set; otherwise
        // menuPopup stays null.
        if (AppConfig.autoSync) {
            menuPopup = new WelcomeMenu();
            // Width is eight tenths and height seven tenths of the screen: on a 240x320 screen, 24
            // << 3 = 192 and 32 * 7 = 224, and the menu is then centred.
            menuPopup.setWidth(getWidth() / 10 << 3);
            menuPopup.setHeight(getHeight() / 10 * 7);
            menuPopup.setPosition(getX() + (getWidth() - menuPopup.getWidth()) / 2,
                getY() + (getHeight() - menuPopup.getHeight()) / 2);
            menuPopup.setVisible(true);
            // semi-transparent black overlay drawn behind the welcome menu
            final int[] array = new int[getWidth() * getInstance().getHeight() - getInstance().getStatusBar().getHeight()];
            // Every pixel gets the same ARGB value, and the true flag on createRGBImage keeps its
            // alpha channel.
            for (int i = 0; i < array.length;) {
                array[i] = 1711276032;
                ++i;
            }
            overlayImage = Image.createRGBImage(array, getWidth(), getInstance().getHeight() - getInstance().getStatusBar().getHeight(), true);
        }
    }
    
    public final boolean handleKey(final int n) {
        // While the menu is showing, every key is consumed by returning true, so nothing reaches
        // the tabs underneath.
        if (menuPopup != null && menuPopup.isVisible()) {
            // The second soft key dismisses the menu and then shows the shelf book count.
            if (ItemScheduler.isSoftKey2(n)) {
                overlayImage = null;
                menuPopup.setVisible(false);
                menuPopup.releaseImage();
                menuPopup = null;
                showBookCount();
                return true;
            }
            // The first soft key is swallowed with no effect.
            if (ItemScheduler.isSoftKey1(n)) {
                return true;
            }
            // Fire acts on the selection. Index 1 switches to the store tab. Index 0 switches to
            // screen 1, first running startSearch("") once, guarded by AppConfig.verified. Any
            // other index just closes the menu.
            if (ItemScheduler.isFire(n)) {
                final int selectedIndex;
                if ((selectedIndex = menuPopup.getSelectedIndex()) == 1) {
                    getInstance().tabPanel.selectTab(1);
                }
                else if (selectedIndex == 0) {
                    if (!AppConfig.verified) {
                        AppConfig.verified = true;
                        BookSearchScreen.getInstance().startSearch("");
                    }
                    ItemScheduler.getInstance().switchScreen(1);
                }
                overlayImage = null;
                menuPopup.setVisible(false);
                menuPopup.releaseImage();
                menuPopup = null;
            }
            else {
                // Remaining keys move the selection inside the menu.
                menuPopup.handleKey(n);
            }
            return true;
        }
        // Theme keys are counted in slot 19 of the usage counters before being reported as
        // handled.
        if (DisplayInfo.handleThemeKey(n)) {
            final int[] shortcutHits;
            ++(shortcutHits = UserStats.getInstance().shortcutHits)[19];
            return true;
        }
        return super.handleKey(n);
    }
    
    /**
     * Touch, checked in the order keys are: an open menu takes the press and closes once a row is
     * chosen; a tap on a soft-key area acts as that soft key (the welcome menu and dialogs read
     * them through handleKey); any other press goes to the tab panel, which switches tabs on its
     * tab strip or hands the press to the current tab.
     */
    public final boolean onPointerPressed(final int x, final int y) {
        if (menu != null && menu.onPointerPressed(x, y)) {
            if (menu.focused) {
                menu.focused = false;
                setMenu(null);
            }
            return true;
        }
        if (ItemScheduler.isLeftSoftArea(x, y)) {
            return handleKey(-6);
        }
        if (ItemScheduler.isRightSoftArea(x, y)) {
            return handleKey(-7);
        }
        if ((menuPopup != null && menuPopup.isVisible()) || menu != null || popup != null) {
            return false;
        }
        return tabPanel.onPointerPressed(x, y);
    }
    
    /**
     * The current tab is cast to Callback, so both tab panels must implement it or a
     * ClassCastException follows.
     */
    public final boolean onLeftSoftKey() {
        return ((Callback)tabPanel.getCurrentTab()).onLeftSoftKey();
    }
    
    public final boolean onRightSoftKey() {
        return ((Callback)tabPanel.getCurrentTab()).onRightSoftKey();
    }
    
    /**
     * Command 101 resets the shelf's book actions; every command id is reported as handled.
     */
    public final boolean handleCommand(final int n, final SettingItem link) {
        switch (n) {
            case 101:
                shelfPanel.bookActions.reset();
                return true;
            default:
                return true;
        }
    }
    
    public final boolean onItemSelect(final int n, final SettingItem linkItem2) {
        return onItemAction(n, linkItem2);
    }
    
    /**
     * Id 101 looks up the book matching the session token and passes it to dropItem; id 100 stops
     * the scheduler. Unknown ids are still reported as handled.
     */
    public final boolean onItemAction(final int n, final SettingItem linkItem2) {
        switch (n) {
            case 101:
                final String sessionToken;
                final Book book = BookShelf.findBook(sessionToken = AppConfig.sessionToken);
                shelfPanel.bookActions.startDownload(book);
                return true;
            case 100:
                ItemScheduler.stop();
                return true;
            default:
                return true;
        }
    }
    
    public final void paint(final Graphics graphics) {
        // With the menu up, the normal screen is painted first, then the overlay anchored top-left
        // (20 is Graphics.TOP | Graphics.LEFT), then the menu on top.
        if (menuPopup != null && menuPopup.isVisible()) {
            super.paint(graphics);
            graphics.drawImage(overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            menuPopup.paint(graphics);
            return;
        }
        // TabPanel.skipPaint suppresses all painting of this screen.
        if (!TabPanel.skipPaint) {
            super.paint(graphics);
        }
    }
    
    public final boolean paintCover(final Graphics graphics) {
        // The hint is drawn only while no link is selected and is hidden once one is. Both
        // branches return true, so the tab panel's extra painting is skipped while the hint is
        // marked showing.
        if (hintPopup.isVisible()) {
            if (getSelectedLink() == null) {
                hintPopup.paint(graphics);
            }
            else {
                hintPopup.setVisible(false);
            }
            return true;
        }
        return tabPanel.paintExtra(graphics);
    }
    
    public final void confirmExit() {
        try {
            // hasActive(false) chooses the message variant that warns about unfinished downloads.
            showDialog(new MessageBox(100, shelfPanel.bookActions.hasActive(false) ?
"当前有未完成的下载任务，确定要退出QQ阅读？" : "确定要退出QQ阅读？", "确定", "取消", this));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Saves run in a fixed order: login record, the shelf's hasActive(true), request queue flush,
     * app state, then stats. A failure in either try block is printed and does not stop the later
     * saves.
     */
    public final void exitApp() {
        LoginForm.saveRecord();
        try {
            if (shelfPanel != null) {
                shelfPanel.bookActions.hasActive(true);
            }
            if (RequestQueue.hasInstance()) {
                RequestQueue.getInstance().flush();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        MQQReader.instance.saveApp();
        try {
            UserStats.getInstance().saveStats();
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }
    
    public final void onExit() {
        try {
            final String sessionToken;
            final Book book = BookShelf.findBook(sessionToken = AppConfig.sessionToken);
            // The resume prompt is shown only when the session book is on the shelf and the prompt
            // has not yet been shown. Otherwise the book count is shown, but only on the shelf tab
            // and only when the welcome menu is not configured.
            if (!DownloadMonitor.shelf.contains(book) || !pendingDownloadPrompt) {
                if (tabPanel.getSelectedIndex() == 0 && !AppConfig.autoSync) {
                    showBookCount();
                }
                return;
            }
            pendingDownloadPrompt = false;
            showDialog(new MessageBox(101, "当前有未完成的任务，是否继续下载？", "\u786e\u5b9a", "\u53d6\u6d88", this));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void showBookCount() {
        // With 3 books on the shelf, a count message built around the number 3 is shown for 5000
        // ms; an empty shelf shows nothing.
        if (DownloadMonitor.shelf.size() > 0) {
            getStatusBar().showText(new StringBuffer().append("\u5171").append(DownloadMonitor.shelf.size()).append("本").toString(), 5000L);
        }
    }
    
    public final String getHeaderText() {
        // While the menu shows, the header and tip are empty and the footer shows the menu's
        // cancel label.
        if (menuPopup != null && menuPopup.isVisible()) {
            return "";
        }
        final int selectedIndex;
        if ((selectedIndex = tabPanel.getSelectedIndex()) == 0) {
            return shelfPanel.getLeftSoftText();
        }
        return storePanel.getLeftLabel();
    }
    
    public final String getFooterText() {
        if (menuPopup != null && menuPopup.isVisible()) {
            return "\u53d6\u6d88";
        }
        final int selectedIndex;
        if ((selectedIndex = tabPanel.getSelectedIndex()) == 0) {
            return shelfPanel.getRightSoftText();
        }
        return storePanel.getRightLabel();
    }
    
    public final String getTipText() {
        if (menuPopup != null && menuPopup.isVisible()) {
            return "";
        }
        final int selectedIndex;
        if ((selectedIndex = tabPanel.getSelectedIndex()) == 0) {
            return DownloadMonitor.getStatusText();
        }
        return storePanel.getStatusText();
    }
}
