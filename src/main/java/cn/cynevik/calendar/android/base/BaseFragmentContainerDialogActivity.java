/*
 * Dialog-window counterpart of the fragment container: it keeps BaseDialogActivity's window layout
 * and hosts one fragment of type T, forwarding skin changes, back presses and new intents to it.
 * Whether to build or reuse the fragment depends on savedInstanceState. When it is null, this is
 * the first creation, so createFragment builds the fragment from the intent and it is added.
 * Otherwise the fragment restored into the container is looked up.
 */
package cn.cynevik.calendar.android.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.material.R;

import cn.cynevik.calendar.android.util.ActivityUtils;

import cn.cynevik.calendar.android.more.settings.theme.ThemeStyles;

/**
 * 容器dialog Activity
 */
public abstract class BaseFragmentContainerDialogActivity<T extends BaseFragment> extends BaseDialogActivity {

    private T fragment;

    @Override
    public boolean applySkin(ThemeStyles themeStyles, String skinPackageName) {
        super.applySkin(themeStyles, skinPackageName);
        final T fragment = getFragment();
        // Skin is forwarded only to a fragment that is currently added.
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
        if (savedInstanceState == null) {
            fragment = createFragment(getIntent());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        } else {
            // Unchecked cast; if nothing is found in the container the field becomes null, which
            // the null checks in applySkin and onNewIntent tolerate.
            fragment = (T) getSupportFragmentManager().findFragmentById(R.id.container);
        }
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
