package cn.cynevik.assistant.android.main.sdk;

import android.content.Context;

/**
 * Start-up hook for the other third-party SDKs (share, social sign-in), which no registry serves: there is no such SDK in this build, so
 * configure starts nothing and sends nothing.
 */
public final class ThirdPartySdk {

    private ThirdPartySdk() {
    }

    public static void configure(Context context, boolean allowed) {
        // no SDK to start
    }
}
