package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * URL (form) encoding: unreserved characters are kept, spaces become '+',
 * everything else is written as %XX bytes in the given encoding.
 */
public final class UrlEncoder {

    private static boolean[] unreservedChars = new boolean[256];
    private static String defaultEncoding = "";

    static {
        for (int i = 97; i <= 122; ++i) {
            unreservedChars[i] = true;
        }

        for (int i = 65; i <= 90; ++i) {
            unreservedChars[i] = true;
        }

        for (int i = 48; i <= 57; ++i) {
            unreservedChars[i] = true;
        }

        unreservedChars[' '] = true;
        unreservedChars['-'] = true;
        unreservedChars['_'] = true;
        unreservedChars['.'] = true;
        unreservedChars['*'] = true;

        defaultEncoding = System.getProperty("microedition.encoding");
        if ((defaultEncoding == null) || (defaultEncoding.trim().length() == 0)) {
            defaultEncoding = "UTF-8";
        }
    }

    private UrlEncoder() {
    }

    public static String encode(String s, String enc) {
        boolean needToChange = false;
        StringBuffer out = new StringBuffer(s.length());
        ByteArrayOutputStream buf = new ByteArrayOutputStream(10);
        OutputStreamWriter writer = null;
        boolean replaceCompletedAlready = false;

        try {
            writer = new OutputStreamWriter(buf, enc);
        } catch (UnsupportedEncodingException ueex) {

            try {
                writer = new OutputStreamWriter(buf, defaultEncoding);
            } catch (UnsupportedEncodingException ex) {
            }
        }

        for (int i = 0; i < s.length(); ++i) {
            int c = (int) s.charAt(i);

            if ((c >= 256) || !unreservedChars[c]) {
                try {
                    if (replaceCompletedAlready) {
                        writer = new OutputStreamWriter(buf, enc);
                        replaceCompletedAlready = false;
                    }

                    if (writer != null) {
                        writer.write(c);
                    }

                    // a high surrogate followed by a low surrogate is written as one code point
                    if ((c >= 55296) && (c <= 56319)) {
                        if ((i + 1) < s.length()) {
                            int d = (int) s.charAt(i + 1);

                            if ((d >= 56320) && (d <= 57343)) {
                                writer.write(d);
                                ++i;
                            }
                        }
                    }

                    writer.flush();
                } catch (IOException e) {
                    buf.reset();
                    continue;
                }

                byte[] ba = buf.toByteArray();

                for (int j = 0; j < ba.length; ++j) {
                    out.append('%');
                    char ch = toHexDigit(ba[j] >> 4 & 15, 16);

                    if (isAsciiLetter(ch)) {
                        ch = (char) (ch - 32);
                    }

                    out.append(ch);
                    ch = toHexDigit(ba[j] & 15, 16);

                    if (isAsciiLetter(ch)) {
                        ch = (char) (ch - 32);
                    }

                    out.append(ch);
                }

                buf.reset();
                needToChange = true;
            } else {
                if (c == 32) {
                    c = 43;
                    needToChange = true;
                }

                out.append((char) c);
                replaceCompletedAlready = true;
            }
        }

        if (needToChange) {
            return out.toString();
        } else {
            return s;
        }
    }

    private static boolean isAsciiLetter(char c) {
        return ((c >= 97) && (c <= 122)) || ((c >= 65) && (c <= 90));
    }

    private static char toHexDigit(int i, int base) {
        if ((i < 16) && (i >= 0)) {
            return i < 10 ? (char) (48 + i) : (char) (87 + i);
        } else {
            return '\u0000';
        }
    }
}
