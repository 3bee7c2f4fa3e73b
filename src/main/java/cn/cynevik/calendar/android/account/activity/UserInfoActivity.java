/*
 * Single-fragment screen that shows a UserInfoFragment.
 */
package cn.cynevik.calendar.android.account.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.account.fragment.UserInfoFragment;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;

public class UserInfoActivity extends SingleFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return createUserInfoFragment(intent);
    }

    /**
     * The intent is not read; every call gives a new fragment.
     */
    protected UserInfoFragment createUserInfoFragment(Intent intent) {
        return new UserInfoFragment();
    }
}
