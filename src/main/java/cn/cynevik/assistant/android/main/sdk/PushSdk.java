package cn.cynevik.assistant.android.main.sdk;

import android.content.Context;

/**
 * Start-up hook for the push SDK (Xiaomi push), which no registry serves: there is no such SDK in this build, so
 * init starts nothing and sends nothing.
 */
public final class PushSdk {

    private PushSdk() {
    }

    public static void init(Context context) {
        // no SDK to start
    }
}
