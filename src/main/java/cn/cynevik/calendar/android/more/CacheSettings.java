/*
 * Keeps cached values in the "wm_cache" preferences store. Subscription list data and festival
 * update times are stored per type, under a key made of a fixed prefix plus the type number. For
 * example, the subscription list for type 3 lives under "subs_list_parent_v3_3". The auto flag is
 * stored as the int 1 or 0 under a key that first goes through prefixKey.
 */
package cn.cynevik.calendar.android.more;

import android.content.Context;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.more.settings.BasePreferences;

public class CacheSettings extends BasePreferences {
    private final String screenPhotoKey = "screen_photo";
    private final String subsListKeyPrefix = "subs_list_parent_v3_";
    private final String huangLiAutoKey = "subs_huang_li_auto";
    private final String festivalUpdateKeyPrefix = "festival_update_time_";

    private CacheSettings(Context context) {
        super(context);
    }

    /**
     * Each call builds a new instance on the application context instead of returning a shared
     * one.
     */
    public static CacheSettings getInstance() {
        return new CacheSettings(WMApplication.getInstance().getApplicationContext());
    }

    public void saveSubsListParent(int type, String data) {
        putString(subsListKeyPrefix + type, data);
    }


    public String getSubsListParent(int type) {
        return getString(subsListKeyPrefix + type);
    }

    public boolean isHuangLiAuto() {
        // A missing value falls back to 1, so the flag reads true until setHuangLiAuto(false)
        // stores 0.
        return getIntOrDefault(prefixKey(huangLiAutoKey), 1) == 1;
    }

    public void setHuangLiAuto(boolean b) {
        putInt(prefixKey(huangLiAutoKey), b ? 1 : 0);
    }

    public long getFestivalUpdateTime(int type) {
        return getLong(festivalUpdateKeyPrefix + type);
    }

    public void setFestivalUpdateTime(int type, long time) {
        putLong(festivalUpdateKeyPrefix + type, time);
    }

    @Override
    protected String getPrefsName() {
        return "wm_cache";
    }

}
