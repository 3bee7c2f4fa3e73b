package cn.cynevik.assistant.android.main;

import android.util.Log;

/**
 * The app's log, written to android.util.Log under one tag while enabled.
 */
public final class Logger {

    private static final String TAG = "WMCalendar";
    private static volatile boolean enabled = true;

    private Logger() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void info(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }

    /** A debug line (the reminder and notice code's trace of repeat and job steps). */
    public static void d(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }
}
