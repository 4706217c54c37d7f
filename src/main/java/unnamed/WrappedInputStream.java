package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A plain pass-through over the stream given to the constructor: every read, skip, available
 * and close goes to it unchanged.
 */
public class WrappedInputStream extends InputStream {
    private final InputStream in;

    public WrappedInputStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public long skip(long n) throws IOException {
        return in.skip(n);
    }

    public int available() throws IOException {
        return in.available();
    }

    public void close() throws IOException {
        in.close();
    }
}
