/*
 * Keeps a static list of WeChat reply callbacks and serves as the activity the WeChat SDK opens.
 * Each launch or new intent goes to IWXAPI.handleIntent, which calls back onReq or onResp here. A
 * reply is passed to a copy of the callback list. The activity finishes after any request, reply
 * or unhandled intent.
 */
package cn.cynevik.calendar.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity WeChat opens with its reply. Each reply is handed to every registered callback
 * (WechatLoginHandler, WechatPayHandler, the share screens), which pick the reply type they sent;
 * callers register with addCallback and must removeCallback when released.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final List<WxApiCallback> callbacks = new ArrayList<>();

    public static synchronized void addCallback(WxApiCallback callback) {
        // The contains check keeps a callback from being registered twice and so called twice for
        // one reply.
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public static synchronized void removeCallback(WxApiCallback callback) {
        callbacks.remove(callback);
    }

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when this instance is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!api.handleIntent(intent, this)) finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        List<WxApiCallback> targets;
        synchronized (WXEntryActivity.class) {
            // The list is copied under the lock, so a callback may call removeCallback from onResp
            // without disturbing the loop.
            targets = new ArrayList<>(callbacks);
        }
        for (WxApiCallback callback : targets) callback.onResp(resp);
        finish();
    }
}
