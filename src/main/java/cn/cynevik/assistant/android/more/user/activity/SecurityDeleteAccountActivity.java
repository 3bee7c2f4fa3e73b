/*
 * Hosts a SecurityDeleteAccountFragment without passing it any data from the launching intent.
 */
package cn.cynevik.assistant.android.more.user.activity;

import android.content.Intent;

import cn.cynevik.assistant.android.more.user.fragment.SecurityDeleteAccountFragment;
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

public class SecurityDeleteAccountActivity extends BaseFragmentContainerActivity<SecurityDeleteAccountFragment> {

    @Override
    protected SecurityDeleteAccountFragment createFragment(Intent intent) {
        SecurityDeleteAccountFragment fragment = new SecurityDeleteAccountFragment();
        return fragment;
    }
}
