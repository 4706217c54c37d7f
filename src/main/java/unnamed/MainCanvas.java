/*
 * A singleton full-screen GameCanvas whose run() method drives the whole application on one
 * thread. That thread first steps through the startup phases and then runs the render loop. Key
 * events arrive on the UI thread. keyPressed stores the key in lastKey or heldKey and wakes the
 * render thread through the shared static lock. The render thread takes that key, passes it to the
 * current MenuScreen, paints, flushes, and then waits on lock, either for a set time or until
 * something wakes it. setDisplayable, stopRendering, resumeRendering and enterErrorMode all act on
 * that same loop by changing static flags and notifying lock.
 */
package unnamed;

import com.tencent.mqqreader.MQQReader;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {
    /**
     * Index into pages of the screen that gets keys and paints; the entries stay null until
     * startup phase 3 fills them.
     */
    public int currentPage = 0;
    private MenuScreen[] pages = new MenuScreen[4];
    /**
     * Sentinel meaning no key. lastKey holds a press the render loop has not yet consumed; heldKey
     * holds a direction key that is replayed until it is released.
     */
    private int noKey = -123456;
    private int lastKey = noKey;
    private int heldKey = noKey;
    /**
     * Startup steps run while phase < phaseCount, and keyPressed, handleErrorKey and
     * enterErrorMode all branch on that test.
     */
    public static int phase = 0, phaseCount = 10;
    private Image splashImage = null;
    /**
     * When not null, the render loop shows this Displayable and blocks until lock is notified,
     * then switches back to this canvas.
     */
    public static Displayable currentDisplayable = null;
    public static boolean repaintNeeded = false;
    public static boolean running = true;
    /**
     * Time of the last press that set heldKey; the render loop replays a held key only once more
     * than 500 ms have passed since it.
     */
    private static long lastKeyTime = 0;
    /**
     * Created eagerly because the static key tests call getGameAction on it.
     */
    private static final MainCanvas instance = new MainCanvas();
    /**
     * Step of the startup notice. Values 0 and 1 keep the notice loop in run() going, and 2 ends
     * it.
     */
    private int splashStep;
    public static boolean showingError = false;

    MainCanvas() {
        super(false);
        setFullScreenMode(true);
        running = true;
    }

    public static MainCanvas getInstance() {
        return instance;
    }

    public final int screenWidth() {
        return getWidth();
    }

    public final int screenHeight() {
        return getHeight();
    }

    /**
     * Returns null when currentPage fails the bounds test; otherwise returns the pages entry,
     * which is null before phase 3.
     */
    public final MenuScreen getCurrentPage() {
        if (currentPage < 0 || currentPage > pages.length || pages == null || pages.length == 0) {
            return null;
        }
        return getPage(currentPage);
    }

    private MenuScreen getPage(int index) {
        if (index < 0 || index > pages.length || pages == null || pages.length == 0) {
            return null;
        }
        return pages[index];
    }

    /**
     * Calls the outgoing page and then the incoming one, and sets repaintNeeded so the render loop
     * repaints the new page in full even when no key is pressed.
     */
    public final void setCurrentPage(int page) {
        if (page < 0 || page > pages.length) {
            return;
        }
        MenuScreen prev, next;
        if ((prev = getPage(this.currentPage)) != null) {
            prev.onStart();
        }
        this.currentPage = page;
        if ((next = getPage(page)) != null) {
            next.onStop();
        }
        repaintNeeded = true;
    }

    /**
     * Draws the notice box above the bottom bar. Box height is (font height + 2) per line plus 6,
     * so with a 14-pixel font and 3 lines it is 16*3+6 = 54 pixels. Three nested fills give the
     * box a two-pixel border. The soft-key labels depend on splashStep, or on phase while in error
     * mode.
     */
    private void drawNotice(Graphics g) {
        String[] lines;
        Image barImg = ImageCache.loadSkinImage("bar.png");
        int w = getWidth(), h = getHeight();
        if (!showingError) {
            // Without error mode the text is the help text for the current splashStep; in error
            // mode the text differs between startup and later.
            lines = TextWrapper.wrap(AppConfig.helpTexts[splashStep], AppConfig.smallFont, getWidth() - 5, true);
        } else {
            if (phase < phaseCount) {
                lines = TextWrapper.wrap("您选择不允许软件访问本地数据，导致部分功能将无法正常使用。\n建议退出软件，并将软件读取设置为允许",
                        AppConfig.smallFont, getWidth() - 5, true);
            } else {
                lines = TextWrapper.wrap("建议您先对用户读写权限进行设置\n选中QQ阅读图标，点击左菜单：选择“应用软件接入”-“数据接入”\n将“读取用户数据”和“增加和编辑数据”两项均设置为“总是允许”\n设置完毕后再启动软件即可",
                        AppConfig.smallFont, getWidth() - 5, true);
            }
        }
        int textH = (AppConfig.smallFont.getHeight() + 2) * lines.length + 6;
        int alertY = getHeight() - textH - barImg.getHeight();
        g.setColor(0x367BBE);
        g.fillRect(0, alertY, w, textH);
        g.setColor(0xC3E7F3);
        g.fillRect(1, alertY + 1, w - 2, textH - 2);
        g.setColor(0x66C4EB);
        g.fillRect(2, alertY + 2, w - 4, textH - 4);
        g.setColor(0);
        g.setFont(AppConfig.smallFont);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 2, alertY + 2 + i * (AppConfig.smallFont.getHeight() + 2), Graphics.TOP |
                    Graphics.LEFT);
        }
        GraphicsUtil.tileVertically(g, barImg, 0, 0, barImg.getWidth() / 2, barImg.getHeight(), 0, getHeight() - barImg.getHeight(), getWidth());
        g.setColor(AppConfig.whiteColor);
        if (!showingError) {
            g.drawString("跳过", w + 0, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
            if (splashStep == 0) {
                g.drawString("下一步", 0, h - 2, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawString("现在就去设置", 0, h - 2, Graphics.BOTTOM | Graphics.LEFT);
            }
        } else {
            g.drawString("忽略", w + 0, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
            if (phase < phaseCount) {
                g.drawString("退出", 0, h - 2, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawString("现在就去设置", 0, h - 2, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    /**
     * Restores full-screen mode each time the canvas is shown again, for example after an Alert or
     * another Displayable.
     */
    protected final void showNotify() {
        setFullScreenMode(true);
    }

    protected final void hideNotify() {
    }

    private int keyCount = 0;

    // 按键系统
    protected final void keyPressed(int keyCode) {
        // Checks are made in this order: startup, then error mode, then the update prompt. Only a
        // key that none of them consumes reaches the page.
        if (phase < phaseCount) { // 启动界面
            handleSplashKey(keyCode);
            return;
        }
        if (showingError) { // 错误提示
            handleErrorKey(keyCode);
            return;
        }
        if (handleInitKey(keyCode)) { // 初始按键响应
            if (waiting) synchronized (lock) {
                lock.notifyAll();
            }
            return;
        }
        // 统计按键记录
        if (keyCount < 10) {
            int gameKey = keyCode;
            if (isUpKey(keyCode)) {
                UserStats.getInstance().keyLog += "U,";
            } else if (isDownKey(gameKey)) {
                UserStats.getInstance().keyLog += "D,";
            } else if (isLeftKey(gameKey)) {
                UserStats.getInstance().keyLog += "L,";
            } else if (isRightKey(gameKey)) {
                UserStats.getInstance().keyLog += "R,";
            } else if (isLeftSoftKey(gameKey)) {
                UserStats.getInstance().keyLog += "K1,";
            } else if (isRightSoftKey(gameKey)) {
                UserStats.getInstance().keyLog += "K2,";
            } else if (isFireKey(gameKey)) {
                UserStats.getInstance().keyLog += "E,";
            } else if (gameKey >= Math.min('0', '9') && gameKey <= Math.max('0', '9')) {
                UserStats.getInstance().keyLog += (gameKey - 48) + ",";
            }
            keyCount++;
        }
        // Only direction keys and '1' and '4' become held for repeat; any other key clears
        // heldKey.
        lastKey = keyCode;
        if (isUpKey(keyCode) || isDownKey(keyCode) || isLeftKey(keyCode) ||
                isRightKey(keyCode) || keyCode == '1' || keyCode == '4') {
            heldKey = keyCode;
            lastKeyTime = System.currentTimeMillis();
        } else {
            heldKey = noKey;
        }
        // Notifies only when the render loop is waiting; while it is busy it will find lastKey on
        // its next pass.
        if (waiting) synchronized (lock) {
            lock.notifyAll();
        }
    }

    // 启动界面
    private boolean handleSplashKey(int keyCode) {
        // Acts only in phase 1 with pageFlipEnabled, which is when run() shows the notice. Right
        // soft sets splashStep to 2, which ends the notice loop; clearing splashImage makes the
        // splash draw again.
        if (phase == 1 && AppSettings.pageFlipEnabled) {
            if (isRightSoftKey(keyCode)) { // right soft key
                splashStep = 2;
                splashImage = null;
                resumeRendering();
                return true;
            }
            if (isLeftSoftKey(keyCode)) { // left soft key
                // Left soft quits at step 1; at step 0 it moves to step 1 and wakes run() so it
                // draws the next notice.
                if (splashStep == 1) {
                    MQQReader.instance.notifyDestroyed();
                } else {
                    splashStep++;
                    if (waiting) synchronized (lock) {
                        lock.notifyAll();
                    }
                }
                return true;
            }
            return false;
        }
        // keyPressed returns after this method during startup, so error-mode keys during startup
        // are handled here.
        if (showingError) { // 错误提示
            handleErrorKey(keyCode);
            return true;
        }
        return false;
    }

    // 错误提示
    private boolean handleErrorKey(int keyCode) {
        // Right soft leaves error mode and asks for a repaint. Left soft quits during startup;
        // after startup it saves settings and stops the render loop, and run() then ends the
        // application.
        if (isRightSoftKey(keyCode)) { // right soft key
            showingError = false;
            splashImage = null;
            resumeRendering();
            return true;
        }
        if (isLeftSoftKey(keyCode)) { // left soft key
            if (phase < phaseCount) {
                MQQReader.instance.notifyDestroyed();
            } else {
                AppSettings.save();
                stopRendering();
            }
            return true;
        }
        return false;
    }

    // 升级提示
    private boolean handleInitKey(int keyCode) {
        // While updateType > 0 every key is consumed here, so getCurrentPage() must not be null.
        // Left soft or fire saves, stops the loop and asks the platform to open updateUrl.
        if (AppSettings.updateType > 0) {
            if (isLeftSoftKey(keyCode) || isFireKey(keyCode)) { // left soft key
                getCurrentPage().setPopup((SettingItem) null); // 关闭弹窗
                AppSettings.save();
                stopRendering();
                try {
                   MQQReader.instance.platformRequest(AppSettings.updateUrl);
                } catch (ConnectionNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
            if (isRightSoftKey(keyCode)) { // right soft key
                getCurrentPage().setPopup((SettingItem) null);
                // Type 1 also stops the loop; any other type clears the update state so later keys
                // reach the page again.
                if (AppSettings.updateType == 1) {
                    AppSettings.save();
                    stopRendering();
                } else {
                    // 软件版本更新
                    AppSettings.updateType = 0;
                    AppSettings.updateStatus = 0;
                }
            }
            return true;
        }
        return false;
    }

    protected final void keyRepeated(int keyCode) {
    }


    /**
     * Stops the held-key replay in the render loop.
     */
    protected final void keyReleased(int keyCode) {
        heldKey = noKey;
    }

    // ********** 线程 ********** //
    private Graphics graphics = getGraphics();
    /**
     * Monitor shared by the render thread and every notifier. waiting tells notifiers whether the
     * render thread may be blocked, so they synchronize only then.
     */
    private static Object lock = new Object();
    private static boolean waiting = false;

    public final void run() {
        while (phase < phaseCount) {
            synchronized (lock) {
                Graphics g = graphics;
                try {
                    // The splash is drawn whenever splashImage is null, so setting it to null
                    // elsewhere makes it draw again.
                    if (splashImage == null) {
                        splashImage = Image.createImage("/res/splash.jpg");
                        g.drawImage(splashImage, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
                        flushGraphics();
                    }
                    if (AppSettings.pageFlipEnabled && phase == 1) {
                        // pauseRendering is called while holding lock, and wait releases it; that
                        // lets keyPressed take lock and notify once splashStep changes.
                        while (splashStep <= 1) {
                            drawNotice(g);
                            flushGraphics();
                            pauseRendering();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    switch (phase) {
                        case 0:
                            // init
                            AppSettings.getInstance();
                            AppSettings.load();
                            break;
                        case 1:
                            // check
                            if (AppSettings.pageFlipEnabled) {
                                AppSettings.lastKeyTime = System.currentTimeMillis();
                            }
                            TextDecoder.initDecoder();
                            UserStats.getInstance();
                            UserStats.loadStats();
                            break;
                        case 2:
                            // prepare
                            AppSettings.deviceProfile = System.getProperty("microedition.platform");
                            AppSettings.initStorage();
                            break;
                        case 3:
                            // load
                            MainCanvas k = MainCanvas.this;
                            try {
                                BookshelfStore.initialize();
                                k.pages[0] = MainScreen.getInstance();
                                k.pages[0].hide();
                                k.pages[1] = BookSearch.getInstance();
                                k.pages[1].hide();
                                k.pages[2] = ReaderCanvas.getInstance();
                                k.pages[2].hide();
                                k.pages[3] = BookmarkScreen.getInstance();
                                k.pages[3].hide();
                            } catch (SecurityException e) {
                                // A SecurityException while building the pages switches to error
                                // mode. Because phase < phaseCount, enterErrorMode only sets the
                                // flag, and the notice appears once phase 4's repaint request
                                // reaches the render loop.
                                enterErrorMode();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            break;
                        case 4:
                            // start
                            setCurrentPage(0);
                            break;
                        default:
                            // The first pass with phase 5 sets phase to 10 and uses continue to
                            // skip the increment, so the startup loop exits.
                            splashImage = null;
                            AppSettings.pageFlipEnabled = false;
                            phase = phaseCount;
                            continue;
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                phase++;
            }
        }
        MainCanvas canvas = MainCanvas.this;
        try {
            while (running) {
                synchronized (lock) {
                    waiting = false;
                    // Any notifyAll while a Displayable is pending ends this wait, and the canvas
                    // is made current again and fully repainted.
                    if (currentDisplayable != null) {
                        MQQReader.display.setCurrent(currentDisplayable);
                        waiting = true;
                        lock.wait();
                        MQQReader.display.setCurrent(instance);
                        setFullScreenMode(true);
                        repaintNeeded = true;
                    }
                    int i = 0;
                    boolean paintedCover = false;
                    long renderTime = System.currentTimeMillis();
                    int tempKey = noKey;
                    // A new press takes priority over a held key. While the held key is within 500
                    // ms of its press, the pass is dropped with continue and the loop tries again.
                    if (lastKey != noKey) {
                        tempKey = lastKey;
                        lastKey = noKey;
                    } else if (heldKey != noKey) {
                        if (System.currentTimeMillis() - lastKeyTime <= 500) {
                            continue;
                        }
                        tempKey = heldKey;
                    }
                    int keyCode = tempKey;
                    MainCanvas k2 = MainCanvas.this;
                    // Paints when the page consumed the key or a repaint was requested. A
                    // requested repaint always paints the whole page; otherwise paintOverlays is
                    // tried first and the full paint is used only if it returns false.
                    if ((keyCode != k2.noKey && k2.getCurrentPage() != null &&
                            canvas.getCurrentPage().onKeyPressed(keyCode)) || repaintNeeded) {
                        // Skips drawing if another Displayable was set or stopping began during
                        // the key handling.
                        if (currentDisplayable != null || !running) {
                            continue;
                        }
                        canvas = MainCanvas.this;
                        if (showingError) {
                            canvas.drawNotice(canvas.graphics);
                        } else {
                            MenuScreen page = canvas.getCurrentPage();
                            if (page != null) {
                                if (repaintNeeded) {
                                    repaintNeeded = false;
                                    page.paint(canvas.graphics);
                                } else if (!page.paintOverlays(canvas.graphics)) {
                                    page.paint(canvas.graphics);
                                }
                            }
                        }
                        i = 1;
                    }
                    MainCanvas k3 = MainCanvas.this;
                    MenuScreen screen = k3.getCurrentPage();
                    System.currentTimeMillis();
                    if (screen != null) {
                        // paintCover runs on every pass, and a true result keeps the loop
                        // producing timed frames.
                        paintedCover = screen.paintCover(canvas.graphics);
                    }
                    System.currentTimeMillis();
                    if (i != 0 || paintedCover) {
                        canvas.flushGraphics();
                        // A cover or repaint waits pageSize and a key waits twice pageSize, less
                        // the time the pass took. With a pageSize of 40 and a 15 ms pass, a key
                        // pass waits 80 - 15 = 65 ms.
                        long sleepTime = 0;
                        if (paintedCover || repaintNeeded) {
                            sleepTime = AppConfig.pageSize;
                        }
                        if (tempKey != k3.noKey) {
                            sleepTime = AppConfig.pageSize * 2;
                        }
                        if (sleepTime > 0) {
                            long now;
                            if ((now = System.currentTimeMillis()) - renderTime < sleepTime) {
                                waiting = true;
                                lock.wait(sleepTime - (now - renderTime));
                            }
                        } else {
                            waiting = true;
                            // Blocks with no timeout only if no press arrived during the pass,
                            // since that press's notify may already have been skipped.
                            if (lastKey == noKey) lock.wait();
                        }
                    } else {
                        waiting = true;
                        if (lastKey == noKey) lock.wait();
                    }
                }
            }
            // Reached once running is false; the main screen is told first, then the MIDlet ends.
            MainScreen.getInstance().onDestroy();
            MQQReader.instance.notifyDestroyed();
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Wakes the loop so it sees running false after its current pass.
     */
    public static void stopRendering() {
        try {
            running = false;
            if (waiting) {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Must be called while holding lock, because wait needs the monitor; the only caller, run(),
     * holds it.
     */
    private static void pauseRendering() {
        try {
            waiting = true;
            lock.wait();
        } catch (Exception ex) {
        }
    }

    public static void resumeRendering() {
        try {
            // Does not wake the loop while another Displayable is pending, because waking it would
            // switch the display back to this canvas.
            if (waiting && currentDisplayable == null) {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
            repaintNeeded = true;
        } catch (Exception ex) {
        }
    }

    /**
     * Accepts the three listed codes for the left soft key; isRightSoftKey works the same way for
     * the right.
     */
    public static boolean isLeftSoftKey(int keyCode) {
        switch (keyCode) {
            case -21:
            case -6:
            case 21:
                return true;
            default:
                return false;
        }
    }

    public static boolean isRightSoftKey(int keyCode) {
        switch (keyCode) {
            case -22:
            case -7:
            case 22:
                return true;
            default:
                return false;
        }
    }

    public static boolean isUpKey(int keyCode) {
        int i;
        // Excludes '2' so a digit key mapped to a game action keeps its digit meaning; the other
        // direction tests and isFireKey exclude '8', '4', '6' and '5' the same way.
        if ((i = instance.getGameAction(keyCode)) == Canvas.UP && keyCode != '2') {
            return true;
        }
        return false;
    }

    public static boolean isDownKey(int keyCode) {
        int i;
        if ((i = instance.getGameAction(keyCode)) == Canvas.DOWN && keyCode != '8') {
            return true;
        }
        return false;
    }

    public static boolean isLeftKey(int keyCode) {
        int i;
        if ((i = instance.getGameAction(keyCode)) == Canvas.LEFT && keyCode != '4') {
            return true;
        }
        return false;
    }

    public static boolean isRightKey(int keyCode) {
        int i;
        if ((i = instance.getGameAction(keyCode)) == Canvas.RIGHT && keyCode != '6') {
            return true;
        }
        return false;
    }

    public static boolean isFireKey(int keyCode) {
        int i;
        if ((i = instance.getGameAction(keyCode)) == Canvas.FIRE && keyCode != '5') {
            return true;
        }
        return false;
    }

    /**
     * The render loop shows d on its next pass. If the loop is waiting on a shown Displayable,
     * this notify instead returns it to the canvas.
     */
    public static void setDisplayable(Displayable d) {
        currentDisplayable = d;
        if (waiting) synchronized (lock) {
            lock.notifyAll();
        }
    }

    public static void showErrorAlert(String error) {
        try {
            // The alert times out after 2000 ms, and any exception while showing it is ignored.
            Alert a = new Alert("错误", error, null, AlertType.ERROR);
            a.setTimeout(2000);
            MQQReader.display.setCurrent(a);
        } catch (Exception ex) {
        }
    }

    public static void enterErrorMode() {
        // During startup only the flag is set and later passes draw the notice; after startup the
        // loop is woken and a repaint requested.
        showingError = true;
        if (phase >= phaseCount) {
            resumeRendering();
        }
    }
}
