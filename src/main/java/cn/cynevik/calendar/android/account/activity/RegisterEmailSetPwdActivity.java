/*
 * Passes a caller-built FindPwdModel to RegisterEmailSetPwdFragment. start puts the model under
 * the "model" key and launches this activity through ActivityUtils. createFragment copies the
 * parcelable from the intent into the fragment's arguments under the same key.
 */
package cn.cynevik.calendar.android.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.account.fragment.RegisterEmailSetPwdFragment;
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

import cn.cynevik.calendar.android.util.ActivityUtils;

import cn.cynevik.calendar.android.account.model.FindPwdModel;

/**
 * 注册-设置密码(邮箱).
 */

public class RegisterEmailSetPwdActivity extends BaseFragmentContainerActivity<RegisterEmailSetPwdFragment> {

    /**
     * The model is put into the bundle as given; nothing is added to it here.
     */
    public static void start(Context context, FindPwdModel model) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("model", model);
        ActivityUtils.startActivity(context, RegisterEmailSetPwdActivity.class, bundle);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected RegisterEmailSetPwdFragment createFragment(Intent intent) {
        Bundle bundle = new Bundle();
        // An absent extra yields null, which is stored as a null argument. The key must match the
        // one start uses.
        Parcelable model = intent.getParcelableExtra("model");
        bundle.putParcelable("model", model);
        RegisterEmailSetPwdFragment fragment = new RegisterEmailSetPwdFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
