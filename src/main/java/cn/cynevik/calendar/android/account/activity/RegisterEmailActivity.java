/*
 * Activity whose createFragment hands its container base class a new RegisterEmailInputFragment
 * with no arguments.
 */
package cn.cynevik.calendar.android.account.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.account.fragment.RegisterEmailInputFragment;
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

/**
 * 注册-邮箱输入.
 */
public class RegisterEmailActivity extends BaseFragmentContainerActivity<RegisterEmailInputFragment> {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected RegisterEmailInputFragment createFragment(Intent intent) {
        // The intent is ignored, so nothing from the caller reaches this fragment.
        return new RegisterEmailInputFragment();
    }
}
