/*
 * Adapts a blocking InputStream to an okio Source. Each read copies at most one 8192-byte chunk
 * from the stream into the caller's Buffer. It reports no timeout, and closing it closes the
 * wrapped stream when there is one.
 */
package app.theme;

import java.io.IOException;
import java.io.InputStream;

import okio.Buffer;
import okio.Source;
import okio.Timeout;

public class InputStreamSource implements Source {
    private final InputStream stream;
    /**
     * Reusable staging array shared by every read call, so the class is not meant for concurrent
     * reads.
     */
    private final byte[] chunk;

    public InputStreamSource(final InputStream stream) {
        chunk = new byte[8192];
        this.stream = stream;
    }

    @Override
    public long read(final Buffer sink, final long byteCount) throws IOException {
        if (sink == null) {
            throw new IllegalArgumentException("sink == null");
        } else if (byteCount < 0L) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        } else {
            // The request is capped at the chunk size. For example, a byteCount of 100000 reads at
            // most 8192 bytes, and the minimum always fits in an int.
            final int ct = (int) Math.min(chunk.length, byteCount);
            final int read = stream.read(chunk, 0, ct);
            if (read != -1) {
                sink.write(chunk, 0, read);
            }
            // At end of stream the -1 from the InputStream passes through unchanged, which is
            // okio's exhausted signal.
            return read;
        }
    }

    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            stream.close();
        }
    }
}
