package unnamed;

/**
 * One laid-out line of FileTextPager's page table: where its bytes start in the book file and
 * how many bytes it holds.
 */
public final class PageSegment
{
    /** file offset of the line's first byte */
    public long start = 0;

    /** number of bytes in the line, its line break included */
    public int length = 0;

    /**
     * The pager is not kept; only the offset and length are stored.
     */
    public PageSegment(FileTextPager owner, long start, int length)
    {
        this.start = start;
        this.length = length;
    }
}
