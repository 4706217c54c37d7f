/*
 * Holds one reading-history record: the book, its title, author, path and last-read time, plus a
 * recent flag. When the flag is set, both the display title and toString show a fixed label
 * instead of the stored title.
 */
package unnamed;

public final class ReadingHistoryEntry {
    private Book book = null;
    private String title = "";
    private String author = "";
    private String path = "";
    private long lastReadTime;
    private boolean recent;

    {
        this.lastReadTime = 0L;
        this.recent = false;
    }

    public ReadingHistoryEntry() {
    }

    public final void markRecent(boolean value) {
        // Sets recent to the given value, so the flag can be set or cleared here.
        this.recent = value;
    }

    public final void setLastReadTime(long time) {
        this.lastReadTime = time;
    }

    public final long getLastReadTime() {
        return this.lastReadTime;
    }

    public final void setBook(Book book) {
        this.book = book;
    }

    public final Book getBook() {
        return this.book;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getDisplayTitle() {
        // The stored title is kept while recent is true but is hidden until the flag is cleared.
        return this.recent ? "最近阅读" : this.title;
    }

    public final String getAuthor() {
        return this.author;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public String toString() {
        // Delegating here makes any list that prints entries show the same text as
        // getDisplayTitle.
        return this.getDisplayTitle();
    }
}
