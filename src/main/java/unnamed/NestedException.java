/*
 * A checked exception whose message combines the text, the reader's position and the cause, and
 * which prints the cause's stack trace after its own message.
 */
package unnamed;

public final class NestedException extends Exception
{
    private Throwable cause;
    
    public NestedException(final String s, final XmlReader xmlReader, final Throwable cause) {
        // Each part is left out when its argument is null, so "bad tag", a reader and a cause give
        // "bad tag (position:…) caused by: …".
        super(((s == null) ? "" : new StringBuffer().append(s).append(" ").toString()) + ((xmlReader == null) ? "" : new StringBuffer().append("(position:").append(xmlReader.getPosition()).append(") ").toString()) + ((cause == null) ? "" : new StringBuffer().append("caused by: ").append(cause).toString()));
        this.cause = cause;
    }
    
    public final void printStackTrace() {
        if (this.cause == null) {
            super.printStackTrace();
            return;
        }
        // Holding the System.err lock keeps the header and the cause's trace together for other
        // threads that also lock System.err.
        synchronized (System.err) {
            System.err.println(new StringBuffer().append(super.getMessage()).append("; nested exception is:").toString());
            this.cause.printStackTrace();
        }
    }
}
