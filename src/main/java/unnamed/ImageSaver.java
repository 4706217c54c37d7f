package unnamed;

/**
 * Stores a fetched store-page image in the store tab's picture record store
 * (BookCityScreen.saveImage, keyed by the image's URL) on its own thread, so the network callback
 * does not wait for the record store, then asks for a repaint.
 */
public final class ImageSaver extends Thread {

    private final BookCityScreen owner;
    private final ImageItem item;
    private final byte[] data;

    public ImageSaver(BookCityScreen owner, ImageItem item, byte[] data) {
        this.owner = owner;
        this.item = item;
        this.data = data;
    }

    public final void run() {
        try {
            owner.saveImage(item.getKey(), data);
            ItemScheduler.requestRepaint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
