package app.theme;

import java.io.Closeable;

/**
 * Stream helpers. Also serves the callers that close an InputStream or a Cursor quietly, since
 * both are Closeable.
 */
public class StreamUtils {

    /**
     * Closes the given stream, reader, writer or cursor. Null is ignored and a failure on close is
     * swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignore) {
            }
        }
    }
}
