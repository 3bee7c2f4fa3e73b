/*
 * Persists the most recent backup's time and file name in the wm_settings preferences as one
 * string of the form millis__fileName under a prefixed key. loadLastInfo splits that string back
 * into a BackupRecord, or returns null when nothing was saved.
 */
package cn.cynevik.calendar.android.more.backup;

import android.content.Context;
import android.text.TextUtils;

import cn.cynevik.calendar.android.more.backup.model.BackupRecord;
import cn.cynevik.calendar.android.more.settings.BasePreferences;

public class BackupLastInfoStore extends BasePreferences {

    private final String lastInfoKey = "backup_last_info";

    public BackupLastInfoStore(Context context) {
        super(context);
    }

    @Override
    protected String getPrefsName() {
        return "wm_settings";
    }

    public void saveLastInfo(BackupRecord info) {
        String key = prefixKey(lastInfoKey);
        String value = info.getTimeMillis() + "__" + info.getFileName();
        putString(key, value);
    }

    public BackupRecord loadLastInfo() {
        String key = prefixKey(lastInfoKey);
        String value = getString(key);
        if (!TextUtils.isEmpty(value)) {
            // Backup file names contain only single underscores, so splitting on the double
            // underscore yields exactly the time and the name.
            String[] tmp = value.split("__");
            return new BackupRecord(Long.valueOf(tmp[0]), tmp[1]);
        }
        return null;
    }

}
