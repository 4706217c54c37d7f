/*
 * Background thread that sets AppConfig.verified, then starts a search on BookSearchScreen using
 * the owner's trimmed search-field text.
 */
package unnamed;

final class LoaderThread extends Thread {

private final DownloadMonitor owner;

LoaderThread(final DownloadMonitor owner) {
	this.owner = owner;
}

public final void run(){

  if(!AppConfig.verified){
    AppConfig.verified = true;
  }

	BookSearchScreen.getInstance().startSearch(DownloadMonitor.getSearchField(this.owner).getString().trim());
}

}
