package cn.cynevik.calendar.android.util;

import android.os.SystemClock;

/**
 * Drops repeated taps: a tap within the given window after the last accepted one is throttled.
 * One window is shared by all callers.
 */
public final class ClickThrottle {
    private static long lastClick = Long.MIN_VALUE / 2;

    private ClickThrottle() {
    }

    /** True when the last accepted tap was less than windowMs ago; otherwise this tap is accepted. */
    public static synchronized boolean isThrottled(long windowMs) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < windowMs) {
            return true;
        }
        lastClick = now;
        return false;
    }

    public static boolean isFastClick(long windowMs) {
        return isThrottled(windowMs);
    }
}
