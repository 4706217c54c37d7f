package unnamed;

import java.io.IOException;
import java.io.InputStream;

import com.jcraft.jzlib.GZIPInputStream;

/**
 * The gzip-aware input the copy and unpack code wraps around file and reply streams. On the
 * first read it peeks at two bytes: a gzip body (0x1F 0x8B) is inflated through jzlib, anything
 * else is passed through unchanged. A block read fills the whole block unless the stream ends,
 * so callers that work in fixed blocks get full blocks.
 */
public class BlockReader extends InputStream {
    private static final int DEFAULT_BUFFER_SIZE = 512;

    private final InputStream in;
    // The peeked bytes, handed out again before the rest of in.
    private final byte[] head = new byte[2];
    private int headPos;
    private int headLen;
    // Null until the first read has peeked; then the raw stream or the inflater over it.
    private InputStream source;
    private boolean inflating;

    public BlockReader(InputStream in) {
        this.in = in;
    }

    private InputStream source() throws IOException {
        if (source == null) {
            while (headLen < 2) {
                int b = in.read();
                if (b == -1) {
                    break;
                }
                head[headLen++] = (byte) b;
            }
            InputStream raw = new Raw();
            if (headLen == 2 && (head[0] & 0xFF) == 0x1F && (head[1] & 0xFF) == 0x8B) {
                inflating = true;
                source = new GZIPInputStream(raw, DEFAULT_BUFFER_SIZE, true);
            } else {
                source = raw;
            }
        }
        return source;
    }

    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len <= 0) {
            return 0;
        }
        InputStream src = source();
        int total = 0;
        while (total < len) {
            int n = src.read(b, off + total, len - total);
            if (n == -1) {
                break;
            }
            total += n;
        }
        return total == 0 ? -1 : total;
    }

    /** The bytes that can be read without blocking; 0 while inflating (the size is unknown). */
    public int available() throws IOException {
        if (inflating) {
            return 0;
        }
        return (headLen - headPos) + in.available();
    }

    public void close() throws IOException {
        if (source != null) {
            source.close();
        } else {
            in.close();
        }
    }

    // The wrapped stream with the peeked bytes put back in front.
    private class Raw extends InputStream {
        public int read() throws IOException {
            if (headPos < headLen) {
                return head[headPos++] & 0xFF;
            }
            return in.read();
        }

        public int read(byte[] b, int off, int len) throws IOException {
            if (len <= 0) {
                return 0;
            }
            if (headPos < headLen) {
                int n = Math.min(len, headLen - headPos);
                System.arraycopy(head, headPos, b, off, n);
                headPos += n;
                return n;
            }
            return in.read(b, off, len);
        }

        public int available() throws IOException {
            return (headLen - headPos) + in.available();
        }

        public void close() throws IOException {
            in.close();
        }
    }
}
