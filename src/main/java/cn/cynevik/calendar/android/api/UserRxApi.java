package cn.cynevik.calendar.android.api;

import retrofit2.http.GET;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.POST;
import retrofit2.http.Query;

import cn.cynevik.calendar.android.api.gson.ActivityGetVipResult;
import cn.cynevik.calendar.android.api.gson.ActivityListResult;
import cn.cynevik.calendar.android.api.gson.AppVersionInfo;
import cn.cynevik.calendar.android.api.gson.GetCaptchaResult;
import cn.cynevik.calendar.android.api.gson.LoginDeviceResult;
import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.api.gson.SocialBindStatusResult;
import cn.cynevik.calendar.android.api.gson.UserStatsResult;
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
    Observable<ApiResult> renameUser(@Field("user_name") String userName);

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
     * account must be new), "reset" (it must exist) or "bind" (a phone to bind to the signed-in
     * account: no account may hold it yet).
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

    /** A captcha image (its id and url) to answer before a phone code is sent. */
    @GET("https://passport.service.example/api/android/1.0/users/captcha")
    Observable<GetCaptchaResult> getCaptcha();

    /** Binds the phone to the signed-in account with the "bind" code sent to it. */
    @FormUrlEncoded
    @POST("https://passport.service.example/api/android/1.0/users/phone/bind")
    Observable<ApiResult> bindPhone(@Field("phone") String phone, @Field("code") String code);

    /** Sends the code of a pending bind (named by its bind token) again. */
    @FormUrlEncoded
    @POST("https://passport.service.example/api/android/1.0/users/bind/code/resend")
    Observable<ApiResult> resendBindCode(@Field("token") String token);

    /** Checks the code of a pending bind; a right code binds its address to the account. */
    @FormUrlEncoded
    @POST("https://passport.service.example/api/android/1.0/users/bind/verify")
    Observable<ApiResult> verifyBindCode(@Field("token") String token, @Field("code") String code);

    /** A first login password, for an account that has none. */
    @FormUrlEncoded
    @POST("https://passport.service.example/api/android/1.0/users/password/set")
    Observable<ApiResult> setPassword(@Field("password") String password);

    /** A new password in place of the old one; the account's other sessions end. */
    @FormUrlEncoded
    @POST("https://passport.service.example/api/android/1.0/users/password/update")
    Observable<ApiResult> updatePassword(@Field("old_password") String oldPassword,
                                         @Field("password") String password);

    /** Deletes the signed-in account and all its sessions. */
    @FormUrlEncoded
    @POST("https://passport.service.example/api/android/1.0/users/delete")
    Observable<ApiResult> deleteAccount(@Field("time") long time, @Field("reason") String reason);

    @GET("https://passport.service.example/api/android/1.0/users/stats")
    Observable<UserStatsResult> getUserStats();

    @GET("https://passport.service.example/api/android/1.0/users/social/status")
    Observable<SocialBindStatusResult> getSocialBindStatus();
}
