/*
 * Screen that hosts the restore page as its single fragment: createFragment delegates to an
 * overridable factory, which ignores the intent and returns a new RestoreFragment.
 */
package cn.cynevik.calendar.android.more.backup.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.more.backup.fragment.RestoreFragment;

public class RestoreActivity extends SingleFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return createRestoreFragment(intent);
    }

    protected RestoreFragment createRestoreFragment(Intent intent) {
        return new RestoreFragment();
    }

}
