// Stand-in for Umeng's crash reporting (not served by any registry here): the custom log goes to
// the device log instead of a crash server.
package com.umeng.umcrash;

import android.util.Log;

public class UMCrash {
    public static void generateCustomLog(Throwable throwable, String type) {
        Log.w("UMCrash", type, throwable);
    }
}
