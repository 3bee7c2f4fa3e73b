/*
 * Hosts a RemoteDataBackupFragment and replaces the base class's system bar setup with a method
 * that does nothing.
 */
package cn.cynevik.assistant.android.more.user.activity;

import android.content.Intent;

import cn.cynevik.assistant.android.more.user.fragment.RemoteDataBackupFragment;
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

public class RemoteDataBackupActivity extends BaseFragmentContainerActivity<RemoteDataBackupFragment> {

    @Override
    protected RemoteDataBackupFragment createFragment(Intent intent) {
        RemoteDataBackupFragment fragment = new RemoteDataBackupFragment();
        return fragment;
    }

    /**
     * The empty body means the inherited initSystemBar work does not run for this screen.
     */
    @Override
    protected void initSystemBar() {
    }
}
