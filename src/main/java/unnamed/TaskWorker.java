/*
 * Runs as a worker thread that takes HttpRequest objects from its owner's shared queue and runs
 * them one at a time until the owner stops. Choosing and removing a request happens under the
 * shared lock. The request itself runs after the lock is released, so other workers can take
 * requests in the meantime.
 */
package unnamed;

final class TaskWorker extends Thread {
    // Outer class reference
    private final HttpCommunicator owner;
    
    /**
     * Status code of the request being run, or -1 while idle.
     */
    int lastResult;
    volatile boolean stopped;

    TaskWorker(HttpCommunicator communicator) {
        this.owner = communicator;
        this.lastResult = -1;
        this.stopped = false;
    }
    
    @Override
    public final void run() {
        while (HttpCommunicator.isRunning(this.owner)) {
            HttpRequest requestObj;
            
            synchronized (HttpCommunicator.getLock()) {
                // Sleeps until a request arrives. After every wake-up it returns at once if the
                // owner has stopped.
                while (HttpCommunicator.getQueue(this.owner).size() == 0) {
                    try {
                        HttpCommunicator.getLock().wait();
                    } catch (InterruptedException ignored) {
                        // ignore
                    }
                    
                    if (!HttpCommunicator.isRunning(this.owner)) {
                        return;
                    }
                }
                requestObj = (HttpRequest) HttpCommunicator.getQueue(this.owner).firstElement();
                
                // A normal-priority worker leaves version 1 requests for other workers. It waits
                // up to 500 ms on the shared lock and polls again.
                if (this.getPriority() == Thread.NORM_PRIORITY && requestObj.getVersion() == 1) {
                    try {
                        HttpCommunicator.getLock().wait(500L);
                    } catch (InterruptedException ignored) {
                        // ignore
                    }
                    continue;
                }
                
                if (requestObj.getVersion() == 5) {
                    HttpCommunicator.takeUrgentSlot(this.owner);
                }
                // Removal happens under the same lock as the check above, so no two workers can
                // take the same request.
                HttpCommunicator.getQueue(this.owner).removeElement(requestObj);
                this.lastResult = requestObj.getStatusCode();
            }
            
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {
                // ignore
            }
            
            if (!this.stopped) {
                this.stopped = false;
            }
            
            // Runs outside the lock after a 100 ms pause. lastResult is set back to -1 once it
            // returns.
            HttpCommunicator.runWorker(this.owner, requestObj, this, false);
            this.lastResult = -1;
        }
    }
}
