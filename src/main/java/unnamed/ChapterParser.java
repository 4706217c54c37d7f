/*
 * Scans a book file on a background thread for short lines that look like chapter headings, and
 * collects each one as a bookmark that records the byte where the line starts. start stores the
 * book and launches run, which reads the file in chunks. For each line, run keeps the first 60
 * bytes and incrementally matches an encoding-specific byte signature; it decodes the line and
 * tests it against the heading pattern only when the line ends. The listener hears event 1 for
 * every byte scanned and then one closing event. The collected list is emptied right after that
 * closing event, so the listener must take the chapters while handling it.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class ChapterParser
        implements Runnable
{
    /**
     * Heading regular expression, compiled once into matcher by the constructor.
     */
    private String chapterPattern;
    // byte signatures per encoding, matched incrementally against each line
    private int markers[][];
    /**
     * Number of signature bytes seen so far on the current line; reset to 0 at each newline.
     */
    private int matchIndex;
    private Book task;
    private ReaderScreen listener;
    /**
     * Count of bytes scanned so far, returned by getProgress and used to compute where each line
     * starts.
     */
    private long position;
    /**
     * Bookmarks in file order; run stops at 100 and clear empties it.
     */
    private Vector chapters;
    private boolean cancelled;
    private PatternMatcher matcher;

    public ChapterParser()
    {
        chapterPattern = "\u7b2c\\s{0,6}([\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u96f6\u767e\u58f9\u8d30\u53c1\u8086\u4f0d\u9646\u67d2\u634c\u62fe0-9\uff11\uff12\uff13\uff14\uff15\uff16\uff17\uff18\uff19\uff10]{1,6})\\s{0,6}[\u7ae0\u8282\u56de\u5377\u7bc7]";
        markers = new int[][] {
            new int[] {
                -25, -84, -84
            }, new int[] {
                123, 44
            }, new int[] {
                -75, -38
            }
        };
        
        
        matchIndex = 0;
        task = null;
        listener = null;
        position = 0L;
        chapters = new Vector();
        cancelled = false;
        matcher = null;
        matcher = new PatternMatcher(chapterPattern);
    }

    public final long getProgress()
    {
        return position;
    }

    public final Vector getChapters()
    {
        return chapters;
    }

    public final void cancel(boolean flag)
    {
        cancelled = true;
    }

    public final void setListener(ReaderScreen listener)
    {
        this.listener = listener;
    }

    public final void start(Book book)
    {
        task = book;
        // Clears an earlier cancel so the same parser can run again.
        cancelled = false;
        (new Thread(this)).start();
    }

    public final void run()
    {
        int i = 0;
        // Chooses the signature row: encodings 1 and 8 use row 1; 2, 12 and 14 use row 2; 4, 10
        // and any other value use row 0.
        switch (task.encoding)
        {
        
        case 1:
        case 8:
            i = 1;
            break;

        case 2:
        case 12:
        case 14:
            i = 2;
            break;

        case 4:
        case 10:
            i = 0;
            break;
        }
        FileConnection fileconnection = null;
        InputStream inputstream = null;
        boolean lowMemory = false;
        try
        {
            fileconnection = (FileConnection) Connector.open(task.path, Connector.READ);
            inputstream = fileconnection.openInputStream();
            // l is the byte offset where the current line starts, l1 the total bytes read, and j
            // the current line's length in bytes, counting bytes beyond the 60 kept in abyte0.
            long l = 0L;
            long l1 = 0L;
            int j = 0;
            byte abyte0[] = new byte[60];
            position = 0L;
            // The read buffer is capped at a third of free heap and at the file size; if that
            // third is 3 bytes or less, event 3 is sent and the scan stops before reading
            // anything.
            long l2 = Runtime.getRuntime().freeMemory() / 3L;
            if (l2 <= 3L)
            {
                lowMemory = true;
                listener.onSplitEvent(this, 3);
                return;
            }
            byte abyte1[] = new byte[Math.min((int) task.size, (int) l2)];
            while (l1 < task.size)
            {
                int i1 = (int) Math.min(abyte1.length, task.size - l1);
                // Only the bytes actually read are scanned; the loop ends early if the stream
                // ends.
                i1 = inputstream.read(abyte1, 0, i1);
                if (i1 < 0)
                    break;
                l1 += i1;
                for (int i2 = 0; i2 < i1; i2++)
                {
                    if (cancelled)
                        return;
                    if (abyte1[i2] == 10)
                    {
                        // a short line holding the whole signature is checked against the chapter pattern
                        if (j < abyte0.length && j > 1 && matchIndex == markers[i].length)
                        {
                            byte abyte3[] = new byte[j];
                            System.arraycopy(abyte0, 0, abyte3, 0, abyte3.length);
                            String s = TextDecoder.decode(abyte3, task.encoding);
                            if (matcher.find(new StringCursor(s), 0))
                            {
                                Bookmark readinghistoryentry = new Bookmark();
                                readinghistoryentry.setName(s);
                                readinghistoryentry.setGroup(task);
                                // The line's start offset is stored in the bookmark's
                                // last-read-time field.
                                readinghistoryentry.setLastReadTime(l);
                                String s3 = readinghistoryentry.getName();
                                int i3 = 0;
                                // skip leading ASCII and full-width spaces
                                for (char c = s3.charAt(0); c == ' ' || c == '\u3000'; c = s3.charAt(i3))
                                    i3++;
                                readinghistoryentry.setName(s3.substring(i3, s3.length()).trim());
                                chapters.addElement(readinghistoryentry);
                                // Scanning ends after 100 headings; the finally block still sends
                                // the closing event.
                                if (chapters.size() >= 100)
                                    return;
                            }
                        }
                        matchIndex = 0;
                        j = 0;
                        // position still holds the newline's index here, so the next line starts
                        // one byte later; a newline at byte 41 gives an offset of 42.
                        l = position + 1L;
                    }
                    else
                    {
                        if (j < abyte0.length)
                        {
                            // A matching byte advances the signature. A mismatch after a partial
                            // match steps back one place rather than to zero. Once the whole
                            // signature has matched, it stays matched until the line ends.
                            if (matchIndex < markers[i].length && markers[i][matchIndex] == abyte1[i2])
                            {
                            	matchIndex++;
                            }
                            else if (matchIndex < markers[i].length && matchIndex > 0)
                            {
                                matchIndex--;
                            }
                            abyte0[j] = abyte1[i2];
                        }
                        // j keeps counting past 60 so that the length test at the newline can
                        // reject long lines.
                        j++;
                    }
                    listener.onSplitEvent(this, 1);
                    position++;
                }
            }
            return;
        }
        catch (SecurityException securityexception) 
        {
            ErrorLogger.onSecurityError();
            return;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return;
        }
        finally
        {
            try
            {
                if (inputstream != null)
                    inputstream.close();
                if (fileconnection != null)
                    fileconnection.close();
            }
            catch (Exception exception1) { }
            // The final event is 2 for cancel and 0 otherwise, unless event 3 was already sent for
            // low memory; a scan that stopped with an error also reports 0.
            if (cancelled)
                listener.onSplitEvent(this, 2);
            else if (!lowMemory)
                listener.onSplitEvent(this, 0);
            // Empties chapters once the closing event has been delivered, whatever the outcome.
            clear();
        }
    }

    public final void clear()
    {
        chapters.removeAllElements();
        chapters.setSize(0);
    }
}
