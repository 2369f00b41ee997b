/*
 * Sends form-encoded POST requests to the address fixed at construction, with one OkHttpClient
 * shared by every instance. post builds the form from the map and enqueues the call. Success or
 * failure reaches the handler exactly once, through onTextReceived or onTextFailed.
 */
package app.theme;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts form fields to one address and hands the answer text to a TextResponseHandler, on an
 * OkHttp thread.
 */
public class HttpClient {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String url;

    public HttpClient(String url) {
        this.url = url;
    }

    public void post(Map<String, String> params, final TextResponseHandler handler) {
        // An empty address fails at once, on the calling thread, without any request.
        if (TextUtils.isEmpty(url)) {
            handler.onTextFailed("no address to post to");
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty field.
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.onTextFailed(String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before the status check, so a failed status carries the
                // server's text, e.g. "HTTP 500 " followed by the body.
                String body = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    handler.onTextReceived(body);
                } else {
                    handler.onTextFailed("HTTP " + response.code() + " " + body);
                }
                // Closing the response releases its connection back to the shared client.
                response.close();
            }
        });
    }
}
