/*
 * Screen that hosts the backup page as its single fragment: createFragment delegates to an
 * overridable factory, which ignores the intent and returns a new BackupFragment.
 */
package cn.cynevik.calendar.android.more.backup.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.more.backup.fragment.BackupFragment;

public class BackupActivity extends SingleFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return createBackupFragment(intent);
    }

    protected BackupFragment createBackupFragment(Intent intent) {
        return new BackupFragment();
    }

}
