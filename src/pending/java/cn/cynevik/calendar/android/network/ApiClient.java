package cn.cynevik.calendar.android.network;

import c.a.a.h;
import c.n;

import java.util.concurrent.TimeUnit;

import okhttp3.x;

public class ApiClient {
    private static ApiClient instance;

    private HeaderInterceptor headerInterceptor;
    private x httpClient;
    private n retrofit;
    private n retrofitWithAuth;

    /**
     * Created on first use; the second null check inside the lock stops two threads from each
     * building a client.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    private ApiClient() {
        // Must be created before createHttpClient, which hands this interceptor to the client
        // builder.
        headerInterceptor = new HeaderInterceptor();
        headerInterceptor.setUserAgent(UserAgent.userAgent);
        httpClient = createHttpClient();

        // Both factories are built on the same httpClient, so a token set through setAuthToken
        // reaches services from either.
        retrofit = buildRetrofitBuilder(true, false).a();
        retrofitWithAuth = buildRetrofitBuilder(true, true).a();
    }

    private n.a_2 buildRetrofitBuilder(boolean rx, boolean authed) {
        n.a_2 builder = new n.a_2()
                .a("https://calendar-service.example/api/android/1.0/")
                .a(httpClient);
        if (rx) {
            builder.a(h.a());
        }
        if (authed) {
            builder.a(c.b.a.a_2.a());
        }
        return builder;
    }

    private x createHttpClient() {
        x.a_2 builder = new x.a_2()
                .a(15, TimeUnit.SECONDS)
                .b(30, TimeUnit.SECONDS)
                .c(30, TimeUnit.SECONDS)
                .a(headerInterceptor)
                .a(new AuthInterceptor());
        return builder.a();
    }

    public <T> T createService(Class<T> serviceClass) {
        return retrofit.a(serviceClass);
    }

    public <T> T createAuthService(Class<T> serviceClass) {
        return retrofitWithAuth.a(serviceClass);
    }

    /**
     * Returns a fresh builder on each call, sharing this client's httpClient.
     */
    public n.a_2 getRetrofitBuilder(boolean rx, boolean authed) {
        return buildRetrofitBuilder(rx, authed);
    }

    public void setAuthToken(String token) {
        headerInterceptor.setAuthToken(token);
    }

    public x getHttpClient() {
        return httpClient;
    }
}
