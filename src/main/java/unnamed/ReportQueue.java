/*
 * Owns one shared HttpCommunicator queue and pushes HTTP requests through it. The queue is built
 * with arguments 3 and 10 and started when getInstance first creates the instance; isInitialized
 * reports whether that has happened without creating it. Before each caller's request, report may
 * enqueue a one-time upload of the stored usage log.
 */
package unnamed;

public final class ReportQueue {
    private HttpCommunicator queue;
    private static ReportQueue instance = null;
    
    public static ReportQueue getInstance() {
        if (ReportQueue.instance == null) {
            ReportQueue.instance = new ReportQueue();
        }
        return ReportQueue.instance;
    }
    
    private ReportQueue() {
        this.queue = new HttpCommunicator(3, 10);
        this.queue.start2();
    }
    
    public static boolean isInitialized() {
        return ReportQueue.instance != null;
    }
    
    public final int report(final HttpRequest httpRequest) {
        try {
            // Queue the stored log upload once, as soon as a device id is known
            if (!UserStats.logLoaded && UserStats.logText != null && !UserStats.logText.equals("")
                    && AppSettings.deviceId != null && !AppSettings.deviceId.equals("unknown")) {
                // Set before the recursive report call, so that call skips this block and the log
                // is sent only once.
                UserStats.logLoaded = true;
                final HttpRequest httpRequest2 = new HttpRequest(AppConfig.reportUrl, null, UserStats.getInstance(), false);
                httpRequest2.setMethod("POST");
                httpRequest2.setHeader("Content-Type", "application/octet-stream");
                httpRequest2.setBody(UserStats.logText.getBytes("UTF-8"));
                this.report(httpRequest2);
            }
            if (!UserStats.getInstance().networkConnected) {
                UserStats.getInstance().networkConnected = true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Enqueued even when the log step threw; the queue's return value is passed back.
        return this.queue.enqueue(httpRequest);
    }
    
    public final void cancel(final int n) {
        this.queue.cancel(n);
    }
    
    public final void release() {
        this.queue.cancelAll();
        this.queue.dispose();
    }
}
