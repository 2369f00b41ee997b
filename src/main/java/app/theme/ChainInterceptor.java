/*
 * Passes each OkHttp request down the chain unchanged and returns the downstream response. Any
 * IOException or RuntimeException from the rest of the chain reaches the caller as the same
 * exception object.
 */
package app.theme;

import android.app.Application;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ChainInterceptor implements Interceptor {

    private final Application app;

    public ChainInterceptor(Application app) {
        this.app = app;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;
        IOException exception = null;
        RuntimeException runtime = null;

        Request request = chain.request();
        System.currentTimeMillis();
        // Both exception kinds are caught and held here, then rethrown unchanged below, so callers
        // see exactly what proceed raised.
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            exception = e;
        } catch (RuntimeException e) {
            runtime = e;
        }

        if (exception != null) {
            throw exception;
        }

        if (runtime != null) {
            throw runtime;
        }
        return response;
    }
}
