package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base64 decoder (used for the captcha picture of a sign-in reply). Takes the standard alphabet
 * and also the URL-safe '-' and '_' for 62 and 63; other characters such as line breaks are
 * skipped, and the first '=' ends the data. A last group of two or three characters gives one or
 * two bytes.
 */
public final class DefaultStreamDecoder implements StreamDecoder {

    /**
     * The 6-bit value of a character, or -1 for a character that is not part of the data.
     */
    private static int valueOf(int c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        }
        if (c >= 'a' && c <= 'z') {
            return c - 'a' + 26;
        }
        if (c >= '0' && c <= '9') {
            return c - '0' + 52;
        }
        if (c == '+' || c == '-') {
            return 62;
        }
        if (c == '/' || c == '_') {
            return 63;
        }
        return -1;
    }

    public final void decode(InputStream in, OutputStream out) throws IOException {
        int bits = 0;
        int count = 0;
        int c;
        while ((c = in.read()) != -1 && c != '=') {
            int v = valueOf(c);
            if (v < 0) {
                continue;
            }
            bits = (bits << 6) | v;
            count++;
            if (count == 4) {
                out.write((bits >> 16) & 0xFF);
                out.write((bits >> 8) & 0xFF);
                out.write(bits & 0xFF);
                bits = 0;
                count = 0;
            }
        }
        // A group cut short by '=' or the end: 2 characters hold 1 byte, 3 hold 2; 1 holds none.
        if (count == 2) {
            out.write((bits >> 4) & 0xFF);
        } else if (count == 3) {
            out.write((bits >> 10) & 0xFF);
            out.write((bits >> 2) & 0xFF);
        }
        out.flush();
    }
}
