/*
 * Runs queued HttpRequest objects over MIDP HttpConnection, using two WorkerThread objects built
 * here and started once by start3. All instances share one static lock that guards the queue, the
 * priority count and wait/notify. addRequest puts type-5 requests ahead of the rest. Package-level
 * static accessors expose the running flag, the lock and the queue, and runRequest drives one
 * request through execute, mapping its numeric result to retries, listener callbacks and progress
 * states. Order of calls: construct, start3, then addRequest, cancelById or cancelAll, and finally
 * shutdown.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;


public final class HttpCommunicator {

    /**
     * Incremented under the lock, so the first id handed out is 1.
     */
    private int idCounter = 0;
    private Vector queue = new Vector();

    private final int workerBase;
    private final int maxQueueSize;
    /**
     * Number of type-5 requests at the head of the queue. New ones go in at this index, which
     * keeps them first-in-first-out among themselves and ahead of the others: with [P1, N1] and a
     * count of 1, P2 goes to index 1, giving [P1, P2, N1].
     */
    private int priorityCount = 0;

    private WorkerThread workers[];
    /**
     * Volatile because the read loops in execute check it on worker threads after shutdown clears
     * it.
     */
    private volatile boolean running = false;
    private boolean disposed = false;

    /**
     * The post-increments run in declaration order, so modeDirect is 0 and modeProxy is 1.
     */
    private static int instances = 0;
    public static int modeDirect = instances++;
    public static int modeProxy = instances++;
    /**
     * Static, so every instance shares one queue lock and one notification channel.
     */
    private static final Object lock = new Object();


    /**
     * Names of the request headers set on every connection in execute.
     */
    public static String sessionHeader = "sid";
    private static String userAgentHeader = "ua";
    private static String versionHeader = "c_version";
    private static String platformHeader = "c_platform";
    private static String prePageHeader = "prepageid";
    private static String userIdHeader = "usid";

    /**
     * Compared only against modeProxy. It starts from AppConfig.fontSize and is changed by setMode
     * and by the retry logic.
     */
    private int currentMode = AppConfig.fontSize;
    /**
     * False until some response code has been read. Until then, an error reading the code returns
     * 4 so the connection mode can be switched; after that, the same error becomes a failure.
     */
    boolean gotResponse = false;
    /**
     * Set by runRequest after a result of 4. If the next attempt also cannot read a response code,
     * currentMode is flipped once more and the flag is cleared.
     */
    private boolean retryPending = false;

    public HttpCommunicator(int background, int high) {
        workerBase = 0;
        maxQueueSize = 10;
        priorityCount = 0;

        // With workerBase at 0 there are exactly two workers. All loops use the same bound, and
        // the threads stay unstarted until start3.
        workers = new WorkerThread[workerBase + 2];

        for (int index = 0; index < workerBase + 2; index++) {
            workers[index] = new WorkerThread(this);
            workers[index].setPriority(Thread.NORM_PRIORITY);
        }
    }

    /**
     * States sent in this code: 0 queued, 1 started, 2 response accepted, 4 per chunk read, 5 body
     * done, 6 finished, 7 cancelled. State 3 is sent to the listener directly in execute.
     */
    private static void notifyState(HttpRequest request, HttpRequest response, int state, boolean reqType) {
        if (!reqType) {
            request.listener.onProgress(request, response, state);
        }
    }


    // Returns 0 on success, 1 to retry, 2 when cancelled, 3 on failure,
    // 4 when no response arrived yet and 5 when an update payload was read.
    private int execute(HttpRequest request, HttpRequest response, WorkerThread worker, boolean reqType) {
        Listener listener = request.listener;
        HttpConnection connection = null;
        OutputStream out = null;
        DataInputStream in = null;
        ByteArrayOutputStream bos = null;

        // Stays -1 when no response code was read, and error messages report that value.
        int locRespcode = -1;


        try {
            int mode = currentMode;
            boolean useProxy = (mode == modeProxy);
            String url = request.getUrl();
            // A null or empty URL leaves connection null. The next setRequestProperty then throws,
            // and the generic catch turns that into result 3.
            if (url != null && !url.equals("")) {
                if (!url.startsWith("http://")) {
                    url = "http://" + url;
                }
                if (useProxy) {
                    String host = null;
                    String file = null;
                    // The URL is split at the first '/' after the scheme. A URL with host h and
                    // path /p gives host "h" and file "/p"; with no path, file is empty and only
                    // the gateway root is requested.
                    int startindex = "http://".length();
                    int index = url.indexOf('/', startindex);
                    if (index < 0) {
                        host = url.substring(startindex);
                        file = "";
                    } else {
                        host = url.substring(startindex, index);
                        file = url.substring(index);
                    }
                    // Go through the gateway and name the real host in X-Online-Host
                    connection = (HttpConnection) Connector.open("http://10.0.0.172:80" + file, Connector.READ_WRITE, true);
                    connection.setRequestProperty("X-Online-Host", host);
                } else {
                    connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
                }

                connection.setRequestMethod(request.getMethod());
                for (Enumeration e = request.getHeaderNames(); e.hasMoreElements(); ) {
                    String key = (String) e.nextElement();
                    String value = request.getHeader(key);
                    connection.setRequestProperty(key, value);
                }
            }


            // These headers are added after the request's own headers, so they replace any request
            // header with the same name.
            if (AppConfig.deviceName != null && !AppConfig.deviceName.equals("unknown")) {
                connection.setRequestProperty(sessionHeader, AppConfig.deviceName);
            }
            connection.setRequestProperty(versionHeader, "qqreader_1.9.0.0019_java");
            connection.setRequestProperty(platformHeader, "S40_3rd_240*320");
            connection.setRequestProperty(userAgentHeader, AppConfig.getPlatform());

            if (LoginForm.isLoggedIn()) {
                connection.setRequestProperty(userIdHeader, LoginForm.getSessionId());
            }

            if (AppConfig.deviceInfo != null)
                connection.setRequestProperty(prePageHeader, AppConfig.deviceInfo);

            // Content-Length and a body are sent only for a POST with a non-empty body.
            if (request.getMethod().equals("POST")) {
                byte[] body = request.getBody();
                if (body != null && body.length > 0) {
                    connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                    out = connection.openOutputStream();
                    out.write(body);
                }
            }

            // Cancellation is checked between phases rather than by interrupting a blocking call.
            if (worker.cancelled) {
                return 2;
            }

            try {
                locRespcode = connection.getResponseCode();
            } catch (Throwable e) {
                if (!gotResponse) {
                    return 4;
                } else {
                    if (retryPending) {
                        retryPending = false;
                        currentMode = (currentMode == modeProxy) ? modeDirect : modeProxy;
                    }
                    throw new Exception();
                }
            }
            retryPending = false;
            if (worker.cancelled) {
                return 2;
            }

            // A 301 or 302 with Location rewrites the request into a GET of the new URL and
            // returns 1. runRequest counts that against its three-attempt limit.
            if (locRespcode == HttpConnection.HTTP_MOVED_TEMP || locRespcode == HttpConnection.HTTP_MOVED_PERM) {

                String location = connection.getHeaderField("Location");
                if (location != null) {
                    request.setUrl(location);
                    request.setMethod("GET");
                    return 1;
                } else {
                    throw new Exception();
                }

            } else if (locRespcode != HttpConnection.HTTP_OK && locRespcode != HttpConnection.HTTP_PARTIAL) {
                throw new Exception();
            }
            gotResponse = true;

            notifyState(request, null, 2, reqType);
            String type = null;

            // If getType fails, the raw header is used instead. A missing type becomes the literal
            // "null"; any other type is lowercased before the WML test.
            try {
                type = connection.getType();
            } catch (Exception e) {
                type = connection.getHeaderField("Content-Type");
            }
            if (type == null) {
                type = "null";
            } else {
                type = type.toLowerCase();
            }
            response.setHeader("Content-Type", type);

            // A WML content type returns 1, so runRequest retries it like a redirect.
            if (type != null && (type.indexOf("text/vnd.wap.wml") != -1 || (type.indexOf("application/vnd.wap.wmlc")) != -1)) {
                return 1;
            }

            try {
                // Only a length of exactly 0 fails here. An unknown length (-1) passes, and an
                // exception from getLength is ignored.
                if (connection.getLength() == 0) {
                    response.setMessage("获取内容失败");
                    return 3;
                }
            } catch (Exception e) {

            }


            // An isLogin value of 0 logs the user out. A non-numeric value is swallowed by the
            // catch.
            String login = null;
            try {
                login = connection.getHeaderField("isLogin");
                if (login != null && login.length() > 0) {
                    if (Integer.parseInt(login) == 0) {
                        LoginForm.logout();
                    }
                }
            } catch (Exception e) {

            }

            // The VIP flag and nickname are read only while logged in, so a logout on the line
            // above also skips them. The nickname is passed through ErrorLogger.decode first.
            if (LoginForm.isLoggedIn()) {
                try {
                    login = connection.getHeaderField("isVip");
                    if (login != null && login.length() > 0) {
                        LoginForm.setVip(Integer.parseInt(login) == 1);
                    }
                } catch (Exception e) {

                }

                try {
                    login = connection.getHeaderField("nickname");
                    if (login != null && login.length() > 0) {
                        login = ErrorLogger.decode(login);
                        LoginForm.setNickname(login);
                    }
                } catch (Exception e) {

                }
            }

            String contentEncoding = null;
            try {
                if (connection != null)
                    contentEncoding = connection.getHeaderField("Content-Encoding");
            } catch (Exception e) {

            }
            String encoding = connection.getHeaderField("encoding");
            // Priority is Content-Encoding, then the "encoding" header, then the literal "bad".
            // The chosen value is lowercased.
            response.setHeader("Content-Encoding", (contentEncoding == null) ? ((encoding == null) ? "bad" : encoding.toLowerCase()) : contentEncoding.toLowerCase());

            // With no update_check header, or "0" on a request whose tag lacks
            // ServerConfig.updateUrl, the download goes on normally. Otherwise the whole body is
            // buffered and 5 is returned without onComplete, and runRequest hands it to
            // AppConfig.parseUpdate.
            String updateCheck = connection.getHeaderField("update_check");
            if (updateCheck == null) {
                AppConfig.updateState = 0;
            } else if (updateCheck.equals("0") && request.getUrl().indexOf(ServerConfig.updateUrl) == -1) {
                AppConfig.updateState = 0;
            } else {
                in = connection.openDataInputStream();
                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[512];
                int length = 0;
                while ((length = in.read(buffer)) > 0) {
                    bos.write(buffer, 0, length);
                }

                bos.flush();
                response.setBody(bos.toByteArray());
                return 5;
            }


            if (worker.cancelled) {
                return 2;
            }

            notifyState(request, null, 2, reqType);

            String value = connection.getHeaderField("Content-Range");
            if (value != null) {
                response.setHeader("Content-Range", value);
            }

            // getLength is -1 when the length is unknown. The buffered path below replaces it with
            // the real byte count.
            response.length = connection.getLength();
            request.length = response.length;
            request.bytesDone = 0;

            if (worker.cancelled) {
                return 2;
            }

            listener.onProgress(request, response, 3);

            in = connection.openDataInputStream();
            // Without a Content-Range in the reply, the first getOffset() bytes of the stream are
            // discarded here. A ranged reply is used from its first byte.
            if (response.getHeader("Content-Range") == null) {
                long toSkip = request.getOffset();
                while (toSkip > 0) {
                    long skipped = in.skip(toSkip);
                    if (skipped <= 0) {
                        if (in.read() < 0) {
                            break;
                        }
                        skipped = 1;
                    }
                    toSkip -= skipped;
                }
            }

            // With no output stream on the request, the body is collected in memory and set on the
            // response. Otherwise each 512-byte chunk is written and flushed to the request's
            // stream, and no body is set.
            OutputStream bodyOut = request.getOutputStream();
            if (bodyOut == null) {
                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[512];
                int length = 0;
                while ((length = in.read(buffer)) > 0) {
                    // After shutdown or a cancel, reading stops at the next chunk with result 2.
                    // The finally block still closes everything.
                    if (!running || worker.cancelled) {
                        return 2;
                    }

                    bos.write(buffer, 0, length);

                    request.bytesDone += length;
                    notifyState(request, null, 4, reqType);
                }
                bos.flush();
                byte[] body = bos.toByteArray();
                response.length = body.length;
                request.length = body.length;
                response.setBody(body);
            } else {
                byte[] buffer = new byte[512];
                int length = 0;
                while ((length = in.read(buffer)) > 0) {
                    if (!running || worker.cancelled) {
                        return 2;
                    }

                    if (bodyOut != null) {
                        bodyOut.write(buffer, 0, length);
                        bodyOut.flush();
                    }

                    request.bytesDone += length;
                    notifyState(request, null, 4, reqType);
                }
            }


            // Success order: state 5, onComplete, message, then 0. runRequest follows with state
            // 6.
            notifyState(request, null, 5, reqType);

            listener.onComplete(request, response);

            response.setMessage("msg " + request.getId() + "ok");

            return 0;
        } catch (SecurityException se) {
            response.setMessage("error code " + locRespcode);
            return 3;
        } catch (Exception ex) {
            response.setMessage("error code " + locRespcode);
            return 3;
        } finally {
            // Runs on every return, including early ones, so no path leaves the connection open.
            closeStreams(connection, in, out, bos);
        }
    }


    /**
     * Closes the buffer, input, output and connection in that order. Each close failure is only
     * printed, so the remaining ones are still closed.
     */
    private static void closeStreams(HttpConnection connection, DataInputStream in, OutputStream out, ByteArrayOutputStream bos) {
        if (bos != null) {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns -1 when disposed or when 10 requests are already waiting; otherwise returns the new
     * id. State 0 is reported while the lock is held, and notifyAll wakes any thread waiting on
     * the shared lock.
     */
    public final int enqueue(HttpRequest request) {
        synchronized (HttpCommunicator.lock) {
            if (disposed || queue.size() >= maxQueueSize) {
                return -1;
            }
            request.setId(++idCounter);
            if (request.getType() == 5) {
                queue.insertElementAt(request, priorityCount);
                ++priorityCount;
            } else {
                queue.addElement(request);
            }
            request.listener.onProgress(request, null, 0);
            lock.notifyAll();
            return idCounter;
        }
    }

    /**
     * Allowed once: a second call, or a call after shutdown, throws because a Thread cannot be
     * started twice.
     */
    public final void start3() {
        if (disposed || running) {
            throw new IllegalStateException("HttpCommunicator already in using or disposed!");
        }
        running = true;
        for (int index = 0; index < workerBase + 2; index++) {
            workers[index].start();
        }
    }

    /**
     * Leaves the queue as it is. addRequest then rejects new requests, and running reads stop at
     * their next chunk.
     */
    public final void shutdown() {
        disposed = true;
        running = false;
    }

    /**
     * A request still queued is removed, adjusting priorityCount for type 5. Otherwise the worker
     * whose id matches gets its cancelled flag set, which execute honours at its next check.
     */
    public final void cancelById(int id) {
        synchronized (HttpCommunicator.lock) {
            HttpRequest request = null;
            for (Enumeration e = queue.elements(); e.hasMoreElements(); ) {
                request = (HttpRequest) e.nextElement();
                if (request.getId() == id) {
                    if (request.getType() == 5) {
                        --priorityCount;
                    }
                    queue.removeElement(request);
                    return;
                }
            }
            lock.notifyAll();
        }
        for (int index = 0; index < workerBase + 2; index++) {
            if (workers[index].id == id) {
                workers[index].cancelled = true;
                return;
            }
        }
    }

    /**
     * Empties the queue and flags every worker, including idle ones. runRequest clears the flag
     * when it finishes a request.
     */
    public final void cancelAll() {
        synchronized (HttpCommunicator.lock) {
            queue.removeAllElements();
            priorityCount = 0;
            lock.notifyAll();
        }
        for (int index = 0; index < workerBase + 2; index++) {
            workers[index].cancelled = true;
        }
    }


    public final void setMode(int mode) {
        currentMode = mode;
    }

    static boolean isRunning(HttpCommunicator httpComm) {
        return httpComm.running;
    }

    static Object getLock() {
        return HttpCommunicator.lock;
    }

    static Vector getQueue(HttpCommunicator httpComm) {
        return httpComm.queue;
    }

    /**
     * Retry loop over execute. 0 sends state 6; 1 retries after 100 ms, up to three attempts, then
     * calls onError; 2 sends state 7; 3 calls onError; 4 switches mode and retries; 5 parses
     * update data and sends state 6. Example: two redirects followed by a 200 give failureCount 1,
     * then 2, then success on the third try.
     */
    static void runWorker(HttpCommunicator httpComm, HttpRequest request, WorkerThread worker, boolean reqType) {
        int retCode = 0;
        int failureCount = 0;
        Listener listener = null;

        listener = request.listener;

        notifyState(request, null, 1, false);

        while (true) {
            // A fresh response object per attempt keeps headers and body from carrying over.
            HttpRequest response = new HttpRequest(null, null, null);
            retCode = httpComm.execute(request, response, worker, false);
            if (retCode == 0) {
                worker.cancelled = false;
                notifyState(request, response, 6, false);
                return;
            } else if (retCode == 1) {
                failureCount++;
                if (failureCount < 3) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;

                }
                worker.cancelled = false;
                listener.onError(request, response);
                return;
            } else if (retCode == 2) {
                worker.cancelled = false;
                notifyState(request, response, 7, false);
                return;
            } else if (retCode == 3) {
                worker.cancelled = false;
                listener.onError(request, response);
                return;
            } else if (retCode == 4) {
                // Setting gotResponse means a second failure to read a response code throws and
                // becomes 3, so the mode switch is retried once rather than looping forever. A
                // cancelled worker clears its flag and sends state 7.
                if (!worker.cancelled) {
                    worker.cancelled = false;
                    httpComm.gotResponse = true;
                    httpComm.retryPending = true;
                    // The new mode is the opposite of AppConfig.fontSize, not of currentMode.
                    httpComm.currentMode = (AppConfig.fontSize == modeProxy) ? modeDirect : modeProxy;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                worker.cancelled = false;
                notifyState(request, response, 7, false);
                return;
            } else if (retCode == 5) {
                // If parsing fails, the method returns with no callback and no state 6.
                try {
                    String htmls = new String(response.getBody(), "UTF-8");
                    AppConfig.parseUpdate(htmls);
                    worker.cancelled = false;
                    notifyState(request, response, 6, false);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } catch (Throwable e) {
                    return;
                }
            }
        }
    }
}
