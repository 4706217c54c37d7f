/*
 * A Runnable that runs BookSearchScreen's root search and filter for one name, then sets the
 * static searchDone flag and clears the owner's stopRequested flag. If the search throws, neither
 * flag is changed.
 */
package unnamed;

final class LoadTask
implements Runnable {

    private final String name;
    private final BookSearchScreen owner;

    LoadTask(BookSearchScreen screen, String name) {
        owner = screen;
        this.name = name;
    }

    @Override
    public final void run() {
        BookSearchScreen.searchRootsAndFilter(owner, name);
        BookSearchScreen.searchDone = true;
        owner.stopRequested = false;
    }
}
