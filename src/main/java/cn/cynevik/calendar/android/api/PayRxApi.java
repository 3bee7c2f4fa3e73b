/*
 * Payment endpoints on the pay host, returned as Observables of raw response bodies. For each of
 * two providers a GET fetches a sign and a form POST sends a data string to that provider's notify
 * path; exchangeCoupon posts a coupon code.
 */
package cn.cynevik.calendar.android.api;

import retrofit2.http.GET;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.POST;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

public interface PayRxApi {
    @GET("https://pay.service.example/pay/wechat/mcalendar/sign")
    Observable<ResponseBody> getWechatSign();

    @FormUrlEncoded
    @POST("https://pay.service.example/pay/wechat/mcalendar/notify")
    Observable<ResponseBody> wechatNotify(@Field("data") String data);

    @GET("https://pay.service.example/pay/alipay/mcalendar/sign")
    Observable<ResponseBody> getAlipaySign();

    @FormUrlEncoded
    @POST("https://pay.service.example/pay/alipay/mcalendar/notify")
    Observable<ResponseBody> alipayNotify(@Field("data") String data);

    @FormUrlEncoded
    @POST("https://pay.service.example/coupon/exchange")
    Observable<ResponseBody> exchangeCoupon(@Field("coupon") String couponCode);
}
