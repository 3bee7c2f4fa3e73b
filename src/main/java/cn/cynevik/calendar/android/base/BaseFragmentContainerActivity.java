/*
 * Hosts one fragment of type T in the container view and forwards skin changes, back presses and
 * new intents to it. On first creation, createFragment builds the fragment from the launch intent
 * and it is added. After recreation, the fragment the FragmentManager restored into the container
 * is reused, and createFragment is not called again. The field set in onCreate is what getFragment
 * hands to the other methods.
 */
package cn.cynevik.calendar.android.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.R;

import cn.cynevik.calendar.android.util.ActivityUtils;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

/**
 * 容器activity
 */
public abstract class BaseFragmentContainerActivity<T extends BaseFragment> extends BaseActivity {

    private T fragment;

    @Override
    public boolean applySkin(ThemeStyles themeStyles, String skinPackageName) {
        super.applySkin(themeStyles, skinPackageName);
        final T fragment = getFragment();
        // Only an attached fragment is reskinned; a fragment not yet added is skipped.
        if (fragment != null && fragment.isAdded()) {
            fragment.applySkin(themeStyles, skinPackageName);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (getFragment().handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemBar();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            // Unchecked cast: whatever fragment sits in the container is taken as T.
            this.fragment = (T) fragment;
            return;
        }
        this.fragment = createFragment(getIntent());
        // commit is asynchronous, so the fragment may not yet be added when onCreate returns.
        getSupportFragmentManager().beginTransaction().add(R.id.container, this.fragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        T fragment = this.fragment;
        if (fragment != null) {
            fragment.onNewIntent(intent);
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

    protected void initSystemBar() {
        ActivityUtils.initStatusBar(this);
    }

}
