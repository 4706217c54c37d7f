package unnamed;

/**
 * Reads a JSON text one character at a time for JsonObject and JsonArray. nextClean skips white
 * space, nextValue reads a whole value, and back steps back one character so that the last
 * character read is read again (JsonArray calls it after peeking with nextClean).
 */
public final class JsonTokener {

    /**
     * The text being read.
     */
    private final String source;

    /**
     * Index of the next character to read. It may pass the end by the reads that returned 0, so
     * that each step back undoes exactly one read.
     */
    private int index;

    public JsonTokener(String s) {
        this.source = (s == null) ? "" : s;
        this.index = 0;
    }

    /**
     * Steps back one character.
     */
    public final void back() {
        if (index > 0) {
            index--;
        }
    }

    /**
     * Reads the next character, or 0 at the end of the text.
     */
    private char read() {
        int i = index++;
        if (i < source.length()) {
            return source.charAt(i);
        }
        return 0;
    }

    /**
     * Reads the next character that is not white space, or 0 at the end of the text.
     */
    public final char nextClean() {
        for (;;) {
            char c = read();
            if (c == 0 || c > ' ') {
                return c;
            }
        }
    }

    /**
     * Reads a quoted string whose opening quote was just read, up to the matching quote.
     */
    private String nextString(char quote) throws JsonException {
        StringBuffer sb = new StringBuffer();
        for (;;) {
            char c = read();
            switch (c) {
            case 0:
            case '\n':
            case '\r':
                throw syntaxError("Unterminated string");
            case '\\':
                c = read();
                switch (c) {
                case 'b':
                    sb.append('\b');
                    break;
                case 't':
                    sb.append('\t');
                    break;
                case 'n':
                    sb.append('\n');
                    break;
                case 'f':
                    sb.append('\f');
                    break;
                case 'r':
                    sb.append('\r');
                    break;
                case 'u':
                    if (index + 4 > source.length()) {
                        throw syntaxError("Illegal escape.");
                    }
                    try {
                        sb.append((char) Integer.parseInt(source.substring(index, index + 4), 16));
                    } catch (NumberFormatException e) {
                        throw syntaxError("Illegal escape.");
                    }
                    index += 4;
                    break;
                case '"':
                case '\'':
                case '\\':
                case '/':
                    sb.append(c);
                    break;
                default:
                    throw syntaxError("Illegal escape.");
                }
                break;
            default:
                if (c == quote) {
                    return sb.toString();
                }
                sb.append(c);
            }
        }
    }

    /**
     * Reads the next value: a string, a JsonObject, a JsonArray, Boolean.TRUE or FALSE,
     * JsonObject.NULL, an Integer, Long or Double, or else the unquoted word as a String.
     */
    public final Object nextValue() throws JsonException {
        char c = nextClean();
        switch (c) {
        case '"':
        case '\'':
            return nextString(c);
        case '{':
            back();
            return new JsonObject(this);
        case '[':
            back();
            return new JsonArray(this);
        default:
            break;
        }

        // An unquoted word runs up to white space or a punctuation character.
        StringBuffer sb = new StringBuffer();
        while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
            sb.append(c);
            c = read();
        }
        back();

        String s = sb.toString().trim();
        if (s.equals("")) {
            throw syntaxError("Missing value");
        }
        if (s.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        if (s.equalsIgnoreCase("false")) {
            return Boolean.FALSE;
        }
        if (s.equalsIgnoreCase("null")) {
            return JsonObject.NULL;
        }

        char first = s.charAt(0);
        if ((first >= '0' && first <= '9') || first == '-' || first == '.' || first == '+') {
            try {
                return new Integer(Integer.parseInt(s));
            } catch (NumberFormatException e) {
            }
            try {
                return new Long(Long.parseLong(s));
            } catch (NumberFormatException e) {
            }
            try {
                return new Double(Double.parseDouble(s));
            } catch (NumberFormatException e) {
            }
        }
        return s;
    }

    /**
     * Makes an exception whose message tells where in the text the error was found.
     */
    public final JsonException syntaxError(String message) {
        return new JsonException(message + " at character " + index);
    }
}
