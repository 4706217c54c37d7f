/*
 * Single shared queue that hands HTTP requests to an HttpCommunicator started when the instance is
 * created. submit prepends a one-time upload of the pending usage log, and the other methods
 * forward cancel, mode and shutdown calls to the communicator.
 */
package unnamed;

public final class RequestQueue
{
  private HttpCommunicator buffer = new HttpCommunicator(0, 10);
  private static RequestQueue instance = null;

  /**
   * Creates the instance on first call, and with it starts the communicator.
   */
  public static RequestQueue getInstance()
  {
	  if (instance == null) {
		  instance = new RequestQueue();
	  }
	  return instance;
  }

  /**
   * Lets callers check for the queue without creating it and starting the communicator.
   */
  public static boolean hasInstance()
  {
	  if (instance != null)
		  return true;
	  return false;
  }

  private RequestQueue()
  {
    buffer.start3();
  }

  public final int submit(HttpRequest request)
  {
    try
    {
    	// The pending usage log is sent once, ahead of the given request
    	if ((!UserStats.active) && (UserStats.log != null) && (!UserStats.log.equals("")))
        {
          // Set before the nested submit, so that call does not send the log again.
          UserStats.active = true;

          HttpRequest req = new HttpRequest(ServerConfig.reportUrl, null, UserStats.getInstance(), false);
          		
          if ((AppConfig.deviceName == null) || (AppConfig.deviceName.equals("unknown"))) {
        	  // Without a known device name, the report carries the current time in the session
        	  // header.
        	  req.setHeader(HttpCommunicator.sessionHeader, String.valueOf(System.currentTimeMillis()));
          }
          req.setMethod("POST");
          
          req.setHeader("Content-Type", "application/octet-stream");
          
          req.setBody(UserStats.log.getBytes("UTF-8"));
          
          submit(req);
        }
    }
    catch (Exception e)
    {
    	e.printStackTrace();
    }

    // The given request is queued after the log report, even if building the report threw.
    return this.buffer.enqueue(request);
  }

  public final void cancel(int size)
  {
	  buffer.cancelById(size);
  }

  /**
   * Cancels all queued requests before shutting the communicator down.
   */
  public final void flush()
  {
    buffer.cancelAll();
    buffer.shutdown();
  }

  public final void stop(int size)
  {
	  buffer.setMode(size);
    this.buffer.gotResponse = false;
  }
}
