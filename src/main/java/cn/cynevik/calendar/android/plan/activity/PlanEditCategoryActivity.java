/*
 * Opens the category edit fragment for a given category id, or with a null id when none is given.
 * The nested launcher writes the optional cate_id extra, and onCreate turns its absence back into
 * null.
 */
package cn.cynevik.calendar.android.plan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.more.settings.theme.ThemeManager;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseActivity;
import cn.cynevik.calendar.android.plan.detail.PlanCategoryEditFragment;

public final class PlanEditCategoryActivity extends BaseActivity {

  public static final PlanEditCategoryLauncher launcher = new PlanEditCategoryLauncher();

  @Override
  protected int getLayoutId() {
    return R.layout.activity_common_fragment_layout;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeManager.get().attach(this).apply();
    if (savedInstanceState == null) {
      // -110 marks a missing category id
      long cateId = getIntent().getLongExtra("cate_id", -110);

      // For example, start(context, 7L) gives cateId 7 and the fragment gets 7. start(context,
      // null) leaves the extra out, so cateId becomes -110 and the fragment gets null. A real id
      // of -110 would also arrive as null.
      getSupportFragmentManager().beginTransaction()
              .add(R.id.container,
                PlanCategoryEditFragment.Companion.newInstance(cateId == -110 ? (Long) null : Long.valueOf(cateId)))
              .commit();
    }
  }

  public static final class PlanEditCategoryLauncher {

    private PlanEditCategoryLauncher() {
    }

    // Replaces the arguments whose bit is set in the mask by their default values
    public static void start(PlanEditCategoryLauncher launcher, Context context, Long cateId, int i, Object obj) {
      // Only bit 2 is tested. When it is set, the id is dropped and the activity opens with a null
      // id.
      if ((i & 2) != 0) {
        cateId = (Long) null;
      }
      launcher.start(context, cateId);
    }

    public final void start(Context context, Long cateId) {
      Intent intent = new Intent(context, PlanEditCategoryActivity.class);
      if (cateId != null) {
        intent.putExtra("cate_id", (long) cateId);
      }

      context.startActivity(intent);
    }

  }
}
