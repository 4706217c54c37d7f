/*
 * Checks the integer code CharsetProbe.detectCodeType returns for one Chinese text encoded five
 * ways: GBK gives 12, UTF-8 gives 4, UTF-16LE behind an FF FE mark gives 1, UTF-16BE with its mark
 * gives 8, and UTF-8 with its mark gives 10.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CharsetProbeTest {
    private static final String TEXT = "第一章 陨落的天才。他站在高台上，望着远方的群山。";

    @Test
    public void detectsTheEncodingOfLocalBookSamples() throws Exception {
        assertEquals(12, CharsetProbe.detectCodeType(TEXT.getBytes("GBK")));
        assertEquals(4, CharsetProbe.detectCodeType(TEXT.getBytes("UTF-8")));
        byte[] le = TEXT.getBytes("UTF-16LE");
        // The FF FE mark is put in by hand because getBytes("UTF-16LE") writes no byte-order mark.
        byte[] withMark = new byte[le.length + 2];
        withMark[0] = (byte) 0xFF;
        withMark[1] = (byte) 0xFE;
        System.arraycopy(le, 0, withMark, 2, le.length);
        assertEquals(1, CharsetProbe.detectCodeType(withMark));
        assertEquals(8, CharsetProbe.detectCodeType(("\uFEFF" + TEXT).getBytes("UTF-16BE")));
        assertEquals(10, CharsetProbe.detectCodeType(("\uFEFF" + TEXT).getBytes("UTF-8")));
    }

    @Test
    public void plainAsciiFallsToTheGbCode() throws Exception {
        // Bytes that are all ASCII also get 12, the same code the GBK sample gets.
        assertEquals(12, CharsetProbe.detectCodeType("Chapter 1\r\nIt was a dark night.".getBytes("US-ASCII")));
    }
}
