package cn.cynevik.calendar.android.api;

import c.c.o;

import io.reactivex.i_2;

import okhttp3.ad;

public interface AuthRxApi {
    /**
     * These are full addresses, so they do not depend on the client's base URL.
     */
    @c.c.f(a = "https://passport.service.example/api/android/1.0/auth/alipay/sign")
    i_2<ad> getAlipaySign();

    /**
     * Both callbacks send device_id, device_name and code under these exact field names. The names
     * must match the server's keys.
     */
    @c.c.e
    @o(a = "https://passport.service.example/api/android/1.0/auth/alipay/callback")
    i_2<ad> alipayCallback(
            @c.c.c_2(a = "device_id") String deviceId,
            @c.c.c_2(a = "device_name") String deviceName,
            @c.c.c_2(a = "code") String code
    );

    @c.c.e
    @o(a = "https://passport.service.example/api/android/1.0/auth/wechat/callback")
    i_2<ad> wechatCallback(
            @c.c.c_2(a = "device_id") String deviceId,
            @c.c.c_2(a = "device_name") String deviceName,
            @c.c.c_2(a = "code") String code
    );
}
