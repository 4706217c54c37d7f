/*
 * Shows the user's bookmarks as one flat list: each book entry from the source whose getFontSize
 * is above zero, followed by its bookmarks when that entry is expanded. rebuildList regenerates
 * the items vector from the source after every change, and the screen hands that vector back to
 * its ItemListView through getItem and size. Keys expand, collapse or open entries. The left soft
 * key menu leads to a delete confirmation, a rename LCDUI Form or a properties dialog. onInit must
 * run before setSource, because rebuilding uses the list and footer that onInit creates.
 */
package unnamed;

import com.tencent.mqqreader.MQQReader;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class BookmarkScreen extends DisplayInfo implements Requester, Callback, ItemSource, CommandListener, ItemStateListener, Navigable {
    private ItemSource source = null;
    private Settings settings = null;
    /**
     * Flattened rows: a Settings row per book, directly followed by its Bookmark rows while that
     * book is expanded; only rebuildList fills it.
     */
    private Vector items = new Vector();
    private ItemListView list = null;
    /**
     * Dialog that shows the properties text built in onItemSelected id 3.
     */
    private RetryDialog okBar = null;
    private static BookmarkScreen instance = null;
    private int scrollState = 0;
    private LoadingHint tipPopup = null;
    /**
     * Count consecutive Up and Down presses for the hint in handleKey; any other key resets both.
     */
    private int upPresses = 0;
    private int downPresses = 0;
    /**
     * Text color of the empty-list message, indexed by AppConfig.themeIndex, which must be 0 to 3
     * to stay inside these four entries.
     */
    private int[] colors = { 10592673, 11210752, 9926988, 3102050 };
    /**
     * Types 4 and 2 are the LCDUI OK and BACK command types; commandAction tells the two apart by
     * reference.
     */
    private Command okCommand = new Command("确定", 4, 0);
    private Command backCommand = new Command("返回", 2, 0);
    /**
     * Field of the form most recently built by showRenameForm; itemStateChanged and commandAction
     * both read it.
     */
    private TextField nameField = null;
    /**
     * Private, so getInstance is the only way to get the screen, and its fields persist between
     * visits.
     */
    private BookmarkScreen() {
    }
    
    public static BookmarkScreen getInstance() {
        if (instance == null) {
            instance = new BookmarkScreen();
        }
        return instance;
    }
    
    public final void onExit() {
        this.footer.showText("共有" + this.countAllMarks() + "个书签", 5000L);
    }
    
    public final void onStart() {
        super.onStart();
        if (this.source != null) {
            // Collapses every book entry, so the screen reopens with no bookmarks expanded.
            for (int n = 0; n < this.source.size(); ++n) {
                ((Settings)this.source.getItem(n)).setVisible(false);
            }
        }
        // Rows are cleared but not rebuilt here; they stay empty until setSource or a later action
        // calls rebuildList.
        this.items.removeAllElements();
        this.list.setSelectedIndex(0);
    }
    
    public final void onInit() {
        super.onInit();
        (this.titleBar = new TitleBar(null, null, true)).setText("书签管理");
        this.setHeader(this.titleBar);
        (this.footer = new MessageBar(this)).setTitle("");
        this.footer.setSummary("");
        this.footer.setTarget((Callback)this);
        this.setFooter(this.footer);
        (this.list = new ItemListView(this, new ItemViewFactory())).setWidth(this.getWidth());
        // The list fills the space between the title bar and the footer.
        this.list.setHeight(this.getHeight() - this.titleBar.getHeight() - this.footer.getHeight());
        this.list.setPosition(this.getX(), this.getY() + this.titleBar.getHeight());
        (this.okBar = new RetryDialog(2, "确定", "", this)).setWidth(this.getWidth());
        // Room for three text lines at font height plus one, plus 8 pixels: a 12-pixel font gives
        // 13 * 3 + 8 = 47.
        this.okBar.setHeight((this.okBar.font.getHeight() + 1) * 3 + 8);
        this.okBar.setPosition(0, this.getHeight() - this.footer.getHeight() - this.okBar.getHeight());
        (this.tipPopup = new LoadingHint()).setVisible(false);
    }
    
    public final void paint(final Graphics graphics) {
        this.paintBackground(graphics);
        if (!this.hasItems()) {
            // Vertically centers the empty-list message: a 120-pixel screen with a 12-pixel font
            // draws it at y = 54.
            final int n = (this.getHeight() - ServerConfig.smallFont.getHeight()) / 2;
            graphics.setColor(this.colors[AppConfig.themeIndex]);
            graphics.setFont(ServerConfig.smallFont);
            graphics.drawString("您暂时没有书签", this.getWidth() / 2, n, Graphics.TOP | Graphics.HCENTER);
        }
        else {
            this.list.paint(graphics);
        }
        // Menu, popup, title bar and footer are drawn after the content so they cover it.
        if (this.menu != null) {
            this.menu.paint(graphics);
        }
        if (this.popup != null) {
            this.popup.paint(graphics);
        }
        if (this.titleBar != null) {
            this.titleBar.paint(graphics);
        }
        if (this.footer != null) {
            this.footer.paint(graphics);
        }
    }
    
    public final boolean paintCover(final Graphics graphics) {
        // While a popup is open nothing is drawn and false is returned; otherwise the tip, the
        // selected row and the footer are redrawn and true is returned.
        if (this.popup != null) {
            return false;
        }
        if (this.tipPopup.isVisible()) {
            this.tipPopup.paint(graphics);
        }
        if (this.hasItems()) {
            this.list.paintItem(graphics);
        }
        if (this.footer != null && this.footer.isVisible()) {
            this.footer.paint(graphics);
        }
        return true;
    }
    
    public final void setSource(final ItemSource source) {
        this.scrollState = 0;
        this.source = source;
        this.rebuildList();
    }
    
    /**
     * Sums getFontSize over the source entries; any exception, a null source included, makes the
     * result 0. countAllMarks computes the same sum but returns 0 only for a null source.
     */
    public final int totalCount() {
        int n = 0;
        try {
            for (int i = 0; i < this.source.size(); ++i) {
                n += ((Settings)this.source.getItem(i)).getFontSize();
            }
        }
        catch (Exception ex) {
            n = 0;
        }
        return n;
    }
    
    /**
     * Regenerates the flat rows from the source, keeps the selection in range and shows the new
     * total in the footer for 2 seconds.
     */
    private void rebuildList() {
        this.items.removeAllElements();
        if (this.source == null) {
            return;
        }
        for (int n = 0; n < this.source.size(); ++n) {
            final Settings settings = (Settings)this.source.getItem(n);
            // Entries whose getFontSize is 0 or less are left out completely, with none of their
            // bookmarks.
            if (settings.getFontSize() > 0) {
                this.items.addElement(settings);
                if (settings.isVisible()) {
                    Bookmark[] loadBookmarks = null;
                    try {
                        loadBookmarks = BookStore.loadBookmarks(settings);
                    }
                    catch (Exception ex) {
                        // If loading fails the stack trace is printed and the book row stays, with
                        // no bookmark rows after it.
                        ex.printStackTrace();
                    }
                    for (int j = 0; loadBookmarks != null && j < loadBookmarks.length; ++j) {
                        this.items.addElement(loadBookmarks[j]);
                    }
                }
            }
        }
        // Keeps the selection in range after rows vanish: with 5 rows and index 7 selected, index
        // 4 becomes selected. With no rows the index is left as it is.
        if (this.items.size() > 0 && this.list.getSelectedIndex() > this.items.size() - 1) {
            this.list.setSelectedIndex(this.items.size() - 1);
        }
        this.footer.showText("共有" + this.countAllMarks() + "个书签", 2000L);
    }
    
    private boolean hasItems() {
        return this.items.size() > 0;
    }
    
    /**
     * getItem and size expose the flat rows as the ItemSource that the list view reads.
     */
    public final Object getItem(final int n) {
        return this.items.elementAt(n);
    }
    
    public final int size() {
        return this.items.size();
    }
    
    public final boolean onItemAction(final int n, final SettingItem settingItem) {
        return this.onItemSelect(n, settingItem);
    }
    
    /**
     * Acts on the selected row by code: 0 opens the rename form prefilled with the row's text, 1
     * deletes, 2 is consumed with no action, and any other code returns false.
     */
    public final boolean onItemSelect(final int n, final SettingItem settingItem) {
        final Object o = this.list.getSelectedItem();
        switch (n) {
            case 0: {
                this.showRenameForm(o.toString());
                return true;
            }
            case 1: {
                try {
                    // A book row loses all its bookmarks; a bookmark row is removed from its own
                    // book. The book is then saved and the rows rebuilt; an exception is printed
                    // and the old rows stay.
                    if (o instanceof Settings) {
                        final Settings settings = (Settings)o;
                        BookStore.clearBookmarks(settings);
                        BookManager.saveBook((Book)settings);
                    }
                    else if (o instanceof Bookmark) {
                        final Bookmark bookmark = (Bookmark)o;
                        BookStore.removeBookmark(bookmark.getBook(), bookmark);
                        BookManager.saveBook((Book)bookmark.getBook());
                    }
                    this.rebuildList();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
            case 2: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Right soft key on a dialog: cancel only closes it, so nothing is done here.
     */
    public final boolean handleCommand(final int code, final SettingItem item) {
        return true;
    }
    
    /**
     * n is the id given to addItem in onLeftSoftKey: 0 deletes a bookmark, 1 deletes a book, 2
     * renames, 3 shows properties.
     */
    public final void onItemSelected(final DownloadSession menu, final int n) {
        final Object o = this.list.getSelectedItem();
        switch (n) {
            case 0:
            case 1: {
                // Both delete ids open the same confirmation box, with this screen as its
                // callback; the prompt depends on whether the selected row is a book or a
                // bookmark.
                this.showDialog(new MessageBox(1, (o instanceof Settings) ? "是否删除本书所有书签？" : (o instanceof Bookmark) ? "是否删除此书签项？" : "", "确定", "取消", this));
                ItemScheduler.repaintRequested = true;
                if (o instanceof Settings) {
                    final UserStats instance = UserStats.getInstance();
                    // Usage counters: index 33 for books, 32 for bookmarks, 34 for rename and 35
                    // for properties.
                    ++instance.menuHits[33];
                    return;
                }
                if (o instanceof Bookmark) {
                    final UserStats instance2 = UserStats.getInstance();
                    ++instance2.menuHits[32];
                    return;
                }
                break;
            }
            case 2: {
                final UserStats instance3 = UserStats.getInstance();
                ++instance3.menuHits[34];
                this.showRenameForm(o.toString());
                break;
            }
            case 3: {
                final UserStats instance4 = UserStats.getInstance();
                ++instance4.menuHits[35];
                // Only bookmark rows get id 3 in onLeftSoftKey, so the selected row is a Bookmark
                // here.
                final Bookmark bookmark = (Bookmark)this.list.getSelectedItem();
                final StringBuffer sb = new StringBuffer();
                sb.append("书签内容：");
                // If a getter throws, the text built up to that point is still shown.
                try {
                    sb.append(bookmark.getName());
                    sb.append('\n');
                    sb.append("创建时间：");
                    sb.append(bookmark.getAuthor());
                    sb.append('\n');
                    sb.append("全文位置：");
                    sb.append(bookmark.getPath());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                this.okBar.setMessage(sb.toString(), false);
                this.showDialog(this.okBar);
                break;
            }
        }
    }
    
    public final boolean onLeftSoftKey() {
        // No menu is offered when the list is empty or the selected bookmark reports isRecent; the
        // key is consumed either way.
        if (this.hasItems() && (!(this.list.getSelectedItem() instanceof Bookmark) || !((Bookmark)this.list.getSelectedItem()).isRecent())) {
            if (this.menu == null) {
                // The first press builds a menu for the row type; a press while it is open calls
                // activate on it.
                final DownloadSession menu = new DownloadSession(ServerConfig.largeFontSize, this);
                if (this.list.getSelectedItem() instanceof Bookmark) {
                    menu.addItem(-1, true, -1, false, "删除", null, true, 0);
                    menu.addItem(-1, true, -1, false, "重命名", null, true, 2);
                    menu.addItem(-1, true, -1, false, "查看属性", null, true, 3);
                }
                else if (this.list.getSelectedItem() instanceof Settings) {
                    menu.addItem(-1, true, -1, false, "删除", null, true, 1);
                }
                menu.layout(this.getX(), this.footer.getY(), null, 36);
                this.setMenu(menu);
            }
            else {
                this.menu.activate();
            }
            return true;
        }
        return true;
    }
    
    public final boolean onRightSoftKey() {
        // Closes an open menu; with no menu open, leaves for screen 0.
        if (this.menu == null) {
            ItemScheduler.getInstance().switchScreen(0);
        }
        else {
            this.setMenu((DownloadSession)null);
        }
        return true;
    }
    
    public final boolean handleKey(final int upKey) {
        // Theme keys are counted at shortcutHits[19] and do nothing else here.
        if (DisplayInfo.handleThemeKey(upKey)) {
            final UserStats instance = UserStats.getInstance();
            ++instance.shortcutHits[19];
            return true;
        }
        // Keys the base class consumes, and every key on an empty list, end with true at the
        // bottom.
        if (!super.handleKey(upKey) && this.hasItems()) {
            // While the tip is shown, every key is swallowed.
            if (this.tipPopup.isVisible()) {
                return true;
            }
            // Any key other than Up or Down breaks the run counted for the hint.
            if (!ItemScheduler.isUp(upKey) && !ItemScheduler.isDown(upKey)) {
                this.upPresses = 0;
                this.downPresses = 0;
            }
            if (ItemScheduler.isFire(upKey)) {
                final Object selectedItem = this.list.getSelectedItem();
                if (selectedItem instanceof Settings) {
                    ((Settings)selectedItem).setVisible(!((Settings)selectedItem).isVisible());
                    this.rebuildList();
                }
                else if (selectedItem instanceof Bookmark) {
                    // When the book's file is gone, a tip appears horizontally centered just above
                    // the footer, and the reader is not opened.
                    if (!BookManager.fileExists((Book)((Bookmark)selectedItem).getBook())) {
                        this.tipPopup.showTip("本书已不存在，无法打开");
                        this.tipPopup.setX(this.getX() + (this.getWidth() - this.tipPopup.getWidth()) / 2);
                        this.tipPopup.setY(this.footer.getY() - this.tipPopup.getHeight());
                        this.tipPopup.setVisible(true);
                        return true;
                    }
                    // Opens the book at the bookmark's position, then switches to screen 2.
                    ReaderScreen.getInstance().openAtPosition((Book)((Bookmark)selectedItem).getBook(), ((Bookmark)selectedItem).getPosition());
                    ItemScheduler.getInstance().switchScreen(2);
                }
            }
            else if (ItemScheduler.isLeft(upKey)) {
                final Object selectedItem2 = this.list.getSelectedItem();
                if (selectedItem2 instanceof Settings) {
                    ((Settings)selectedItem2).setVisible(false);
                    this.rebuildList();
                }
                else if (selectedItem2 instanceof Bookmark) {
                    // Walks back to the nearest book row above; rebuildList places a book's
                    // bookmarks right after it, so that row is their book.
                    for (int i = this.list.getSelectedIndex(); i > -1; --i) {
                        if (this.items.elementAt(i) instanceof Settings) {
                            this.list.setSelectedIndex(i);
                            break;
                        }
                    }
                }
            }
            else if (ItemScheduler.isRight(upKey)) {
                final Object selectedItem3 = this.list.getSelectedItem();
                if (selectedItem3 instanceof Settings) {
                    ((Settings)selectedItem3).setVisible(true);
                    this.rebuildList();
                }
            }
            else {
                // Remaining keys, such as Up and Down, go to the list view.
                this.list.handleKey(upKey);
            }
            // After ten presses in a row of the same direction key, show a hint
            if (ItemScheduler.isUp(upKey)) {
                ++this.upPresses;
                this.downPresses = 0;
                // On the tenth Up in a row the first hint shows for 2 seconds and the count
                // restarts, so the 20th press shows it again.
                if (this.upPresses == 10) {
                    this.upPresses = 0;
                    this.footer.showText(HintTexts.upHints[0], 2000L);
                }
            }
            else if (ItemScheduler.isDown(upKey)) {
                ++this.downPresses;
                this.upPresses = 0;
                if (this.downPresses == 10) {
                    this.downPresses = 0;
                    this.footer.showText(HintTexts.downHints[0], 2000L);
                }
            }
            return true;
        }
        return true;
    }
    
    public final String getHeaderText() {
        // Left soft key label under the same condition as onLeftSoftKey: the popup's label,
        // another label while the menu is open, else the menu label; empty when no menu is
        // offered.
        if (this.hasItems() && (!(this.list.getSelectedItem() instanceof Bookmark) || !((Bookmark)this.list.getSelectedItem()).isRecent())) {
            if (this.popup != null) {
                return this.popup.getLabel();
            }
            if (this.menu != null) {
                return "选择";
            }
            return "菜单";
        }
        return "";
    }
    
    /**
     * Right soft key label, matching onRightSoftKey: the popup's link text, cancel while a menu is
     * open, else back.
     */
    public final String getFooterText() {
        if (this.popup != null) {
            return this.popup.getLink();
        }
        if (this.menu != null) {
            return "取消";
        }
        return "返回";
    }
    
    private void showRenameForm(final String name) {
        // Prefilled with the current name and limited to 50 characters of any kind.
        this.nameField = new TextField("请输入书签名：", name, 50, TextField.ANY);
        final Form form = new Form("更改书签");
        form.append(this.nameField);
        form.addCommand(this.okCommand);
        form.addCommand(this.backCommand);
        form.setCommandListener(this);
        form.setItemStateListener(this);
        // The form is shown through ItemScheduler's pending displayable; commandAction clears it
        // again.
        ItemScheduler.setPendingDisplayable(form);
    }
    
    public final void itemStateChanged(final Item item) {
        // Expects the rename form to be the current displayable.
        final Form form = (Form)MQQReader.display.getCurrent();
        if (item.equals(this.nameField)) {
            // OK is offered only while the name is non-empty; in LCDUI, adding a command a
            // Displayable already has does nothing.
            if (this.nameField.getString().length() > 0) {
                form.addCommand(this.okCommand);
            }
            else {
                form.removeCommand(this.okCommand);
            }
        }
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.backCommand) {
            ItemScheduler.setPendingDisplayable((Displayable)null);
        }
        else if (command == this.okCommand) {
            try {
                final Bookmark bookmark = (Bookmark)this.list.getSelectedItem();
                // Result 1 means the new name duplicates an existing bookmark's name: a notice
                // opens and the list is not rebuilt.
                final int renameBookmark = BookStore.renameBookmark(bookmark, this.nameField.getString());
                if (renameBookmark == 1) {
                    this.showDialog(new MessageBox(0, "无法重命名书签，指定的书签名与现有书签重名，请重新命名?", "确定", "取消", this));
                    ItemScheduler.repaintRequested = true;
                }
                else {
                    this.rebuildList();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // The form is dismissed after every attempt, whether it succeeded, hit a duplicate or
            // threw.
            ItemScheduler.setPendingDisplayable((Displayable)null);
        }
    }
    
    private int countAllMarks() {
        int n = 0;
        for (int i = 0; this.source != null && i < this.source.size(); ++i) {
            n += ((Settings)this.source.getItem(i)).getFontSize();
        }
        return n;
    }
    
    /**
     * Footer tip text, blank while a popup is open.
     */
    public final String getTipText() {
        if (this.popup != null) {
            return "";
        }
        return this.footer.getText();
    }
}
