/*
 * Hosts the about screen: the fragment container base asks createFragment for its content, and
 * this activity supplies a new AboutFragmentV2 without reading the intent.
 */
package cn.cynevik.calendar.android.more.settings.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;
import cn.cynevik.calendar.android.more.settings.fragment.AboutFragmentV2;

public class AboutMainActivity extends BaseFragmentContainerActivity<AboutFragmentV2> {

    @Override
    protected AboutFragmentV2 createFragment(Intent intent) {
        return new AboutFragmentV2();
    }

}
