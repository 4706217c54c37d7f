/*
 * Loads images from the /res tree of the application: skin images through a path-keyed cache that
 * also remembers failed loads, plain resources without caching, and solid-colour images built from
 * ARGB pixel data.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * ImageLoader 从res目录及皮肤目录下读取图片
 */
public final class ImageLoader {

    private static ImageLoader instance = new ImageLoader();

    /**
     * Maps a path to its Image, or to missingMaker after a failed load, so a missing file is tried
     * only once until clearCache.
     */
    private static Hashtable cache = new Hashtable();

    /**
     * Identity sentinel compared with ==, so only this array marks a failure.
     */
    private static final int[] missingMaker = new int[0];

    ImageLoader() {
    }
    
    /**
     * 获取当前皮肤目录下的图片
     * @param name 图片文件名
     */
    public static Image loadSkinImage(String name) {
        Image image=null;
        try {
            StringBuffer csb = new StringBuffer();
            // themeIndex 0 to 3 picks the skin folder, and any other value returns null without
            // using the cache; for example, 3 with "bar.png" gives "/res/skin_night/bar.png".
            switch(AppConfig.themeIndex){
                case 0:
                    csb.append("/res/skin_default/"+name);
                    break;
                case 1:
                    csb.append("/res/skin_red/"+name);
                    break;
                case 2:
                    csb.append("/res/skin_classic/"+name);
                    break;
                case 3:
                    csb.append("/res/skin_night/"+name);
                    break;
                default:
                    return null;
            }
            image = loadCachedImage(csb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * 从本地缓存加载指定路径下的图片
     * @param path 图片路径
     */
    public static Image loadCachedImage(String path) {
        Object imgObj = cache.get(path);

        // If this file was previously unsuccessfully loaded, return null
        if (imgObj == missingMaker) {
            return null;
        }

        // If this file was not in the cache, try to the load it
        if (imgObj == null) {
            Image img = null;
            try {
                // Only IOException is caught here; other exceptions reach the caller, and
                // loadSkinImage catches them.
                img = Image.createImage(path);
            } catch (IOException ex) {
            }
            if (img == null) {
                cache.put(path, missingMaker);
            } else {
                cache.put(path, img);
            }
            return img;
        }

        // If this file was previously loaded, return it from the cache
        return (Image) imgObj;
    }

    /**
     * 获取指定名称资源下的图片
     * @param name 图片名称
     */
    public static Image loadResImage(String name) {
    	Image image=null;
        try {
            // Not cached, so each call decodes the file again.
            image = Image.createImage("/res/"+name);
            return image;
        } catch (IOException e) {
           e.printStackTrace();
        }
        return null;
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        cache.clear();
    }

    /**
     * 建立纯色的图片，高度固定为27像素
     * @param rowtotal 宽度
     * @param height 未使用
     * @param color 	颜色
     */
    public static Image createSolidImage(int rowtotal, int height, int color) {
        // Height is always 27 whatever height is passed; width 10 gives 270 pixels. With
        // processAlpha true, the alpha byte of color sets the transparency.
        int num = rowtotal*27;
        int[] imgDataArr = new int[num];
        for (int i = 0; i < num; i++) {
			imgDataArr[i] = color;
		}
        Image image = Image.createRGBImage(imgDataArr, rowtotal, 27, true);
        return image;
    }
}
