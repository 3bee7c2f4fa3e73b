package cn.cynevik.calendar.android.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.account.fragment.LoginFragment;
import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;

public class LoginActivity extends SingleFragmentActivity {
    /**
     * Every caller passes false; what true would mean is not shown anywhere, so it is not read.
     */
    public static void start(Context context, boolean unused) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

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
        cn.cynevik.calendar.android.more.settings.theme.ThemeManager.get().attach(this).apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result of getFragment is cast to LoginFragment, so any other fragment type would
        // throw ClassCastException.
        if (getFragment() != null)
            ((LoginFragment) getFragment()).onActivityResult(requestCode, resultCode, data);
    }
}
