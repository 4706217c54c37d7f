package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class GbToUnicodeTable {
    /**
     * Filled once in the constructor; an IOException propagates to the caller.
     */
    private byte[] glyphData = new byte[15228];
    public GbToUnicodeTable() throws IOException {
        InputStream stm;
        // A single read may return fewer bytes than asked for, so reading goes on until the table
        // is full or the stream ends.
        stm = getClass().getResourceAsStream("/res/gb2u.dat");
        int got = 0;
        int n;
        while (got < glyphData.length && (n = stm.read(glyphData, got, glyphData.length - got)) > 0) {
            got += n;
        }
        stm.close();
    }

    /**
     * Decodes GB2312 bytes with the table, for platforms that have neither GB2312 nor GBK.
     * The table holds one big-endian UTF-16 unit for each of the 94 cells of rows A1-A9 (symbols)
     * and B0-F7 (hanzi), 81 rows in all. A byte below 0x80 is taken as it is; a pair outside those
     * rows, or a cell the table leaves 0, gives '?'; a lead byte with no trail byte after it is
     * dropped.
     */
    public String decode(byte[] d) {
        StringBuffer sb = new StringBuffer(d.length);
        int i = 0;
        while (i < d.length) {
            int lead = d[i] & 0xFF;
            if (lead < 0x80) {
                sb.append((char) lead);
                i++;
                continue;
            }
            if (i + 1 >= d.length) {
                break;
            }
            int trail = d[i + 1] & 0xFF;
            i += 2;
            int row = -1;
            if (lead >= 0xA1 && lead <= 0xA9) {
                row = lead - 0xA1;
            } else if (lead >= 0xB0 && lead <= 0xF7) {
                row = lead - 0xB0 + 9;
            }
            char c = 0;
            if (row >= 0 && trail >= 0xA1 && trail <= 0xFE) {
                int at = ((row * 94) + (trail - 0xA1)) * 2;
                c = (char) (((glyphData[at] & 0xFF) << 8) | (glyphData[at + 1] & 0xFF));
            }
            sb.append(c == 0 ? '?' : c);
        }
        return sb.toString();
    }
}
