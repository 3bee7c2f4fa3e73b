/*
 * Provides device identifiers and names from system settings and Build fields. getDeviceId caches
 * the Android ID in a static field, while createRandomId makes a new 16-character id on each call.
 */
package cn.cynevik.calendar.android.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import cn.cynevik.assistant.android.main.WMApplication;

public class DeviceInfo {
    private static String cachedId;

    public static String getDeviceId() {
        // A null result is not cached, so the next call repeats the settings lookup.
        if (cachedId == null)
            cachedId = getAndroidId();
        return cachedId;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        return Settings.Secure.getString(WMApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        String name = Settings.Secure.getString(WMApplication.getInstance().getContentResolver(), "bluetooth_name");
        // Uses the "bluetooth_name" secure setting when it is non-empty; otherwise it falls back
        // to Build.MODEL.
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return getModel();
    }

    public static String createRandomId() {
        // Combines 16 random characters, the time in milliseconds, the manufacturer and the model,
        // then keeps characters 8 to 23 of the MD5 string.
        String random = RandomUtils.randomString(16);
        String id = random + String.valueOf(System.currentTimeMillis())
                + Build.MANUFACTURER + Build.MODEL;
        return Md5Utils.md5(id).substring(8, 24);
    }
}
