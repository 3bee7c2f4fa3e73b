package cn.cynevik.calendar.android.network;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one setting that points the app at another server: when the system property
 * {@value #PROPERTY} holds a URL (e.g. http://127.0.0.1:8080), every request of the shared client
 * (the base URL and the full-URL hosts of the Retrofit interfaces alike) goes to that scheme, host
 * and port, path and query unchanged. Unset, requests keep their written hosts. Read per request.
 */
public class ServerRedirectInterceptor implements Interceptor {
    public static final String PROPERTY = "cn.cynevik.api.server";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return chain.proceed(request);
        }
        HttpUrl target = HttpUrl.get(server);
        HttpUrl url = request.url().newBuilder()
                .scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
