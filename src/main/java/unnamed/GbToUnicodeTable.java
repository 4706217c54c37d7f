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
        (stm = getClass().getResourceAsStream("/res/gb2u.dat")).read(glyphData);
        stm.close();
    }
}
