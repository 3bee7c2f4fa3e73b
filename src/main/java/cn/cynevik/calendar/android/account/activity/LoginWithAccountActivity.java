/*
 * Single-fragment screen that shows a LoginWithAccountFragment and applies the current theme after
 * the base onCreate has run.
 */
package cn.cynevik.calendar.android.account.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.account.fragment.LoginWithAccountFragment;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;

public class LoginWithAccountActivity extends SingleFragmentActivity {
    @Override
    protected BaseFragment createFragment(Intent intent) {
        return createLoginWithAccountFragment(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cn.cynevik.calendar.android.more.settings.theme.ThemeManager.get().attach(this).apply();
    }

    /**
     * createFragment delegates here, so a subclass can override this method to supply a different
     * fragment built from the intent.
     */
    protected LoginWithAccountFragment createLoginWithAccountFragment(Intent intent) {
        return new LoginWithAccountFragment();
    }
}
