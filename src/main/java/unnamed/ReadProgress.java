/*
 * Holds one book's reading and download state and turns it into a 0-100 progress value. The file
 * path joins AppSettings.rootPath, a fixed folder and the book name with .txt.
 */
package unnamed;

public class ReadProgress {
	public String bookName = null;
	public String bookUrl = null;
	public int pageCode	= UTF8;
	public String typeInfo = null;
	private final static int UTF8 = 101;
	
	public int currentPage = 0;
	public int totalPages = 0;
	public long totalSize = 0;
	public long downloadedSize = 0;
	public boolean loaded = false;
	public boolean downloading = false;
	
	public final String getFilePath() {
		return AppSettings.rootPath + "QQReader/" + bookName + ".txt";
	}
	public final String getTitle() {
		return bookName;
	}
	/**
	 * @return 0-100
	 */
	public final int getProgress() {
		char type = '\0';
		int index = typeInfo.indexOf("type=");
		if(index != -1 && index+5 < typeInfo.length()) {
			// Reads the character after "type=", so typeInfo must look like "type=0". A null
			// typeInfo throws.
			type = typeInfo.charAt(index+5);
		}
		// Type '0' uses downloaded bytes only. Any other type counts whole pages plus the current
		// page's downloaded share: page 2 of 4 with 50 of 100 bytes gives 50 + 12 = 62.
		if(type == '0') {
			if(totalSize > 0)
				return (int)(downloadedSize * 100 / totalSize);
		} else {
			if(currentPage == totalPages)
				return 100;
			else if(totalSize > 0)
				return (int)((currentPage * 100) / totalPages + (downloadedSize * 100) / (totalSize * totalPages));
			else 
				return (currentPage * 100) / totalPages;
		}
		return 0;
	}
}
