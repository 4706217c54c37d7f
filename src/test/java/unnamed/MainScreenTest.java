package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * First start: settings, login and stats stores are read, the welcome menu covers the main screen
 * until the right soft key, the shelf shows its book count, and LEFT/'7' and RIGHT/'9' (or the
 * store's 我的书架 soft key) switch between the shelf and the store tab.
 */
public class MainScreenTest {
    @Test
    public void welcomeMenuThenTabsSwitchBothWays() throws Exception {
        Phone.startServer();
        Phone.start();
        assertTrue(Phone.appFolder().isDirectory());
        List<String> stores = Arrays.asList(RecordStore.listRecordStores());
        assertTrue(stores.toString(), stores.containsAll(Arrays.asList("SystemContext", "LoginData", "userStat")));
        AppScreens screens = AppScreens.getInstance();
        assertTrue(AppScreens.menuPopup.isVisible());
        assertEquals("", screens.getHeaderText());

        Phone.press(Phone.RSK);
        assertNull(AppScreens.menuPopup);
        assertEquals("共" + DownloadMonitor.shelf.size() + "本", screens.getStatusBar().getText());

        Phone.press(Phone.RIGHT);
        assertEquals(1, screens.tabPanel.getSelectedIndex());
        Phone.waitForStoreHome();
        Phone.press('7');
        assertEquals(0, screens.tabPanel.getSelectedIndex());
        Phone.press('9');
        assertEquals(1, screens.tabPanel.getSelectedIndex());
        Phone.press(Phone.RSK);
        assertEquals(0, screens.tabPanel.getSelectedIndex());
    }
}
