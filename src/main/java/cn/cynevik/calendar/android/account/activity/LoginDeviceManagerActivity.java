package cn.cynevik.calendar.android.account.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.account.fragment.LoginDeviceManagerFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;

/**
 * Hosts the device manager: opened after a login that hit the device limit (AccountPresenter)
 * and from the settings screen.
 */
public class LoginDeviceManagerActivity extends SingleFragmentActivity<LoginDeviceManagerFragment> {
    @Override
    protected LoginDeviceManagerFragment createFragment(Intent intent) {
        return new LoginDeviceManagerFragment();
    }
}
