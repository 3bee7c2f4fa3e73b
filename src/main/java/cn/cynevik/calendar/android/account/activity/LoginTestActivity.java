/*
 * Hosts a LoginTestFragment in the common container layout and passes activity results on to it.
 */
package cn.cynevik.calendar.android.account.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.account.fragment.LoginTestFragment;
import cn.cynevik.calendar.android.base.BaseActivity;

public class LoginTestActivity extends BaseActivity {
    private LoginTestFragment loginFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_fragment_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment is added only on first creation. After recreation the fragment manager has
        // already restored it, so it is looked up instead, and no second copy is stacked in the
        // container.
        if (savedInstanceState == null) {
            loginFragment = new LoginTestFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, loginFragment).commit();
        } else {
            loginFragment = (LoginTestFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers a lookup that found no fragment in the container.
        if (loginFragment != null) loginFragment.onActivityResult(requestCode, resultCode, data);
    }
}
