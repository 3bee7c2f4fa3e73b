/*
 * Opens the category move fragment for a list of plans, with one category id excluded and an
 * optional flag to update finish times. Two starters build the intent. The nested launcher writes
 * plan_entity, exclude_cate_id and update_finish_time. The static start writes is_repeat and tag
 * but no update_finish_time, so onCreate then passes false.
 */
package cn.cynevik.calendar.android.plan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import cn.cynevik.calendar.android.more.settings.theme.ThemeManager;
import cn.cynevik.calendar.android.R;
import cn.cynevik.calendar.android.base.BaseActivity;
import cn.cynevik.calendar.android.plan.detail.PlanMoveCateFragment;
import cn.cynevik.calendar.android.plan.entity.Plan;

import java.util.ArrayList;

public final class PlanMoveCategoryActivity extends BaseActivity {

  public static final PlanMoveCategoryLauncher launcher = new PlanMoveCategoryLauncher();

  @Override
  protected int getLayoutId() {
    return R.layout.activity_common_fragment_layout;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeManager.get().attach(this).apply();
    // The list is read on every creation but used only when the fragment is added on first
    // creation. It is passed on as the raw ArrayList from the intent and is null if the extra is
    // missing.
    ArrayList entity = (ArrayList) getIntent().getParcelableArrayListExtra("plan_entity");
    if (savedInstanceState == null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      PlanMoveCateFragment.Companion factory = PlanMoveCateFragment.Companion;
      // Missing extras give 0 for the excluded id and false for the flag.
      transaction.add(R.id.container, factory.newInstance(entity, getIntent().getLongExtra("exclude_cate_id",
        0L),
        getIntent().getBooleanExtra("update_finish_time", false)))
        .commit();
    }
  }

  public static final class PlanMoveCategoryLauncher {

    private PlanMoveCategoryLauncher() {
    }

    // Replaces the arguments whose bit is set in the mask by their default values
    public static void start(PlanMoveCategoryLauncher launcher, Context context, ArrayList entities, long excludeCateId, boolean updateFinishTime, int i, Object obj) {
      // Only bit 8 is tested, so entities and excludeCateId always pass through as given.
      if ((i & 8) != 0) {
        updateFinishTime = false;
      }

      launcher.start(context, entities, excludeCateId, updateFinishTime);
    }

    public final void start(Context context, ArrayList<Plan> entities, long excludeCateId,
                            boolean updateFinishTime) {
      Intent intent;
      intent = new Intent(context, PlanMoveCategoryActivity.class);
      intent.putParcelableArrayListExtra("plan_entity", entities);
      intent.putExtra("exclude_cate_id", excludeCateId);
      intent.putExtra("update_finish_time", updateFinishTime);
      context.startActivity(intent);
    }

  }

  /**
   * Opens the category picker for the to-do detail/edit screens: the plans to move (none when
   * only a category is picked), the current category, whether the plan repeats (a change scope is
   * asked), and the requesting screen's tag (EventBusUtils.describe) for the PlanMoveEvent.
   */
  public static void start(Context context, java.util.List<Plan> entities, long excludeCateId, boolean isRepeat, String tag) {
    Intent intent = new Intent(context, PlanMoveCategoryActivity.class);
    // Copying into an ArrayList lets any List be passed, since putParcelableArrayListExtra accepts
    // only an ArrayList.
    intent.putParcelableArrayListExtra("plan_entity", new ArrayList<>(entities));
    intent.putExtra("exclude_cate_id", excludeCateId);
    intent.putExtra("is_repeat", isRepeat);
    intent.putExtra("tag", tag);
    context.startActivity(intent);
  }
}
