/*
 * Exception whose message joins an optional text, a position offset and the wrapped cause.
 * printStackTrace prints that message and then the cause's own trace.
 */
package unnamed;

public final class PositionedException extends Exception {

    private Throwable cause;

    public PositionedException(String message, Position position, Throwable cause) {
        super((message == null ? "" : message + " ") + (position == null ? "" : "(position:" + position.getOffset() + ") ") + (cause == null ? "" : "caused by: " + cause));
        this.cause = cause;
    }

    public final void printStackTrace() {
        if (cause == null) {
            super.printStackTrace();
            return;
        }
        // Holds the System.err lock so the header line and the cause's trace stay together against
        // other code locking System.err.
        synchronized (System.err) {
            System.err.println(super.getMessage() + "; nested exception is:");
            cause.printStackTrace();
        }
    }
}
