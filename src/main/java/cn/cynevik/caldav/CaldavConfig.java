package cn.cynevik.caldav;

import okhttp3.OkHttpClient;

/** How a {@link CalDavClient} reaches servers: the app's shared OkHttp client. */
public class CaldavConfig {
    private final OkHttpClient okHttpClient;

    public CaldavConfig(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
