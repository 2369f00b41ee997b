package app.theme;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class PackageResourceInterceptor implements Interceptor {

    /**
     * Package name to package Context. Reads and writes happen only inside synchronized(this).
     */
    private final Map<String, Context> contextCache;
    private final Context hostContext;

    public PackageResourceInterceptor(final Context context) {
        contextCache = new WeakHashMap<>();
        hostContext = context;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        final Request request = chain.request();

        final HttpUrl httpUrl = request.url();
        if (!httpUrl.isHttps() || !"localhost".equals(httpUrl.host()) || 9527 != httpUrl.port()) {
            return chain.proceed(request);
        }

        final List<String> pathSegments = httpUrl.pathSegments();
        // At least three segments are required: package, type and one path part. For example,
        // /com.example.theme/asset/img/a.png gives the package com.example.theme, the type asset
        // and the path img/a.png.
        if (pathSegments == null || pathSegments.size() <= 2) {
            return chain.proceed(request);
        }
        final String themePkg = pathSegments.get(0);
        Context themeCtx;
        synchronized (this) {
            if ((themeCtx = contextCache.get(themePkg)) == null) {
                try {
                    themeCtx = hostContext.createPackageContext(themePkg, 0);
                    contextCache.put(themePkg, themeCtx);
                } catch (PackageManager.NameNotFoundException e) {
                    // A failed lookup is not cached, so the next request for the same package
                    // tries again. This request fails with the IOException below.
                    e.printStackTrace();
                }
            }
        }
        if (themeCtx == null) {
            throw new IOException("Cannot find the package: " + themePkg);
        }
        final String type = pathSegments.get(1);
        final InputStream stream;
        switch (type) {
            case "asset":
                stream = themeCtx.getAssets().open(joinPath(pathSegments));
                break;
            case "res":
                // The name is passed with a null type, so the path must carry the resource type as
                // in "drawable/bg" from /pkg/res/drawable/bg. getIdentifier returns 0 when nothing
                // matches.
                final int resId = themeCtx.getResources().getIdentifier(joinPath(pathSegments), null, themePkg);
                if (resId == 0) {
                    throw new IOException("Cannot find the resource (" + joinPath(pathSegments) + ") from " + themePkg);
                }
                stream = themeCtx.getResources().openRawResource(resId);
                break;
            default:
                throw new IOException("Unknown resource type: " + type);
        }
        return buildResponse(request, stream);
    }

    /**
     * Rejoins the segments from index 2 onward with slashes, skipping the package and type.
     */
    private String joinPath(final List<String> pathSegments) {
        final StringBuilder builder = new StringBuilder();
        final int size = pathSegments.size();
        for (int i = 2; i < size; ++i) {
            if (i != 2) {
                builder.append("/");
            }
            builder.append(pathSegments.get(i));
        }
        return builder.toString();
    }

    /**
     * The response claims status 200 and HTTP_2 with no headers. Closing its body closes the
     * stream.
     */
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
