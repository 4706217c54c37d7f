package unnamed;

/**
 * Soft-key handler of a screen's footer bar; the screen asks it through MessageBar.getCallback().
 * Each method reports whether the key was used.
 */
public interface Callback {
    boolean onLeftSoftKey();

    boolean onRightSoftKey();
}
