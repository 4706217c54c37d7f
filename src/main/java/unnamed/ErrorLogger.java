/*
 * Static helpers for a MIDP application. They copy files through JSR-75 FileConnection URLs and
 * then delete the source, and they extract bundled resources to storage. They fit text to a pixel
 * width with a Font by wrapping, ellipsizing or binary-search truncation, draw tiled bars,
 * scrolling text and a small marker, replace substrings, and URL-decode strings through a strict
 * UTF-8 reader. moveFile reads its data through readAll and BlockReader and falls back to copyFile
 * when a rename fails, and decode hands its bytes to utf8. The only shared state is a lazily
 * cached Class used for resource lookup and a once-per-run flag for the security notice.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ErrorLogger {
    /**
     * Filled on the first extractResource call and reused afterwards; it serves only as the anchor
     * for getResourceAsStream with absolute "/res/" paths.
     */
    private static Class resourceClass;

    /**
     * Copies a bundled /res/ resource into QQReader_New/ under currentPath, replacing any file of that
     * name. It returns true or throws, never false.
     */
    public static boolean extractResource(String resource, String out, boolean ignored) {
        boolean flag = true;
        FileConnection fc = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            // The URL is a plain concatenation with no separator added, so currentPath must
            // already end in '/'.
            if ((fc = (FileConnection) Connector.open((new StringBuffer()).append(AppConfig.currentPath).append("QQReader_New/").append(out).toString(), Connector.READ_WRITE)) != null) {
                // FileConnection.create fails on an existing file, so any old copy is removed
                // first; create also needs the parent folder to exist already.
                if (fc.exists()) {
                    fc.delete();
                }
                fc.create();
                if (resourceClass == null) {
                    resourceClass = classForName("unnamed.ErrorLogger");
                }
                is = resourceClass.getResourceAsStream((new StringBuffer()).append("/res/").append(resource).toString());
                // The whole resource is buffered in memory and then written with a single write
                // call, so peak memory is about the resource size.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] chunk = new byte[512];
                int len = 0;
                while ((len = is.read(chunk)) > 0) {
                    baos.write(chunk, 0, len);
                }
                byte[] buffer = baos.toByteArray();
                os = fc.openOutputStream();
                os.write(buffer);
                os.flush();
            }
        } catch (Throwable t) {
            // rethrow never returns normally; the throw form only satisfies the compiler. The
            // finally block still closes everything before the throwable propagates.
            throw rethrow(t);
        } finally {
            // Each close has its own try, so a failure closing one resource does not skip the
            // others.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception e) {
            }
        }
        return flag;
    }

    /**
     * Despite its name it works as a move: it copies srcPath to destPath in 1024-byte chunks and
     * then deletes srcPath. It returns false for null paths, a missing source, any exception
     * during the copy, or a failure while deleting or closing afterwards.
     */
    public static boolean copyFile(String srcPath, String destPath) {
        boolean flag = true;
        if (srcPath == null || destPath == null) {
            return false;
        }
        InputStream is = null;
        OutputStream os = null;
        FileConnection srcfc = null;
        FileConnection destfc = null;
        try {
            // The source is opened READ_WRITE because it is deleted once the copy is done.
            srcfc = (FileConnection) Connector.open(srcPath, Connector.READ_WRITE);
            if (srcfc == null || !srcfc.exists()) {
                closeConnection(srcfc);
                return false;
            }
            is = srcfc.openInputStream();
            destfc = (FileConnection) Connector.open(destPath, Connector.READ_WRITE);
            if (destfc == null) {
                closeConnection(srcfc);
                return false;
            }
            // create fails on an existing file, so any old destination is removed first.
            if (destfc.exists()) {
                destfc.delete();
            }
            destfc.create();
            os = destfc.openOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // The loop stops when read returns 0 or -1, so the whole file is never held in memory
            // at once.
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
        } catch (Exception e) {
            // The connections are closed here because the normal close steps after the finally
            // block are skipped by this return; the finally still closes both streams.
            e.printStackTrace();
            closeConnection(srcfc);
            closeConnection(destfc);
            return false;
        } finally {
            // Both streams are closed before the source is deleted, on the success path and the
            // failure path alike.
            try {
                if (null != is) {
                    is.close();
                }
            } catch (Exception e1) {
            }
            try {
                if (null != os) {
                    os.close();
                }
            } catch (Exception e1) {
            }
        }
        // The destination is already complete here, so a false from this point means only the
        // delete or a close failed.
        try {
            if (null != srcfc) {
                srcfc.delete();
                srcfc.close();
            }
        } catch (Exception e) {
            return false;
        }
        try {
            if (null != destfc) {
                destfc.close();
            }
        } catch (Exception e) {
            return false;
        }
        return flag;
    }

    /**
     * Index 0 maps to the small font, 1 to the default and 2 to the large; any other value returns
     * null.
     */
    public static Font fontForIndex(int idx) {
        Font font = null;
        switch (idx) {
        case 0:
            font = ServerConfig.smallFont;
            break;

        case 1:
            font = ServerConfig.defaultFont;
            break;

        case 2:
            font = ServerConfig.largeFont;
            break;
        }
        return font;
    }

    /**
     * Splits on '\n' and, only when resumeLongWords is true, wherever the next character would
     * push the line past maxWidth. Breaks fall between characters, not words. The fast path
     * returns the text as one line when it has no newline and is strictly narrower than maxWidth,
     * or when maxWidth is 0.
     */
    public static String[] wrapText(String text, Font font, int maxWidth, boolean resumeLongWords) {
        if (text.indexOf("\n") == -1 && font.stringWidth(text) < maxWidth || maxWidth == 0) {
            return (new String[]{text});
        }
        Vector lines = new Vector();
        int width = 0;
        int charCount = 0;
        StringBuffer line = new StringBuffer();
        do {
            // This is the only way out of the loop; charCount advances only when a character is
            // consumed.
            if (charCount >= text.length()) {
                break;
            }
            char currentChar = text.charAt(charCount);
            // The width includes the current character before the decision. Example: with maxWidth
            // 20 and 6-pixel characters, "abcd" gives widths 6, 12 and 18 for the first three, and
            // 'd' makes 24, so "abc" is emitted.
            width += font.charWidth(currentChar);
            if (currentChar == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                width = 0;
                // The newline is consumed but not stored, so two newlines in a row yield an empty
                // line.
                charCount++;
            } else if (width > maxWidth && resumeLongWords) {
                lines.addElement(line.toString());
                line.setLength(0);
                // charCount is not advanced, so the same character is measured again at the start
                // of the fresh line, with width starting from 0.
                width = 0;
            } else {
                line.append(currentChar);
                charCount++;
            }
        } while (true);
        // A trailing partial line is kept, but text that ends in '\n' gets no empty last line.
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        String lineOfText[] = new String[lines.size()];
        lines.copyInto(lineOfText);
        return lineOfText;
    }

    /**
     * Like wrapText but it always breaks on width and returns at most max lines. If text is left
     * over, the last line loses its final character and gains "...".
     */
    public static String[] wrapTextLimited(String text, Font font, int maxWidth, boolean resumeLongWords, int max) {
        if (text.indexOf("\n") == -1 && font.stringWidth(text) < maxWidth || maxWidth == 0) {
            return (new String[]{text});
        }
        Vector lines = new Vector();
        int width = 0;
        int charCount = 0;
        StringBuffer line = new StringBuffer();
        while (charCount < text.length()) {
            char currentChar = text.charAt(charCount);
            width += font.charWidth(currentChar);
            if (currentChar == '\n') {
                // A blank line is stored as the one-character string "\n", not as "".
                if (line.length() == 0) {
                    lines.addElement("\n");
                } else {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                width = 0;
                charCount++;
            } else if (width > maxWidth) {
                lines.addElement(line.toString());
                line.setLength(0);
                width = 0;
            } else {
                line.append(currentChar);
                charCount++;
            }
            // Once max lines are collected the loop stops, leaving charCount at the first
            // character not yet placed.
            if (lines.size() >= max) {
                break;
            }
        }

        boolean truncated = false;
        if (charCount < text.length()) {
            truncated = true;
        }
        // A leftover partial line is added only if it still fits within max lines.
        if (line.length() > 0 && lines.size() < max) {
            lines.addElement(line.toString());
        }
        String lastLine = (String) lines.lastElement();
        if (truncated) {
            // Example: with max 2 and lines "abc" and "def" while "gh" remains, the last line
            // becomes "de...". A stored "\n" line turns into plain "...".
            lastLine = (new StringBuffer()).append(lastLine.substring(0, lastLine.length() - 1)).append("...").toString();
        }
        lines.setElementAt(lastLine, lines.size() - 1);
        String lineOfText[] = new String[lines.size()];
        lines.copyInto(lineOfText);
        return lineOfText;
    }

    /**
     * Returns text as is when it is strictly narrower than maxWidth. Otherwise it keeps a prefix
     * and appends "...".
     */
    public static String ellipsize(String text, Font font, int maxWidth) {
        if (font.stringWidth(text) < maxWidth) {
            return text;
        }
        String ellipsis = "...";
        int ellipsisWidth = font.stringWidth(ellipsis);
        int currentWidth = ellipsisWidth;
        int n;
        // n counts characters until the ellipsis width plus their widths reaches maxWidth.
        // Example: with maxWidth 30, "..." 9 wide and 6-pixel characters, the widths go 15, 21, 27
        // and 33, so n is 4 and three characters are kept, 18 + 9 = 27 pixels.
        for (n = 0; currentWidth < maxWidth; n++) {
            currentWidth += font.charWidth(text.charAt(n));
        }

        // n is 0 when "..." alone already reaches maxWidth.
        if (n == 0) {
            return ellipsis;
        }
        return (new StringBuffer()).append(text.substring(0, n - 1)).append(ellipsis).toString();
    }

    /**
     * Binary search for the longest prefix whose width fits in maxPixels. Null or empty input
     * returns "", and text that already fits comes back whole.
     */
    public static String truncateToWidth(String strToIrc, int maxPixels, Font font) {
        String strTruncated = "";
        if (strToIrc == null || strToIrc.length() < 1) {
            return strTruncated;
        }
        int start = 0;
        int end = strToIrc.length() - 1;
        int mid = 0;
        // strToIrc never changes, so this condition only decides whether to search at all; once
        // entered, the loop ends only through a break.
        while (font.stringWidth(strToIrc) > maxPixels) {
            mid = (end + start) / 2;
            // next is the prefix one character longer than mid, capped at end.
            int next = mid + 1 <= end ? mid + 1 : mid;
            int fontWidth = font.stringWidth(strToIrc.substring(0, mid));
            int nextLargerIndexFontWidth = font.stringWidth(strToIrc.substring(0, next));
            // Stops when the mid prefix fits but the next one does not, or when both have the same
            // width and fit.
            if (fontWidth <= maxPixels && nextLargerIndexFontWidth > maxPixels
                    || fontWidth == nextLargerIndexFontWidth && fontWidth <= maxPixels) {
                break;
            }
            if (fontWidth <= maxPixels) {
                // The mid prefix fits, so the search moves to the right half.
                start = mid + 1 <= end ? mid + 1 : mid;
                continue;
            }
            if (nextLargerIndexFontWidth <= maxPixels) {
                break;
            }
            end = mid - 1 <= start ? mid - 1 : mid;
        }
        // mid stays 0 when the loop never ran because the text fits; a search that settles on the
        // empty prefix likewise returns the full string.
        if (mid > 0) {
            strTruncated = strToIrc.substring(0, mid);
        } else {
            strTruncated = strToIrc;
        }
        return strTruncated;
    }

    /**
     * Replaces every non-overlapping occurrence of oldString. A null oldString or newString
     * returns original unchanged; original itself must not be null.
     */
    public static String replaceAll(String original, String oldString, String newString) {
        if (oldString == null || newString == null) {
            return original;
        }
        int oldLen = oldString.length();
        int newLen = newString.length();
        int diff = newLen - oldLen;
        int off = 0;
        int from = 0;
        StringBuffer buffer = new StringBuffer(original);
        do {
            int to;
            // Matches are found in original, not in the buffer, so inserted text is never
            // rescanned. off holds the shift that earlier replacements caused in buffer positions.
            // Example: "a-b-c" with "-" replaced by "--" gives off 1 after the first match, so the
            // second match at 3 is edited at 4, giving "a--b--c".
            if ((from = original.indexOf(oldString, from)) != -1) {
                to = from + oldLen;
                buffer.delete(from + off, to + off);
                buffer.insert(from + off, newString);
                off += diff;
                from = to;
            } else {
                return buffer.toString();
            }
        } while (true);
    }

    /**
     * Reads the stream to the end, then passes it through Scrambler.unscramble. On an IOException it
     * returns null.
     */
    private static byte[] readAll(InputStream in) {
        byte all[] = null;
        byte buffer[] = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        buffer = new byte[512];
        try {
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            byte temp[] = baos.toByteArray();
            // The whole content is unscrambled at once, so both the raw and the unscrambled bytes
            // sit in memory together.
            all = Scrambler.unscramble(temp);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return all;
    }

    /**
     * Copies src to dest through BlockReader, with an extra Scrambler pass when decode is
     * set, then deletes src. When both paths are equal, it writes to a "tmp" sibling and renames
     * that back.
     */
    public static boolean moveFile(String srcPath, String destPath, boolean ignored, boolean decode) {
        // Null or empty paths return false before any file is opened.
        if (srcPath == null || destPath == null || srcPath.equals("") || destPath.equals("")) {
            return false;
        }
        boolean sameDir = false;
        // A file cannot be written onto itself here, so output goes to the path plus "tmp" and is
        // moved back after the source is deleted.
        if (srcPath.equals(destPath)) {
            sameDir = true;
            destPath = (new StringBuffer()).append(destPath).append("tmp").toString();
        }
        FileConnection srcfc = null;
        FileConnection destfc = null;
        InputStream is = null;
        OutputStream os = null;
        BlockReader dis = null;
        InputStream tis = null;
        WrappedInputStream bis = null;
        try {
            srcfc = (FileConnection) Connector.open(srcPath, Connector.READ_WRITE);
            destfc = (FileConnection) Connector.open(destPath, Connector.READ_WRITE);
            if (srcfc.exists()) {
                is = srcfc.openInputStream();
                bis = new WrappedInputStream(is);
                // available() serves only to size the copy buffer. The buffer is the smallest of a
                // third of free memory, 20480 bytes and the file size when that is known. Example:
                // with 30000 bytes free and a 4000-byte file, the buffer is 4000.
                int size = bis.available();
                int freeMem = (int) Runtime.getRuntime().freeMemory();
                int maxMem = freeMem / 3;
                int bufferSize = Math.min(maxMem, 20480);
                if (size > 0) {
                    bufferSize = Math.min(size, bufferSize);
                }
                // With decode set the whole file is read and unscrambled into memory first, then
                // fed to BlockReader; otherwise BlockReader reads the file stream directly.
                if (decode) {
                    tis = new ByteArrayInputStream(readAll(bis));
                } else {
                    tis = bis;
                }
                dis = new BlockReader(tis);
                // create fails on an existing file, so any old destination is removed first.
                if (destfc.exists()) {
                    destfc.delete();
                }
                destfc.create();
                os = destfc.openOutputStream();
                byte[] buffer = new byte[bufferSize];
                int len = 0;
                while ((len = dis.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
                os.flush();
            }
        } catch (Exception e) {
            // The connections are closed here because this return skips the rename and delete
            // steps below; the streams are still closed in the finally.
            e.printStackTrace();
            closeConnection(srcfc);
            closeConnection(destfc);
            return false;
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception exception1) {
            }
            try {
                // When decode is false, tis is the same object as bis and is closed twice; each
                // close has its own try.
                if (tis != null) {
                    tis.close();
                }
            } catch (Exception exception1) {
            }

            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception exception1) {
            }

            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
        }
        try {
            if (srcfc != null) {
                // The source is deleted only after every stream is closed. In the same-path case
                // this deletes the original file and leaves the tmp copy.
                srcfc.delete();
            }
            if (sameDir) {
                // FileConnection.rename takes a bare file name, so the text after the last '/' is
                // used.
                String destFileName = srcPath.substring(srcPath.lastIndexOf('/') + 1, srcPath.length());
                try {
                    destfc.rename(destFileName);
                } catch (Exception ex2) {
                    // Both connections are closed and set to null, which makes the finally below
                    // skip them. copyFile then opens the paths again, copies tmp back to the
                    // original path and deletes tmp.
                    try {
                        if (srcfc != null) {
                            srcfc.close();
                            srcfc = null;
                        }
                    } catch (Exception ex3) {
                        ex3.printStackTrace();
                    }
                    try {
                        if (destfc != null) {
                            destfc.close();
                            destfc = null;
                        }
                    } catch (Exception ex3) {
                        ex3.printStackTrace();
                    }
                    copyFile(destPath, srcPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (srcfc != null) {
                    srcfc.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (destfc != null) {
                    destfc.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Draws a bar of height y at vertical position sy. The first 5 columns of src form the left
     * cap at x 5, and src columns 5 to 9 are repeated from x 10 up to w + 1. Columns 5 to 9 of rrc
     * are drawn right-anchored at w + 5.
     */
    public static void drawTiledBar(Graphics g, Image src, int id, int x, int y, int sx, int sy, int lx, int w, Image rrc) {
        g.drawRegion(src, 0, 0, 5, y, 0, 5, sy, Graphics.TOP | Graphics.LEFT);
        // This reduces to w + 1.
        int limit = w + 5 - 5 + 1;
        for (int i = 10; i < limit; i += 5) {
            // The last tile is narrowed to the space left. Example: with w 23 the limit is 24, so
            // tiles start at 10, 15 and 20 with widths 5, 5 and 4.
            g.drawRegion(src, 5, 0, Math.min(limit - i, 5), y, 0, i, sy, Graphics.TOP | Graphics.LEFT);
        }

        g.drawRegion(rrc, 5, 0, 5, y, 0, w + 5, sy, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Draws text clipped to a box of maxWidth by one line height. It draws two copies so the text
     * wraps around, restores the caller's clip and returns the next offset.
     */
    public static int drawScrollingText(Graphics g, String text, int x, int y, int maxWidth, int OffsetY, Font textFont) {
        int textWidth = textFont.stringWidth(text);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(x, y, maxWidth, textFont.getHeight());
        // Addition binds tighter than the shift, so this is 2 * (textWidth + maxWidth / 2), and
        // the second copy trails the first by textWidth + maxWidth / 2. Example: text 100 wide in
        // a 60-pixel box gives 260, with copies 130 apart.
        int cycleWidth = textWidth + maxWidth / 2 << 1;
        // The text holds still for the first 20 offset units, then moves one pixel left for every
        // two units.
        int scrollX = x - Math.max(0, OffsetY - 20) / 2;
        int newOffsetY = 0;
        // Past cycleWidth + 20 the offset wraps back near the start of the scroll. In the 260
        // example an offset of 281 returns 20 + 1 + 2 = 23; below that, the offset simply grows by
        // 2.
        if (OffsetY > cycleWidth + 20) {
            newOffsetY = 20 + OffsetY % (cycleWidth + 20) + 2;
        } else {
            newOffsetY = OffsetY + 2;
        }
        g.drawString(text, scrollX, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, scrollX + cycleWidth / 2, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        return newOffsetY;
    }

    /**
     * Draws newStr at x, y, and when it is wider than maxWidth it cuts the string the same way
     * ellipsize does, with a single space as the suffix. Null or empty input draws nothing.
     */
    public static void drawFittedText(String newStr, int maxWidth, Graphics g, int x, int y, int offset, Font font) {
        if (newStr == null || newStr.equals("")) {
            return;
        }
        if (font.stringWidth(newStr) > maxWidth) {
            String ellipsis = " ";
            int ellipsisWidth = font.stringWidth(ellipsis);
            int currentWidth = ellipsisWidth;
            int n;
            for (n = 0; currentWidth < maxWidth; n++) {
                currentWidth += font.charWidth(newStr.charAt(n));
            }

            // n is 0 when the space alone reaches maxWidth; the full string is then drawn uncut.
            if (n == 0) {
                g.drawString(newStr, x, y, Graphics.TOP | Graphics.LEFT);
                return;
            }
            g.drawString((new StringBuffer()).append(newStr.substring(0, n - 1)).append(ellipsis).toString(), x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(newStr, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Uses the small font and the same two-copy scroll as drawScrollingText, with a pause of 10
     * instead of 20. The width counted includes 2 pixels of padding. Text that fits is drawn once
     * without a clip and returns 0.
     */
    public static int drawMarquee(Graphics g, String text, int x, int y, int maxWidth, int offset, int MARQUEE_END) {
        int textWidth = 2 + ServerConfig.smallFont.stringWidth(text);
        if (textWidth > maxWidth) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.setClip(x, y, maxWidth, ServerConfig.smallFont.getHeight());
            int cycleWidth = textWidth + maxWidth / 2 << 1;
            int scrollX = x - Math.max(0, offset - 10) / 2;
            int newOffsetY = 0;
            if (offset > cycleWidth + 10) {
                newOffsetY = 10 + offset % (cycleWidth + 10) + 2;
            } else {
                newOffsetY = offset + 2;
            }
            g.drawString(text, scrollX, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, scrollX + cycleWidth / 2, y, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            return newOffsetY;
        }
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        return 0;
    }

    /**
     * Three vertical lines of length 5, 3 and 1, each one pixel further right and centred on the
     * same row, form a small right-pointing triangle 3 pixels wide.
     */
    public static void drawMark(Graphics dg, int xPosition, int yPosition) {
        dg.drawLine(xPosition, yPosition, xPosition, yPosition + 4);
        dg.drawLine(xPosition + 1, yPosition + 1, xPosition + 1, yPosition + 3);
        dg.drawLine(xPosition + 2, yPosition + 2, xPosition + 2, yPosition + 2);
    }

    private static boolean securityErrorShown;

    /**
     * Called where a SecurityException shows the user refused file access: tells the user once
     * per run that the local data cannot be used.
     */
    public static void onSecurityError() {
        if (securityErrorShown) {
            return;
        }
        // The flag is set before the notice is shown, so a call made while it is showing returns
        // at once.
        securityErrorShown = true;
        ItemScheduler.showError("您选择不允许软件访问本地数据，导致部分功能将无法正常使用。\n建议退出软件，并将软件读取设置为允许");
    }

    /**
     * URL-decodes s: "%XX" gives a byte, '+' a space, and the bytes are read as UTF-8. Malformed
     * input (a bad escape, bytes that are no UTF-8) returns s unchanged.
     */
    public static String decode(String s) {
        // Strings with no '%' or '+', and null, come back as the same reference.
        if (s == null || (s.indexOf('%') == -1 && s.indexOf('+') == -1)) {
            return s;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int n = s.length();
            for (int i = 0; i < n; i++) {
                char c = s.charAt(i);
                if (c == '%') {
                    // An escape needs two following characters; a '%' in either of the last two
                    // positions returns s.
                    if (i + 2 >= n) {
                        return s;
                    }
                    int hi = Character.digit(s.charAt(i + 1), 16);
                    int lo = Character.digit(s.charAt(i + 2), 16);
                    if (hi < 0 || lo < 0) {
                        return s;
                    }
                    // Example: "%2F" gives hi 2 and lo 15, which writes byte 47.
                    baos.write(hi << 4 | lo);
                    i += 2;
                } else if (c == '+') {
                    baos.write(' ');
                } else if (c < 0x80) {
                    baos.write(c);
                } else {
                    // Raw non-ASCII characters are re-encoded as UTF-8 so they decode together
                    // with the escaped bytes.
                    byte[] b = String.valueOf(c).getBytes("UTF-8");
                    baos.write(b, 0, b.length);
                }
            }
            // Any sequence that utf8 rejects yields the original s instead of partial text.
            return utf8(baos.toByteArray(), s);
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * URL-decodes the buffer's text, see decode(String).
     */
    public static String decode(StringBuffer sb) {
        return sb == null ? null : decode(sb.toString());
    }

    // Strict UTF-8 (1 to 3 byte forms, as CLDC chars are 16-bit); fallback on any bad sequence.
    private static String utf8(byte[] b, String fallback) {
        // The capacity is enough, because each decoded char uses at least one byte.
        StringBuffer out = new StringBuffer(b.length);
        int i = 0;
        while (i < b.length) {
            int c = b[i] & 0xFF;
            if (c < 0x80) {
                out.append((char) c);
                i++;
            } else if (c >= 0xC2 && c < 0xE0 && i + 1 < b.length && (b[i + 1] & 0xC0) == 0x80) {
                out.append((char) ((c & 0x1F) << 6 | b[i + 1] & 0x3F));
                i += 2;
            } else if (c >= 0xE0 && c < 0xF0 && i + 2 < b.length && (b[i + 1] & 0xC0) == 0x80
                    && (b[i + 2] & 0xC0) == 0x80) {
                int ch = (c & 0x0F) << 12 | (b[i + 1] & 0x3F) << 6 | b[i + 2] & 0x3F;
                // Values below 0x800 in three-byte form are overlong and rejected.
                if (ch < 0x800) {
                    return fallback;
                }
                out.append((char) ch);
                i += 3;
            } else {
                return fallback;
            }
        }
        return out.toString();
    }

    /**
     * Reads the whole stream through a BlockReader, so a gzip body comes back inflated and any
     * other body unchanged. Returns null on any failure.
     */
    public static byte[] gunzip(InputStream in) {
        BlockReader reader = null;
        try {
            reader = new BlockReader(in);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Unlike the other copy loops, this one stops only at -1, so a read of 0 bytes does
            // not end it.
            while ((len = reader.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } catch (Throwable t) {
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so extractResource needs
     * no handler for it.
     */
    private static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Tolerates null and ignores any error from close.
     */
    private static void closeConnection(FileConnection fc) {
        try {
            if (fc != null) {
                fc.close();
            }
        } catch (Exception e) {
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable propagates as it is; the
        // RuntimeException return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
