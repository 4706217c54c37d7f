package unnamed;

/**
 * Thrown by JsonTokener, JsonObject and JsonUtil when a JSON text is malformed, a key is missing
 * or a value has the wrong type.
 */
public final class JsonException extends Exception {

    public JsonException(String message) {
        super(message);
    }
}
