package cn.cynevik.calendar.android.dao;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app's database file (WMApplication opens "wm_cal.db"). A newer schema only adds the
 * tables that are missing; existing rows are kept.
 */
public class DatabaseHelper extends DaoMaster.OpenHelper {

    public DatabaseHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
    }
}
