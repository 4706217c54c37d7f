/*
 * A record for one shelf book: its file name or source URL, chapter and byte counters, and state
 * flags. The two path methods build the finished and temporary file locations under a fixed folder
 * in Settings.currentPath. With useLocalPath false, the name comes from bookUrl instead of
 * fileName. getProgress turns the counters into a percentage.
 */
package unnamed;

public class ShelfItem {
    
    public String title = null;//文件名，含部分路径（不含后缀txt）
    public String chapterTitle = null;
    public int status = 101;
    public String bookUrl = null;//下载本书的URL
    public int chapterIndex = 0;
    public int maxChapter = 0;
    public long totalSize = 0;//总大小
    public long downloadedSize = 0;//已下载大小
    public boolean loaded = false;
    public boolean keepTmpExtension = false;
    /**
     * Chooses between fileName-based paths and names derived from bookUrl.
     */
    public boolean useLocalPath = true;
    
	public ShelfItem() {
		this.status = 101;
	}
	
	public final String getTempFilePath() {
		String tempFilePath;
		if (useLocalPath) {
			tempFilePath = (new StringBuffer()).append(AppConfig.currentPath).append("QQReader_New/").append(title).append(".txt.tmp").toString();
		}
		else {
			// Example: a URL containing "bookId=12&type=1" yields id "bookId=12" and char '1', so
			// the file is named "bookId=121.txt.tmp".
			char c = '0';
			int k = bookUrl.indexOf("type=");
			try {
				if (k != -1)
					c = bookUrl.charAt(k + "type=".length());
			}
			catch (Exception exception) { }
			String id = "bookId";
			k = bookUrl.indexOf("bookId=");
			try {
				// With no '&' after bookId, the id runs to the end of the URL; a missing
				// type keeps '0'.
				if (k != -1) {
					int e = bookUrl.indexOf("&", k);
					id = bookUrl.substring(k, e != -1 ? e : bookUrl.length());
				}
			}
			catch (Exception exception) { }
			tempFilePath = (new StringBuffer()).append(AppConfig.currentPath).append("QQReader_New/").append(id).append(c).append(".txt.tmp").toString();
		}
		return tempFilePath;
	}
	
	public final String getFilePath() {
		String filePath;
		if (useLocalPath) {
			filePath = (new StringBuffer()).append(AppConfig.currentPath).append("QQReader_New/").append(title).append(".txt").toString();
		}
		else {
			// Uses the same naming rule as getTempFilePath, so the finished file and temporary
			// file differ only by suffix.
			char c = '0';
			int k = bookUrl.indexOf("type=");
			try {
				if (k != -1)
					c = bookUrl.charAt(k + "type=".length());
			}
			catch (Exception exception) { }
			String id = "bookId";
			k = bookUrl.indexOf("bookId=");
			try {
				if (k != -1) {
					int e = bookUrl.indexOf("&", k);
					id = bookUrl.substring(k, e != -1 ? e : bookUrl.length());
				}
			}
			catch (Exception exception) { }
			filePath = (new StringBuffer()).append(AppConfig.currentPath).append("QQReader_New/").append(id).append(c).append(".txt").toString();
		}
		return filePath;
	}
	
	public final String getFileName() {
		return title;
	}
	
	public final String getTitle() {
		return title;
	}
	
	public final int getProgress() { 
		int progress = 0;
		char c = '\0';
		int k;
		// Looks for a "type" parameter, after '&' or '?', followed by a character. With no match c
		// stays '\0', which selects the chapter-based branch.
		if ((k = bookUrl.indexOf("&type=")) == -1)
			k = bookUrl.indexOf("?type=");
		if (k != -1 && k + "&type=".length() < bookUrl.length())
			c = bookUrl.charAt(k + "&type=".length());
		// Type '0' counts bytes only. Example: 250 of 1000 bytes gives 25.
		if (c == '0') {
			if (totalSize > 0L)
				progress = (int)((100L * downloadedSize) / totalSize);
		}
		else {
			// Equal counters, including 0 of 0, report 100.
			if (chapterIndex == maxChapter)
				progress = 100;
			else {
				// Finished chapters plus the current chapter's byte share. Example: 3 of 10
				// chapters with 500 of 1000 bytes gives 30 + 5 = 35.
				if (totalSize > 0L)
					progress = (int)((100 * chapterIndex) / maxChapter + (100L * downloadedSize) / (totalSize * maxChapter));
				else
					progress = (100 * chapterIndex) / maxChapter;
			}
		}
		return progress;
	}
	
}
