/*
 * Parse failure whose message joins the optional text, the reader's position description and the
 * cause, leaving out each part that is null; printStackTrace shows the cause's trace when there is
 * one.
 */
package unnamed;

public final class ParseException extends Exception
{
    private Throwable cause;

    public ParseException(String message, XmlReader reader, Throwable cause)
    {
        super((message == null ? "" : message + " ") + (reader == null ? "" : "(position:" + reader.getPositionDescription() + ") ") + (cause == null ? "" : "caused by: " + cause));
        this.cause = cause;
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#printStackTrace()
     */
    public final void printStackTrace()
    {
        if (this.cause == null)
        {
            super.printStackTrace();

            return;
        }

        // Locking System.err keeps this message line and the cause's trace together when other
        // threads print errors.
        synchronized (System.err)
        {
            System.err.println(super.getMessage() + "; nested exception is:");
            this.cause.printStackTrace();
        }
    }
}
