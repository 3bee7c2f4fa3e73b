// Stand-in for the Umeng common SDK's configuration entry point (not served by any registry here).
// Analytics are not available: nothing is sent anywhere, init reports failure and no OAID is given.
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    /** Always false: there is no analytics SDK behind this stand-in. */
    public static boolean getInitStatus() {
        return false;
    }

    /** Answers at once with no OAID (null), as the SDK does when the id is unavailable. */
    public static void getOaid(Context context, OnGetOaidListener listener) {
        if (listener != null) {
            listener.onGetOaid(null);
        }
    }
}
