/*
 * Checks how skins switch: the '0' key advances the skin directly, and the menu's skin list
 * previews a skin, then cancels it or saves it. themeIndex cycles through four skins modulo 4, and
 * reloading the configuration shows which choice was stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Skins: '0' and the skin list switch them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SkinTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.startServer();
        Phone.start();
        Phone.press(Phone.RSK); // the first-run welcome menu
    }

    @Test
    public void b_zeroAndTheSkinListSwitchPreviewCancelAndSave() throws Exception {
        int skin = AppConfig.themeIndex;
        Phone.press('0');
        // '0' advances the skin modulo 4, e.g. from 3 to 0.
        assertEquals((skin + 1) % 4, AppConfig.themeIndex);
        // The menu path opens the skin list dialog, where DOWN previews the next skin and the
        // right soft key cancels that preview.
        Phone.press(Phone.LSK, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
        assertTrue(AppScreens.dialog.isVisible());
        Phone.press(Phone.DOWN);
        assertEquals((skin + 2) % 4, AppConfig.themeIndex);
        Phone.press(Phone.RSK);
        assertFalse(AppScreens.dialog.isVisible());
        assertEquals((skin + 1) % 4, AppConfig.themeIndex);
        // UP moves back from skin + 1 to the starting skin, and the left soft key saves it.
        Phone.press(Phone.LSK, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.UP, Phone.LSK);
        assertFalse(AppScreens.dialog.isVisible());
        assertEquals(skin, AppConfig.themeIndex);
        // -1 is not a skin index, so the assert shows that load() read the saved index back.
        AppConfig.themeIndex = -1;
        AppConfig.load();
        assertEquals("saved", skin, AppConfig.themeIndex);
    }
}
