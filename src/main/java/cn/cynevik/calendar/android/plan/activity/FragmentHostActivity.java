/*
 * Base for activities that each show one fragment, handed in by the subclass constructor, in the
 * shared container layout. onCreate applies the theme and then adds that fragment.
 */
package cn.cynevik.calendar.android.plan.activity;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import cn.cynevik.calendar.android.more.settings.theme.ThemeManager;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseActivity;

public abstract class FragmentHostActivity extends BaseActivity {

  private final Fragment fragment;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_common_fragment_layout;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeManager.get().attach(this).apply();
    // The fragment is added only on first creation, because after recreation the fragment manager
    // restores the earlier fragment and adding again would put a second one in the container.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.container, this.fragment).commit();
    }
  }

  public FragmentHostActivity(Fragment fragment) {
    super();
    this.fragment = fragment;
  }
}
