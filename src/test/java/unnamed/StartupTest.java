package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
    @Test
    public void reachesTheMainScreenWithTheShelfAndStoreTabs() throws Exception {
        Phone.start();
        assertTrue(ItemScheduler.state >= ItemScheduler.finalState);
        assertEquals(0, ItemScheduler.getInstance().currentScreen);
        assertSame(AppScreens.getInstance(), Phone.screen());
        assertTrue(Phone.appFolder().isDirectory());
    }
}
