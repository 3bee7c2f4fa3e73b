package cn.cynevik.calendar.android.plan.activity;

import cn.cynevik.calendar.android.plan.detail.FieldSettingFragment;

/**
 * The auto-archive settings screen that the archive list's menu opens: one FieldSettingFragment,
 * created with the activity and added on first creation.
 */
public final class PlanFiledSettingActivity extends FragmentHostActivity {

  public PlanFiledSettingActivity() {
    super(new FieldSettingFragment());
  }
}
