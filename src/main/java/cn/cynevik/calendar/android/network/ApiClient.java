/*
 * Keeps one lazily created instance holding a shared OkHttpClient and two Retrofit instances with
 * a fixed base URL. Every request passes the redirect, header and auth interceptors. The header
 * interceptor is kept as a field so setAuthToken changes the Authorization header for later calls
 * through either Retrofit.
 */
package cn.cynevik.calendar.android.network;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ApiClient {
    private static ApiClient instance;

    private HeaderInterceptor headerInterceptor;
    private OkHttpClient httpClient;
    private Retrofit retrofit;
    private Retrofit retrofitWithGson;

    public static ApiClient getInstance() {
        // The second null check, made under the class lock, stops a thread that waited on the lock
        // from building another instance.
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
        headerInterceptor = new HeaderInterceptor();
        headerInterceptor.setUserAgent(UserAgent.userAgent);
        // Order matters: headerInterceptor must exist before createHttpClient adds it, and
        // httpClient must be set before the builders read it.
        httpClient = createHttpClient();

        retrofit = buildRetrofitBuilder(true, false).build();
        // retrofit has only the RxJava2 call adapter; retrofitWithGson also has the Gson
        // converter.
        retrofitWithGson = buildRetrofitBuilder(true, true).build();
    }

    private Retrofit.Builder buildRetrofitBuilder(boolean rx, boolean gson) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://calendar-service.example/api/android/1.0/")
                .client(httpClient);
        if (rx) {
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        }
        if (gson) {
            builder.addConverterFactory(GsonConverterFactory.create());
        }
        return builder;
    }

    private OkHttpClient createHttpClient() {
        // Application interceptors run in the order added, so headers are set after the redirect
        // interceptor, and the auth interceptor gets the response first on the way back.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new ServerRedirectInterceptor())
                .addInterceptor(headerInterceptor)
                .addInterceptor(new AuthInterceptor());
        return builder.build();
    }

    public <T> T createService(Class<T> serviceClass) {
        return retrofit.create(serviceClass);
    }

    public <T> T createGsonService(Class<T> serviceClass) {
        return retrofitWithGson.create(serviceClass);
    }

    /**
     * Each call returns a new builder sharing the same client, so changing it does not touch the
     * stored Retrofit instances.
     */
    public Retrofit.Builder getRetrofitBuilder(boolean rx, boolean gson) {
        return buildRetrofitBuilder(rx, gson);
    }

    public void setAuthToken(String token) {
        headerInterceptor.setAuthToken(token);
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }
}
