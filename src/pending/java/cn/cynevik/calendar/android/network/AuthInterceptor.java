package cn.cynevik.calendar.android.network;

import cn.cynevik.calendar.android.account.event.LoginEvent;
import cn.cynevik.calendar.android.util.EventBusUtils;

import java.io.IOException;

import okhttp3.ac;
import okhttp3.u;

public class AuthInterceptor implements u {
    @Override
    public ac intercept(a_2 chain) throws IOException {
        // The response is returned unchanged; a LoginEvent is posted only when its Authorization
        // value equals "40001".
        ac response = chain.a(chain.a());
        String value = response.a("Authorization", null);
        if (value != null && String.valueOf(40001).equals(value)) {
            EventBusUtils.post(new LoginEvent());
        }
        return response;
    }
}
