/*
 * A plain data holder for a shelf entry: name, author, path, owning RecordRefs group, last-read
 * time and an integer progress. When the recent flag is set, getDisplayName, and therefore
 * toString, returns a fixed recent-reading label instead of the name.
 */
package unnamed;

public class Bookmark
{
    private Settings group;
    private String name;
    private String author;
    private String path;
    private long lastReadTime;
    private boolean recent;
    private int progress;
    
    public Bookmark() {
        group = null;
        // Strings start empty rather than null, so the getters return non-null values until a
        // setter is passed null.
        name = "";
        author = "";
        path = "";
        lastReadTime = 0L;
        recent = false;
        progress = 0;
    }
    
    public final void setProgress(final int progress) {
        this.progress = progress;
    }
    
    public final int getProgress() {
        return progress;
    }
    
    public final void setFirst(final boolean recent) {
        this.recent = recent;
    }
    
    public final boolean isRecent() {
        return recent;
    }
    
    public final void setLastReadTime(final long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }
    
    public final long getPosition() {
        return lastReadTime;
    }
    
    public final void setGroup(final Settings group) {
        this.group = group;
    }
    
    public final Settings getBook() {
        return group;
    }
    
    public final void setName(final String name) {
        this.name = name;
    }
    
    /**
     * A recent item shows the fixed label even when it has a name, and lists that render items
     * through toString show that label too.
     */
    public final String getName() {
        Bookmark item;
        return (item = this).recent ? "最近阅读" : this.name;
    }
    
    public final String getAuthor() {
        return this.author;
    }
    
    public final void setAuthor(final String author) {
        this.author = author;
    }
    
    public final String getPath() {
        return this.path;
    }
    
    public final void setPath(final String path) {
        this.path = path;
    }
    
    public String toString() {
        return this.getName();
    }
}
