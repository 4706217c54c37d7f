package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Skins: '0' and the skin list switch them; every skin folder holds the images the screens cut. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SkinTest {
    private static final List<String> faults = new ArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        Phone.startServer();
        Phone.start();
    }

    /**
     * Paints the welcome menu, the shelf and the store tab in all four skins through a Graphics
     * that, as the MIDP contract says, refuses a missing image or a region outside it
     * (MicroEmulator's own is lenient), and checks that the shelf's header text stays inside the
     * shelf, under the tab bar.
     */
    @Test
    public void a_everySkinHoldsTheImagesItsScreensCut() throws Exception {
        DownloadMonitor shelf = AppScreens.getInstance().shelfPanel;
        paintInEverySkin(Phone.screen(), -1);
        Phone.press(Phone.RSK);
        paintInEverySkin(shelf, shelf.getY());
        Phone.press(Phone.RIGHT);
        Phone.waitFor(() -> com.tencent.mqqreader.MQQReader.isUpdated && !DownloadMonitor.progressDialog.isVisible(), 10000); // home page, covers, update check
        paintInEverySkin(Phone.screen(), -1);
        Phone.press('7');
    }

    @Test
    public void b_zeroAndTheSkinListSwitchPreviewCancelAndSave() throws Exception {
        int skin = AppConfig.themeIndex;
        Phone.press('0');
        assertEquals((skin + 1) % 4, AppConfig.themeIndex);
        Phone.press(Phone.LSK, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
        assertTrue(AppScreens.dialog.isVisible());
        Phone.press(Phone.DOWN);
        assertEquals((skin + 2) % 4, AppConfig.themeIndex);
        Phone.press(Phone.RSK);
        assertFalse(AppScreens.dialog.isVisible());
        assertEquals((skin + 1) % 4, AppConfig.themeIndex);
        Phone.press(Phone.LSK, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.UP, Phone.LSK);
        assertFalse(AppScreens.dialog.isVisible());
        assertEquals(skin, AppConfig.themeIndex);
        AppConfig.themeIndex = -1;
        AppConfig.load();
        assertEquals("saved", skin, AppConfig.themeIndex);
    }

    private static void paintInEverySkin(Widget w, int textTop) {
        int skin = AppConfig.themeIndex;
        for (int i = 0; i < 4; i++) {
            AppConfig.setTheme(i);
            w.paint(new StrictGraphics(textTop));
            assertEquals("skin " + i, "[]", faults.toString());
        }
        AppConfig.setTheme(skin);
    }

    /** Draws into an off-screen image, checking images and text as it goes. */
    private static final class StrictGraphics extends Graphics {
        private final int textTop;
        private final Graphics g = Image.createImage(Phone.screen().getWidth(), Phone.screen().getHeight()).getGraphics();

        StrictGraphics(int textTop) {
            this.textTop = textTop;
        }

        /** Noted too, as list rows catch what their paint throws. */
        private static RuntimeException fault(RuntimeException e) {
            faults.add(e.getMessage());
            return e;
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            if (img == null) {
                throw fault(new NullPointerException("image not shipped"));
            }
            g.drawImage(img, x, y, anchor);
        }

        public void drawRegion(Image img, int x, int y, int w, int h, int transform, int tx, int ty, int anchor) {
            if (x < 0 || y < 0 || w < 0 || h < 0 || x + w > img.getWidth() || y + h > img.getHeight()) {
                throw fault(new IllegalArgumentException(x + "," + y + " " + w + "x" + h + " outside a " + img.getWidth() + "x" + img.getHeight() + " image"));
            }
            g.drawRegion(img, x, y, w, h, transform, tx, ty, anchor);
        }

        public void drawString(String s, int x, int y, int anchor) {
            Font f = g.getFont();
            int top = (anchor & BOTTOM) != 0 ? y - f.getHeight() : (anchor & VCENTER) != 0 ? y - f.getHeight() / 2 : y;
            if (top < textTop) {
                throw fault(new IllegalStateException("'" + s + "' drawn above " + textTop));
            }
            g.drawString(s, x, y, anchor);
        }

        // the rest as they are
        public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
        public void drawArc(int x, int y, int w, int h, int a, int b) { g.drawArc(x, y, w, h, a, b); }
        public void drawChar(char c, int x, int y, int a) { g.drawChar(c, x, y, a); }
        public void drawChars(char[] c, int o, int l, int x, int y, int a) { g.drawChars(c, o, l, x, y, a); }
        public void drawLine(int a, int b, int c, int d) { g.drawLine(a, b, c, d); }
        public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
        public void drawRoundRect(int x, int y, int w, int h, int a, int b) { g.drawRoundRect(x, y, w, h, a, b); }
        public void drawSubstring(String s, int o, int l, int x, int y, int a) { drawString(s.substring(o, o + l), x, y, a); }
        public void fillArc(int x, int y, int w, int h, int a, int b) { g.fillArc(x, y, w, h, a, b); }
        public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
        public void fillRoundRect(int x, int y, int w, int h, int a, int b) { g.fillRoundRect(x, y, w, h, a, b); }
        public void fillTriangle(int a, int b, int c, int d, int e, int f) { g.fillTriangle(a, b, c, d, e, f); }
        public void drawRGB(int[] d, int o, int s, int x, int y, int w, int h, boolean a) { g.drawRGB(d, o, s, x, y, w, h, a); }
        public void copyArea(int x, int y, int w, int h, int a, int b, int c) { g.copyArea(x, y, w, h, a, b, c); }
        public int getClipHeight() { return g.getClipHeight(); }
        public int getClipWidth() { return g.getClipWidth(); }
        public int getClipX() { return g.getClipX(); }
        public int getClipY() { return g.getClipY(); }
        public int getColor() { return g.getColor(); }
        public int getRedComponent() { return g.getRedComponent(); }
        public int getGreenComponent() { return g.getGreenComponent(); }
        public int getBlueComponent() { return g.getBlueComponent(); }
        public int getGrayScale() { return g.getGrayScale(); }
        public int getDisplayColor(int c) { return g.getDisplayColor(c); }
        public Font getFont() { return g.getFont(); }
        public int getStrokeStyle() { return g.getStrokeStyle(); }
        public int getTranslateX() { return g.getTranslateX(); }
        public int getTranslateY() { return g.getTranslateY(); }
        public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
        public void setColor(int c) { g.setColor(c); }
        public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
        public void setFont(Font f) { g.setFont(f); }
        public void setGrayScale(int v) { g.setGrayScale(v); }
        public void setStrokeStyle(int s) { g.setStrokeStyle(s); }
        public void translate(int x, int y) { g.translate(x, y); }
    }
}
