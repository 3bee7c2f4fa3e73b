/*
 * Activity whose createFragment hands its container base class a new
 * FindPasswordEmailInputFragment with no arguments.
 */
package cn.cynevik.calendar.android.account.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.account.fragment.FindPasswordEmailInputFragment;
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

/**
 * 找回密码-邮箱输入.
 */

public class FindPasswordActivity extends BaseFragmentContainerActivity<FindPasswordEmailInputFragment> {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected FindPasswordEmailInputFragment createFragment(Intent intent) {
        // The intent is not read, so no extras reach this fragment.
        return new FindPasswordEmailInputFragment();
    }
}
