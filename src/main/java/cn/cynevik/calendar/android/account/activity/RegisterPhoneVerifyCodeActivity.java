/*
 * Carries a phone number to RegisterPhoneVerifyCodeFragment. start wraps it in a FindPwdModel,
 * setting only the phone, under the "model" key and launches this activity through ActivityUtils.
 * createFragment copies that parcelable from the intent into the fragment's arguments under the
 * same key.
 */
package cn.cynevik.calendar.android.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.account.fragment.RegisterPhoneVerifyCodeFragment;
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

import cn.cynevik.calendar.android.util.ActivityUtils;

import cn.cynevik.calendar.android.account.model.FindPwdModel;

/**
 * 注册-手机号验证码输入.
 */
public class RegisterPhoneVerifyCodeActivity extends BaseFragmentContainerActivity<RegisterPhoneVerifyCodeFragment> {

    public static void start(Context context, String phone) {
        Bundle bundle = new Bundle();
        FindPwdModel model = new FindPwdModel().setPhone(phone);
        bundle.putParcelable("model", model);
        ActivityUtils.startActivity(context, RegisterPhoneVerifyCodeActivity.class, bundle);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected RegisterPhoneVerifyCodeFragment createFragment(Intent intent) {
        Bundle bundle = new Bundle();
        // An absent extra yields null, which is still stored as the argument. The key must match
        // the one start writes.
        Parcelable model = intent.getParcelableExtra("model");
        bundle.putParcelable("model", model);
        RegisterPhoneVerifyCodeFragment fragment = new RegisterPhoneVerifyCodeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
