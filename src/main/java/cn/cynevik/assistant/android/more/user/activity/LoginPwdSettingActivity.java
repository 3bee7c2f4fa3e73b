/*
 * Hosts a LoginPwdSettingFragment without passing it any data.
 */
package cn.cynevik.assistant.android.more.user.activity;

import android.content.Intent;
import android.view.View;

import cn.cynevik.assistant.android.more.user.fragment.LoginPwdSettingFragment;
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LoginPwdSettingActivity extends BaseFragmentContainerActivity<LoginPwdSettingFragment> {

    /**
     * Public map from Integer keys to views that keeps insertion order and starts empty.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected LoginPwdSettingFragment createFragment(Intent intent) {
        LoginPwdSettingFragment fragment = new LoginPwdSettingFragment();
        return fragment;
    }
}
