/*
 * Holds the state of one book download: the requested id and format, the request query, page and
 * byte counters, and pause or cancel flags, all in public fields that callers set. buildLocalPath
 * and buildTempPath turn that state into a final and a temporary file path under
 * AppConfig.rootPath plus "QQReader/", and calculateProgress turns the counters into a percentage.
 * calculateProgress, and both path builders when useSimpleFileName is false, read query, so it
 * must be non-null by then.
 */
package unnamed;

public class BookDownload {
    public String bookId;
    public String format;
    public int statusCode;
    public String query;
    public int currentPage;
    public int totalPages;
    public long totalBytes;
    public long downloadedBytes;
    public boolean cancelled;
    public boolean paused;
    public boolean useSimpleFileName;

    public BookDownload() {
        this.bookId = null;
        this.format = null;
        this.statusCode = 101;
        this.query = null;
        this.currentPage = 0;
        this.totalPages = 0;
        this.totalBytes = 0L;
        this.downloadedBytes = 0L;
        this.cancelled = false;
        this.paused = false;
        // With this default the path builders name the file from bookId alone and never read
        // query.
        this.useSimpleFileName = true;
        this.statusCode = 101;
    }

    public final String buildLocalPath() {
        if (this.useSimpleFileName) {
            return new StringBuffer().append(AppConfig.rootPath).append("QQReader/").append(this.bookId).append(".txt").toString();
        } else {
            // These fallbacks are used when query lacks the parameter. Example: query
            // "x?bookId=12&type=1" gives the segment "bookId=12" and the char '1', so the path
            // ends "QQReader/bookId=121.txt".
            String bookIdFromQuery = "bookId";
            char formatChar = '0';
            int typePos = this.query.indexOf("type=");
            // charAt throws when "type=" ends the query, and the catch keeps the default '0'.
            try {
                if (typePos != -1) {
                    formatChar = this.query.charAt(typePos + "type=".length());
                }
            } catch (Exception e) {
            }
            int idPos = this.query.indexOf("bookId=");
            try {
                if (idPos != -1) {
                    // The kept segment includes the "bookId=" prefix. If no '&' follows it, the
                    // segment runs to the end of the query.
                    int end = this.query.indexOf("&", idPos);
                    bookIdFromQuery = this.query.substring(idPos, end != -1 ? end : this.query.length());
                }
            } catch (Exception e) {
            }
            return new StringBuffer().append(AppConfig.rootPath).append("QQReader/").append(bookIdFromQuery).append(formatChar).append(".txt").toString();
        }
    }

    /**
     * Follows the same naming rules as buildLocalPath with ".txt.tmp" appended, so the temporary
     * file sits beside the final one and differs only by that suffix.
     */
    public final String buildTempPath() {
        if (this.useSimpleFileName) {
            return new StringBuffer().append(AppConfig.rootPath).append("QQReader/").append(this.bookId).append(".txt.tmp").toString();
        } else {
            String bookIdStr = "bookId";
            char formatChar = '0';
            int pos = this.query.indexOf("type=");
            try {
                if (pos != -1) {
                    formatChar = this.query.charAt(pos + "type=".length());
                }
            } catch (Exception e) {
            }
            int idPos = this.query.indexOf("bookId=");
            try {
                if (idPos != -1) {
                    int end = this.query.indexOf("&", idPos);
                    bookIdStr = this.query.substring(idPos, end != -1 ? end : this.query.length());
                }
            } catch (Exception e) {
            }
            return new StringBuffer().append(AppConfig.rootPath).append("QQReader/").append(bookIdStr).append(formatChar).append(".txt.tmp").toString();
        }
    }

    public final int calculateProgress() {
        // Holds the character after "type=" as a number, or zero when it is absent.
        int formatValue = '\0';
        // Both prefixes are six characters long, so the single offset below works for either
        // match; the length check keeps charAt in range.
        int typePos = this.query.indexOf("&type=");
        if (typePos == -1) {
            typePos = this.query.indexOf("?type=");
        }
        if (typePos != -1 && typePos + "&type=".length() < this.query.length()) {
            formatValue = this.query.charAt(typePos + "&type=".length());
        }
        // 48 is the character '0'. That format is measured by bytes alone, e.g. 50 of 200 bytes
        // gives 25.
        if (formatValue == 48) {
            return this.totalBytes > 0L ? (int) ((this.downloadedBytes * 100L) / this.totalBytes) : 0;
        } else {
            // Other formats count whole pages plus the byte share of the current page: page 2 of 4
            // with 50 of 100 bytes gives 200/4 + 5000/400 = 50 + 12 = 62. Equal page counts return
            // 100 first, which also covers both being zero.
            return this.currentPage == this.totalPages ? 100 : (this.totalBytes > 0L) ? (int) ((this.currentPage * 100) / this.totalPages + (this.downloadedBytes * 100L) / (this.totalBytes * this.totalPages)) : ((this.currentPage * 100) / this.totalPages);
        }
    }
}
