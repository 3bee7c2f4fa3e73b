/*
 * Hosts the notification settings screen. The fragment container base calls createFragment, which
 * returns a fresh NotificationSettingsFragment regardless of the launching intent.
 */
package cn.cynevik.calendar.android.more.settings.activity;

import android.content.Intent;
import android.view.View;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;
import cn.cynevik.calendar.android.more.settings.fragment.NotificationSettingsFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public final class NotificationSettingsActivity extends BaseFragmentContainerActivity<NotificationSettingsFragment> {


    public Map<Integer, View> views = new LinkedHashMap<>();

    @Override
    protected NotificationSettingsFragment createFragment(Intent intent) {
        return new NotificationSettingsFragment();
    }

}
