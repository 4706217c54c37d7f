/*
 * Loads images from application resources and caches each path's result in one static Hashtable,
 * so repeat requests return the same Image. Failed loads are cached as a marker and keep returning
 * null until clearCache empties the table. loadSkinImage picks a theme directory before going
 * through that cache.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    // cache marker for paths whose image failed to load
    private static final int[] EMPTY_ARRAY = new int[0];
    /**
     * Maps a path to its Image or to the EMPTY_ARRAY marker, which is compared by identity.
     */
    private static Hashtable cache = new Hashtable();
    private static ImageCache instance = new ImageCache();

    ImageCache() {

    }


    public static Image loadSkinImage(String fileName) {
        Image img = null;
        try {
            StringBuffer pathName = new StringBuffer();
            // Only theme indexes 0 to 2 have a directory; any other index returns null without
            // touching the cache.
            switch (AppSettings.themeIndex) {
            case 0:
                pathName.append("/res/skin_default/" + fileName);
                break;
            case 1:
                pathName.append("/res/skin_classic/" + fileName);
                break;
            case 2:
                pathName.append("/res/skin_night/" + fileName);
                break;
            default:
                return null;
            }
            img = loadImage(pathName.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    public static Image loadImage(String path) {
        Object resut = cache.get(path);
        if (resut == EMPTY_ARRAY) {
            return null;
        } else if (resut == null) {
            Image img = null;
            try {
                // An IOException leaves img null, which is then cached as a failure.
                img = Image.createImage(path);
            } catch (IOException localIOException) {
            }
            if (img == null) {
                cache.put(path, EMPTY_ARRAY);
            } else {
                cache.put(path, img);
            }
            return img;
        }
        return (Image)resut;
    }

    public static Image loadResImage(String path) {
        Image img = null;
        try {
            // Uncached: each call decodes the file again.
            img = Image.createImage("/res/" + path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return img;
    }

    public static void clearCache() {
        cache.clear();
    }

    public static Image createSolidImage(int width, int heigh, int color) {
        int[] rgbs = new int[width * heigh];
        for (int i = 0; i < rgbs.length; i++) {
            rgbs[i] = color;
        }
        // Alpha is processed, so the top byte of color sets the transparency of every pixel.
        Image sd = Image.createRGBImage(rgbs, width, heigh, true);
        return sd;
    }

}
