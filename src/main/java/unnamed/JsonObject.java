package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An unordered set of name/value pairs read from a JSON text, e.g. a login or update-check reply.
 * Values are those JsonTokener.nextValue returns; a JSON null is held as NULL.
 */
public final class JsonObject {

    /**
     * Stands for a JSON null, which a Hashtable cannot hold; it reads as "null".
     */
    public static final Object NULL = new Object() {
        public final String toString() {
            return "null";
        }
    };

    /**
     * The name/value pairs.
     */
    private Hashtable map = new Hashtable();

    /**
     * Reads an object from a tokener placed before its '{'.
     * @throws JsonException If there is a syntax error.
     */
    public JsonObject(JsonTokener x) throws JsonException {
        if (x.nextClean() != '{') {
            throw x.syntaxError("A JSONObject text must begin with '{'");
        }
        for (;;) {
            String key;
            char c = x.nextClean();
            switch (c) {
            case 0:
                throw x.syntaxError("A JSONObject text must end with '}'");
            case '}':
                return;
            default:
                x.back();
                key = x.nextValue().toString();
            }

            c = x.nextClean();
            if (c != ':') {
                throw x.syntaxError("Expected a ':' after a key");
            }
            map.put(key, x.nextValue());

            switch (x.nextClean()) {
            case ';':
            case ',':
                if (x.nextClean() == '}') {
                    return;
                }
                x.back();
                break;
            case '}':
                return;
            default:
                throw x.syntaxError("Expected a ',' or '}'");
            }
        }
    }

    /**
     * Reads an object from a JSON text such as <code>{"code":0,"usid":"s1"}</code>.
     * @throws JsonException If the text is not a JSON object.
     */
    public JsonObject(String source) throws JsonException {
        this(new JsonTokener(source));
    }

    private Object get(String key) throws JsonException {
        Object o = (key == null) ? null : map.get(key);
        if (o == null) {
            throw new JsonException("JSONObject[" + JsonUtil.quote(key) + "] not found.");
        }
        return o;
    }

    /**
     * The value of a key as text; numbers and booleans are converted, a JSON null reads "null".
     * @throws JsonException If the key is missing.
     */
    public final String getString(String key) throws JsonException {
        return get(key).toString();
    }

    /**
     * The value of a key as an int; a string holding a number is parsed.
     * @throws JsonException If the key is missing or its value is not a number.
     */
    public final int getInt(String key) throws JsonException {
        Object o = get(key);
        if (o instanceof Integer) {
            return ((Integer) o).intValue();
        }
        if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        if (o instanceof Double) {
            return (int) ((Double) o).doubleValue();
        }
        String s = o.toString().trim();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
        }
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new JsonException("JSONObject[" + JsonUtil.quote(key) + "] is not a number.");
        }
    }

    /**
     * Makes a compact JSON text of this object, or null if it holds an invalid number.
     */
    public final String toString() {
        try {
            StringBuffer sb = new StringBuffer("{");
            for (Enumeration keys = map.keys(); keys.hasMoreElements();) {
                Object key = keys.nextElement();
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(JsonUtil.quote(key.toString()));
                sb.append(':');
                sb.append(JsonUtil.stringify(map.get(key)));
            }
            sb.append('}');
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
