/*
 * Hosts the settings screen as a single SettingsFragment built by an overridable factory. After
 * the base onCreate has run, it attaches this activity to the shared ThemeManager and applies the
 * current theme.
 */
package cn.cynevik.calendar.android.more.settings.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.more.settings.fragment.SettingsFragment;

/**
 * 设置
 */
public class SettingsActivity extends SingleFragmentActivity {

  @Override protected BaseFragment createFragment(Intent intent) {
    return createSettingsFragment(intent);
  }

  protected SettingsFragment createSettingsFragment(Intent intent) {
    return new SettingsFragment();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    cn.cynevik.calendar.android.more.settings.theme.ThemeManager.get().attach(this).apply();
  }
}
