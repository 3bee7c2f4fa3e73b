package cn.cynevik.calendar.android.wxapi;

/**
 * The activity WeChat opens with a payment reply (WeChat sends pay replies to wxapi.WXPayEntryActivity,
 * sign-in and share replies to WXEntryActivity). It hands the reply to the same registered callbacks,
 * where WechatPayHandler picks the pay reply.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
