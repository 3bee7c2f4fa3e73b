/*
 * Hosts an UnBindPhoneSuccessFragment without passing it any data from the launching intent.
 */
package cn.cynevik.assistant.android.more.user.activity;

import android.content.Intent;

import cn.cynevik.assistant.android.more.user.fragment.UnBindPhoneSuccessFragment;
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

public class UnBindPhoneSuccessActivity extends BaseFragmentContainerActivity<UnBindPhoneSuccessFragment> {

    @Override
    protected UnBindPhoneSuccessFragment createFragment(Intent intent) {
        UnBindPhoneSuccessFragment fragment = new UnBindPhoneSuccessFragment();
        return fragment;
    }
}
