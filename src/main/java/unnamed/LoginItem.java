package unnamed;

/**
 * A link that starts the login; the store recognises it by its type.
 */
public final class LoginItem extends LinkItem {
    public final String getType() {
        return "login";
    }
}
