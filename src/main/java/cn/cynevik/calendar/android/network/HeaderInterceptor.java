/*
 * Copies each request and sets Cookie, User-Agent and Authorization from stored values when they
 * are non-empty, replacing any header of the same name.
 */
package cn.cynevik.calendar.android.network;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    private String cookie;
    private String userAgent;
    private String authToken;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (!TextUtils.isEmpty(cookie)) builder.header("Cookie", cookie);
        if (!TextUtils.isEmpty(userAgent)) builder.header("User-Agent", userAgent);
        // A token abc is sent as "Bearer abc"; a null or empty token leaves the request's own
        // header in place.
        if (!TextUtils.isEmpty(authToken)) builder.header("Authorization", "Bearer " + authToken);
        return chain.proceed(builder.build());
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
