/*
 * Activity whose createFragment hands its container base class a new RegisterPhoneInputFragment
 * with no arguments.
 */
package cn.cynevik.calendar.android.account.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.account.fragment.RegisterPhoneInputFragment;
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

/**
 * 注册-手机号输入.
 */
public class RegisterPhoneActivity extends BaseFragmentContainerActivity<RegisterPhoneInputFragment> {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected RegisterPhoneInputFragment createFragment(Intent intent) {
        // The intent is not read, so no caller data reaches this fragment.
        return new RegisterPhoneInputFragment();
    }
}
