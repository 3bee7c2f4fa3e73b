/*
 * Hosts a BindPhoneVerifyCodeFragment and passes the "model" parcelable from the launching intent
 * on as its argument.
 */
package cn.cynevik.assistant.android.more.user.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.assistant.android.more.user.fragment.BindPhoneVerifyCodeFragment;
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

public class BindPhoneVerifyCodeActivity extends BaseFragmentContainerActivity<BindPhoneVerifyCodeFragment> {

    /**
     * Copies the extra under the same key, so a missing "model" extra reaches the fragment as
     * null.
     */
    @Override
    protected BindPhoneVerifyCodeFragment createFragment(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("model", intent.getParcelableExtra("model"));
        BindPhoneVerifyCodeFragment fragment = new BindPhoneVerifyCodeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
