/*
 * Builds the app's folder path as an MCalendar directory under the external storage root.
 */
package cn.cynevik.calendar.android.core;

import android.os.Environment;

public class AppDirs {
    public static String getAppDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/MCalendar";
    }
}
