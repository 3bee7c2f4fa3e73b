package cn.cynevik.calendar.android.util;

import android.os.SystemClock;

/** Drops repeated taps: a tap within the given window after the last accepted one is throttled. */
public final class ClickThrottle {
    private static long lastAcceptedAt = -1;

    private ClickThrottle() {
    }

    /** True when the previous accepted tap was less than windowMillis ago; otherwise records this tap. */
    public static synchronized boolean isThrottled(long windowMillis) {
        long now = SystemClock.elapsedRealtime();
        if (lastAcceptedAt >= 0 && now - lastAcceptedAt < windowMillis) {
            return true;
        }
        lastAcceptedAt = now;
        return false;
    }
}
