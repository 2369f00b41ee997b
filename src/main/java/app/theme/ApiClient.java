package app.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.simeji.SimejiApplication;
import com.google.gson.Gson;
import com.keyboard.lezhuan.R;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the task and withdraw server. The server's base address is the
 * MultiProcessPrefs setting "key_api_base_url", or the string resource api_base_url when that is
 * unset; it must be a host root ending in "/" because the API paths mix "api/v1/..." and
 * "/api/v1/...". Every request carries the device id and, once one is stored, the user's token.
 * Callbacks run on the main thread: set here, because Retrofit picks its Android default only on a
 * Dalvik VM (not under Robolectric).
 */
public class ApiClient {

    public static final String KEY_BASE_URL = "key_api_base_url";
    public static final String HEADER_DEVICE_ID = "X-Device-Id";
    public static final String HEADER_TOKEN = "X-User-Token";

    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    public static <T> T createService(Class<T> service) {
        return getRetrofit().create(service);
    }

    /**
     * The server's base address; the server's H5 pages (the lottery) are resolved against it too.
     */
    public static String getBaseUrl() {
        Context context = SimejiApplication.getInstance();
        String baseUrl = MultiProcessPrefs.getString(context, KEY_BASE_URL, null);
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = context.getString(R.string.api_base_url);
        }
        return baseUrl;
    }

    /**
     * Rebuilt when the base address setting changes.
     */
    private static synchronized Retrofit getRetrofit() {
        String baseUrl = getBaseUrl();
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new IdentityInterceptor())
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .callbackExecutor(MAIN_THREAD)
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }

    private static class IdentityInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder()
                    .header(HEADER_DEVICE_ID, TaskServerIdentity.getDeviceId());
            String token = TaskServerIdentity.getStoredToken();
            if (!TextUtils.isEmpty(token)) {
                builder.header(HEADER_TOKEN, token);
            }
            return chain.proceed(builder.build());
        }
    }
}
