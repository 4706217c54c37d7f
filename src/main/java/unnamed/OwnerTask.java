/*
 * Runnable that scans all roots for the given BookSearch, then marks the search done and clears
 * its stopped flag.
 */
package unnamed;

final class OwnerTask implements java.lang.Runnable
{
    private final BookSearch owner;

    OwnerTask(BookSearch bookSearch)
    {
        this.owner = bookSearch;
    }

    public final void run()
    {
        BookSearch.scanAllRoots(this.owner);

        // mark the search as done.
        BookSearch.searchDone = true;
        this.owner.stopped = false;
    }
}
