package unnamed;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import com.tencent.mqqreader.MQQReader;

/**
 * Test helper: starts the MIDlet the way MicroEmulator's headless launcher does (memory record
 * stores, the JSR-75 file system rooted in a folder of the test), drives ItemScheduler with keys
 * and waits for its worker to settle. One start per JVM: the pom forks a JVM per test class.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    /** The folder whose sub-folder c/ is the phone's only file-system root (file:///c/). */
    public static File card;

    private Phone() {
    }

    /** Starts the MIDlet, answers the first-run storage notice and waits for the main screen. */
    public static void start() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        card = new File(home, ".microemulator/filesystem");
        new File(card, "c").mkdirs();
        System.setProperty("user.home", home.getPath());
        Thread t = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                        "--impl", "org.microemu.cldc.file.FileSystem", MQQReader.class.getName()});
            }
        });
        t.setDaemon(true);
        t.start();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (MQQReader.viewController == null) {
                    return false;
                }
                if (ItemScheduler.state == 1 && AppConfig.autoSync && (Boolean) get("waiting")) {
                    ItemScheduler.getInstance().keyPressed(LSK);
                }
                return ItemScheduler.state >= ItemScheduler.finalState;
            }
        }, 30000);
        idle();
    }

    /** The folder of the app's files, file:///c/QQReader_New/. */
    public static File appFolder() {
        return new File(card, "c/QQReader_New");
    }

    /** Presses and releases each key, waiting for the canvas to handle it. */
    public static void press(int... keys) throws Exception {
        for (int k : keys) {
            ItemScheduler.getInstance().keyPressed(k);
            ItemScheduler.getInstance().keyReleased(k);
            idle();
        }
    }

    /**
     * Presses and releases each key, waiting only until the canvas worker has taken it: a screen
     * that keeps redrawing (a progress bar, a loading page) never comes to rest.
     */
    public static void pressOnly(int... keys) throws Exception {
        for (int k : keys) {
            ItemScheduler.getInstance().keyPressed(k);
            ItemScheduler.getInstance().keyReleased(k);
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return keyTaken();
                }
            }, 10000);
        }
    }

    private static boolean keyTaken() throws Exception {
        return ((Integer) get("prevKey")).intValue() == ((Integer) get("noKey")).intValue();
    }

    /** Waits until the canvas worker has taken every key and sleeps. */
    public static void idle() throws Exception {
        Thread.sleep(50);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Boolean) get("waiting") && keyTaken();
            }
        }, 10000);
        Thread.sleep(50);
    }

    /** Waits until the store's home page, its covers and the update check after them are done. */
    public static void waitForStoreHome() throws Exception {
        waitFor(() -> MQQReader.isUpdated && !DownloadMonitor.progressDialog.isVisible(), 10000);
    }

    public static DisplayInfo screen() {
        return ItemScheduler.getInstance().getDisplay();
    }

    /** What the phone shows when it is not the canvas: a Form, List or Alert. */
    public static Displayable shown() {
        return MQQReader.display.getCurrent();
    }

    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The value of a field of o, declared in its class or a superclass, whatever its access. */
    public static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Fires the command labelled label on d, as its soft key would: one of d's commands, or one the
     * listener keeps for it (a List's select command is not among d's commands).
     */
    public static void command(Displayable d, String label) throws Exception {
        CommandListener listener = (CommandListener) field(d, "listener");
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector<Object> commands = new Vector<Object>((Vector<?>) m.invoke(d));
        for (Field f : listener.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            if (f.getType() == Command.class && !Modifier.isStatic(f.getModifiers())) {
                commands.add(f.get(listener));
            }
        }
        for (Object c : commands) {
            if (c != null && ((Command) c).getLabel().equals(label)) {
                listener.commandAction((Command) c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    private static Object get(String name) throws Exception {
        Field f = ItemScheduler.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(ItemScheduler.getInstance());
    }

    /**
     * Starts the book-store stand-in on a free port, with a copy of its catalogue in a temporary
     * folder (its logs go beside it), and points this JVM's HTTP at it as a proxy, as the README's
     * start command does for the emulator. Returns that folder.
     */
    public static File startServer() throws Exception {
        File dir = Files.createTempDirectory("bookstore").toFile();
        File catalogue = new File(dir, "catalogue.txt");
        Files.copy(new File("stubs/bookstore/catalogue.txt").toPath(), catalogue.toPath(), StandardCopyOption.REPLACE_EXISTING);
        int port = freePort();
        Class.forName("BookStoreServer").getMethod("start", int.class, File.class).invoke(null, port, catalogue);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return dir;
    }

    public static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }
}
