/*
 * Base for the settings stores. Each subclass names its own private preferences file, and the
 * typed getters and setters read and write that file. Every put commits at once and returns
 * whether the write succeeded. Absent keys read as null, 0 or the given default.
 */
package cn.cynevik.calendar.android.more.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.cynevik.calendar.android.core.Account;

/**
 * 用户配置的基类，不要外部直接调用
 */
public abstract class BasePreferences {


    protected SharedPreferences prefs;
    protected Context appContext;

    public BasePreferences(Context context) {
        this.appContext = context.getApplicationContext();
        // getPrefsName runs inside this constructor, before subclass fields are initialised, so an
        // implementation must not read instance fields.
        this.prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }

    /**
     * 返回本地xml文件名
     *
     *
     * @return 本地xml文件名
     */
    protected abstract String getPrefsName();

    public boolean putString(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }
    
    public String getString(String key) {
        return prefs.getString(key, null);
    }


    public boolean putInt(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public int getIntOrDefault(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean putLong(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }
    
    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    /**
     * With token T, "auto_filed" becomes "T_auto_filed"; with a null or empty token the bare key
     * is used, so logged-out values are kept apart from each account's.
     */
    protected String prefixKey(String key) {
        String prefix = Account.getCurrentToken();
        if (!TextUtils.isEmpty(prefix)) {
            key = prefix + "_" + key;
        }
        return key;
    }

}
