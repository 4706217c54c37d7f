package unnamed;

final class LoaderThread extends Thread {

private final DownloadMonitor owner;

LoaderThread(final DownloadMonitor owner) {
	this.owner = owner;
}

public final void run(){

  if(!AppConfig.loaded){
    AppConfig.loaded = true;
  }

	Dispatcher.getCurrent().dispatch(DownloadMonitor.getInput(this.owner).getString().trim());
}

}
