/*
 * Static helpers for a device UI built on the lcdui and file-connection APIs. extractResource
 * copies a bundled /res/ entry to a file under AppConfig.rootPath plus "QQReader/", copyFile
 * copies or moves files, and replaceAll substitutes substrings. Other helpers measure text with a
 * Font to split it into lines, cut it to a width, or append "..." when it is too long. The drawing
 * helpers paint a tiled bar, a chevron, fitted text, and marquee text; for the marquee, the caller
 * passes the returned offset back on the next paint to animate it. The only shared state is a
 * cached Class object used for resource lookup.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ErrorLogger2 {
    private static Class selfClass;

    /**
     * Deletes any existing target, creates it, reads the resource fully into memory, then writes
     * it. Mode 3 is Connector.READ_WRITE. Every normal path returns true, including the one where
     * Connector.open yields null and nothing is written; any failure is rethrown unchecked through
     * sneakyThrow.
     */
    public static boolean extractResource(String resourceName, String outputName, boolean overwrite) {
        try {
            FileConnection outputFile = null;
            InputStream resourceStream = null;
            OutputStream fos = null;
            try {
                outputFile = (FileConnection) Connector.open(new StringBuffer().append(AppConfig.rootPath).append("QQReader/").append(outputName).toString(), 3);
                if (outputFile != null) {
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    outputFile.create();
                    Class selfClass2;
                    // Lazily caches the class object used for getResourceAsStream.
                    if (selfClass == null) {
                        selfClass2 = ErrorLogger2.class;
                        selfClass = selfClass2;
                    } else {
                        selfClass2 = selfClass;
                    }
                    resourceStream = selfClass2.getResourceAsStream(new StringBuffer().append("/res/").append(resourceName).toString());
                    // The buffer is sized by available(), and the loop reads until the buffer is
                    // full or read reports no more bytes. total counts what actually arrived, so
                    // only that much is written.
                    byte[] buffer = new byte[resourceStream.available()];
                    int total = 0;
                    int count;
                    while (total < buffer.length && (count = resourceStream.read(buffer, total, buffer.length - total)) > 0) {
                        total += count;
                    }
                    fos = outputFile.openOutputStream();
                    fos.write(buffer, 0, total);
                    fos.flush();
                }
            } finally {
                // Each close has its own try, so one failing close does not skip the others.
                try {
                    if (resourceStream != null) {
                        resourceStream.close();
                    }
                } catch (Exception e) {
                }
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e2) {
                }
                try {
                    if (outputFile != null) {
                        outputFile.close();
                    }
                } catch (Exception e3) {
                }
            }
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Maps 0, 1 and 2 to the small, medium and large fonts; any other value yields null.
     */
    public static Font getFont(int fontType) {
        switch (fontType) {
            case 0:
                return FontRegistry.smallFont;
            case 1:
                return FontRegistry.mediumFont;
            case 2:
                return FontRegistry.largeFont;
            default:
                return null;
        }
    }

    /**
     * Wraps greedily, one character at a time. Each character's width is added before the
     * decision, and a newline ends a line. When the running width passes maxWidth, the line is
     * flushed without advancing i, so that character starts the next line. Example: maxWidth 20
     * with 8-pixel characters splits "abcd" into "ab" and "cd". Text with no newline that is
     * narrower than maxWidth, or any text when maxWidth is 0, comes back as a single element.
     */
    public static String[] wrapText(String text, Font font, int maxWidth, boolean checkWidth) {
        if ((text.indexOf("\n") != -1 || font.stringWidth(text) >= maxWidth) && maxWidth != 0) {
            Vector lines = new Vector();
            StringBuffer lineBuffer = new StringBuffer();
            int currentLineWidth = 0;
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                currentLineWidth += font.charWidth(c);
                if (c == '\n' || c == '\n') {
                    lines.addElement(lineBuffer.toString());
                    lineBuffer.setLength(0);
                    currentLineWidth = 0;
                    i++;
                } else if (currentLineWidth <= maxWidth || !checkWidth) {
                    lineBuffer.append(c);
                    i++;
                } else {
                    lines.addElement(lineBuffer.toString());
                    lineBuffer.setLength(0);
                    currentLineWidth = 0;
                }
            }
            // A trailing newline leaves the buffer empty, so no empty last line is added.
            if (lineBuffer.length() > 0) {
                lines.addElement(lineBuffer.toString());
            }
            String[] result = new String[lines.size()];
            lines.copyInto(result);
            return result;
        }
        return new String[]{text};
    }

    /**
     * Wraps like wrapText but always checks width, stores a newline met on an empty line as the
     * string "\n", and stops once maxLines lines exist.
     */
    public static String[] wrapTextLines(String text, Font font, int maxWidth, boolean checkWidth, int maxLines) {
        if ((text.indexOf("\n") != -1 || font.stringWidth(text) >= maxWidth) && maxWidth != 0) {
            Vector lines = new Vector();
            StringBuffer lineBuffer = new StringBuffer();
            int currentLineWidth = 0;
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                currentLineWidth += font.charWidth(c);
                if (c == '\n') {
                    if (lineBuffer.length() == 0) {
                        lines.addElement("\n");
                    } else {
                        lines.addElement(lineBuffer.toString());
                        lineBuffer.setLength(0);
                    }
                    currentLineWidth = 0;
                    i++;
                } else if (currentLineWidth > maxWidth) {
                    lines.addElement(lineBuffer.toString());
                    lineBuffer.setLength(0);
                    currentLineWidth = 0;
                } else {
                    lineBuffer.append(c);
                    i++;
                }
                if (lines.size() >= maxLines) {
                    break;
                }
            }
            // True when every character was consumed; false means the loop stopped at maxLines
            // with text left over.
            boolean itTruncatedTextForEllipsis = i >= text.length();
            if (lineBuffer.length() > 0 && lines.size() < maxLines) {
                lines.addElement(lineBuffer.toString());
            }
            String linestring = (String) lines.lastElement();
            // When text was left over, the last line loses its final character to "...". Example:
            // width 20, 8-pixel characters, maxLines 2 and "abcdef" give "ab" and "c...".
            if (!itTruncatedTextForEllipsis) {
                linestring = new StringBuffer().append(linestring.substring(0, linestring.length() - 1)).append("...").toString();
            }
            lines.setElementAt(linestring, lines.size() - 1);
            String[] result = new String[lines.size()];
            lines.copyInto(result);
            return result;
        }
        return new String[]{text};
    }

    /**
     * Walks the characters, adding their widths to the width of "..." until the total reaches i,
     * then keeps index - 1 characters so the result stays within i. Example: with "..." 9 wide, i
     * 30 and 8-pixel characters, the walk stops at index 3 and returns two characters plus "...",
     * 25 wide. Text already narrower than i comes back unchanged.
     */
    public static String ellipsize(String s, Font font, int i) {
        if (font.stringWidth(s) < i) {
            return s;
        }
        String dots = "...";
        int dotLen = font.stringWidth(dots);
        int index = 0;
        while (dotLen < i) {
            char c = s.charAt(index);
            dotLen += font.charWidth(c);
            index++;
        }
        if (index == 0) {
            return dots;
        }
        return new StringBuffer().append(s.substring(0, index - 1)).append(dots).toString();
    }

    /**
     * Returns the longest prefix of s no wider than i pixels, s itself when it already fits, and
     * "" for null or empty input.
     */
    public static String fitTextToWidth(String s, int i, Font font) {
        if (s == null || (s != null && s.length() < 1)) return "";
        int leftIndex = 0;
        int rightIndex = s.length() - 1;
        int index = 0;
        // Binary search for the longest prefix that fits; the loop only ends by break
        while (font.stringWidth(s) > i) {
            // Compares the prefix of index characters with the prefix one character longer. The
            // search ends where the first fits and the second does not, or where both fit with
            // equal width.
            index = (rightIndex + leftIndex) / 2;
            int nextIndex = index + 1 <= rightIndex ? index + 1 : index;
            int leftWidth = font.stringWidth(s.substring(0, index));
            int rightWidth = font.stringWidth(s.substring(0, nextIndex));
            if (leftWidth <= i && rightWidth > i || leftWidth == rightWidth && leftWidth <= i) {
                break;
            }
            // The prefix fits, so the answer lies to the right of index.
            if (leftWidth <= i) {
                leftIndex = (index + 1) <= rightIndex ? (index + 1) : index;
                continue;
            }
            if (rightWidth <= i) {
                break;
            }
            rightIndex = (index - 1) <= leftIndex ? (index - 1) : index;
        }
        // A final index of 0 returns s whole rather than an empty prefix.
        return index > 0 ? s.substring(0, index) : s;
    }

    /**
     * Replaces every occurrence of in with out, scanning the original s left to right; a null in
     * or out returns s unchanged.
     */
    public static String replaceAll(String s, String in, String out) {
        if (in != null && out != null) {
            int n = in.length();
            int l = out.length();
            int b = l - n;
            int c = 0;
            int a = 0;
            StringBuffer sb = new StringBuffer(s);
            // Positions come from the unchanged s, so c carries the total length change of earlier
            // replacements into sb. Example: "aXbX" with "X" to "YY" edits sb at 1, then at 3 + 1
            // = 4, giving "aYYbYY". Advancing a by n resumes the scan after each match, so
            // inserted text is never scanned.
            while ((a = s.indexOf(in, a)) != -1) {
                sb.delete(a + c, (a + n) + c);
                sb.insert(a + c, out);
                c += b;
                a += n;
            }
            return sb.toString();
        }
        return s;
    }

    // Copies src to dst and then deletes src; if both are the same, the copy goes to a temp file renamed back afterwards
    public static boolean copyFile(String src, String dst, boolean overwrite) {
        FileConnection input = null;
        FileConnection output = null;
        InputStream fis = null;
        OutputStream fos = null;
        BlockReader br = null;
        WrappedInputStream bis = null;
        String dstpath = dst;
        boolean srcDeleted = false;
        // Null or empty paths return false before any file is opened.
        if (src == null || dst == null || src.equals("") || dst.equals("")) return false;
        if (src.equals(dst)) {
            // The flag marks that source and destination are the same path, which selects the
            // temp-name-and-rename route.
            srcDeleted = true;
            dstpath = new StringBuffer().append(dstpath).append("tmp").toString();
        }
        try {
            input = (FileConnection) Connector.open(src, 3);
            output = (FileConnection) Connector.open(dstpath, 3);
            if (input.exists()) {
                fis = input.openInputStream();
                bis = new WrappedInputStream(fis);
                int datasize = bis.available();
                // The buffer is a third of free memory, capped at 204800 bytes, and no larger than
                // the stream's available() count when that is positive.
                int bufsize = Math.min(((int) Runtime.getRuntime().freeMemory()) / 3, 204800);
                if (datasize > 0) {
                    bufsize = Math.min(datasize, bufsize);
                }
                br = new BlockReader(bis);
                if (output.exists()) {
                    output.delete();
                }
                output.create();
                fos = output.openOutputStream();
                byte[] buf = new byte[bufsize];
                int read = 0;
                // BlockReader fills buf in chunks, and the loop copies until read returns 0 or
                // less.
                while ((read = br.read(buf)) > 0) {
                    fos.write(buf, 0, read);
                }
                fos.flush();
            }
            // The stream is closed and nulled before the source file is deleted, so the finally
            // block does not close it again.
            if (bis != null) {
                bis.close();
                bis = null;
            }
            if (input != null) {
                // Deleting the source after copying makes this a move.
                input.delete();
            }
            if (srcDeleted) {
                // rename takes only a file name, so the part after the last '/' (character 47) is
                // passed, giving the temp file the source's name.
                output.rename(src.substring(src.lastIndexOf(47) + 1, src.length()));
            }
        } catch (Exception e8) {
            // Any exception is printed and reported as false; the finally block still closes every
            // stream and connection.
            e8.printStackTrace();
            return false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e4) {
                e4.printStackTrace();
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e5) {
                e5.printStackTrace();
            }
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e6) {
                e6.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Draws three pieces in a row at height y: the first 5 pixels of barSegment at x 5, middle
     * tiles copied from barSegment starting at its x 5, and a 5-pixel slice of barEnd whose right
     * edge is aligned to barWidth + 5.
     */
    public static void drawBackgroundBar(Graphics g, Image barSegment, int startX, int segmentWidth, int segmentHeight, int endWidth, int y, int endHeight, int barWidth, Image barEnd) {
        g.drawRegion(barSegment, 0, 0, 5, segmentHeight, 0, 5, y, 20);
        // This equals barWidth + 1. Tiles run from x 10 in 5-pixel steps, and the last one is
        // clipped to what is left. Example: barWidth 20 draws tiles at 10, 15 and 20 with widths
        // 5, 5 and 1.
        int remaining = barWidth + 5 - 5 + 1;
        int x = 10;
        while (x < remaining) {
            int visibleWidth = Math.min(remaining - x, 5);
            g.drawRegion(barSegment, 5, 0, visibleWidth, segmentHeight, 0, x, y, 20);
            x += 5;
        }
        // Anchor 24 is TOP | RIGHT, unlike the TOP | LEFT anchor 20 used above.
        g.drawRegion(barEnd, 5, 0, 5, segmentHeight, 0, barWidth + 5, y, 24);
    }

    /**
     * Draws a marquee: two copies of text, half a cycle apart, inside a clip of width by the font
     * height, then restores the caller's clip. The return value is the next offset to pass in.
     */
    public static int drawScrollingText(Graphics graphics, String text, int x, int y, int width, int offset, Font font) {
        int stringWidth = font.stringWidth(text);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(x, y, width, font.getHeight());
        // textWidth is one full cycle, twice the text width plus half the box, so the two copies
        // sit stringWidth + width/2 apart.
        int textWidth = (stringWidth + (width / 2)) << 1;
        // For the first 20 offset units the text holds still; after that it moves one pixel left
        // per two units.
        int xPos = x - (Math.max(0, offset - 20) / 2);
        // The offset grows by 2 per call and wraps once it passes 20 + textWidth. Example:
        // stringWidth 60 and width 40 give a cycle of 160. At offset 180 the shift is 80, so the
        // second copy sits at x; offset 181 then becomes 20 + 1 + 2 = 23, which puts the first
        // copy back near x, so the loop looks seamless.
        int newOffset = offset > (20 + textWidth) ? (20 + (offset % (20 + textWidth))) + 2 : offset + 2;
        graphics.drawString(text, xPos, y, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(text, xPos + (textWidth / 2), y, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        return newOffset;
    }

    /**
     * Null or empty text draws nothing. Wider text is cut by the same counting as ellipsize but
     * ends with a single space instead of "...". index stays 0 only when the space alone is at
     * least availableWidth wide, and then the whole text is drawn. Drawing uses anchor 20, which
     * is TOP | LEFT.
     */
    public static void drawFittedText(String text, int availableWidth, Graphics graphics, int x, int y, int anchor, Font font) {
        if (text == null || text.equals("")) return;
        if (font.stringWidth(text) > availableWidth) {
            String suffix = " ";
            int suffixWidth = font.stringWidth(suffix);
            int index = 0;
            while (suffixWidth < availableWidth) {
                char c = text.charAt(index);
                suffixWidth += font.charWidth(c);
                index++;
            }
            if (index != 0) {
                graphics.drawString(new StringBuffer().append(text.substring(0, index - 1)).append(suffix).toString(), x, y, 20);
            } else {
                graphics.drawString(text, x, y, 20);
            }
        } else {
            graphics.drawString(text, x, y, 20);
        }
    }

    /**
     * Works like drawScrollingText but with the small font, a 10-unit pause and 2 extra pixels of
     * width. Text that fits is drawn once without clipping, and 0 is returned, which resets the
     * caller's offset.
     */
    public static int drawScrollingTextDefault(Graphics g, String text, int x, int y, int width, int offset, int scrollPadding) {
        int textWidth = FontRegistry.smallFont.stringWidth(text) + 2;
        if (textWidth > width) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            g.setClip(x, y, width, FontRegistry.smallFont.getHeight());
            int fullCycleWidth = (textWidth + (width / 2)) << 1;
            int startPos = x - (Math.max(0, offset - 10) / 2);
            int newOffset = (offset > (10 + fullCycleWidth)) ? ((offset % (10 + fullCycleWidth)) + 10) + 2 : offset + 2;
            g.drawString(text, startPos, y, Graphics.LEFT | Graphics.TOP);
            g.drawString(text, startPos + (fullCycleWidth / 2), y, Graphics.LEFT | Graphics.TOP);
            g.setClip(clipX, clipY, clipW, clipH);
            return newOffset;
        } else {
            g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
            return 0;
        }
    }

    /**
     * Draws a 3-pixel-wide triangle pointing right from vertical lines of 5, 3 and 1 pixels, each
     * centered on y + 2.
     */
    public static void drawChevron(Graphics g, int x, int y) {
        g.drawLine(x, y, x, y + 4);
        g.drawLine(x + 1, y + 1, x + 1, y + 3);
        g.drawLine(x + 2, y + 2, x + 2, y + 2);
    }

    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked because of erasure, so nothing is checked at run time. The
        // RuntimeException return type lets callers write throw sneakyThrow(t), so the compiler
        // sees that path end.
        throw (T) thrown;
    }
}
