/*
 * Opens the search fragment in the shared container layout. The nested launcher starts the
 * activity with no extras.
 */
package cn.cynevik.calendar.android.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseActivity;
import cn.cynevik.calendar.android.plan.detail.SearchFragment;

public final class SearchActivity extends BaseActivity {

  public static final SearchLauncher launcher = new SearchLauncher();

  @Override
  protected int getLayoutId() {
    return R.layout.activity_common_fragment_layout;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // After recreation the fragment manager restores the existing search fragment, so none is
    // added.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.container, SearchFragment.Companion
        .newInstance()).commit();
    }
  }

  public static final class SearchLauncher {

    private SearchLauncher() {
    }

    public final void start(Context context) {
      Intent intent = new Intent(context, SearchActivity.class);
      context.startActivity(intent);
    }

  }
}
