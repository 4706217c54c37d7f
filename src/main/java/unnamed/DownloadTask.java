/*
 * Describes one download and turns its fields into file paths and a percentage. getTempPath and
 * getFilePath build the same path, the temporary one with an extra ".tmp" suffix. With
 * useFileNameOnly set they use fileName; otherwise they take a name from the url's "bookId=" and
 * "type=" parameters. getProgress reads the type character from the url to choose between
 * byte-based and unit-based progress.
 */
package unnamed;

public class DownloadTask {
	public String fileName = null;
	public String description = null;
	public int state = 101;
	public String url = null;
	public int completedUnits = 0;
	public int totalUnits = 0;
	public long totalBytes = 0;
	public long downloadedBytes = 0;
	public boolean complete = false;
	public boolean failed = false;

	// book file ,use different file name
	public boolean useFileNameOnly = true;

	public DownloadTask() {
		state = 101;
	}

	/**
	 * When useFileNameOnly is false, url must be non-null. For example, url "...?bookId=42&type=1"
	 * gives id "bookId=42" (the substring starts at the parameter name) and prefix "1", so the
	 * name ends "bookId=421.txt.tmp". A missing parameter keeps the default "bookId" or "0".
	 */
	public final String getTempPath() {
		// bookId+type+."tmp"
		if (useFileNameOnly) {
			String filePath = SettingsStore.storagePath + "QQReader/"
					+ fileName + ".txt.tmp";
			return filePath;
		}
		// file value is bookId+booktype
		String prefix = "0";
		String id = "bookId";
		int p;
		int len;
		if ((p = url.indexOf("type=")) != -1) {
			try {
				prefix = url.charAt(p + "type=".length()) + "";
			} catch (Exception e) {

			}
		}
		if ((p = url.indexOf("bookId=")) != -1) {
			try {
				// bookId length is undeterminted
				len = url.indexOf("&", p);
				if (len == -1)
					len = url.length();
				id = url.substring(p, len);
			} catch (Exception e) {

			}
		}
		String filePath = SettingsStore.storagePath + "QQReader/" + id + prefix
				+ ".txt.tmp";
		return filePath;
	}

	public final String getFilePath() {
		// bookId+type+".txt"
		if (useFileNameOnly) {
			String filePath = SettingsStore.storagePath + "QQReader/"
					+ fileName + ".txt";
			return filePath;
		}
		// file value is bookId+booktype
		String prefix = "0";
		String id = "bookId";
		int p;
		int len;
		if ((p = url.indexOf("type=")) != -1) {
			try {
				prefix = url.charAt(p + "type=".length()) + "";
			} catch (Exception e) {

			}
		}
		if ((p = url.indexOf("bookId=")) != -1) {
			try {
				// bookId length is undeterminted
				len = url.indexOf("&", p);
				if (len == -1)
					len = url.length();
				id = url.substring(p, len);
			} catch (Exception e) {

			}
		}
		String filePath = SettingsStore.storagePath + "QQReader/" + id + prefix
				+ ".txt";
		return filePath;
	}

	public final int getProgress() {
		int p = 0;
		String prefix = "";
		int index;
		// real file protocal type
		if ((index = url.indexOf("&type=")) == -1)
			index = url.indexOf("?type=");
		// Both markers are six characters long, so one length serves either match, and the bound
		// check keeps charAt inside the string.
		if (index != -1 && index + "&type=".length() < url.length())
			prefix = url.charAt(index + "&type=".length()) + "";

		if (prefix.equals("0")) {
			if (totalBytes > 0)
				p = (int) ((downloadedBytes * 100) / totalBytes);
		} else {
			if ((completedUnits == totalUnits)) {
				p = 100;
			} else if (totalBytes > 0) {
				// Whole units count fully and the current unit adds its byte share: 2 of 4 units
				// plus 50 of 100 bytes gives 50 + 12 = 62.
				p = (int) ((completedUnits * 100 / totalUnits) + ((downloadedBytes * 100) / (totalBytes * totalUnits)));
			} else {
				p = (completedUnits * 100 / totalUnits);
			}

		}
		return p;
	}
}
