package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextDecoderTest {
    @Test
    public void lineBreaksBecomeSpacesWithoutTouchingUtf16Characters() throws Exception {
        TextDecoder.init();
        // 上 is U+4E0A: in UTF-16 one of its bytes is a line feed
        String text = "上\r\n下";
        assertEquals("上  下", TextDecoder.decode(text.getBytes("UTF-16LE"), 1));
        assertEquals("上  下", TextDecoder.decode(text.getBytes("UTF-16BE"), 8));
        assertEquals("上  下", TextDecoder.decode(text.getBytes("GBK"), 12));
        assertEquals("上  下", TextDecoder.decode(text.getBytes("UTF-8"), 4));
    }
}
