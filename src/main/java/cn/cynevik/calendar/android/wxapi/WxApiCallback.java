package cn.cynevik.calendar.android.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Receives WeChat replies (sign-in, pay, share) that reach WXEntryActivity.
 */
public interface WxApiCallback {
    void onResp(BaseResp resp);
}
