/*
 * Runnable that gives a file name to FileBrowser.addFileToShelf with false when the name ends in
 * "txt" in any letter case; other names are ignored.
 */
package unnamed;

final class TxtFileOpener implements Runnable {
    private final String fileName;
    private final FileBrowser callback;
    TxtFileOpener(final FileBrowser fileBrowser, final String fileName) {
        super();
        this.callback = fileBrowser;
        this.fileName = fileName;
    }

    public final void run() {
        if (this.fileName.toLowerCase().endsWith("txt")) {
            this.callback.addFileToShelf(this.fileName, false);
        }
    }
}
