/*
 * Entry point of the MIDlet. The first startApp records the instance and display in static fields,
 * shows the ItemScheduler singleton and runs it on its own thread; later calls only clear
 * isUpdated. pauseApp saves settings and shelves, and destroyApp restores the theme index and may
 * ask AppScreens to exit. Other code reaches the display through the static fields, so
 * flashBacklight works only after startApp has run.
 */
package com.tencent.mqqreader;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AppConfig;
import unnamed.AppScreens;
import unnamed.BookManager;
import unnamed.ItemScheduler;


public class MQQReader extends MIDlet implements CommandListener {
    /**
     * Set once by the first startApp and cleared by destroyApp. The platform calls startApp again
     * after every pause, so the null check keeps setup to one run.
     */
    public static MQQReader instance = null;
    public static Display display = null;
    public static ItemScheduler viewController;
    public static boolean isUpdated = false;

    public MQQReader() {
        new Command("访问", Command.OK, 0);
        new Command("退出", Command.BACK, 0);
    }

    public void startApp() {
        if (instance == null) {
            instance = this;
            display = Display.getDisplay(instance);
            viewController = ItemScheduler.getInstance();
            // ItemScheduler is used both as the current Displayable and as the Runnable of a new
            // thread.
            display.setCurrent(viewController);
            System.gc();
            Thread t = new Thread(viewController);
            t.start();
        }
        isUpdated = false;
    }

    /**
     * Only the command labelled "发送" makes the platform request. A true result means the platform
     * wants the MIDlet to exit before it handles the request. ConnectionNotFoundException is
     * ignored, and every command path ends in notifyDestroyed.
     */
    public void commandAction(Command cmd, Displayable disp) {
        if (cmd.getLabel().equals("发送")) {
            try {
                if (platformRequest("http://app.reader.example/g/s?aid=detail&productId=2211"))
                    MQQReader.instance.notifyDestroyed();
            } catch (ConnectionNotFoundException e) {

            }
        }
        this.notifyDestroyed();

    }

    public void pauseApp() {
        saveApp();
    }

    public void destroyApp(boolean unconditional) {
        // A non-negative lastIndex overwrites themeIndex before exit. A negative one leaves it as
        // is.
        if (AppConfig.lastIndex >= 0)
            AppConfig.themeIndex = AppConfig.lastIndex;
        if (ItemScheduler.running) {
            if (ItemScheduler.state >= ItemScheduler.finalState) {
                AppScreens.getInstance().exitApp();
            }
        }
        instance = null;
    }

    /**
     * Each save has its own try, so a failing config save still lets the shelves be saved.
     */
    public void saveApp() {
        try {
            AppConfig.save();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            BookManager.saveShelves();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void flashBacklight(int time) {
        try {
            // display is null until startApp runs. The resulting NullPointerException is caught
            // and only printed.
            display.flashBacklight(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
