/*
 * Runs the reader's full-screen canvas and the single worker thread that drives it. run() first
 * walks a numbered start-up sequence (steps 0 to 4, then a jump to finalState), drawing a splash
 * and, with autoSync, a permission notice. After that it loops, taking one key per pass, passing
 * it to the current ReaderScreen2 and repainting. Event-thread callbacks such as keyPressed,
 * keyReleased, requestRepaint, setPendingDisplayable and stop only record keys or flags, then wake
 * the worker with notifyAll on the shared static lock. The worker sleeps on that lock whenever it
 * has nothing to do, and the waiting flag tells callers whether a notify is needed.
 */
package unnamed;

import com.tencent.mqqreader.MQQReader;

import java.util.Calendar;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * 阅读器屏幕调度器类
 * 负责处理屏幕绘制线程和事件处理线程之间的调度
 */
public final class ItemScheduler extends GameCanvas implements Runnable {

	/**
	 * 屏幕索引，对应 screens 数组中的各个屏幕
	 */
	public int currentScreen = 0;

	/**
	 * Filled only in start-up step 3, in fixed order: AppScreens, BookSearchScreen, ReaderScreen,
	 * BookmarkScreen. Entries stay null until then, so lookups can return null.
	 */
	private DisplayInfo[] screens = new DisplayInfo[4];
	
	/**
	 * Sentinel meaning "no key"; a real key code with this value would be ignored.
	 */
	private int noKey = -123456;
	/**
	 * Latest press not yet consumed. keyPressed sets it on the event thread, and the loop takes it
	 * and resets it so each press is handled once.
	 */
	private int prevKey = noKey;
	/**
	 * Key treated as held down. It is set for direction keys and '1'/'4', and cleared on any
	 * release or on any other key; the loop repeats it after 500 ms.
	 */
	private int heldKey = noKey;

	/**
	 * 初始化-自动同步状态阶段
	 */
	public static int state = 0;

	/**
	 * run() leaves its start-up loop once state reaches this value, and keyPressed ignores
	 * ordinary keys until then.
	 */
	public static int finalState = 10; 

	/**
	 * 初始化阶段显示的图片，同步阶段后释放
	 */
	private Image splashImage = null;
	
	/** 
	 * 内嵌MIDP组件
	 */
	public static Displayable pendingDisplayable = null;
	/**
	 * Set by switchScreen, requestRepaint and the return from a pending displayable; cleared by
	 * the loop when it does a full paintChildren.
	 */
	public static boolean repaintRequested = false;
	/**
	 * Cleared by stop(); the loop then ends after its current pass and calls exitApp and
	 * notifyDestroyed.
	 */
	public static boolean running = true;
	/**
	 * Time of the last press of a holdable key, measured against the 500 ms repeat delay.
	 */
	private static long lastKeyTime = 0;
	
	/**
	 * 单例
	 */
	private static final ItemScheduler instance = new ItemScheduler();
	/**
	 * The permission notice loop runs while this is at most 1; keyPressed sets it to 2 to end that
	 * loop.
	 */
	private int menuState;

	public static boolean active = false;

	/**
	 * Incremented after each flushGraphics in the main loop.
	 */
	private static long frameCount = 0;

	/**
	 * 0 means not read yet; set on the first getScreenWidth call.
	 */
	private static int screenWidth = 0;

	private static int screenHeight = 0;

	/**
	 * The GameCanvas off-screen buffer; drawing becomes visible only at flushGraphics.
	 */
	private Graphics graphics = getGraphics();
	/**
	 * Monitor shared by both threads: the worker holds it through each pass and waits on it, and
	 * callbacks notifyAll on it to wake the worker.
	 */
	private static Object lock = new Object();
	/**
	 * True while the worker is in, or about to enter, lock.wait; callbacks skip notifyAll when it
	 * is false. Each loop pass resets it, and it is set again just before each wait.
	 */
	private static boolean waiting = false;
	/**
	 * Limits keystroke logging to the first 10 keys after start-up.
	 */
	private int keyEventCount = 0;

	/**
	 * Canvas coordinates of the latest pointer press, -1 before the first one. pointerPressed sets
	 * them before the loop hands the press to the current screen, so widgets test them with
	 * isPointerInRect while they handle it.
	 */
	public static int pointerX = -1, pointerY = -1;
	/**
	 * Set by pointerPressed on the event thread; the loop takes and clears it like prevKey.
	 */
	private boolean pointerPending = false;

	public static ItemScheduler getInstance() {
		return instance;
	}
	
	/**
	 * 默认构造器，调用父类构造方法
	 */
	ItemScheduler() {
		// false keeps game-action keys delivered to keyPressed.
		super(false);
		setFullScreenMode(true);
		// Switching to full-screen mode can give the canvas a new off-screen buffer (MicroEmulator
		// does), so the Graphics the field initialiser took before the switch is taken again.
		graphics = getGraphics();
		running = true; 
	}
	
	public final int getScreenWidth() {
		// The size is cached once, so later canvas size changes are not picked up.
		if(screenWidth == 0) screenWidth = getWidth();
		return screenWidth;
	}

	public final int getScreenHeight() {
		if(screenHeight == 0) screenHeight = getHeight();
		return screenHeight;
	}
	
	/**
	 * 得到当前屏幕对象
	 */
	public final DisplayInfo getDisplay() {
		if (currentScreen < 0 || currentScreen > screens.length)
			return null;
		if (screens != null && screens.length != 0){
			// May return null before step 3 has filled the array.
			return getScreen(currentScreen);
		}
		return null;
	}
	
	/**
	 * 得到某个屏幕对象
	 * @param index 屏幕索引
	 */
	private DisplayInfo getScreen(int index) {
		if (index < 0 || index > screens.length)
			return null;
		if (screens != null && screens.length != 0){
			return screens[index];
		}
		return null;
	}
	
	/**
	 * 切换显示的屏幕
	 * @param index 屏幕索引
	 */
	public final void switchScreen(int index) {
		// Notifies the screen being left, updates currentScreen, then notifies the new screen.
		if (index < 0 || index > screens.length)
			return;
		DisplayInfo tempScreen; 
		if ((tempScreen = this.getScreen(this.currentScreen)) != null){
			tempScreen.onStart();			
		}
		this.currentScreen = index;
		if ((tempScreen = this.getScreen(index)) != null){
			tempScreen.onExit();
		}
		// Only sets the flag without notifying, so the repaint happens on the loop's next pass.
		repaintRequested = true;
	}
	
	protected final void showNotify() {
		// Restores full-screen mode each time the canvas is shown again, for example after an
		// Alert or a pending displayable.
		setFullScreenMode(true);
	}
	
	protected final void hideNotify() { }
	
	/**
	 * 按键事件
	 */
	protected final void keyPressed(int keyCode) {
		/**
		 * 首次进入，识别是否打开了自动同步功能
		 */
		if (state < finalState) {
			// During start-up the only key that acts is the left soft key at state 1 with
			// autoSync. It ends the notice and wakes the worker via requestRepaint, because
			// waitForInput has set waiting.
			if(state == 1 && AppConfig.autoSync && isSoftKey1(keyCode)) {
				menuState = 2;
				splashImage = null;
				requestRepaint();
			}
			return;
		}
		
		// While an update prompt is pending, every key is consumed by handleDialogKey; the worker
		// is still woken so it can redraw.
		if (handleDialogKey(keyCode)) {
			if(waiting) {
				synchronized (lock) {
					lock.notifyAll();
				}
			}
			return;
		}

		/**
		 * 记下按键日志
		 */
		if (keyEventCount < 10) {
			// Appends a code per key to UserStats.keyLog: U/D/L/R, K1/K2, E, or the digit for
			// '0'..'9'. Other keys log nothing but still count toward the 10. For example, Up then
			// '7' gives "U,7,".
			if(isUp(keyCode)) {
				UserStats.getInstance().keyLog = UserStats.getInstance().keyLog + "U,";
			}else if(isDown(keyCode)) {
				UserStats.getInstance().keyLog = UserStats.getInstance().keyLog + "D,";
			}else if(isLeft(keyCode)) {
				UserStats.getInstance().keyLog = UserStats.getInstance().keyLog + "L,";
			}else if(isRight(keyCode)) {
				UserStats.getInstance().keyLog = UserStats.getInstance().keyLog + "R,";
			}else if(isSoftKey1(keyCode)) {
				UserStats.getInstance().keyLog = UserStats.getInstance().keyLog + "K1,";
			}else if(isSoftKey2(keyCode)) {
				UserStats.getInstance().keyLog = UserStats.getInstance().keyLog + "K2,";
			}else if(isFire(keyCode)) {
				UserStats.getInstance().keyLog = UserStats.getInstance().keyLog + "E,";
			}else if ((keyCode <'0')||(keyCode>'9'));
			else{
				// Subtracting '0' turns the character code into its digit, e.g. '7' (55) - 48 = 7.
				UserStats.getInstance().keyLog = UserStats.getInstance().keyLog + (keyCode - '0') + ",";
			}
			keyEventCount++;
		}
		
		/**
		 * 记录按键，方向键和1、4键作为持续按键
		 */
		prevKey = keyCode;
		
		// Directions and '1'/'4' become held keys that the loop repeats; any other press cancels a
		// held key.
		if(isUp(keyCode) || isDown(keyCode) || isLeft(keyCode) || isRight(keyCode) || keyCode=='1' || keyCode=='4'){
			heldKey = keyCode;
			lastKeyTime = System.currentTimeMillis();
		}else{
			heldKey = noKey;
		}
		// If the worker is not waiting, it picks up prevKey at the top of its next pass.
		if(waiting) {
			synchronized (lock) {
				lock.notifyAll();
			}
		}
		return;
	}
	
	/**
	 * 处理“继续”，”更新“，”取消“三种更新状态
	 * @param keyCode 跟随事件传递来的按键码
	 */
	private boolean handleDialogKey(int keyCode) {
		// reserved > 0 marks an update prompt, and true is returned for every key while it is
		// shown. Left soft key or fire opens updateUrl and exits the MIDlet when platformRequest
		// reports that it must exit first. The right soft key stops the app when reserved is 1;
		// otherwise it dismisses the prompt by zeroing reserved and updateState.
		if (AppConfig.reserved > 0) {
			if (isSoftKey1(keyCode) || isFire(keyCode)) {
				try {
					if (MQQReader.instance.platformRequest(AppConfig.updateUrl)) {
						MQQReader.instance.notifyDestroyed();
					}
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (isSoftKey2(keyCode)) {
				DisplayInfo screen = getDisplay();
				screen.showDialog(null);
				if (AppConfig.reserved == 1) {
					AppConfig.save();
					stop();
					return true;
				}
				AppConfig.reserved = 0;
				AppConfig.updateState = 0;
			}
			return true;
		}
		return false;
	}

	protected final void keyRepeated(int keyCode) {
	}
	
	protected final void keyReleased(int keyCode) {
		// Any release ends repetition, even a release of a different key.
		heldKey = noKey;
	}

	/**
	 * 触屏事件：记下坐标，由工作线程交给当前屏幕
	 */
	protected final void pointerPressed(int x, int y) {
		// Presses during start-up are ignored, as keys are.
		if (state < finalState) {
			return;
		}
		// While an update prompt is pending, taps on the soft-key areas act as the soft keys and
		// every other tap is consumed, the way handleDialogKey consumes keys.
		if (AppConfig.reserved > 0) {
			if (isLeftSoftArea(x, y)) {
				handleDialogKey(-6);
			} else if (isRightSoftArea(x, y)) {
				handleDialogKey(-7);
			}
		} else {
			pointerX = x;
			pointerY = y;
			pointerPending = true;
			// Like any non-direction key, a press ends a held key's repetition.
			heldKey = noKey;
		}
		if(waiting) {
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	/**
	 * 判断最近一次触屏是否落在矩形内
	 */
	public static boolean isPointerInRect(int x, int y, int width, int height) {
		return pointerX >= x && pointerX < x + width && pointerY >= y && pointerY < y + height;
	}

	/**
	 * 判断触屏点是否在左软键区域：屏幕底栏的左三分之一
	 */
	public static boolean isLeftSoftArea(int x, int y) {
		return y >= softAreaTop() && x < instance.getScreenWidth() / 3;
	}

	/**
	 * 判断触屏点是否在右软键区域：屏幕底栏的右三分之一
	 */
	public static boolean isRightSoftArea(int x, int y) {
		return y >= softAreaTop() && x > (instance.getScreenWidth() << 1) / 3;
	}

	/**
	 * Top of the soft-key strip: the top of the current screen's footer, or the bottom 30 px when
	 * the screen has none. The bar's skin image may be missing, so no image is measured.
	 */
	private static int softAreaTop() {
		DisplayInfo screen = instance.getDisplay();
		if (screen != null && screen.getStatusBar() != null) {
			return screen.getStatusBar().getY();
		}
		return instance.getScreenHeight() - 30;
	}

	/**
	 * 执行run方法
	 */
	public final void run() {

		/**
		 * Stage 进入同步阶段
		 * 阶段0: 读取配置和记录
		 * 阶段1：读取统计，检查是否需要更新
		 * 阶段2：获取平台信息，侦测可用存储空间
		 * 阶段3：尝试实例化各个页
		 * 阶段4: 切换到首页
		 */
		while (state < finalState) {
			// Each start-up step holds lock, which makes the lock.wait inside waitForInput legal
			// and lets callbacks notify the same monitor.
			synchronized (lock) {
				Graphics g = this.graphics;
				int bgColor = 0xFFFFFF;
				int width = getScreenWidth();
				int height = getScreenHeight();
				String status = "QQ阅读";
				try {
					// The splash is drawn, centred, only while splashImage is null.
					if (splashImage == null) {
						Calendar cal = Calendar.getInstance();
						int year = cal.get(Calendar.YEAR);
						int month = cal.get(Calendar.MONTH);
						int day = cal.get(Calendar.DATE);
						splashImage = Image.createImage("/res/splash.jpg");
						g.drawImage(splashImage, getWidth() >> 1,
								getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
						flushGraphics();
					}
					// 提示读写权限，等待用户按键继续
					if (AppConfig.autoSync && state == 1) {
						// Redraws the notice and bottom bar, then blocks in waitForInput. Wake-ups
						// other than keyPressed setting menuState to 2 just redraw it.
						while (menuState <= 1) {
							Image imgSeperator = ImageLoader.loadSkinImage("bar.png");

							int x = 0;
							int y = getHeight() - imgSeperator.getHeight();

							// bottom bar
							int menuWidth = getWidth();
							int menuHeight = getHeight();
							String[] menuLinks = ErrorLogger.wrapText(
									"为了您更好的使用QQ阅读，当系统弹出读写权限对话框时，请选择允许，否则会导致某些功能不可使用",
									ServerConfig.smallFont, getWidth() - 5, true);

							// Box height is lines × (font height + 2) + 6; for example, 3 lines of
							// a 12 px font give 3×14+6 = 48. The three nested fills produce a
							// two-pixel border.
							int barTitleHeight = menuLinks.length
									* (ServerConfig.smallFont.getHeight() + 2) + 6;
					        g.setColor(0x367BBE);
				        	g.fillRect(x, y - barTitleHeight, menuWidth, barTitleHeight);
				        	g.setColor(0xC3E7F3);
				        	g.fillRect(x+1, y - barTitleHeight+1, menuWidth-2, barTitleHeight-2);
				        	g.setColor(0x66C4EB);
				        	g.fillRect(x+2, y - barTitleHeight+2, menuWidth-4, barTitleHeight-4);

				        	g.setColor(0x000000);
							g.setFont(ServerConfig.smallFont);
							for (int j = 0; j < menuLinks.length; j++) {
								g.drawString(menuLinks[j], x + 2, y
										+ (0 - barTitleHeight) + 2 + j
										* (ServerConfig.smallFont.getHeight() + 2),
										Graphics.TOP | Graphics.LEFT);
							}
							
				        	// The left half of bar.png is the source region, tiled across the full
				        	// width at the bottom edge.
				        	int barWidth = imgSeperator.getWidth() / 2;
				            DrawUtil.tileHorizontally(g, imgSeperator, 0, 0, barWidth,
				                    imgSeperator.getHeight(), 0, getHeight() - imgSeperator.getHeight(), getWidth());
				        	
							g.setColor(0xffffff);
							g.drawString("继续", 0, menuHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
							flushGraphics();
							waitForInput();
						}
					}
				} catch (Exception e) {
					// If drawing the splash or notice throws, a centred fallback status text is
					// drawn instead.
					g.setColor(bgColor);
					g.drawString(status, width >> 1, height / 2,
							Graphics.TOP | Graphics.HCENTER);
				}

				// 显示更新状态
				if(AppConfig.checkedToday){
					String str_zhengjiancaozuo = "正在检查更新";
					g.setColor(ServerConfig.whiteColor);
					g.drawString(str_zhengjiancaozuo, width / 2, height - 10, Graphics.BOTTOM | Graphics.HCENTER);
					
				}
				try {
					// Step 0 loads config and the login record. Step 1 loads stats, checks whether
					// an update is due and initialises TextDecoder. Step 2 reads the platform
					// property and finds storage. Step 3 builds the screens, and step 4 shows
					// screen 0. Later values fall to default, which sets state to finalState and
					// uses continue to skip the state++. Exceptions are printed and the sequence
					// moves on.
					switch (state) {
					case 0:
						AppConfig.getInstance();
						AppConfig.load();
						LoginForm.loadRecord();
						break;

					case 1:
						UserStats.getInstance();
						UserStats.loadStats();
						AppConfig.checkUpdateDue();
						TextDecoder.init();
						break;

					case 2:
						AppConfig.platform = System.getProperty("microedition.platform");
						AppConfig.findStorage();
						break;
					case 3: // 试着load若干个screen
						ItemScheduler scheduer = this;
						try {
							// An exception partway through leaves the later entries null; the main
							// loop checks the current screen for null.
							BookManager.initBooks();
		        			scheduer.screens[0] = AppScreens.getInstance();
		        			scheduer.screens[0].onInit();
		        			scheduer.screens[1] = BookSearchScreen.getInstance();
							scheduer.screens[1].onInit();
							scheduer.screens[2] = ReaderScreen.getInstance();
							scheduer.screens[2].onInit();
							scheduer.screens[3] = BookmarkScreen.getInstance();
							scheduer.screens[3].onInit();
						} catch (final SecurityException e) {
							ErrorLogger.onSecurityError();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 4:
						switchScreen(0);
						break;
					default:
						{
							splashImage = null;
							AppConfig.autoSync = false;
							state = finalState;
						}
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				state++;
			}
		}
		
		ItemScheduler scheduer = this;
		try {
	        /**
	         * Loop
	         * 1. 处理按键
	         * 2. 更新该更新的屏幕
	         */
	        while (running) { 
	        	
	            synchronized (lock) {
	                // Reset each pass; it is set true again only just before a wait.
	                waiting = false;
	                
	                // Shows the foreign displayable and parks until notified by
	                // setPendingDisplayable, keyPressed or stop, then switches back to this canvas
	                // and forces a full repaint. requestRepaint never wakes the loop while this is
	                // pending.
	                if (pendingDisplayable != null) {
	                	MQQReader.display.setCurrent(pendingDisplayable);
	                	waiting = true; 
	                    lock.wait();
	                    MQQReader.display.setCurrent(instance);
	                    scheduer.setFullScreenMode(true);
	                    repaintRequested = true; 
	                }

	                boolean keyActionProcessed = false;
	                boolean screenIsUpdated = false;
	                boolean paintingInterrupted = false;

	                long startTime = System.currentTimeMillis();

	                int key = noKey;

	    			// A fresh press wins and is consumed. Otherwise a held key repeats once it has
	    			// been down for more than 500 ms; before that, continue starts the next pass
	    			// at once.
	    			if(prevKey != noKey) {
	    				key = prevKey;
	    				prevKey = noKey;
	    			}else  if (heldKey != noKey){
	    				if(System.currentTimeMillis() - lastKeyTime > 500) key = heldKey;
	    				else continue;
	    			}

					/**
					 * Check if a key was pressed and process it
					 */
					// 处理按键
					if (key != noKey) {
						DisplayInfo scrCurrent = scheduer.getDisplay();
						// A true result forces the flush and the shorter wait below.
						if (scrCurrent != null && scrCurrent.handleKey(key)) {
							keyActionProcessed = true;
						}
					}

					// 处理触屏：交给当前屏幕，处理了就和按键一样算作已处理
					if (pointerPending) {
						pointerPending = false;
						DisplayInfo scrCurrent = scheduer.getDisplay();
						if (scrCurrent != null && scrCurrent.onPointerPressed(pointerX, pointerY)) {
							keyActionProcessed = true;
						}
					}

	                /**
	                 * If a key was pressed, or if a recent event requested a repaint,
	                 * then we do a quick partial repaint with outlines now.
	                 */
	                if ((keyActionProcessed || repaintRequested)) {
	                	// Skips drawing while a displayable is pending or the app is stopping.
	                	if (pendingDisplayable != null || !running){
	                		continue;
	                	}
	                    DisplayInfo scrCurrent = scheduer.getDisplay();
	                    if (scrCurrent != null) {
	                        // A requested repaint always redraws fully; otherwise paintIfChanged
	                        // is tried first, with paintChildren as the fallback when it returns
	                        // false.
	                        if (repaintRequested) {
	                        	repaintRequested = false;
	                            scrCurrent.paint(scheduer.graphics);
	                        }else if (!scrCurrent.paintOverlays(scheduer.graphics)) {
	                        	scrCurrent.paint(scheduer.graphics);
	                        }
	                    }
	                    screenIsUpdated = true;
	                }

	                /**
	                 * Repaint the current screen
	                 */
	                // 绘制当前的屏幕
	                DisplayInfo scrCurrent = scheduer.getDisplay();
					long pt1 = System.currentTimeMillis();
	                if (scrCurrent != null) {
	                	// A true result keeps the loop from sleeping indefinitely and gives it an
	                	// itemSpacing-length wait.
	                	paintingInterrupted = scrCurrent.paintCover(scheduer.graphics);
	                }
					long pt2 = System.currentTimeMillis();
					
	                /**
	                 * Wait for input if no key was pressed and nothing needs repainting
	                 */
					if (!(keyActionProcessed || screenIsUpdated || paintingInterrupted)) {
	                    // Nothing was handled or drawn, so the worker sleeps until a callback
	                    // notifies. keyPressed notifies only when it sees waiting, so a key, tap or
	                    // repaint that came in before waiting was set is taken now instead of being lost.
	                    waiting = true; 
						
	                    // 如果没有按键或者没有界面更新或者绘制被中断，则监听事件
	                    if (prevKey == noKey && !repaintRequested && !pointerPending) lock.wait();
						
	                } else {

	                    /**
	                     * Otherwise, flush the graphics buffer and wait for events up to a small timeout,
	                     * allowing partial screen updates to proceed
	                     */
	                    // 刷新图形，短暂等待事件
	                	scheduer.flushGraphics();
	                	frameCount++;
	                	
	                    // Wait budget: itemSpacing after an interrupted paint or a repaint
	                    // request, and twice itemSpacing whenever a key was taken. Only the
	                    // remainder since startTime is waited; for example, with itemSpacing 50, a
	                    // key, and a 30 ms pass, the worker waits 70 ms. With no budget it waits
	                    // indefinitely.
	                    long totalRepaintDelay = 0;
	                    if (paintingInterrupted || repaintRequested) {
	                        totalRepaintDelay = ServerConfig.itemSpacing;
	                    }
	                    
	                    if (key != noKey) {
	                        totalRepaintDelay = 2*ServerConfig.itemSpacing;
	                    }
	                    
	                    if (totalRepaintDelay > 0) {
	                        long endTime = System.currentTimeMillis();
	                        if (endTime - startTime < totalRepaintDelay) {
	                            waiting = true; 
	                            lock.wait(totalRepaintDelay - (endTime - startTime));
	                        }
	                    } else {
	                        waiting = true;
	                        if (prevKey == noKey && !repaintRequested && !pointerPending) lock.wait();
	                    }
	                }
	            }
	        }

			// 用户选择退出；结束进程
	        AppScreens.getInstance().exitApp();
	        MQQReader.instance.notifyDestroyed();
	        
		} catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Stop running.
	 */
	public static void stop() {
		try {
			// The flag is set before notifying so the woken loop sees it and exits.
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
	 * Safely wait for a signal.
	 */
	private static void waitForInput() {
		try {
			// Caller must hold lock; without it, wait throws IllegalMonitorStateException, which
			// is swallowed here.
			waiting = true;
			lock.wait();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Called by event threads telling this thread to redraw the screen.
	 */
	public static void requestRepaint() {
		try {
			// Stays silent while a displayable is pending, so the loop remains parked until
			// setPendingDisplayable or a key wakes it.
			repaintRequested = true;
			if (waiting && pendingDisplayable == null) {
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * 判断按键事件是否为 左软键
	 * @param keyCode 按键事件传递的按键码
	 */
	public static boolean isSoftKey1(int keyCode) {
		// Any of these three codes counts as the left soft key.
		switch (keyCode) {
		case -21:
		case -6:
		case 21:
			return true;
		}
		return false;
	}
	
	/**
	 * 判断按键事件是否为 右软键
	 * @param keyCode 按键事件传递的按键码
	 */
	public static boolean isSoftKey2(int keyCode) {
		// Any of these three codes counts as the right soft key.
		switch (keyCode) {
		case -22:
		case -7:
		case 22:
			return true;
		}
		return false;
	}
	
	/**
	 * 判断游戏事件是否为 上（根据getGameAction）
	 * @param keyCode 游戏事件传递的按键码
	 */
	public static boolean isUp(int keyCode) {
		// Directions come from getGameAction but exclude the digit key mapped to the same action,
		// so '2', '8', '4', '6' and '5' stay digits. For example, '4' is not isLeft, yet it still
		// becomes a held key.
		int action = instance.getGameAction(keyCode);
		if (action == UP && keyCode != KEY_NUM2) {
			return true;
		}
		return false;
	}
	/**
	 * 判断游戏事件是否为 下（根据getGameAction）
	 * @param keyCode 游戏事件传递的按键码
	 */
	public static boolean isDown(int keyCode) {
		int action = instance.getGameAction(keyCode);
		if (action == DOWN && keyCode != KEY_NUM8) {
			return true;
		}
		return false;
	}
	/**
	 * 判断游戏事件是否为 左（根据getGameAction）
	 * @param keyCode 游戏事件传递的按键码
	 */
	public static boolean isLeft(int keyCode) {
		int action = instance.getGameAction(keyCode);
		if (action == LEFT && keyCode != KEY_NUM4) {
			return true;
		}
		return false;
	}
	/**
	 * 判断游戏事件是否为 右（根据getGameAction）
	 * @param keyCode 游戏事件传递的按键码
	 */
	public static boolean isRight(int keyCode) {
		int action = instance.getGameAction(keyCode);
		if (action == RIGHT && keyCode != KEY_NUM6) {
			return true;
		}
		return false;
	}
	/**
	 * 判断游戏事件是否为 确认（根据getGameAction）
	 * @param keyCode 游戏事件传递的按键码
	 */
	public static boolean isFire(int keyCode) {
		int action = instance.getGameAction(keyCode);
		if (action == FIRE && keyCode != KEY_NUM5) {
			return true;
		}
		return false;
	}
	
	/**
	 * MIDP UI组件提供API
	 * @param displayable 响应UI事件的UI组件引用
	 */
	public static void setPendingDisplayable(Displayable displayable) {
		// Stores the displayable, then wakes the loop, which shows it at the top of its next pass.
		pendingDisplayable = displayable;
		if (waiting) {
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}
	
	/**
	 * 显示错误信息
	 */
	public static void showError(String text) {
		try {
			Alert a = new Alert("错误",
					text, null, AlertType.ERROR);
			// After 2000 ms the Alert closes and the display returns to the displayable that was
			// current before it.
			a.setTimeout(2000);
			MQQReader.display.setCurrent(a);
		} catch (Exception ex) {
		}
	}
}
