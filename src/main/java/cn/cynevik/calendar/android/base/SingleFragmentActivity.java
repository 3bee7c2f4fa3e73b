/*
 * Activity that hosts one BaseFragment in the container of a shared layout. The subclass builds
 * the fragment from the launching intent, and this activity passes theme changes on to it.
 */
package cn.cynevik.calendar.android.base;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;

/**
 * Single Fragment Activity -- used for general case: wrap the fragment which need to show
 */

public abstract class SingleFragmentActivity<T extends BaseFragment> extends BaseActivity {

    private T fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start adds the fragment. After recreation the fragment manager has already
        // restored it, so it is looked up to avoid adding a second copy.
        if (savedInstanceState == null) {
            fragment = createFragment(getIntent());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        } else {
            fragment = (T) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_fragment_layout;
    }

    protected abstract T createFragment(Intent intent);

    protected T getFragment() {
        return fragment;
    }

    @Override
    public boolean applyTheme(@NonNull ThemeAttrs themeAttrs, String action) {
        super.applyTheme(themeAttrs, action);

        T fragment = getFragment();
        // A fragment that is not yet attached is skipped; its own first onStart themes it later.
        if (fragment != null && fragment.isAdded()) {
            fragment.applyTheme(themeAttrs, action);
        }

        return true;
    }
}
