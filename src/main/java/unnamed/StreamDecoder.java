package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns encoded text read from a stream into the bytes it stands for.
 */
public interface StreamDecoder {

    /**
     * Reads the encoded text from in up to its end and writes the decoded bytes to out.
     */
    void decode(InputStream in, OutputStream out) throws IOException;
}
