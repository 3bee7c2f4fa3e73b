/*
 * Hosts the welcome flow as a single WelcomeFragment1 built by an overridable factory and applies
 * the shared theme when created. Theme requests are answered with a fixed window theme, and the
 * back button does nothing.
 */
package cn.cynevik.calendar.android.more.settings.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;
import cn.cynevik.calendar.android.more.settings.fragment.WelcomeFragment1;
import cn.cynevik.calendar.android.util.ActivityUtils;

/**
 * 欢迎页
 */
public class WelcomeActivity extends SingleFragmentActivity {
  @Override
  protected BaseFragment createFragment(Intent intent) {
    return createWelcomeFragment(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    cn.cynevik.calendar.android.more.settings.theme.ThemeManager.get().attach(this).apply();
  }

  /**
   * Ignores the given attributes and source, always applies the window theme with true and reports
   * the request as handled.
   */
  @Override public boolean applyTheme(ThemeAttrs attrs, String source) {
    ActivityUtils.applyWindowTheme(this, true);
    return true;
  }

  protected WelcomeFragment1 createWelcomeFragment(Intent intent) {
    return new WelcomeFragment1();
  }

  /**
   * Back presses are swallowed, so this activity stays open.
   */
  @Override
  public void onBackPressed() {
    //  Ignore
  }
}
