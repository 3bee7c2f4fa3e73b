/*
 * Keeps a sid in memory, read from its own preferences file at construction, and writes changes
 * with synchronous commit calls. createSid replaces an invalid sid with a random id. bindSid
 * stores the current sid under a user id key, then saves a fresh random id under the sid key.
 * loadSid switches the in-memory sid to the one stored for a user, and reloadSid re-reads the
 * shared key. The store also records an install time and can copy all entries of another
 * preferences file into its own.
 */
package cn.cynevik.calendar.android.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.cynevik.calendar.android.more.settings.BasePreferences;
import cn.cynevik.calendar.android.util.DeviceInfo;

import java.util.Map;

public class SidStore extends BasePreferences {
    private final String sidKey = "sid";
    private final String installTimeKey = "install_time";
    private String sid;

    public SidStore(Context context) {
        super(context);
        sid = getString(sidKey);
    }

    public boolean isSidValid() {
        // A sid is valid only when it is non-null and exactly 16 characters long; a 15-character
        // value is invalid, so createSid would replace it.
        return sid != null && sid.length() == 16;
    }

    public String getSid() {
        return sid;
    }

    @SuppressLint("ApplySharedPref")
    public void createSid() {
        if (!isSidValid()) {
            sid = DeviceInfo.createRandomId();
            saveSid(sid);
        }
    }

    @SuppressLint("ApplySharedPref")
    private void saveSid(String newSid) {
        prefs.edit().putString(sidKey, newSid).commit();
    }

    // Stores the current sid under the user id and saves a fresh random one under the sid key.
    @SuppressLint("ApplySharedPref")
    public boolean bindSid(String uid) {
        if (!TextUtils.isEmpty(uid) && isSidValid()) {
            // If the user id already holds a 16-character value, the existing binding is kept and
            // the call still reports success.
            if (!hasSid(uid)) {
                // When this commit fails, the method returns false and the shared sid key is left
                // unchanged.
                if (prefs.edit().putString(uid, sid).commit()) {
                    // Only the stored key gets the new id; the sid field keeps the bound value
                    // until reloadSid reads the key again.
                    saveSid(DeviceInfo.createRandomId());
                    return true;
                }
            } else return true;
        }
        return false;
    }

    private boolean commitString(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public String getValue(String uid) {
        return !TextUtils.isEmpty(uid) ? getString(uid) : null;
    }

    public boolean hasSid(String uid) {
        String value = getValue(uid);
        return value != null && value.length() == 16;
    }

    public String loadSid(String uid) {
        String sid = getValue(uid);
        // The field changes only for a non-empty stored value that differs from it; a missing
        // value is returned as is and leaves the field alone.
        if (!TextUtils.isEmpty(sid) && !sid.equals(this.sid)) this.sid = sid;
        return sid;
    }

    public boolean putNewSid(String uid) {
        return commitString(uid, DeviceInfo.createRandomId());
    }

    public String reloadSid() {
        sid = getString(sidKey);
        return sid;
    }

    public void setInstallTime(long installTime) {
        putLong(installTimeKey, installTime);
    }

    public long getInstallTime() {
        return getLong(installTimeKey);
    }

    public boolean isInstalled() {
        // Values of 0 or 1 count as not installed, so only a real timestamp marks the app as
        // installed.
        return getInstallTime() > 1L;
    }

    public boolean importPreferences(SharedPreferences prefs) {
        SharedPreferences.Editor editor = this.prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Object v = entry.getValue();
            // Only these five value types are copied; any other type, such as a string set, is
            // skipped. Keys already here that the source lacks are kept.
            if (v instanceof String) editor.putString(entry.getKey(), (String) v);
            else if (v instanceof Long) editor.putLong(entry.getKey(), (Long) v);
            else if (v instanceof Integer) editor.putInt(entry.getKey(), (Integer) v);
            else if (v instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) v);
            else if (v instanceof Float) editor.putFloat(entry.getKey(), (Float) v);
        }
        return editor.commit();
    }

    @Override
    protected String getPrefsName() {
        return "wm_sp_sid";
    }
}
