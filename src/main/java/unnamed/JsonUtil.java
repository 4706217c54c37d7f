package unnamed;

/**
 * Writes JSON text for the values JsonObject and JsonArray hold.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    /**
     * The JSON text of a value: null and JsonObject.NULL give "null", strings are quoted, numbers
     * and booleans are written as they are, and objects and arrays as their own text.
     * @throws JsonException If the value is a number JSON cannot hold (NaN or infinite).
     */
    public static String stringify(Object value) throws JsonException {
        if (value == null || value == JsonObject.NULL) {
            return "null";
        }
        if (value instanceof Double) {
            Double d = (Double) value;
            if (d.isNaN() || d.isInfinite()) {
                throw new JsonException("JSON does not allow non-finite numbers.");
            }
            return d.toString();
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof JsonObject || value instanceof JsonArray) {
            return value.toString();
        }
        return quote(value.toString());
    }

    /**
     * Puts a string in double quotes, escaping quotes, backslashes, "</" and control characters.
     */
    public static String quote(String string) {
        if (string == null || string.length() == 0) {
            return "\"\"";
        }
        int len = string.length();
        StringBuffer sb = new StringBuffer(len + 4);
        char previous = 0;
        sb.append('"');
        for (int i = 0; i < len; i++) {
            char c = string.charAt(i);
            switch (c) {
            case '\\':
            case '"':
                sb.append('\\');
                sb.append(c);
                break;
            case '/':
                if (previous == '<') {
                    sb.append('\\');
                }
                sb.append(c);
                break;
            case '\b':
                sb.append("\\b");
                break;
            case '\t':
                sb.append("\\t");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\f':
                sb.append("\\f");
                break;
            case '\r':
                sb.append("\\r");
                break;
            default:
                if (c < ' ') {
                    String hex = Integer.toHexString(c);
                    sb.append("\\u");
                    for (int k = hex.length(); k < 4; k++) {
                        sb.append('0');
                    }
                    sb.append(hex);
                } else {
                    sb.append(c);
                }
            }
            previous = c;
        }
        sb.append('"');
        return sb.toString();
    }
}
