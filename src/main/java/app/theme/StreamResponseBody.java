/*
 * Exposes an InputStream as an OkHttp ResponseBody. It reads through a buffered okio source made
 * once at construction. Closing the body closes that source and, through it, the stream.
 */
package app.theme;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

public class StreamResponseBody extends ResponseBody {
    private final BufferedSource bufferedSource;
    public StreamResponseBody(InputStream stream) {
        bufferedSource = Okio.buffer(new InputStreamSource(stream));
    }

    @Override
    public MediaType contentType() {
        // A null type and a length of -1 tell OkHttp that the type and size are unknown, so
        // callers read until the stream is exhausted.
        return null;
    }

    @Override
    public long contentLength() {
        return -1;
    }

    @Override
    public BufferedSource source() {
        return bufferedSource;
    }

    @Override
    public void close() {
        try {
            bufferedSource.close();
        } catch (IOException e) {
            // Close failures are printed rather than thrown, because ResponseBody.close cannot
            // throw IOException.
            e.printStackTrace();
        }
        super.close();
    }
}
