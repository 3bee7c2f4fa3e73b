/*
 * Screen that hosts the backup file list as its single fragment: createFragment delegates to an
 * overridable factory, which ignores the intent and returns a new BackupFilesFragment.
 */
package cn.cynevik.calendar.android.more.backup.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.more.backup.fragment.BackupFilesFragment;

public class BackupFilesActivity extends SingleFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return createBackupFilesFragment(intent);
    }

    protected BackupFilesFragment createBackupFilesFragment(Intent intent) {
        return new BackupFilesFragment();
    }

}
