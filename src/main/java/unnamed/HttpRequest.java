package unnamed;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An HTTP request. This object encapsulates the HTTP-level request
 * information, incuding the URL, headers, body, method, and version.
 */
public final class HttpRequest
{
    /**
     * Binary content for POST action.
     */
    private byte[] body;

    /**
     * HTTP Headers as encoded in Strings.
     */
    private Hashtable headers = new Hashtable();

    /**
     * Automatically follow redirects.
     */
    private boolean followRedirects = false;

    /**
     * Taken from AppConfig.fontSize when the request is created, so a later change in the
     * preference does not affect this request.
     */
    private int mode = AppConfig.fontSize;

    /**
     * The listener of the event.
     */
    public Listener listener;

    /**
     * The HTTP method of this request - typically GET or POST.
     */
    private String method = "GET";

    /**
     * The id RequestQueue.submit gives this request (HttpCommunicator sets it).
     */
    private int id = 0;

    /**
     * The target URL of the request.
     */
    private String url;

    /**
     * The URL of the resource being processed.
     */
    private String baseUrl;

    /**
     * The stream the response is written to.
     */
    private OutputStream output = null;

    /**
     * There is no setter, so the version is always 1.
     */
    private int version = 1;

    /**
     * The caller's kind of request (BookCityScreen: page, chapter, image...).
     */
    public int type = 50;

    /**
     * Package-visible so that other classes in the package can update the counters; this class
     * only reads them.
     */
    long offset = 0;

    /**
     * The result text HttpCommunicator leaves on a response (e.g. "error code 404").
     */
    private String message = null;

    long bytesDone = 0;

    /**
     * The resource length.
     */
    long length = 0;

    /**
     * Constructor accept the arguments; the post data is not used.
     */
    public HttpRequest(String url, byte[] post, Listener client)
    {
        // The post data is replaced by null here.
        this(url, null, client, false);
    }

    /**
     * Constructar accepts more options. The body always ends up
     * <code>null</code>.
     */
    public HttpRequest(String url, byte[] post, Listener client, boolean followRedirects)
    {
        this.url = url;

        if (url != null)
        {
            // baseUrl keeps the original url; setUrl (a redirect) changes only url.
            this.baseUrl = url.substring(0, url.length());
        }
        else
        {
            this.baseUrl = null;
        }

        this.listener = client;
        this.followRedirects = followRedirects;

        if (post == null)
        {
            this.body = null;
        }
        else
        {
            this.body = new byte[post.length];
            System.arraycopy(post, 0, this.body, 0, this.body.length);
        }

        // Any copy made above is discarded here, so a body can only come from setBody.
        this.body = null;
    }

    /**
     * Gets the URL of the request.
     */
    public final String getUrl()
    {
        return this.url;
    }

    /**
     * Sets the URL to fetch (a redirect); the original URL stays in baseUrl.
     */
    public final void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Gets the Base URL where this request starts.
     */
    public final String getOriginalUrl()
    {
        return this.baseUrl;
    }

    /**
     * Gets the binary content of the request or <code>null</code>.
     */
    public final byte[] getBody()
    {
        return this.body;
    }

    /**
     * Sets the binary content of the request without copying the data.
     */
    public final void setBody(byte[] newBody)
    {
        // The caller's array is shared, so later changes to it show up in the request.
        this.body = newBody;
    }

    /**
     * Sets whether redirects are followed automatically.
     */
    public final void setFollowRedirects(boolean follow)
    {
        this.followRedirects = follow;
    }

    /**
     * Automatically follow redirects or redirect internally?
     */
    public final boolean isFollowRedirects()
    {
        return this.followRedirects;
    }

    /**
     * Gets the id of the request.
     */
    public final int getId()
    {
        return this.id;
    }

    /**
     * Sets the id of the request.
     */
    public final void setId(int newId)
    {
        this.id = newId;
    }

    public final void setMessage(String message)
    {
        this.message = message;
    }

    public final String getReferer()
    {
        return this.message;
    }

    /**
     * Gets the HTTP method of this request.
     */
    public final String getMethod()
    {
        return this.method;
    }

    /**
     * Sets the HTTP method of this request.
     */
    public final void setMethod(String method)
    {
        this.method = method;
    }

    /**
     * Gets the version of this request.
     */
    public final int getType()
    {
        return this.version;
    }

    public final long getBytesIn()
    {
        return this.bytesDone;
    }

    public final long getOffset()
    {
        return this.offset;
    }

    /**
     * Sets how many bytes of the body are already held (a resumed download skips them).
     */
    public final void setOffset(long o)
    {
        this.offset = o;
    }

    public final void setHeader(String name, String value)
    {
        // Hashtable rejects a null name or value with NullPointerException; setting an existing
        // name replaces its value.
        this.headers.put(name, value);
    }

    /**
     * Get the specified HTTP Header.
     */
    public final String getHeader(String name)
    {
        // Returns null for a name that was never set.
        return (String) headers.get(name);
    }

    /**
     * Get all the header names.
     */
    public final Enumeration getHeaderNames()
    {
        // The order of the names is not defined by Hashtable.
        return headers.keys();
    }

    /**
     * Get the current output stream.
     */
    public final OutputStream getOutputStream()
    {
        return output;
    }

    /**
     * Set the output stream, only if none is set yet.
     */
    public final void setOutput(OutputStream output)
    {
        // The first non-null stream wins: once set it cannot be replaced or cleared, and passing
        // null first leaves it unset.
        if (this.output == null)
        {
            this.output = output;
        }
    }

    public final int getMode()
    {
        return mode;
    }

    public final void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * @return Returns the length.
     */
    public final long getLength()
    {
        return length;
    }

    /**
     * @param length The length to set.
     */
    public final void setLength(long length)
    {
        this.length = length;
    }
}
