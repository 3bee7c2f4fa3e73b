/*
 * Hosts the app language screen: the fragment container base calls createFragment, which returns a
 * new AppLanguageFragment and ignores the launching intent.
 */
package cn.cynevik.calendar.android.more.settings.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;
import cn.cynevik.calendar.android.more.settings.fragment.AppLanguageFragment;

public class AppLanguageActivity extends BaseFragmentContainerActivity<AppLanguageFragment> {

    @Override
    protected AppLanguageFragment createFragment(Intent intent) {
        return new AppLanguageFragment();
    }

}
