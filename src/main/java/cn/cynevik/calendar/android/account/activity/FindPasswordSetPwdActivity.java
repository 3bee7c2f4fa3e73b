/*
 * Carries an email and a verify code to FindPasswordSetPwdFragment. start packs both into a
 * FindPwdModel under the "model" key and launches this activity through ActivityUtils.
 * createFragment then copies that parcelable from the intent into the new fragment's arguments
 * under the same key.
 */
package cn.cynevik.calendar.android.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.account.fragment.FindPasswordSetPwdFragment;
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

import cn.cynevik.calendar.android.util.ActivityUtils;

import cn.cynevik.calendar.android.account.model.FindPwdModel;

/**
 * 找回密码-密码设置.
 */

public class FindPasswordSetPwdActivity extends BaseFragmentContainerActivity<FindPasswordSetPwdFragment> {

    public static void start(Context context, String email, String verifyCode) {
        Bundle bundle = new Bundle();
        FindPwdModel model = new FindPwdModel().setEmail(email).setVerifyCode(verifyCode);
        bundle.putParcelable("model", model);
        ActivityUtils.startActivity(context, FindPasswordSetPwdActivity.class, bundle);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected FindPasswordSetPwdFragment createFragment(Intent intent) {
        Bundle bundle = new Bundle();
        // A missing extra gives null, and that null is still stored as the argument. The "model"
        // key here and in start must stay identical.
        Parcelable model = intent.getParcelableExtra("model");
        bundle.putParcelable("model", model);
        FindPasswordSetPwdFragment fragment = new FindPasswordSetPwdFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
