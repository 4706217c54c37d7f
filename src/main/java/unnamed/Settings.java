/*
 * Contract for per-book reading state: page index and page count, title, font size and a
 * visibility flag.
 */
package unnamed;

/**
 * This interface represents user's settings.
 */
public interface Settings
{
    public int getPageIndex();

    public void setPageIndex(int page);

    public int getPageCount();

    public void setPageCount(int pageCount);

    /**
     * Q书标题.
     */
    public String getTitle();

    /**
     * 字号.
     */
    public int getFontSize();

    public void setFontSize(int fontSize);

    public boolean isVisible();

    public void setVisible(boolean visible);
}
