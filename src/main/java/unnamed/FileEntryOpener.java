/*
 * Runnable that acts on one file browser entry: a name ending in "/", or the parent-folder entry,
 * changes directory; a name ending in txt (in any case) is added to the shelf; anything else is
 * ignored.
 */
package unnamed;

final class FileEntryOpener implements Runnable {
    private final String fileName;
    private final FileBrowser browser;

    FileEntryOpener(FileBrowser browser, String fileName) {
        this.browser = browser;
        this.fileName = fileName;
    }

    public final void run() {
        if (!this.fileName.endsWith("/") && !this.fileName.equals("..(上级文件夹)")) {
            if (this.fileName.toLowerCase().endsWith("txt")) {
                this.browser.addFileToShelf(this.fileName, true);
            }

        } else {
            this.browser.changeDirectory(this.fileName);
        }
    }
}
