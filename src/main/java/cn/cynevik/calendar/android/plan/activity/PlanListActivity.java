/*
 * Shows the plan list of one category. The nested launcher writes the category id, title, editable
 * flag and icon type as extras, and onCreate passes them unchanged to the list fragment it adds on
 * first creation.
 */
package cn.cynevik.calendar.android.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseActivity;
import cn.cynevik.calendar.android.plan.detail.MyPlansFragment;

public final class PlanListActivity extends BaseActivity {

  public static final PlanListLauncher launcher = new PlanListLauncher();

  @Override
  protected int getLayoutId() {
    return R.layout.activity_common_fragment_layout;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      // The defaults (id 0, null title, not editable, icon type -110) apply only when the activity
      // is started without the launcher, which always writes all four extras.
      getSupportFragmentManager()
        .beginTransaction()
        .add(R.id.container,
          MyPlansFragment.Companion.newInstance(getIntent().getLongExtra("cate_id", 0L),
            getIntent().getStringExtra("cate_title"),
            getIntent().getBooleanExtra("cate_editable", false), getIntent()
              .getIntExtra("cate_icon_type", -110)))
        .commit();
    }
  }

  public static final class PlanListLauncher {

    private PlanListLauncher() {
    }

    public final void start(Context context, long cateId, String cateTitle,
                            boolean editable, int iconType) {
      Intent intent;
      intent = new Intent(context, PlanListActivity.class);
      intent.putExtra("cate_id", cateId);
      intent.putExtra("cate_title", cateTitle);
      intent.putExtra("cate_editable", editable);
      intent.putExtra("cate_icon_type", iconType);
      context.startActivity(intent);
    }

  }
}
