/*
 * Wraps a string so callers can read characters by offset and test whether an offset is past its
 * last character.
 */
package unnamed;

public final class StringCursor
{
    private final String text;

    public StringCursor(String text)
    {
        this.text = text;
    }

    public final char charAt(int offset)
    {
        return text.charAt(offset);
    }

    public final boolean isAtEnd(int offset)
    {
        if (offset >= this.text.length())
        {
            return true;
        }

        return false;
    }
}
