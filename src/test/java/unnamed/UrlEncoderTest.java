/*
 * Checks that UrlEncoder form-encodes UTF-8: spaces become +, - _ . * stay, & and = are
 * percent-escaped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlEncoderTest {
    @Test
    public void encodesASearchKeywordAsUtf8FormData() {
        assertEquals("%E6%96%97%E7%A0%B4+%E8%8B%8D%E7%A9%B9+a-b_c.d*e%26f%3D",
                UrlEncoder.encode("斗破 苍穹 a-b_c.d*e&f=", "UTF-8"));
        assertEquals("plain", UrlEncoder.encode("plain", "UTF-8"));
    }
}
