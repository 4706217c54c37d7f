/*
 * Runnable that, when run, deletes the owning reader screen's file for its current chapter.
 */
package unnamed;

final class ReloadTask
implements Runnable {
    private final ReaderScreen owner;

    ReloadTask(ReaderScreen readerScreen) {
        this.owner = readerScreen;
    }

    @Override
    public final void run() {
        this.owner.deleteChapterFile(this.owner.currentChapter);
    }
}
