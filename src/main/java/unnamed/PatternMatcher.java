package unnamed;

import org.apache.regexp.CharacterIterator;
import org.apache.regexp.RE;

/**
 * The chapter-heading matcher of ChapterParser. The matching itself is handed on to the
 * jakarta-regexp library (org.apache.regexp.RE); this class only compiles the pattern once and
 * lets the library read a StringCursor.
 */
public final class PatternMatcher
{
    private final RE re;

    /**
     * Compiles the pattern. A pattern the library rejects throws its RESyntaxException, a
     * RuntimeException.
     */
    public PatternMatcher(String pattern)
    {
        re = new RE(pattern);
    }

    /**
     * Whether the pattern matches anywhere in the text at or after start.
     */
    public final boolean find(StringCursor in, int start)
    {
        return re.match(new CursorIterator(in), start);
    }

    /**
     * The library's character source over a StringCursor.
     */
    private static final class CursorIterator implements CharacterIterator
    {
        private final StringCursor in;

        CursorIterator(StringCursor in)
        {
            this.in = in;
        }

        public String substring(int beginIndex, int endIndex)
        {
            StringBuffer sb = new StringBuffer(endIndex > beginIndex ? endIndex - beginIndex : 0);
            for (int i = beginIndex; i < endIndex; i++)
            {
                sb.append(in.charAt(i));
            }
            return sb.toString();
        }

        public String substring(int beginIndex)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = beginIndex; !in.isAtEnd(i); i++)
            {
                sb.append(in.charAt(i));
            }
            return sb.toString();
        }

        public char charAt(int pos)
        {
            return in.charAt(pos);
        }

        public boolean isEnd(int pos)
        {
            return in.isAtEnd(pos);
        }
    }
}
