/*
 * Shows the about screen as a single AboutFragment. A protected factory that subclasses can
 * override builds the fragment, and the launching intent is passed on but never read.
 */
package cn.cynevik.calendar.android.more.settings.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.more.settings.fragment.AboutFragment;

/**
 * 关于
 */
public class AboutActivity extends SingleFragmentActivity {
    @Override
    protected BaseFragment createFragment(Intent intent) {
        return createAboutFragment(intent);
    }

    protected AboutFragment createAboutFragment(Intent intent) {
        return new AboutFragment();
    }
}
