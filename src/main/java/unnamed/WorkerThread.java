/*
 * Runs a loop that takes requests off the owner's queue under a shared lock, waiting while the
 * queue is empty, and hands each one to the owner to run. The id and cancelled fields are shared
 * with other threads to show which request is running.
 */
package unnamed;

final class WorkerThread extends Thread {
  int id;
  volatile boolean cancelled;
  private final HttpCommunicator owner;

  WorkerThread(HttpCommunicator owner) {
    this.owner = owner;
    this.id = -1;
    this.cancelled = false;
  }

  public final void run() {
    while (HttpCommunicator.isRunning(this.owner)) {
      HttpRequest request = null;
      synchronized (HttpCommunicator.getLock()) {
        // The queue is checked again after each wake-up, since another worker may already have
        // taken the request; if the owner has stopped, the thread ends.
        while (HttpCommunicator.getQueue(this.owner).size() == 0) {
          try {
            HttpCommunicator.getLock().wait();
          } catch (InterruptedException e) {
          }

          if (!HttpCommunicator.isRunning(this.owner))
            return;
        }

        request = (HttpRequest)HttpCommunicator.getQueue(this.owner).firstElement();
        HttpCommunicator.getQueue(this.owner).removeElement(request);
        // While a request runs, id holds the request's id; it is -1 when idle.
        this.id = request.getId();
      }
      try {
        Thread.sleep(100L);
      } catch (InterruptedException ex) {
      }

      // Cleared before each request so that a flag left from the previous request does not affect
      // this one.
      this.cancelled = false;
      HttpCommunicator.runWorker(this.owner, request, this, false);
      this.id = -1;
    }
  }
}
