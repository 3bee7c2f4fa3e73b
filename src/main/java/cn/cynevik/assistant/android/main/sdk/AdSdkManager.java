package cn.cynevik.assistant.android.main.sdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the ad SDK (ByteDance CSJ; only its stand-in is here, which loads no ads) and hands out its
 * ad manager.
 */
public final class AdSdkManager {

    private AdSdkManager() {
    }

    public static void init(Context context, boolean allowed) {
        // the stand-in SDK needs no start; it loads no ads whatever the user allowed
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }
}
