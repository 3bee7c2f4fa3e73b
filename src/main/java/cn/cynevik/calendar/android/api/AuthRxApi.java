/*
 * Third-party sign-in endpoints on the passport host, returned as Observables of raw response
 * bodies so callers parse them. One GET fetches a sign, and the two callbacks post the same three
 * form fields: device id, device name and code.
 */
package cn.cynevik.calendar.android.api;

import retrofit2.http.GET;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.POST;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

public interface AuthRxApi {
    @GET("https://passport.service.example/api/android/1.0/auth/alipay/sign")
    Observable<ResponseBody> getAlipaySign();

    @FormUrlEncoded
    @POST("https://passport.service.example/api/android/1.0/auth/alipay/callback")
    Observable<ResponseBody> alipayCallback(
            @Field("device_id") String deviceId,
            @Field("device_name") String deviceName,
            @Field("code") String code
    );

    @FormUrlEncoded
    @POST("https://passport.service.example/api/android/1.0/auth/wechat/callback")
    Observable<ResponseBody> wechatCallback(
            @Field("device_id") String deviceId,
            @Field("device_name") String deviceName,
            @Field("code") String code
    );
}
