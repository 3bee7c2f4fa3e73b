/*
 * Hosts a BindVerifyCodeFragment and passes the "model" parcelable from the launching intent on to
 * it as a fragment argument.
 */
package cn.cynevik.assistant.android.more.user.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.cynevik.assistant.android.more.user.fragment.BindVerifyCodeFragment;
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

public class BindEmailVerifyCodeActivity extends BaseFragmentContainerActivity<BindVerifyCodeFragment> {

    /**
     * Adds nothing to the base class's onCreate.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Copies the extra under the same key; if the intent has no "model" extra, null is stored and
     * the fragment receives null.
     */
    @Override
    protected BindVerifyCodeFragment createFragment(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("model", intent.getParcelableExtra("model"));
        BindVerifyCodeFragment fragment = new BindVerifyCodeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
