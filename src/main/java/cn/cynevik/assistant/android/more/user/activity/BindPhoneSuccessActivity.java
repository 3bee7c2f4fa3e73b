/*
 * Hosts a BindPhoneSuccessFragment without passing it any data.
 */
package cn.cynevik.assistant.android.more.user.activity;

import android.content.Intent;

import cn.cynevik.assistant.android.more.user.fragment.BindPhoneSuccessFragment;
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

public class BindPhoneSuccessActivity extends BaseFragmentContainerActivity<BindPhoneSuccessFragment> {

    /**
     * The intent is not read; the fragment gets no arguments.
     */
    @Override
    protected BindPhoneSuccessFragment createFragment(Intent intent) {
        BindPhoneSuccessFragment fragment = new BindPhoneSuccessFragment();
        return fragment;
    }
}
