package cn.cynevik.calendar.android.api;

import c.c.o;

import io.reactivex.i_2;

import okhttp3.ad;

/**
 * Every method here names a full address. Each notify call sends one "data" field whose content
 * the caller builds.
 */
public interface PayRxApi {
    @c.c.f(a = "https://pay.service.example/pay/wechat/mcalendar/sign")
    i_2<ad> getWechatSign();

    @c.c.e
    @o(a = "https://pay.service.example/pay/wechat/mcalendar/notify")
    i_2<ad> wechatNotify(@c.c.c_2(a = "data") String data);

    @c.c.f(a = "https://pay.service.example/pay/alipay/mcalendar/sign")
    i_2<ad> getAlipaySign();

    @c.c.e
    @o(a = "https://pay.service.example/pay/alipay/mcalendar/notify")
    i_2<ad> alipayNotify(@c.c.c_2(a = "data") String data);

    @c.c.e
    @o(a = "https://pay.service.example/coupon/exchange")
    i_2<ad> exchangeCoupon(@c.c.c_2(a = "coupon") String couponCode);
}
