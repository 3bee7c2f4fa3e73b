/*
 * Shows a plan in one fragment container and swaps the fragment as the user moves on. onCreate
 * picks an editor for a new plan or an operate view for an existing one from the intent extras,
 * onEditPlan replaces that view with the editor, and onPlanSaved shows a preview or closes the
 * activity. The nested launcher writes the extras that onCreate reads, so the key names in both
 * places must match.
 */
package cn.cynevik.calendar.android.plan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import cn.cynevik.calendar.android.more.settings.theme.ThemeManager;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseActivity;
import cn.cynevik.calendar.android.plan.detail.PlanDetailFragment;
import cn.cynevik.calendar.android.plan.detail.PlanOperateDetailFragment;
import cn.cynevik.calendar.android.plan.detail.PlanPreviewFragment;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.entity.PlanCategory;
import cn.cynevik.calendar.android.util.SoftInputLayoutAdjuster;

public final class PlanDetailActivity extends BaseActivity
  implements PlanDetailFragment.OnPlanSavedListener, PlanPreviewFragment.PlanPreviewListener {

  public static final PlanDetailLauncher launcher = new PlanDetailLauncher();

  private boolean needPreview;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_common_fragment_layout;
  }

  public PlanDetailActivity() {
    // This matches the default of the need_preview extra, which onCreate reads on every creation.
    this.needPreview = true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeManager.get().attach(this).apply();
    SoftInputLayoutAdjuster.attach(findViewById(android.R.id.content));
    // This is read before the savedInstanceState check, so a recreated activity also gets the flag
    // back from the intent for onPlanSaved.
    this.needPreview = getIntent().getBooleanExtra("need_preview", true);
    if (savedInstanceState == null) {
      long planId = getIntent().getLongExtra("plan_id", 0);
      Plan plan = (Plan) getIntent().getParcelableExtra("plan");
      PlanCategory cate = (PlanCategory) getIntent().getParcelableExtra("category");
      // An id of 0 means no id was given, since getLongExtra defaults to 0. A non-null plan then
      // supplies the id, and with neither a new plan is edited. For example, start(context, null,
      // null, true, cate) leaves plan_id unset, so planId is 0, plan is null and
      // PlanDetailFragment gets (null, cate).
      if (planId == 0) {
        if (plan == null) {
          getSupportFragmentManager().beginTransaction()
            .add(R.id.container, PlanDetailFragment.Factory.newInstance(plan, cate))
            .commit();
        } else {
          getSupportFragmentManager().beginTransaction()
            .add(R.id.container, PlanOperateDetailFragment.Companion.newInstance(plan.getId()))
            .commit();
        }
      } else {
        getSupportFragmentManager().beginTransaction()
          .add(R.id.container, PlanOperateDetailFragment.Companion.newInstance(planId))
          .commit();
      }
    }
  }

  @Override
  public void onEditPlan(Plan plan) {
    // The category stays at its default value (null)
    getSupportFragmentManager().beginTransaction()
      .replace(R.id.container,
        PlanDetailFragment.Factory.newInstance(plan, null))
      .commit();
  }

  /**
   * With preview on, the editor is replaced by a preview of the saved id. Otherwise the activity
   * closes, and the isFinishing check keeps a second save report from calling finish again.
   */
  @Override
  public void onPlanSaved(long planId) {
    if (needPreview) {
      getSupportFragmentManager().beginTransaction()
        .replace(R.id.container, PlanPreviewFragment.FACTORY.newInstance(planId))
        .commit();
    } else {
      if (!this.isFinishing()) {
        finish();
      }
    }
  }

  @Override
  public void onBackPressed() {
    // A fragment back stack entry is popped first, and the default back action runs only when
    // nothing was popped.
    if (!getSupportFragmentManager().popBackStackImmediate()) {
      super.onBackPressed();
    }
  }

  public static final class PlanDetailLauncher {

    private PlanDetailLauncher() {
    }

    // Replaces the arguments whose bit is set in the mask by their default values
    public static void start(PlanDetailLauncher launcher, Context context, Long planId, Plan plan,
                             boolean needPreview, PlanCategory cate, int i, Object obj) {
      // Each set bit resets one argument. For example, i = 0x0C sets plan to null and needPreview
      // to true, while planId and cate keep the passed values.
      if ((i & 2) != 0) {
        planId = 0L;
      }
      if ((i & 4) != 0) {
        plan = null;
      }
      if ((i & 8) != 0) {
        needPreview = true;
      }
      if ((i & 0x10) != 0) {
        cate = null;
      }
      launcher.start(context, planId, plan, needPreview, cate);
    }

    public final void start(Context context, Long planId, Plan plan,
                            final boolean needPreview,
                            PlanCategory cate) {
      // Each extra except need_preview is written only when its argument is non-null, so an absent
      // planId, plan or category leaves its key out and onCreate falls back to 0 or null.
      Intent intent = new Intent(context, PlanDetailActivity.class);
      if (planId != null) {
        intent.putExtra("plan_id", planId.longValue());
      }

      if (plan != null) {
        intent.putExtra("plan", (Parcelable) plan);
      }

      if (cate != null) {
        intent.putExtra("category", (Parcelable) cate);
      }

      intent.putExtra("need_preview", needPreview);
      context.startActivity(intent);
    }

  }
}
