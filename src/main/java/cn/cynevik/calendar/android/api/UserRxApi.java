package cn.cynevik.calendar.android.api;

import retrofit2.http.GET;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.POST;
import retrofit2.http.Query;

import cn.cynevik.calendar.android.api.gson.ActivityGetVipResult;
import cn.cynevik.calendar.android.api.gson.ActivityListResult;
import cn.cynevik.calendar.android.api.gson.AppVersionInfo;
import cn.cynevik.calendar.android.api.gson.LoginDeviceResult;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.base.response.ApiResponse;

import io.reactivex.Observable;

/**
 * These are full addresses on more than one host, so none of them depends on the client's base
 * URL.
 */
public interface UserRxApi {
    /**
     * login sends user_id and password along with the same device_id and device_name fields the
     * auth callbacks send.
     */
    @FormUrlEncoded
    @POST("https://passport.service.example/api/android/1.0/auth/login")
    Observable<LoginInfo> login(@Field("device_id") String deviceId,
                           @Field("device_name") String deviceName,
                           @Field("user_id") String userId,
                           @Field("password") String password);
    @GET("https://pay.service.example/activity/download/myapp")
    Observable<ActivityGetVipResult> getVipActivity();

    @GET("https://passport.service.example/api/android/1.0/auth/logout")
    Observable<ApiResponse> logout();

    @GET("https://service.example/api/android/1.0/activity/items")
    Observable<ActivityListResult> getActivityItems();

    @FormUrlEncoded
    @POST("https://passport.service.example/api/android/1.0/users/rename")
    Observable<ApiResponse> renameUser(@Field("user_name") String userName);

    /**
     * The trailing slash is part of the requested address. Dropping it changes the URL that is
     * called.
     */
    @GET("https://passport.service.example/api/android/1.0/auth/device/")
    Observable<LoginDeviceResult> getLoginDevices(@Query("user_id") String userId);

    /**
     * kickDevice returns a LoginInfo rather than a plain ApiResponse, so callers read login data
     * back from it. ids is one string that carries every device to remove.
     */
    @FormUrlEncoded
    @POST("https://passport.service.example/api/android/1.0/auth/device/kick")
    Observable<LoginInfo> kickDevice(
            @Field("user_id") String user_id,
            @Field("ids") String kickIds
    );

    @GET("https://service.example/api/android/1.0/version")
    Observable<AppVersionInfo> getAppVersion(@Query("version_name") String name, @Query("version_code") int code);

    @FormUrlEncoded
    @POST("https://passport.service.example/api/android/1.0/users/bind")
    Observable<ApiResponse> bindDevice(@Field("device_id") String deviceId, @Field("bind_id") String bindId);

    /**
     * Sends a verification code to the account (email or phone); purpose is "register" (the
     * account must be new) or "reset" (it must exist).
     */
    @FormUrlEncoded
    @POST("https://passport.service.example/api/android/1.0/users/code/send")
    Observable<ApiResult> sendCode(@Field("account") String account, @Field("purpose") String purpose);

    @FormUrlEncoded
    @POST("https://passport.service.example/api/android/1.0/users/code/verify")
    Observable<ApiResult> verifyCode(@Field("account") String account, @Field("purpose") String purpose,
                                     @Field("code") String code);

    @FormUrlEncoded
    @POST("https://passport.service.example/api/android/1.0/users/register")
    Observable<ApiResult> register(@Field("account") String account, @Field("code") String code,
                                   @Field("password") String password);

    @FormUrlEncoded
    @POST("https://passport.service.example/api/android/1.0/users/password/reset")
    Observable<ApiResult> resetPassword(@Field("account") String account, @Field("code") String code,
                                        @Field("password") String password);
}
