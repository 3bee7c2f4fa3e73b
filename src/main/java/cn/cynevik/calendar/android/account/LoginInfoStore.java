/*
 * Keeps one LoginInfo as JSON under a single key in its own preferences file and reads it back. A
 * login without data is never saved, and an empty stored string loads as null, so isLoggedIn is
 * false when nothing is stored and when the stored login lacks data.
 */
package cn.cynevik.calendar.android.account;

import android.content.Context;
import android.text.TextUtils;

import cn.cynevik.calendar.android.api.gson.LoginInfo;
import cn.cynevik.calendar.android.more.settings.BasePreferences;

public class LoginInfoStore extends BasePreferences {
    private final String key = "ac_info";

    public LoginInfoStore(Context context) {
        super(context);
    }

    public void save(LoginInfo info) {
        if (info.hasData()) putString(key, info.toJson());
    }

    public LoginInfo load() {
        String s = getString(key);
        return !TextUtils.isEmpty(s) ? LoginInfo.fromJson(s) : null;
    }

    /**
     * True when a login with data is stored on this device.
     */
    public boolean isLoggedIn() {
        LoginInfo info = load();
        return info != null && info.hasData();
    }

    public void clear() {
        putString(key, null);
    }

    @Override
    protected String getPrefsName() {
        return "wm_ac";
    }
}
