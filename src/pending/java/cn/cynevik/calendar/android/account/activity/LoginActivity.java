package cn.cynevik.calendar.android.account.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.account.fragment.LoginFragment;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;

public class LoginActivity extends SingleFragmentActivity {
    @Override
    protected BaseFragment createFragment(Intent intent) {
        return createLoginFragment(intent);
    }

    /**
     * Subclasses can override this to supply another login fragment; the intent is unused here.
     */
    protected LoginFragment createLoginFragment(Intent intent) {
        return new LoginFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.b.a.a.a_2.a().a(this).b();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result of initBackButton is cast to LoginFragment, so any other fragment type would
        // throw ClassCastException.
        if (initBackButton() != null)
            ((LoginFragment) initBackButton()).onActivityResult(requestCode, resultCode, data);
    }
}
