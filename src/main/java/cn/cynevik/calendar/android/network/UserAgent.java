/*
 * Builds the string once at class load from the Android release, the URL-encoded model and
 * manufacturer, with "unknown" for a null manufacturer.
 */
package cn.cynevik.calendar.android.network;

import android.os.Build;

import java.net.URLEncoder;

public class UserAgent {
    public static final String userAgent = String.format("Mozilla/5.0 (Android %s; %s; %s) MCalendar/%s", Build.VERSION.RELEASE, URLEncoder.encode(Build.MODEL), Build.MANUFACTURER == null ? "unknown" : URLEncoder.encode(Build.MANUFACTURER), "1.1.7");
}
