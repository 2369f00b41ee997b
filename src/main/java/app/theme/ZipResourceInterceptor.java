package app.theme;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class ZipResourceInterceptor implements Interceptor {
    private final Map<String, ZipFile> zipCache;
    private final Context hostContext;

    public ZipResourceInterceptor(final Context context) {
        // Gets are lock-free through the synchronized map. Creation is double-checked under
        // synchronized(this), so concurrent first requests for one path open the archive only
        // once.
        zipCache = Collections.synchronizedMap(new HashMap<>());
        hostContext = context;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        final Request request = chain.request();

        final HttpUrl httpUrl = request.url();
        if (!httpUrl.isHttps() || !"localhost".equals(httpUrl.host()) || 9528 != httpUrl.port()) {
            return chain.proceed(request);
        }

        final String zipFilePath = httpUrl.queryParameter("zip");
        final String resourceName = httpUrl.queryParameter("file");

        ZipFile zipFile = zipCache.get(zipFilePath);
        if (zipFile == null) {
            synchronized (this) {
                if ((zipFile = zipCache.get(zipFilePath)) == null) {
                    try {
                        zipFile = new ZipFile(zipFilePath);
                        zipCache.put(zipFilePath, zipFile);
                    } catch (IOException e) {
                        // An archive that fails to open is not cached. The request then falls
                        // through to chain.proceed, and later requests try to open it again.
                        e.printStackTrace();
                    }
                }
            }
        }
        if (zipFile != null) {
            final ZipEntry zipEntry = zipFile.getEntry(resourceName);
            if (zipEntry != null) {
                return buildResponse(request, zipFile.getInputStream(zipEntry));
            }
        }
        // Reached both for foreign URLs and for local URLs whose archive or entry is missing. In
        // the second case the localhost request goes to the next interceptor.
        return chain.proceed(request);
    }

    public static Response buildResponse(final Request request, final InputStream stream) {
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_2)
                .code(200)
                .message("OK")
                .body(new StreamResponseBody(stream))
                .build();
    }
}
