package app.theme;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;

/**
 * 带body的json请求
 *
 */
public abstract class JsonBodyRequest<T> extends Request<T> {
    /** Lock to synchronize listener access */
    private final Object lock = new Object();

    /**
     * Cleared by cancel(). Read and written only while holding lock.
     */
    private Response.Listener<T> listener;

    private final String body;

    /** Charset for request. */
    private static final String PROTOCOL_CHARSET = "utf-8";

    /** Content type for request. */
    private static final String contentType = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    /**
     * Creates a new json request.
     * @param method the HTTP method to use
     * @param url URL to fetch the JSON at
     * @param body Body of the request
     * @param listener Listener to receive the response
     * @param errorListener Error listener
     */
    public JsonBodyRequest(int method, String url, String body,
                                  Response.Listener<T> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = body;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Clearing under the lock means a response that arrives after cancel finds null and is
        // dropped.
        synchronized (lock) {
            listener = null;
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Avoid calling back if the request has been canceled.
        Response.Listener<T> listener;
        // The field is copied under the lock and the callback runs outside it, so onResponse never
        // runs while the lock is held.
        synchronized (lock) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * Delegates so callers of the older method get the same bytes as getBody().
     */
    @Deprecated
    @Override
    public byte[] getPostBody() {
        return getBody();
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body sends no bytes. Text is encoded as UTF-8 to match the declared content
            // type.
            return body == null ? null : body.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.d("Unsupported Encoding while trying to get the bytes of %s using %s", this.body, PROTOCOL_CHARSET);
            return null;
        }
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);
}
