package cn.cynevik.calendar.android.plan.activity;

import android.content.Intent;

import cn.cynevik.calendar.android.base.BaseFragment;
import cn.cynevik.calendar.android.base.SingleFragmentActivity;
import cn.cynevik.calendar.android.plan.detail.RepeatSettingFragment;

public final class PlanRepeatActivity extends SingleFragmentActivity {

  @Override
  public BaseFragment createFragment(Intent intent) {
    return getRepeatFragment(intent);
  }

  /**
   * The repeat fragment is built without arguments; it reads the extras (index, ext, tag) from this
   * activity's intent.
   */
  protected RepeatSettingFragment getRepeatFragment(Intent intent) {
    return RepeatSettingFragment.FACTORY.create();
  }

  /**
   * Opens the repeat picker for the to-do detail/edit screens: index is the current repeat mode,
   * ext tells that the plan already repeats (a change scope is asked), tag names the requesting
   * screen (EventBusUtils.describe), which the picked RepeatEvent carries back.
   */
  public static void start(android.content.Context context, int index, boolean ext, String tag) {
    Intent intent = new Intent(context, PlanRepeatActivity.class);
    intent.putExtra("index", index);
    intent.putExtra("ext", ext);
    intent.putExtra("tag", tag);
    context.startActivity(intent);
  }
}
