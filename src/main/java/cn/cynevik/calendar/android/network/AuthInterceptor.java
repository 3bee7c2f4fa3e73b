package cn.cynevik.calendar.android.network;

import cn.cynevik.calendar.android.event.LoginExpiredEvent;
import cn.cynevik.calendar.android.util.EventBusUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // The response is returned unchanged; a LoginExpiredEvent is posted only when its
        // Authorization value equals "40001".
        Response response = chain.proceed(chain.request());
        String value = response.header("Authorization", null);
        if (value != null && String.valueOf(40001).equals(value)) {
            EventBusUtils.post(new LoginExpiredEvent());
        }
        return response;
    }
}
