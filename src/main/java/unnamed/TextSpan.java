package unnamed;

/**
 * Implements a base container for a sub-string of a text and its cursor pos.
 */
public final class TextSpan
{
    /**
     * The cursor Position of this doc.
     */
    public long offset = 0;

    /***
     * chars number of this span.
     */
    public int length = 0;

    /**
     * The container is not kept; only the offset and length are stored.
     */
    public TextSpan(PageReader container, long offset, int length)
    {
        this.offset = offset;
        this.length = length;
    }
}
