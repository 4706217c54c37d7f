package unnamed;

/**
 * Stand-in for the sign-in service's password encoding: the password's UTF-8 bytes as upper-case
 * hexadecimal (two digits a byte). The result is safe to put in a URL and the same for the same
 * password, so the saved value can be sent again; the real encoding is not rebuilt, and the
 * book-store stand-in decodes the hexadecimal to read the password.
 */
public final class PasswordEncoder {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private PasswordEncoder() {
    }

    /**
     * The encoded password (the empty string for null).
     */
    public static String encode(String password) {
        if (password == null) {
            return "";
        }
        byte[] bytes;
        try {
            bytes = password.getBytes("UTF-8");
        } catch (Exception e) {
            bytes = password.getBytes();
        }
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(HEX[(bytes[i] >> 4) & 0x0F]);
            sb.append(HEX[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }
}
