package cn.cynevik.assistant.android.main.sdk;

import android.content.Context;

/**
 * Start-up hook for the analytics and attribution SDK, which no registry serves: there is no such SDK in this build, so
 * configure starts nothing and sends nothing.
 */
public final class TrackingSdk {

    private TrackingSdk() {
    }

    public static void configure(Context context, boolean allowed) {
        // no SDK to start
    }
}
