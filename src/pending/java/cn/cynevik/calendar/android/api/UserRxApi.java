package cn.cynevik.calendar.android.api;

import c.c.o;
import c.c.t;

import cn.cynevik.calendar.android.api.gson.ActivityGetVipResult;
import cn.cynevik.calendar.android.api.gson.ActivityListResult;
import cn.cynevik.calendar.android.api.gson.AppVersionInfo;
import cn.cynevik.calendar.android.api.gson.LoginDeviceResult;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.base.response.ApiResponse;

import io.reactivex.i_2;

/**
 * These are full addresses on more than one host, so none of them depends on the client's base
 * URL.
 */
public interface UserRxApi {
    /**
     * login sends user_id and password along with the same device_id and device_name fields the
     * auth callbacks send.
     */
    @c.c.e
    @o(a = "https://passport.service.example/api/android/1.0/auth/login")
    i_2<LoginInfo> login(@c.c.c_2(a = "device_id") String deviceId,
                           @c.c.c_2(a = "device_name") String deviceName,
                           @c.c.c_2(a = "user_id") String userId,
                           @c.c.c_2(a = "password") String password);
    @c.c.f(a = "https://pay.service.example/activity/download/myapp")
    i_2<ActivityGetVipResult> getVipActivity();

    @c.c.f(a = "https://passport.service.example/api/android/1.0/auth/logout")
    i_2<ApiResponse> logout();

    @c.c.f(a = "https://service.example/api/android/1.0/activity/items")
    i_2<ActivityListResult> getActivityItems();

    @c.c.e
    @o(a = "https://passport.service.example/api/android/1.0/users/rename")
    i_2<ApiResponse> renameUser(@c.c.c_2(a = "user_name") String userName);

    /**
     * The trailing slash is part of the requested address. Dropping it changes the URL that is
     * called.
     */
    @c.c.f(a = "https://passport.service.example/api/android/1.0/auth/device/")
    i_2<LoginDeviceResult> getLoginDevices(@t(a = "user_id") String userId);

    /**
     * kickDevice returns a LoginInfo rather than a plain ApiResponse, so callers read login data
     * back from it. ids is one string that carries every device to remove.
     */
    @c.c.e
    @o(a = "https://passport.service.example/api/android/1.0/auth/device/kick")
    i_2<LoginInfo> kickDevice(
            @c.c.c_2(a = "user_id") String user_id,
            @c.c.c_2(a = "ids") String kickIds
    );

    @c.c.f(a = "https://service.example/api/android/1.0/version")
    i_2<AppVersionInfo> getAppVersion(@t(a = "version_name") String name, @t(a = "version_code") int code);

    @c.c.e
    @o(a = "https://passport.service.example/api/android/1.0/users/bind")
    i_2<ApiResponse> bindDevice(@c.c.c_2(a = "device_id") String deviceId, @c.c.c_2(a = "bind_id") String bindId);
}
