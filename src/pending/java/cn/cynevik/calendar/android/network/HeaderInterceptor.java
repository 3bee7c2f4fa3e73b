package cn.cynevik.calendar.android.network;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.u;

public class HeaderInterceptor implements u {
    private String cookie;
    private String userAgent;
    private String authToken;

    @Override
    public ac intercept(a_2 chain) throws IOException {
        aa.a_2 builder = chain.a().e();
        if (!TextUtils.isEmpty(cookie)) builder.a("Cookie", cookie);
        if (!TextUtils.isEmpty(userAgent)) builder.a("User-Agent", userAgent);
        if (!TextUtils.isEmpty(authToken)) builder.a("Authorization", "Bearer " + authToken);
        return chain.a(builder.a());
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
